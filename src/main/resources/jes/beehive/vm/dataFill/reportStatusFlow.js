## Declares reportStatusFlow: a window with the flow of one report's status; reportStatusFlow.showReport(reportId,
## bankId, dataDate) reads the status with selectReportOfStatus.ajax and marks its step.
var reportStatusFlow = Ext.create('Ext.window.Window', {
    title: '$!{flowName}' || '报表流程状态',
    width: 560,
    height: 120,
    closeAction: 'hide',
    bodyPadding: 10,
    steps: [['INPUT', '填报'], ['SUBMITED', '待复核'], ['REVIEWED', '待本级审核'], ['AUDIT_SELF_ED', '待上级审核'], ['OVER', '审核完成']],
    showReport: function (reportId, bankId, dataDate) {
        var win = this;
        Ext.Ajax.request({
            url: 'selectReportOfStatus.ajax?f=*.R0103&ssId=$!{ssId}',
            jsonData: {ssId: '$!{ssId}', reportId: reportId, bankId: bankId, dataDate: dataDate},
            success: function (response) {
                var status = response.responseText, html = [];
                Ext.each(win.steps, function (step) {
                    html.push(step[0] === status ? '<b style="color:red">[' + step[1] + ']</b>' : '[' + step[1] + ']');
                });
                win.show();
                win.update('[' + reportId + '] [' + bankId + '] ' + dataDate + '<br>' + (status ? html.join(' &rarr; ') : '未初始化'));
            }
        });
    }
});
