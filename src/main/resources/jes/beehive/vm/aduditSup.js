Ext.onReady(function () {
    $!{templateFlowImg}
    $!{reportStatusFlow}
    var ssId = '$!{ssId}', myBankId = '$!{myBankId}', selectedInputStatus = '$!{selectedInputStatus}';
    var taskTemplateId = '$!{taskTemplateId}', dataDate = '$!{dataDate}', reportId = '$!{reportId}';
    var bankIds = '';
    var taskStore = Ext.create('Ext.data.Store', {
        fields: ['taskId', 'taskName', 'taskTemplateId', 'dataDate', 'needReview', 'needAuditSelf', 'needAuditSup'],
        autoLoad: true,
        proxy: {type: 'ajax', url: 'getTaskInstanceListBySelectType.ajax?f=*.R0103&ssId=' + ssId + '&selectType=ALL'}
    });
    var bankStore = Ext.create('Ext.data.TreeStore', {
        root: {expanded: true, text: '机构'},
        proxy: {type: 'ajax', url: 'getInstAuthTree.ajax?f=*.R0106&ssId=' + ssId}
    });
    var reportStore = Ext.create('Ext.data.Store', {
        fields: ['ssId', 'taskTemplateId', 'dataDate', 'reportId', 'bankId', 'instName', 'viewName', 'inputStatus', 'verifyStatus',
            'totalVeriftStatus', 'warningStatus', 'submitUser', 'reviewUser', 'auditSelfUser', 'auditSupUser', 'lastWfOper'],
        proxy: {type: 'ajax', url: 'listChildBanksReports.ajax?f=*.R0106&ssId=' + ssId}
    });
    var taskCombo = Ext.create('Ext.form.field.ComboBox', {
        fieldLabel: '任务', labelWidth: 40, width: 320, store: taskStore, queryMode: 'local',
        displayField: 'taskName', valueField: 'taskId', editable: false, listeners: {select: loadReports}
    });
    function loadReports() {
        var t = taskStore.findRecord('taskId', taskCombo.getValue());
        if (!t) return;
        templateFlowImg.showTask(t.data, selectedInputStatus);
        reportStore.getProxy().extraParams = {taskTemplateId: t.get('taskTemplateId'), dataDate: t.get('dataDate'), bankIds: bankIds,
            inputStatus: selectedInputStatus, selectedInputStatus: selectedInputStatus, inputStatusByRight: '$!{inputStatus}'};
        reportStore.load(function () {
            if (reportId) reportStore.filter('reportId', reportId);
        });
    }
    function selectBank(node) {
        var ids = [];
        node.eachChild(function (child) { ids.push(child.get('id')); });
        bankIds = ids.length ? ids.join(',') : node.get('id');
        loadReports();
    }
    function decide(url) {
        var rows = Ext.Array.map(grid.getSelectionModel().getSelection(), function (r) {
            return {ssId: ssId, taskTemplateId: r.get('taskTemplateId'), dataDate: r.get('dataDate'),
                reportId: r.get('reportId'), bankId: r.get('bankId'), submitUser: r.get('submitUser')};
        });
        if (!rows.length) return Ext.Msg.alert('提示', '请选择报表');
        Ext.Ajax.request({url: url + '?f=*.R0106&ssId=' + ssId, method: 'POST', jsonData: rows, success: function (resp) {
            Ext.Msg.alert('上级审核', resp.responseText);
            loadReports();
        }});
    }
    var grid = Ext.create('Ext.grid.Panel', {
        region: 'center', title: '上级审核', store: reportStore, selType: 'checkboxmodel',
        columns: [
            {text: '报表', dataIndex: 'viewName', flex: 1},
            {text: '机构', dataIndex: 'instName', width: 100},
            {text: '状态', dataIndex: 'inputStatus', width: 80},
            {text: '校验', dataIndex: 'verifyStatus', width: 70},
            {text: '汇总校验', dataIndex: 'totalVeriftStatus', width: 70},
            {text: '预警', dataIndex: 'warningStatus', width: 70},
            {text: '提交人', dataIndex: 'submitUser', width: 80},
            {text: '复核人', dataIndex: 'reviewUser', width: 80},
            {text: '本级审核人', dataIndex: 'auditSelfUser', width: 80},
            {text: '上级审核人', dataIndex: 'auditSupUser', width: 80, hidden: '$!{auditSupUserHidden}' == 'true'},
            {text: '最后操作', dataIndex: 'lastWfOper', width: 100}
        ],
        tbar: [taskCombo,
            {text: '通过', handler: function () { decide('aduditSupPass.ajax'); }},
            {text: '不通过', handler: function () { decide('aduditSupNotPass.ajax'); }},
            {text: '报表流程', handler: function () {
                var r = grid.getSelectionModel().getSelection()[0];
                if (r) reportStatusFlow.showReport(r.get('reportId'), r.get('bankId'), r.get('dataDate'));
            }}]
    });
    var tree = Ext.create('Ext.tree.Panel', {
        region: 'west', title: '机构', width: 220, split: true, store: bankStore, rootVisible: false,
        listeners: {itemclick: function (view, node) { selectBank(node); }}
    });
    bankStore.on('load', function () {
        var node = bankStore.getNodeById(myBankId);
        if (node) { tree.getSelectionModel().select(node); selectBank(node); }
    });
    taskStore.on('load', function () {
        var t = taskStore.findBy(function (r) {
            return r.get('taskTemplateId') == taskTemplateId && (!dataDate || r.get('dataDate') == dataDate);
        });
        if (taskStore.getCount()) { taskCombo.setValue(taskStore.getAt(Math.max(t, 0)).get('taskId')); loadReports(); }
    });
    Ext.create('Ext.container.Viewport', {layout: 'border', items: [tree, grid, {region: 'south', items: [templateFlowImg]}]});
});
