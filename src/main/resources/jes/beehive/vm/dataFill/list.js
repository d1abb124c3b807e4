## dataFillList.do: pick a task instance (taskCombo), a bank (bankTree) and a report; the report opens in a tab (getReport.do).
## The instance's report grid exports the chosen reports and banks at once (batchExportReport.do) and imports a zip of them
## (import3Report.do); 附件 downloads the task's attachment (downloadFile.ajax).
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

    function download(action, params) {
        var frame = Ext.get('exportFrame') || Ext.getBody().createChild({tag: 'iframe', id: 'exportFrame', style: 'display:none'});
        frame.dom.src = action + '?' + Ext.Object.toQueryString(Ext.apply({f: '*.R0103', ssId: ssId}, params));
    }

    function selectTask(task) {
        current = {taskTemplateId: task.taskTemplateId, dataDate: task.dataDate, task: task};
        attachment.setVisible(!!task.fileDescRef);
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
                // marks the status on the flow bar; getReport.do lists the tasks of that status, and INPUT is a task status too
                p.reportStatus = response.responseText === 'INPUT' ? 'INPUT' : '';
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

    function exportReports(type) {
        var recs = tabs.down('#inst').getSelectionModel().getSelection();
        if (recs.length) {
            download('batchExportReport.do', {dataDates: current.dataDate, type: type,
                reportIds: Ext.Array.unique(Ext.Array.map(recs, function (r) { return r.get('reportId'); })).join(','),
                bankIds: Ext.Array.unique(Ext.Array.map(recs, function (r) { return r.get('bankId'); })).join(',')});
        }
    }

    function importReports() {
        var win = Ext.create('Ext.window.Window', {
            title: '导入 ' + current.task.taskName,
            width: 360,
            modal: true,
            items: [{
                xtype: 'form',
                bodyPadding: 10,
                items: [{xtype: 'filefield', name: 'file', anchor: '100%', allowBlank: false},
                    {xtype: 'radiogroup', columns: 1, items: [{boxLabel: '按报表和机构', name: 'exportType', inputValue: 'both', checked: true},
                        {boxLabel: '按报表', name: 'exportType', inputValue: 'report'}, {boxLabel: '按机构', name: 'exportType', inputValue: 'inst'}]}],
                buttons: [{
                    text: '导入',
                    handler: function (btn) {
                        btn.up('form').getForm().submit({url: 'import3Report.do?' + Ext.Object.toQueryString({f: '*.R0103', ssId: ssId,
                            taskTemplateId: current.taskTemplateId, dataDate: current.dataDate}), success: done, failure: done});
                    }
                }]
            }]
        });
        function done(form, action) {
            win.close();
            Ext.Msg.alert('提示', (action.result || {}).msg || '');
            allStore.load();
        }
        win.show();
    }

    taskCombo.on('select', function (combo, records) {
        selectTask(records[0].data);
    });
    bankTree.on('select', function (tree, node) {
        current.bankId = node.get('id');
        loadReports();
    });

    var attachment = Ext.create('Ext.button.Button', {
        text: '附件',
        hidden: true,
        handler: function () {
            download('downloadFile.ajax', {fileKey: current.task.fileDescRef});
        }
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
            itemId: 'inst',
            store: allStore,
            selType: 'checkboxmodel',
            tbar: [{
                text: '批量导出',
                menu: {
                    items: [{text: '不分目录', type: ''}, {text: '按日期分目录', type: 'date'}, {text: '按机构分目录', type: 'bank'},
                        {text: '按报表分目录', type: 'report'}, {text: '按机构名称分目录', type: 'bankCN'}],
                    listeners: {
                        click: function (menu, item) {
                            if (item) {
                                exportReports(item.type);
                            }
                        }
                    }
                }
            }, {
                text: '导入',
                handler: importReports
            }],
            columns: [{text: '报表', dataIndex: 'reportId', width: 80}, {text: '名称', dataIndex: 'reportName', flex: 1},
                {text: '机构', dataIndex: 'bankId', width: 80}, {text: '填报状态', dataIndex: 'inputStatus', width: 90},
                {text: '流程', dataIndex: 'lastWfOper', width: 90}],
            bbar: {xtype: 'pagingtoolbar', store: allStore},
            listeners: {itemdblclick: openRow}
        }]
    });

    Ext.create('Ext.container.Viewport', {
        layout: 'border',
        items: [{region: 'north', xtype: 'toolbar', items: [taskCombo, attachment, {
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
