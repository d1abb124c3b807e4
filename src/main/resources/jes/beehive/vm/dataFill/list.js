## dataFillList.do: pick a task instance (taskCombo), a bank (bankTree) and a report; the report opens in a tab (getReport.do).
Ext.onReady(function () {
    $!{taskCombo}
    $!{bankTree}
    $!{reportStatusFlow}
    $!{templateFlowImg}
    var ssId = '$!{ssId}', inputStatus = '$!{inputStatus}', current = {};

    var reportStore = Ext.create('Ext.data.Store', {
        fields: ['ssId', 'taskTemplateId', 'dataDate', 'reportId', 'reportName', 'viewName', 'bankId', 'caliberId',
            'inputStatus', 'verifyStatus', 'totalVeriftStatus', 'warningStatus', 'submitUser', 'submitTime'],
        proxy: {type: 'ajax', url: 'listReportsByTaskIntanceBank.ajax?f=*.R0103&ssId=' + ssId, reader: {type: 'json'}}
    });
    var allStore = Ext.create('Ext.data.Store', {
        fields: ['reportId', 'reportName', 'bankId', 'inputStatus', 'verifyStatus', 'lastWfOper', 'submitUser'],
        pageSize: 20,
        proxy: {
            type: 'ajax',
            url: 'listReportsByTaskIntance.ajax?f=*.R0103&ssId=' + ssId,
            reader: {type: 'json', root: 'reports', totalProperty: 'total'}
        }
    });
    var subBankTree = Ext.create('Ext.tree.Panel', {
        title: '下级机构状态',
        region: 'east',
        width: 300,
        split: true,
        collapsible: true,
        rootVisible: false,
        columns: [{xtype: 'treecolumn', text: '机构', dataIndex: 'text', flex: 1},
            {text: '填报状态', dataIndex: 'inputStatus', width: 70}, {text: '校验状态', dataIndex: 'verifyStatus', width: 70}],
        store: Ext.create('Ext.data.TreeStore', {
            fields: ['id', 'text', 'inputStatus', 'verifyStatus'],
            root: {id: 'root', expanded: true, children: []},
            proxy: {type: 'ajax', url: 'getSubBanksOfReportStatus.ajax?f=*.R0103&ssId=' + ssId, reader: {type: 'json', root: 'children'}}
        })
    });

    function selectTask(task) {
        current = {taskTemplateId: task.taskTemplateId, dataDate: task.dataDate, task: task};
        templateFlowImg.showTask(task);
        reportStore.removeAll();
        bankTree.loadInstance(task.taskTemplateId, task.dataDate, task.summaryTypeId);
        allStore.getProxy().extraParams = {taskTemplateId: task.taskTemplateId, dataDate: task.dataDate};
        allStore.loadPage(1);
    }

    function loadReports() {
        var params = {taskTemplateId: current.taskTemplateId, dataDate: current.dataDate, bankId: current.bankId};
        if (inputStatus) {
            params.inputStatus = inputStatus;
        }
        if (tabs.down('#all').getValue()) {
            params.all = 'Y';
        }
        reportStore.getProxy().extraParams = params;
        reportStore.load();
    }

    function openReport(rec) {
        var p = {ssId: ssId, taskTemplateId: current.taskTemplateId, reportId: rec.get('reportId'),
            bankId: rec.get('bankId') || current.bankId, dataDate: current.dataDate};
        Ext.Ajax.request({
            url: 'selectReportOfStatus.ajax?f=*.R0103&ssId=' + ssId,
            jsonData: {ssId: ssId, reportId: p.reportId, bankId: p.bankId, dataDate: p.dataDate},
            success: function (response) {
                p.editable = response.responseText === 'INPUT' && bankTree.getStore().getNodeById(p.bankId) ? 'Y' : 'N';
                Ext.Ajax.request({
                    url: 'getReport.do?f=*.R0103',
                    params: p,
                    success: function (resp) {
                        var panel = eval(resp.responseText);
                        if (panel && panel.isComponent) {
                            tabs.setActiveTab(tabs.add(panel));
                        }
                    }
                });
            }
        });
    }

    function openRow(grid, rec) {
        openReport(rec);
    }

    taskCombo.on('select', function (combo, records) {
        selectTask(records[0].data);
    });
    bankTree.on('select', function (tree, node) {
        current.bankId = node.get('id');
        loadReports();
    });

    var tabs = Ext.create('Ext.tab.Panel', {
        region: 'center',
        items: [{
            title: '报表',
            xtype: 'grid',
            store: reportStore,
            tbar: [{
                xtype: 'checkbox',
                itemId: 'all',
                boxLabel: '全部状态',
                listeners: {
                    change: function () {
                        if (current.bankId) {
                            loadReports();
                        }
                    }
                }
            }, {
                text: '打开报表',
                handler: function () {
                    var rec = tabs.down('grid').getSelectionModel().getSelection()[0];
                    if (rec) {
                        openReport(rec);
                    }
                }
            }, {
                text: '流程状态',
                handler: function () {
                    var rec = tabs.down('grid').getSelectionModel().getSelection()[0];
                    if (rec) {
                        reportStatusFlow.showReport(rec.get('reportId'), rec.get('bankId') || current.bankId, current.dataDate);
                    }
                }
            }],
            columns: [{text: '报表', dataIndex: 'viewName', flex: 1}, {text: '机构', dataIndex: 'bankId', width: 80},
                {text: '填报状态', dataIndex: 'inputStatus', width: 90}, {text: '校验状态', dataIndex: 'verifyStatus', width: 90},
                {text: '提交人', dataIndex: 'submitUser', width: 90}],
            listeners: {
                itemdblclick: openRow,
                select: function (grid, rec) {
                    var store = subBankTree.getStore();
                    store.getProxy().extraParams = {taskTemplateId: current.taskTemplateId, dataDate: current.dataDate,
                        reportId: rec.get('reportId'), summaryTypeId: current.task.summaryTypeId || ''};
                    store.setRootNode({id: rec.get('bankId') || current.bankId, expanded: true});
                }
            }
        }, {
            title: '任务报表',
            xtype: 'grid',
            store: allStore,
            columns: [{text: '报表', dataIndex: 'reportId', width: 80}, {text: '名称', dataIndex: 'reportName', flex: 1},
                {text: '机构', dataIndex: 'bankId', width: 80}, {text: '填报状态', dataIndex: 'inputStatus', width: 90},
                {text: '流程', dataIndex: 'lastWfOper', width: 90}],
            bbar: {xtype: 'pagingtoolbar', store: allStore},
            listeners: {itemdblclick: openRow}
        }]
    });

    Ext.create('Ext.container.Viewport', {
        layout: 'border',
        items: [{region: 'north', xtype: 'toolbar', items: [taskCombo, {
            xtype: 'combo',
            width: 110,
            editable: false,
            store: [['INPUT', '填报中'], ['ALL', '全部任务']],
            value: 'INPUT',
            listeners: {
                select: function (combo) {
                    taskCombo.getStore().load({params: {selectType: combo.getValue()}});
                }
            }
        }]},
            {region: 'west', width: 260, split: true, layout: 'fit', items: [bankTree]}, tabs, subBankTree,
            {region: 'south', items: [templateFlowImg]}]
    });

    var given = taskCombo.getValue() && taskCombo.findRecordByValue(taskCombo.getValue());
    if (given) {
        selectTask(given.data);
    } else {
        Ext.Ajax.request({
            url: 'getTaskInstances.ajax?f=*.R0103&ssId=' + ssId,
            success: function (response) {
                var last = Ext.decode(response.responseText)[0], rec = last && taskCombo.findRecordByValue(last.taskId);
                if (rec) {
                    taskCombo.select(rec);
                    selectTask(rec.data);
                }
            }
        });
    }
});
