## reportQueryList.do: the reports of a task instance and bank in every status (listReports.ajax), each opened read-only
## in a tab (getReportLook.do).
Ext.onReady(function () {
    $!{taskCombo}
    $!{bankTree}
    $!{reportStatusFlow}
    $!{templateFlowImg}
    var ssId = '$!{ssId}', task = {}, bankId = '$!{loginBankId}', statusList = $!{statusList};
    var reports = Ext.create('Ext.data.Store', {
        fields: ['reportId', 'viewName', 'bankId', 'inputStatus', 'verifyStatus', 'submitUser', 'submitTime'],
        proxy: {type: 'ajax', url: 'listReports.ajax?f=*.R0104&ssId=' + ssId}
    });
    var status = Ext.create('Ext.form.field.ComboBox', {
        fieldLabel: '状态',
        labelWidth: 40,
        editable: false,
        queryMode: 'local',
        store: Ext.create('Ext.data.Store', {fields: ['id', 'name'], data: [{id: 'ALL', name: '全部'}].concat(statusList)}),
        displayField: 'name',
        valueField: 'id',
        value: '$!{reportStatus}' || 'ALL',
        listeners: {select: filter}
    });
    function filter() {
        var name = status.getRawValue();
        reports.clearFilter();
        if (status.getValue() !== 'ALL') {
            reports.filterBy(function (r) { return (r.get('inputStatus') || '未初始化') === name; });
        }
    }
    function load() {
        if (task.taskTemplateId && bankId) {
            reports.load({params: {taskTemplateId: task.taskTemplateId, dataDate: task.dataDate, bankId: bankId}, callback: filter});
        }
    }
    function selectTask(t) {
        task = t;
        templateFlowImg.showTask(t);
        bankTree.loadInstance(t.taskTemplateId, t.dataDate, t.summaryTypeId);
        load();
    }
    var tabs = Ext.create('Ext.tab.Panel', {
        region: 'center',
        items: [{
            title: '报表查询',
            xtype: 'grid',
            store: reports,
            tbar: [taskCombo, status, {
                text: '流程状态',
                handler: function (btn) {
                    var rec = btn.up('grid').getSelectionModel().getSelection()[0];
                    if (rec) {
                        reportStatusFlow.showReport(rec.get('reportId'), bankId, task.dataDate);
                    }
                }
            }],
            columns: [{text: '报表', dataIndex: 'viewName', flex: 1}, {text: '机构', dataIndex: 'bankId', width: 80},
                {text: '填报状态', dataIndex: 'inputStatus', width: 90}, {text: '校验状态', dataIndex: 'verifyStatus', width: 90},
                {text: '提交人', dataIndex: 'submitUser', width: 90}, {text: '提交时间', dataIndex: 'submitTime', width: 140}],
            listeners: {
                itemdblclick: function (grid, rec) {
                    Ext.Ajax.request({
                        url: 'getReportLook.do?f=*.R0103',
                        params: {ssId: ssId, taskTemplateId: task.taskTemplateId, reportId: rec.get('reportId'), bankId: bankId,
                            dataDate: task.dataDate, editable: 'N', reportStatus: status.getValue() === 'ALL' ? '' : status.getValue()},
                        success: function (response) {
                            var panel = eval(response.responseText);
                            if (panel && panel.isComponent) {
                                tabs.setActiveTab(tabs.add(panel));
                            }
                        }
                    });
                }
            }
        }]
    });
    taskCombo.on('select', function (combo, records) {
        selectTask(records[0].data);
    });
    bankTree.on('select', function (tree, node) {
        bankId = node.getId();
        load();
    });
    Ext.create('Ext.container.Viewport', {
        layout: 'border',
        items: [{region: 'west', width: 260, split: true, layout: 'fit', items: [bankTree]}, tabs,
            {region: 'south', items: [templateFlowImg]}]
    });
    var given = taskCombo.getValue() ? taskCombo.findRecordByValue(taskCombo.getValue()) : taskCombo.getStore().first();
    if (given) {
        taskCombo.select(given);
        selectTask(given.data);
    }
});
