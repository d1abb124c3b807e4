## Declares advancedExportWin: exports reports to Excel (export3Report.do); exportReports(taskTemplateId, reportIds, bankIds, dataDate);
## download(url) starts any file download of the page.
var advancedExportWin = Ext.create('Ext.window.Window', {
    title: '导出',
    width: 300,
    closeAction: 'hide',
    bodyPadding: 10,
    items: [{
        xtype: 'radiogroup',
        columns: 1,
        items: [{boxLabel: '按报表和机构', name: 'exportType', inputValue: 'both', checked: true},
            {boxLabel: '按报表', name: 'exportType', inputValue: 'report'},
            {boxLabel: '按机构', name: 'exportType', inputValue: 'inst'}]
    }],
    buttons: [{
        text: '导出',
        handler: function (btn) {
            var win = btn.up('window');
            win.download('export3Report.do?' + Ext.Object.toQueryString({f: '*.R0103', ssId: '$!{ssId}', taskTemplateId: win.params.taskTemplateId,
                reportId: Ext.encode(win.params.reportIds), bankId: Ext.encode(win.params.bankIds), dataDate: win.params.dataDate,
                exportType: win.down('radiogroup').getValue().exportType}));
            win.hide();
        }
    }],
    // starts a file download: the answer goes into a hidden frame (a failed export answers an alert there)
    download: function (url) {
        var frame = Ext.get('exportFrame') || Ext.getBody().createChild({tag: 'iframe', id: 'exportFrame', style: 'display:none'});
        frame.dom.src = url;
    },
    exportReports: function (taskTemplateId, reportIds, bankIds, dataDate) {
        this.params = {taskTemplateId: taskTemplateId, reportIds: reportIds, bankIds: bankIds, dataDate: dataDate};
        this.show();
    }
});
