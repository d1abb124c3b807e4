Ext.onReady(function () {
    var ssName = '$!{ssName.SS_NAME}';
    var singleTemplate = '$!{singleTemplate.replace("\", "\\").replace("'", "\'")}';
    var batchTemplate = '$!{batchTemplate.replace("\", "\\").replace("'", "\'")}';
    var btnDisplay = $!{btnDisplay};
    var tasks = [#foreach($t in $taskInstanceList){ taskId: '$!{t.taskId}', ssId: '$!{t.ssId}', taskTemplateId: '$!{t.taskTemplateId}', dataDate: '$!{t.dataDate}', taskName: '$!{t.taskName}', summaryTypeId: '$!{t.summaryTypeId}' }#if($foreach.hasNext),#end#end];
    var task = null;
    var url = function (name) { return name + '?f=*.R0108&ssId=' + (task ? task.ssId : ''); };
    var taskParams = function () { return { taskTemplateId: task.taskTemplateId, dataDate: task.dataDate, summaryTypeId: task.summaryTypeId, taskId: task.taskTemplateId }; };
    var reportNodeKeys = { id: 1, text: 1, iconCls: 1, leaf: 1, expanded: 1, children: 1 };
    var countLabels = { NOT_INIT: '未初始化', FILL: '填报', AUDITING: '审批', FINSH: '审核完成', VP: '校验通过', VNP: '校验未通过',
        TVP: '总分校验通过', TVNP: '总分校验未通过', WP: '预警校验通过', WNP: '预警校验未通过' };

    var countGrid = function (title, action) {
        return Ext.create('Ext.grid.Panel', {
            title: title, flex: 1, store: Ext.create('Ext.data.Store', { fields: [] }), columns: [],
            load: function () {
                var grid = this;
                Ext.Ajax.request({ url: url(action), params: taskParams(), success: function (r) {
                    var rows = Ext.decode(r.responseText), fields = [], columns = [];
                    if (rows.length) { Ext.Object.each(rows[0], function (k) { fields.push(k); columns.push({ text: countLabels[k] || k, dataIndex: k, width: countLabels[k] ? 70 : 110 }); }); }
                    grid.reconfigure(Ext.create('Ext.data.Store', { fields: fields, data: rows }), columns);
                } });
            },
            listeners: {
                cellclick: function (view, td, cellIndex, record, tr, rowIndex, e) {
                    var status = countLabels[view.getGridColumns()[cellIndex].dataIndex];
                    if (!status || !record.get('REPORT_ID')) { return; }
                    Ext.Ajax.request({ url: url('getInstsByCount.ajax'), params: Ext.apply({ status: status, reportId: record.get('REPORT_ID') }, taskParams()),
                        success: function (r) {
                            var names = Ext.Array.map(Ext.decode(r.responseText), function (i) { return '[' + i.INST_ID + ']' + i.INST_NAME; });
                            Ext.Msg.alert(record.get('REPORT_ID') + ' ' + status, Ext.String.htmlEncode(names.join(', ')));
                        } });
                }
            }
        });
    };
    var byTask = countGrid('按报表统计', 'getReportStatusCountByTask.ajax');
    var byInst = countGrid('按机构统计', 'getReportStatusCountByInst.ajax');
    var treeHolder = Ext.create('Ext.panel.Panel', { region: 'center', title: '报表状态', layout: 'fit' });
    var loadTree = function () {
        Ext.Ajax.request({ url: url('getReportListByTask.ajax'), params: Ext.apply({ node: 'root' }, taskParams()), success: function (r) {
            var tree = Ext.decode(r.responseText), reports = [], seen = {};
            var walk = function (nodes) {
                Ext.each(nodes, function (n) {
                    Ext.Object.each(n, function (k) { if (!reportNodeKeys[k] && !seen[k]) { seen[k] = true; reports.push(k); } });
                    if (n.children && n.children.length) { n.leaf = false; }
                    walk(n.children);
                });
            };
            walk(tree.children);
            var columns = [{ xtype: 'treecolumn', text: '机构', dataIndex: 'text', width: 220 }];
            Ext.each(reports, function (rep) {
                columns.push({ text: rep, dataIndex: rep, width: 160, renderer: function (v) {
                    if (!v) { return ''; }
                    var p = v.split('#');
                    return p[1] + ' / 校验:' + p[2] + ' / 总分:' + p[3] + ' / 预警:' + p[4];
                } });
            });
            treeHolder.removeAll();
            treeHolder.add(Ext.create('Ext.tree.Panel', {
                rootVisible: false, columns: columns,
                listeners: { cellclick: function (view, td, cellIndex, record) {
                    var rep = view.getGridColumns()[cellIndex].dataIndex, v = record.get(rep);
                    this.reportCell = v && rep !== 'text' ? { reportId: rep, taskStatus: v.split('#')[1] } : {};
                } },
                store: Ext.create('Ext.data.TreeStore', { fields: ['id', 'text'].concat(reports), root: { expanded: true, children: tree.children } }),
                tbar: [{ text: '催办选中机构', hidden: !btnDisplay, handler: function () { remind(this.up('treepanel').getSelectionModel().getSelection(), this.up('treepanel').reportCell); } },
                       { text: '一键催办', hidden: !btnDisplay, handler: function () {
                           var instIds = [];
                           this.up('treepanel').getRootNode().cascadeBy(function (n) { if (n.get('id') && n.get('id') !== 'root') { instIds.push(n.get('id')); } });
                           Ext.Ajax.request({ url: url('sendMessageAll.ajax'), params: { instIds: instIds, msgBody: batchTemplate, ssName: ssName, date: task.dataDate, taskName: task.taskName, taskId: task.taskTemplateId },
                               success: function (r) { Ext.Msg.alert('一键催办', Ext.decode(r.responseText).message); } });
                       } }]
            }));
        } });
    };
    // The reminder window: the users of the chosen bank (getSingleUsers.ajax), the message filled from the single template.
    var remind = function (nodes, reportCell) {
        if (!nodes.length) { Ext.Msg.alert('催办', '请选择机构'); return; }
        var bank = nodes[0];
        var users = Ext.create('Ext.grid.Panel', {
            height: 200, selModel: Ext.create('Ext.selection.CheckboxModel'),
            store: Ext.create('Ext.data.Store', { fields: ['USER_ID', 'USER_CNAME', 'INST_ID'], autoLoad: true,
                proxy: { type: 'ajax', url: url('getSingleUsers.ajax'), extraParams: { taskId: task.taskTemplateId, instId: bank.get('id') }, reader: { type: 'json' } } }),
            columns: [{ text: '用户', dataIndex: 'USER_ID' }, { text: '姓名', dataIndex: 'USER_CNAME', flex: 1 }, { text: '机构', dataIndex: 'INST_ID' }]
        });
        var body = Ext.create('Ext.form.field.TextArea', { fieldLabel: '内容', value: singleTemplate, anchor: '100%' });
        var win = Ext.create('Ext.window.Window', {
            title: '催办 ' + bank.get('text'), width: 600, modal: true, items: [users, body],
            buttons: [{ text: '发送', handler: function () {
                var userIds = [];
                Ext.each(users.getSelectionModel().getSelection(), function (u) { userIds.push(u.get('USER_ID')); });
                Ext.Ajax.request({ url: url('sendMessage.ajax'), params: Ext.apply({ userIds: userIds, msgBody: body.getValue(), ssName: ssName, date: task.dataDate, taskName: task.taskName, bankName: bank.get('text') }, reportCell),
                    success: function (r) { Ext.Msg.alert('催办', Ext.decode(r.responseText).message); win.close(); } });
            } }]
        });
        win.show();
    };
    var memoGrid = Ext.create('Ext.grid.Panel', {
        title: '$!{tzyyName}', flex: 1, store: Ext.create('Ext.data.Store', { fields: ['bankName', 'REPORT_ID', 'timeStamp'] }),
        columns: [{ text: '机构', dataIndex: 'bankName', flex: 1 }, { text: '报表', dataIndex: 'REPORT_ID' }, { text: '时间', dataIndex: 'timeStamp', width: 140 }]
    });
    var select = function (t) {
        task = t;
        loadTree();
        byTask.load();
        byInst.load();
        Ext.Ajax.request({ url: url('getMemoFlagListByTask.ajax'), params: taskParams(), success: function (r) { memoGrid.getStore().loadData(Ext.decode(r.responseText)); } });
    };
    Ext.create('Ext.container.Viewport', {
        layout: 'border',
        items: [{
            region: 'north', xtype: 'toolbar', items: [{
                xtype: 'combo', fieldLabel: '任务', value: tasks.length ? 0 : null, labelWidth: 40, width: 400, queryMode: 'local', valueField: 'taskId', displayField: 'label',
                store: Ext.create('Ext.data.Store', { fields: ['taskId', 'label'], data: Ext.Array.map(tasks, function (t, i) { return { taskId: i, label: t.taskName + ' ' + t.dataDate }; }) }),
                listeners: { select: function (c) { select(tasks[c.getValue()]); } }
            }]
        }, treeHolder, {
            region: 'east', width: 500, split: true, layout: { type: 'vbox', align: 'stretch' }, items: [byTask, byInst, memoGrid]
        }]
    });
    if (tasks.length) { select(tasks[0]); }
});
