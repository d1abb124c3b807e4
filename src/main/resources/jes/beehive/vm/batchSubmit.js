Ext.onReady(function () {
    $!{reportStatusFlow}
    var ssId = '$!{ssId}', flowName = '$!{flowName}', flowFileUpload = '$!{flowFileUpload}';
    var flows = Ext.create('Ext.data.Store', {
        fields: ['id', 'name', 'status', 'url'],
        data: [
            {id: 'submit', name: '提交', status: 'INPUT', url: 'batchNormalSubmit.ajax'},
            {id: 'review', name: '复核', status: 'SUBMITED', url: 'batchReviewPass.do'},
            {id: 'auditSelf', name: '本级审核', status: 'REVIEWED', url: 'batchAuditSelfPass.do'},
            {id: 'auditSup', name: '上级审核', status: 'AUDIT_SELF_ED', url: 'batchAduditSupPass.do'},
            {id: 'backout', name: '打回', status: 'OVER', url: 'batchBackout.do'}
        ]
    });
    var flow = flows.findRecord('id', flowName) || flows.findRecord('name', flowName) || flows.getAt(0);
    var taskStore = Ext.create('Ext.data.Store', {
        fields: ['taskId', 'taskName', 'taskTemplateId', 'dataDate'],
        autoLoad: true,
        proxy: {type: 'ajax', url: 'getTaskInstanceListBySelectType.ajax?f=*.R0103&ssId=' + ssId + '&selectType=ALL'}
    });
    var reportStore = Ext.create('Ext.data.Store', {
        fields: ['ssId', 'taskTemplateId', 'dataDate', 'reportId', 'reportName', 'bankId', 'inputStatus',
            'verifyStatus', 'submitUser', 'reviewUser', 'auditSelfUser', 'lastWfOper'],
        pageSize: 50,
        proxy: {type: 'ajax', url: 'listReportsByTaskIntance.ajax?f=*.R0103&ssId=' + ssId,
            reader: {type: 'json', root: 'reports', totalProperty: 'total'}}
    });
    var resultStore = Ext.create('Ext.data.Store', {
        fields: ['ssId', 'taskTemplateId', 'dataDate', 'reportId', 'bankId', 'instName', 'viewName', 'inputStatus', 'submitStatus', 'info4web']
    });
    var taskCombo = Ext.create('Ext.form.field.ComboBox', {
        fieldLabel: '任务', labelWidth: 40, width: 320, store: taskStore, queryMode: 'local',
        displayField: 'taskName', valueField: 'taskId', editable: false, listeners: {select: load}
    });
    var flowCombo = Ext.create('Ext.form.field.ComboBox', {
        fieldLabel: '流程', labelWidth: 40, width: 180, store: flows, queryMode: 'local',
        displayField: 'name', valueField: 'id', editable: false, value: flow.get('id'),
        listeners: {select: function () { flow = flows.findRecord('id', flowCombo.getValue()); load(); buttons(); }}
    });
    function task() {
        return taskStore.findRecord('taskId', taskCombo.getValue());
    }
    function load() {
        if (!task()) return;
        reportStore.getProxy().extraParams = {taskTemplateId: task().get('taskTemplateId'),
            dataDate: task().get('dataDate'), inputStatus: flow.get('status')};
        reportStore.loadPage(1);
    }
    function key(r) {
        return {ssId: ssId, taskTemplateId: r.get('taskTemplateId'), dataDate: r.get('dataDate'),
            reportId: r.get('reportId'), bankId: r.get('bankId')};
    }
    function reportBanks() {
        return Ext.Array.map(grid.getSelectionModel().getSelection(), function (r) {
            return r.get('reportId') + '=' + r.get('bankId');
        }).join(',');
    }
    function showResult(result) {
        if (!result || Ext.isString(result.resultInfo)) {
            Ext.Msg.alert('提示', '操作结果: ' + (result ? result.resultInfo : 'fail'));
        } else {
            var info = result.resultInfo;
            resultStore.loadData(result.reportStatusStore || []);
            resultWin.setTitle('共' + info.totals + '张, ' + (info.nomals !== undefined
                ? '正常提交' + info.nomals + '张, 可强制提交' + info.forces + '张, 不能提交' + info.cants + '张'
                : '已处理' + info.reviewPass + '张'));
            resultWin.down('[itemId=force]').setVisible(flow.get('id') == 'submit' && info.forces > 0);
            resultWin.show();
        }
        load();
    }
    function submit() {
        if (!reportBanks()) return Ext.Msg.alert('提示', '请选择报表');
        Ext.Ajax.request({
            url: 'batchNormalSubmit.ajax?f=*.R0115&ssId=' + ssId,
            params: {ttId: task().get('taskTemplateId'), dataDate: task().get('dataDate'), reportBanks: reportBanks()},
            success: function (resp) { showResult(Ext.decode(resp.responseText)); }
        });
    }
    function forceSubmit() {
        var rows = [];
        resultStore.each(function (r) { if (r.get('submitStatus') == '可以强制提交') rows.push(key(r)); });
        Ext.Ajax.request({
            url: 'batchForceSubmit.ajax?f=*.R0115&ssId=' + ssId, method: 'POST', jsonData: rows,
            success: function (resp) {
                Ext.Msg.alert('提示', ['已经强制提交', '此次数据已经锁定,不可强制提交', '提交出现异常',
                    '批量强制提交只能由业务管理员执行'][Ext.decode(resp.responseText)]);
                resultWin.hide();
                load();
            }
        });
    }
    function decide(pass) {
        if (!reportBanks()) return Ext.Msg.alert('提示', '请选择报表');
        var form = decisionWin.down('form').getForm(), t = task();
        var done = function (f, action) { decisionWin.hide(); showResult(action.result && action.result.result); };
        form.submit({
            url: flow.get('url') + '?f=*.R0115&ssId=' + ssId,
            params: {ttId: t.get('taskTemplateId'), dataDate: t.get('dataDate'), reportBanks: reportBanks(), pass: pass},
            success: done, failure: done
        });
    }
    var decisionWin = Ext.create('Ext.window.Window', {
        title: '审批意见', width: 420, closeAction: 'hide', modal: true,
        items: [{xtype: 'form', bodyPadding: 8, border: false, items: [
            {xtype: 'textarea', name: 'passOrNotInfo', fieldLabel: '意见', anchor: '100%'},
            {xtype: 'filefield', name: 'file', fieldLabel: '附件', anchor: '100%', hidden: flowFileUpload != 'Y'}
        ]}],
        buttons: [
            {text: '通过', itemId: 'pass', handler: function () { decide(true); }},
            {text: '不通过', itemId: 'notPass', handler: function () { decide(false); }},
            {text: '打回', itemId: 'backout', handler: function () { decide(false); }}
        ]
    });
    var resultWin = Ext.create('Ext.window.Window', {
        width: 700, height: 320, layout: 'fit', closeAction: 'hide',
        items: [{xtype: 'grid', store: resultStore, columns: [
            {text: '机构', dataIndex: 'instName', width: 100},
            {text: '报表', dataIndex: 'viewName', flex: 1},
            {text: '状态', dataIndex: 'inputStatus', width: 80},
            {text: '说明', dataIndex: 'submitStatus', width: 200},
            {text: '依赖检查', dataIndex: 'info4web', width: 200}
        ]}],
        buttons: [{text: '强制提交', itemId: 'force', handler: forceSubmit}]
    });
    var grid = Ext.create('Ext.grid.Panel', {
        store: reportStore, selType: 'checkboxmodel',
        columns: [
            {text: '报表', dataIndex: 'reportId', width: 80},
            {text: '报表名称', dataIndex: 'reportName', flex: 1},
            {text: '机构', dataIndex: 'bankId', width: 80},
            {text: '状态', dataIndex: 'inputStatus', width: 80},
            {text: '校验', dataIndex: 'verifyStatus', width: 80},
            {text: '提交人', dataIndex: 'submitUser', width: 80},
            {text: '复核人', dataIndex: 'reviewUser', width: 80},
            {text: '本级审核人', dataIndex: 'auditSelfUser', width: 80},
            {text: '最后操作', dataIndex: 'lastWfOper', width: 100}
        ],
        tbar: [taskCombo, flowCombo,
            {text: '提交', itemId: 'submit', handler: submit},
            {text: '审批', itemId: 'decide', handler: function () { buttons(); decisionWin.show(); }},
            {text: '报表流程', handler: showFlow}],
        bbar: {xtype: 'pagingtoolbar', store: reportStore, displayInfo: true}
    });
    function showFlow() {
        var r = grid.getSelectionModel().getSelection()[0];
        if (r) reportStatusFlow.showReport(r.get('reportId'), r.get('bankId'), r.get('dataDate'));
    }
    function buttons() {
        var id = flow.get('id');
        grid.down('[itemId=submit]').setVisible(id == 'submit');
        grid.down('[itemId=decide]').setVisible(id != 'submit');
        decisionWin.down('[itemId=pass]').setVisible(id != 'submit' && id != 'backout');
        decisionWin.down('[itemId=notPass]').setVisible(id != 'submit' && id != 'backout');
        decisionWin.down('[itemId=backout]').setVisible(id == 'backout');
    }
    buttons();
    taskStore.on('load', function () {
        if (taskStore.getCount()) { taskCombo.setValue(taskStore.getAt(0).get('taskId')); load(); }
    });
    Ext.create('Ext.container.Viewport', {layout: 'fit', items: [grid]});
});
