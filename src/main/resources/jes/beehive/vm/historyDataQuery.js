## History data query: a report's data of one bank at a past date (queryReportFill.ajax), downloaded as Excel (exportReport.do)
## through the page's downloadFrame. The code has no handler of its own for this page; it reads the integrated query's.
Ext.onReady(function () {
    var form = Ext.create('Ext.form.Panel', {
        region: 'north',
        bodyPadding: 5,
        layout: 'column',
        defaults: {labelWidth: 60, width: 260, margin: '0 8 0 0', editable: false},
        items: [{
            xtype: 'combo', name: 'reportId', fieldLabel: '报表', queryMode: 'local', valueField: 'reportId', displayField: 'reportName',
            store: Ext.create('Ext.data.Store', {
                fields: ['reportId', 'reportName', 'reportFreqence'],
                autoLoad: true,
                proxy: {type: 'ajax', url: 'getAllReports.ajax?f=*.R0112.getAllReports&ssId=$!{ssId}', reader: {type: 'json'}}
            })
        }, {
            xtype: 'combo', name: 'bankId', fieldLabel: '机构', queryMode: 'local', valueField: 'id', displayField: 'text',
            store: Ext.create('Ext.data.Store', {fields: ['id', 'text']})
        }, {
            xtype: 'datefield', name: 'dataDate', fieldLabel: '数据日期', format: 'Y-m-d', width: 180,
            value: Ext.Date.add(Ext.Date.getFirstDateOfMonth(new Date()), Ext.Date.DAY, -1)
        }],
        buttons: [{text: '查询', handler: function () { show('queryReportFill.ajax', '*.R0112.queryReportFill', frame.getEl().dom); }},
            {text: '下载', handler: function () { show('exportReport.do', '*.R0112', document.getElementById('downloadFrame')); }}]
    });
    var frame = Ext.create('Ext.Component', {region: 'center', autoEl: {tag: 'iframe', frameborder: 0, style: 'border:0'},
        listeners: {afterrender: function (c) {
            // a report answers its cells with their column map; anything else is the program's message
            c.getEl().on('load', function () {
                var doc = c.getEl().dom.contentWindow.document;
                if (c.getEl().dom.src && !doc.getElementsByName('colsMap')[0]) {
                    Ext.Msg.alert('提示', Ext.String.trim(doc.body.textContent));
                }
            });
        }}});
    function show(action, f, target) {
        var values = form.getForm().getValues(), report = form.getForm().findField('reportId').findRecordByValue(values.reportId);
        if (report && values.bankId && values.dataDate) {
            values.dataDate = report.get('reportFreqence') === 'M'
                ? Ext.Date.format(Ext.Date.getLastDateOfMonth(Ext.Date.parse(values.dataDate, 'Y-m-d')), 'Y-m-d') : values.dataDate;
            target.src = action + '?' + Ext.Object.toQueryString(Ext.apply({f: f, ssId: '$!{ssId}', reportFreqence: report.get('reportFreqence')}, values));
        }
    }
    Ext.Ajax.request({
        url: 'getInstAuthTree.ajax?f=*.R0112.getInstAuthTree&ssId=$!{ssId}',
        success: function (response) {
            var banks = [];
            (function flat(node) {
                Ext.each(node.children, function (child) {
                    banks.push({id: child.id, text: child.text});
                    flat(child);
                });
            })(Ext.decode(response.responseText));
            form.getForm().findField('bankId').getStore().loadData(banks);
        }
    });
    Ext.create('Ext.container.Viewport', {layout: 'border', items: [form, frame]});
});
