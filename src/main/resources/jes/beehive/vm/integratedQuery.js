## Integrated query: pick a date, a report (getAllReports.ajax) and an authorised bank (getInstAuthTree.ajax); integratedPanel
## shows the report and its analyses.
Ext.onReady(function () {
    $!{integratedPanel}
    var dateField = Ext.create('Ext.form.field.Date', {fieldLabel: '数据日期', labelWidth: 60, format: 'Y-m-d', margin: 5,
        value: Ext.Date.add(Ext.Date.getFirstDateOfMonth(new Date()), Ext.Date.DAY, -1)});
    var reportGrid = Ext.create('Ext.grid.Panel', {
        title: '报表',
        flex: 1,
        store: Ext.create('Ext.data.Store', {
            fields: ['reportId', 'reportName', 'reportFreqence'],
            autoLoad: true,
            proxy: {type: 'ajax', url: 'getAllReports.ajax?f=*.R0112.getAllReports&ssId=$!{ssId}', reader: {type: 'json'}}
        }),
        columns: [{text: '报表', dataIndex: 'reportName', flex: 1}, {text: '频度', dataIndex: 'reportFreqence', width: 40}],
        listeners: {select: query}
    });
    var bankTree = Ext.create('Ext.tree.Panel', {
        title: '机构',
        flex: 1,
        rootVisible: false,
        store: Ext.create('Ext.data.TreeStore', {
            root: {expanded: true},
            proxy: {type: 'ajax', url: 'getInstAuthTree.ajax?f=*.R0112.getInstAuthTree&ssId=$!{ssId}'}
        }),
        listeners: {select: query}
    });
    function query() {
        var report = reportGrid.getSelectionModel().getSelection()[0], bank = bankTree.getSelectionModel().getSelection()[0],
            date = dateField.getValue();
        if (report && bank && date) {
            integratedPanel.showReport({reportId: report.get('reportId'), reportFreqence: report.get('reportFreqence'), bankId: bank.getId(),
                dataDate: Ext.Date.format(report.get('reportFreqence') === 'M' ? Ext.Date.getLastDateOfMonth(date) : date, 'Y-m-d')});
        }
    }
    dateField.on('select', query);
    Ext.create('Ext.container.Viewport', {
        layout: 'border',
        items: [{
            region: 'west',
            width: 260,
            split: true,
            layout: {type: 'vbox', align: 'stretch'},
            items: [dateField, reportGrid, bankTree]
        }, Ext.apply(integratedPanel, {region: 'center'})]
    });
});
