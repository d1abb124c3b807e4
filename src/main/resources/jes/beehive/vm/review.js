Ext.onReady(function () {
    $!{templateFlowImg}
    $!{reportStatusFlow}
    var ssId = '$!{ssId}', loginBankId = '$!{loginBankId}', menuName = '$!{menuName}', flowFileUpload = '$!{flowFileUpload}';
    var urlPass = '$!{urlPass}', urlUnpass = '$!{urlUnpass}', backout = '$!{backout}';
    var taskTemplateId = '$!{taskTemplateId}', dataDate = '$!{dataDate}', reportId = '$!{reportId}';
    var bankId = loginBankId;
    var taskStore = Ext.create('Ext.data.Store', {
        fields: ['taskId', 'taskName', 'taskTemplateId', 'dataDate', 'needFourEyes', 'needReview', 'needAuditSelf', 'needAuditSup'],
        autoLoad: true,
        proxy: {type: 'ajax', url: 'getTaskInstanceListBySelectType.ajax?f=*.R0103&ssId=' + ssId + '&selectType=ALL'}
    });
    var bankStore = Ext.create('Ext.data.TreeStore', {
        root: {expanded: false, text: '机构'},
        proxy: {type: 'ajax', url: 'getBanksByTaskInstance.ajax?f=*.R0103&ssId=' + ssId}
    });
    var reportStore = Ext.create('Ext.data.Store', {
        fields: ['ssId', 'taskTemplateId', 'dataDate', 'reportId', 'bankId', 'viewName', 'inputStatus', 'verifyStatus',
            'submitUser', 'submitTime', 'reviewUser', 'auditSelfUser', 'auditSupUser', 'lastWfOper'],
        proxy: {type: 'ajax', url: 'listReportsByStatus.ajax?f=*.R0104&ssId=' + ssId}
    });
    var reasonStore = Ext.create('Ext.data.Store', {
        fields: ['FLOW_NAME', 'NOTPASS_USER', 'NOTPASS_TIME', 'NOTPASS_INFO', 'FILE_NAME'],
        proxy: {type: 'ajax', url: 'getNotpassInfos.ajax?f=*.R0107&ssId=' + ssId}
    });
    var taskCombo = Ext.create('Ext.form.field.ComboBox', {
        fieldLabel: '任务', labelWidth: 40, width: 320, store: taskStore, queryMode: 'local',
        displayField: 'taskName', valueField: 'taskId', editable: false, listeners: {select: loadBanks}
    });
    function task() {
        return taskStore.findRecord('taskId', taskCombo.getValue());
    }
    function loadBanks() {
        bankStore.getProxy().extraParams = {taskTemplateId: task().get('taskTemplateId'), dataDate: task().get('dataDate')};
        bankStore.getRootNode().removeAll();
        bankStore.load();
        templateFlowImg.showTask(task().data, '$!{selectedInputStatus}');
        loadReports();
    }
    function loadReports() {
        var params = {taskTemplateId: task().get('taskTemplateId'), dataDate: task().get('dataDate'), bankId: bankId,
            selectedInputStatus: '$!{selectedInputStatus}'};
        if ('$!{inputStatus}') params.inputStatus = '$!{inputStatus}';
        reportStore.getProxy().extraParams = params;
        reportStore.load(function () {
            if (reportId) reportStore.filter('reportId', reportId);
        });
    }
    function selected() {
        return Ext.Array.map(grid.getSelectionModel().getSelection(), function (r) {
            return {ssId: ssId, taskTemplateId: r.get('taskTemplateId'), dataDate: r.get('dataDate'), reportId: r.get('reportId'),
                bankId: r.get('bankId'), submitUser: r.get('submitUser'), reviewUser: r.get('reviewUser')};
        });
    }
    function decide(pass, flowName) {
        var rows = selected(), t = task(), form = decisionWin.down('form').getForm();
        if (!rows.length) return Ext.Msg.alert('提示', '请选择报表');
        var url = (pass ? urlPass : urlUnpass) + '&needFourEyes=' + t.get('needFourEyes') + '&needReview=' + t.get('needReview')
            + '&needAuditSelf=' + t.get('needAuditSelf') + '&needAuditSup=' + t.get('needAuditSup');
        Ext.Ajax.request({url: url, method: 'POST', jsonData: rows, success: function (resp) {
            Ext.Msg.alert(menuName, resp.responseText);
            decisionWin.hide();
            loadReports();
        }});
        var info = form.findField('notPassInfo').getValue(), params = {ttId: t.get('taskTemplateId'), dataDate: t.get('dataDate'),
            flowName: flowName, reportBanks: Ext.Array.map(rows, function (r) { return r.reportId + '=' + r.bankId; }).join(',')};
        if (flowFileUpload == 'Y' && form.findField('file').getValue()) {
            form.submit({url: 'saveNotPassAnnex.do?f=*.R0107&ssId=' + ssId, params: params});
        } else if (info) {
            Ext.Ajax.request({url: 'saveNotpassInfo.ajax?f=*.R0107&ssId=' + ssId, params: Ext.apply({notPassInfo: info}, params)});
        }
    }
    var decisionWin = Ext.create('Ext.window.Window', {
        title: menuName, width: 420, closeAction: 'hide', modal: true,
        items: [{xtype: 'form', bodyPadding: 8, border: false, items: [
            {xtype: 'textarea', name: 'notPassInfo', fieldLabel: '审批原因', anchor: '100%'},
            {xtype: 'filefield', name: 'file', fieldLabel: '附件', anchor: '100%', hidden: flowFileUpload != 'Y'}
        ]}],
        buttons: [
            {text: '通过', hidden: '$!{hidden}' == 'true', handler: function () { decide(true, menuName + '通过'); }},
            {text: backout || '不通过', handler: function () { decide(false, backout || menuName + '不通过'); }}
        ]
    });
    var reasonWin = Ext.create('Ext.window.Window', {
        title: '审批原因', width: 700, height: 300, layout: 'fit', closeAction: 'hide',
        items: [{xtype: 'grid', store: reasonStore, columns: [
            {text: '流程', dataIndex: 'FLOW_NAME', width: 100},
            {text: '用户', dataIndex: 'NOTPASS_USER', width: 80},
            {text: '时间', dataIndex: 'NOTPASS_TIME', width: 140},
            {text: '原因', dataIndex: 'NOTPASS_INFO', flex: 1},
            {text: '附件', dataIndex: 'FILE_NAME', width: 140, renderer: function (v, m, rec) {
                if (!v) return '';
                var p = reasonStore.getProxy().extraParams;
                return '<a href="downloadPassOrNotFile.do?f=*.R0115&' + Ext.Object.toQueryString({ssId: ssId, ttId: p.ttId,
                    reportId: p.reportId, bankId: p.bankId, dataDate: p.dataDate, notpassUser: rec.get('NOTPASS_USER'),
                    notpassTime: rec.get('NOTPASS_TIME'), flowName: rec.get('FLOW_NAME'), fileName: v}) + '">' + v + '</a>';
            }}
        ]}]
    });
    function showReasons() {
        var r = grid.getSelectionModel().getSelection()[0];
        if (!r) return Ext.Msg.alert('提示', '请选择报表');
        reasonStore.getProxy().extraParams = {ttId: r.get('taskTemplateId'), reportId: r.get('reportId'),
            bankId: r.get('bankId'), dataDate: r.get('dataDate')};
        reasonStore.load();
        reasonWin.show();
    }
    var grid = Ext.create('Ext.grid.Panel', {
        region: 'center', title: menuName, store: reportStore, selType: 'checkboxmodel',
        columns: [
            {text: '报表', dataIndex: 'viewName', flex: 1},
            {text: '机构', dataIndex: 'bankId', width: 80},
            {text: '状态', dataIndex: 'inputStatus', width: 80},
            {text: '校验', dataIndex: 'verifyStatus', width: 70},
            {text: '提交人', dataIndex: 'submitUser', width: 80},
            {text: '提交时间', dataIndex: 'submitTime', width: 140},
            {text: '复核人', dataIndex: 'reviewUser', width: 80, hidden: '$!{reviewUserHidden}' == 'true'},
            {text: '本级审核人', dataIndex: 'auditSelfUser', width: 80, hidden: '$!{auditSelfUserHidden}' == 'true'},
            {text: '上级审核人', dataIndex: 'auditSupUser', width: 80, hidden: '$!{auditSupUserHidden}' == 'true'},
            {text: '最后操作', dataIndex: 'lastWfOper', width: 100}
        ],
        tbar: [taskCombo,
            {text: menuName, handler: function () { decisionWin.show(); }},
            {text: '审批原因', handler: showReasons},
            {text: '报表流程', handler: function () {
                var r = grid.getSelectionModel().getSelection()[0];
                if (r) reportStatusFlow.showReport(r.get('reportId'), r.get('bankId'), r.get('dataDate'));
            }}]
    });
    var tree = Ext.create('Ext.tree.Panel', {
        region: 'west', title: '机构', width: 220, split: true, store: bankStore, rootVisible: false,
        listeners: {itemclick: function (view, node) { bankId = node.get('id'); loadReports(); }}
    });
    taskStore.on('load', function () {
        var t = taskStore.findBy(function (r) {
            return r.get('taskTemplateId') == taskTemplateId && (!dataDate || r.get('dataDate') == dataDate);
        });
        if (taskStore.getCount()) { taskCombo.setValue(taskStore.getAt(Math.max(t, 0)).get('taskId')); loadBanks(); }
    });
    Ext.create('Ext.container.Viewport', {layout: 'border', items: [tree, grid, {region: 'south', items: [templateFlowImg]}]});
});
