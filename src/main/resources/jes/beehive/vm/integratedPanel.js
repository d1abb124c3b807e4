## Declares integratedPanel (and the analysis windows it opens): one report of one bank at one date (queryReportFill.ajax) in a
## frame, with its total and calc (queryPro.ajax), prior-period columns (columnsAnaly.ajax), Excel export (exportReport.do),
## adjustment causes and the four analyses of the clicked cell (rows and columns from getRowColInfo.ajax).
## showReport({reportId, reportFreqence, bankId, dataDate}) shows a report.
$!{singleIndexAnaly}
$!{singleIndexBankAnaly}
$!{multiIndexBankAnaly}
$!{multiIndexPeriodsAnaly}
$!{reportAdjustReasonWin}
var integratedPanel = Ext.create('Ext.panel.Panel', {
    title: '报表查询',
    layout: 'fit',
    rows: [],
    cols: [],
    indexes: [],
    cell: {},
    tbar: [
        {text: '合计', hidden: '$!{pro}' !== '' && '$!{pro}'.indexOf('total') < 0, handler: function (b) { b.up('panel').loadFrame('queryPro', {pro: 'total'}); }},
        {text: '计算', hidden: '$!{pro}' !== '' && '$!{pro}'.indexOf('calc') < 0, handler: function (b) { b.up('panel').loadFrame('queryPro', {pro: 'calc'}); }},
        {text: '上期对比', handler: function (b) { b.up('panel').compare(); }},
        {text: '导出', handler: function (b) { b.up('panel').exportExcel(); }},
        {text: '$!{tzyyName}', handler: function (b) {
            var p = b.up('panel').params;
            if (p) {
                reportAdjustReasonWin.showFor(p.reportId, p.bankId, p.dataDate);
            }
        }}, '-',
        {text: '单指标时间序列', handler: function (b) { b.up('panel').analyse(singleIndexAnaly); }},
        {text: '单指标多机构', handler: function (b) { b.up('panel').analyse(singleIndexBankAnaly); }},
        {text: '多指标多机构', handler: function (b) { b.up('panel').analyse(multiIndexBankAnaly); }},
        {text: '多指标多期', handler: function (b) { b.up('panel').analyse(multiIndexPeriodsAnaly); }},
        '->', {xtype: 'tbtext', itemId: 'cell', text: '单击单元格选择指标'}
    ],
    items: [{xtype: 'component', itemId: 'frame', autoEl: {tag: 'iframe', frameborder: 0, style: 'width:100%;height:100%;border:0'}}],
    showReport: function (params) {
        var panel = this;
        panel.params = params;
        panel.cell = {};
        panel.setTitle('[' + params.reportId + '] ' + params.bankId + ' ' + params.dataDate);
        panel.loadFrame('queryReportFill', {});
        Ext.Ajax.request({
            url: 'getRowColInfo.ajax?f=*.R0112.getRowColInfo',
            params: params,
            success: function (response) {
                var info = Ext.decode(response.responseText, true) || [{}, {}];
                panel.rows = Ext.Array.sort(Ext.Object.getValues(info[0] || {}), function (a, b) { return a.realRowNum - b.realRowNum; });
                panel.cols = Ext.Array.sort(Ext.Object.getValues(info[1] || {}), function (a, b) { return a.realColNum - b.realColNum; });
                panel.indexes = [];
                Ext.each(panel.rows, function (row) {
                    Ext.each(panel.cols, function (col) {
                        panel.indexes.push({id: row.rowId + '$' + col.colId, name: row.rowName + '|' + col.colName});
                    });
                });
            }
        });
    },
    frameUrl: function (action, extra) {
        return action + '.ajax?' + Ext.Object.toQueryString(Ext.apply({f: '*.R0112.' + action, ssId: '$!{ssId}'}, extra, this.params));
    },
    loadFrame: function (action, extra) {
        if (this.params) {
            this.down('#frame').getEl().dom.src = this.frameUrl(action, extra);
        }
    },
    exportExcel: function () {
        if (this.params) {
            window.open('exportReport.do?' + Ext.Object.toQueryString({f: '*.R0112', ssId: '$!{ssId}', reportId: this.params.reportId,
                dataDate: this.params.dataDate, bankId: this.params.bankId}));
        }
    },
    analyse: function (win) {
        if (this.params) {
            win.showFor(this.params, {rows: this.rows, cols: this.cols, indexes: this.indexes, cell: this.cell});
        }
    },
    compare: function () {
        var panel = this, cols = Ext.create('Ext.data.Store', {fields: ['colId', 'colName'], data: panel.cols});
        if (!panel.params) {
            return;
        }
        Ext.create('Ext.window.Window', {
            title: '上期对比',
            modal: true,
            items: [{
                xtype: 'form',
                bodyPadding: 10,
                defaults: {xtype: 'combo', queryMode: 'local', editable: false, valueField: 'colId', displayField: 'colName', store: cols,
                    labelWidth: 90},
                items: [{name: 'dataColId', fieldLabel: '对比列'},
                    {xtype: 'checkboxgroup', fieldLabel: '对比项', columns: 1, items: [
                        {boxLabel: '上期值', name: 'options', inputValue: 'priorPeriod', checked: true},
                        {boxLabel: '比上期', name: 'options', inputValue: 'ratioPriorPeriod'}]},
                    {name: 'priorCol', fieldLabel: '上期值放入列'},
                    {name: 'ratioCol', fieldLabel: '比上期放入列'}]
            }],
            buttons: [{text: '确定', handler: function (b) {
                var v = b.up('window').down('form').getForm().getValues();
                panel.loadFrame('columnsAnaly', {dataColId: v.dataColId, options: v.options, alyColIds: [v.priorCol, v.ratioCol]});
                b.up('window').close();
            }}]
        }).show();
    },
    listeners: {
        afterrender: function (panel) {
            var frame = panel.down('#frame');
            frame.getEl().on('load', function () {
                var doc = frame.getEl().dom.contentWindow.document, input = doc.getElementsByName('colsMap')[0],
                    cols = input ? Ext.decode(input.value, true) : null;
                if (!panel.params) {
                    return;
                }
                if (!cols) {
                    Ext.Msg.alert('提示', Ext.String.trim(doc.body.textContent));
                    return;
                }
                doc.onclick = function (e) {
                    var td = e.target.tagName === 'TD' ? e.target : e.target.parentNode, tr = td.parentNode;
                    if (tr.id && cols[td.cellIndex]) {
                        panel.cell = {rowId: tr.id, colId: cols[td.cellIndex].id};
                        panel.down('#cell').setText('指标：' + tr.id + '$' + cols[td.cellIndex].id);
                    }
                };
            });
        }
    }
});
