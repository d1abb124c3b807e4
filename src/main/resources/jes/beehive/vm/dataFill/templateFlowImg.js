## Declares templateFlowImg: the steps of a task template's flow; templateFlowImg.showTask(task) draws those of one
## task instance (a taskCombo record's data: needReview, needAuditSelf, needAuditSup), marking the step of status.
var templateFlowImg = Ext.create('Ext.Component', {
    padding: 6,
    steps: [['INPUT', '填报'], ['SUBMITED', '复核'], ['REVIEWED', '本级审核'], ['AUDIT_SELF_ED', '上级审核'], ['OVER', '审核完成']],
    showTask: function (task, status) {
        var need = {SUBMITED: task.needReview, REVIEWED: task.needAuditSelf, AUDIT_SELF_ED: task.needAuditSup}, html = [];
        Ext.each(this.steps, function (step) {
            if (need[step[0]] !== 'N') {
                html.push(step[0] === status ? '<b style="color:red">[' + step[1] + ']</b>' : '[' + step[1] + ']');
            }
        });
        this.update(html.join(' &rarr; '));
    },
    initComponent: function () {
        this.callParent();
        this.showTask({});
    }
});
