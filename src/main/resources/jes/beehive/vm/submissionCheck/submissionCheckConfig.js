(function () {
    var ssId = '${ssId}', taskTemplateId = '${taskTemplateId}', summaryTypeId = '$!{summaryTypeId}';
    var roles = [#foreach($r in $roleList){id: '$!{r.ROLE_ID}', name: '$!{r.ROLE_NAME}'}#if($foreach.hasNext),#{end}#{end}];
    var treeData = $!{treeStoreData};
    var store = Ext.create('Ext.data.TreeStore', {fields: ['id', 'text', 'c1', 'c2', 'c3', 'c4', 'c5'], root: {expanded: true, children: treeData.children}});
    var editor = {xtype: 'textfield'};
    var tree = Ext.create('Ext.tree.Panel', {
        store: store, rootVisible: false, plugins: [Ext.create('Ext.grid.plugin.CellEditing', {clicksToEdit: 1})],
        columns: [{xtype: 'treecolumn', text: '机构', dataIndex: 'text', width: 150 + 20 * ${treeLevel}},
            {text: '内部期限(天 时:分)', dataIndex: 'c1', width: 130, editor: editor},
            {text: '填报责任人', dataIndex: 'c2', flex: 1, editor: editor},
            {text: '复核责任人', dataIndex: 'c3', flex: 1, editor: editor, hidden: ${review}},
            {text: '本级审核责任人', dataIndex: 'c4', flex: 1, editor: editor, hidden: ${self}},
            {text: '上级审核责任人', dataIndex: 'c5', flex: 1, editor: editor, hidden: ${sup}}]
    });
    var refresh = function () {
        Ext.Ajax.request({url: 'refreshInstTreeData.ajax?f=*.R0102', params: {ssId: ssId, taskTemplateId: taskTemplateId, summaryTypeId: summaryTypeId},
            success: function (r) { store.setRootNode({expanded: true, children: Ext.decode(r.responseText).children}); tree.expandAll(); }});
    };
    var roleCombo = function (name, label, hidden) {
        return {xtype: 'combo', name: name, fieldLabel: label, hidden: hidden, valueField: 'id', displayField: 'name', queryMode: 'local',
            store: Ext.create('Ext.data.Store', {fields: ['id', 'name'], data: roles})};
    };
    var batch = function () {
        var form = Ext.create('Ext.form.Panel', {bodyPadding: 8, items: [roleCombo('input', '填报角色', false), roleCombo('review', '复核角色', ${review}),
            roleCombo('auditSelf', '本级审核角色', ${self}), roleCombo('auditSup', '上级审核角色', ${sup})]});
        var win = Ext.create('Ext.window.Window', {title: '批量设置责任人', modal: true, width: 340, items: [form], buttons: [{text: '确定', handler: function () {
            var v = form.getForm().getValues();
            Ext.Ajax.request({url: 'batchSetDutyOfficer.ajax?f=*.R0102', params: {ssId: ssId, taskTemplateId: taskTemplateId,
                input: v.input || '', review: v.review || '', auditSelf: v.auditSelf || '', auditSup: v.auditSup || ''},
                success: function (r) { Ext.Msg.alert('提示', r.responseText == 'true' ? '设置成功' : '设置失败'); win.close(); refresh(); }});
        }}]}).show();
    };
    Ext.create('Ext.window.Window', {
        title: '报送核查 ' + taskTemplateId, width: 900, height: 500, modal: true, layout: 'fit', items: [tree],
        tbar: [{text: '刷新', handler: refresh}, {text: '批量设置责任人', handler: batch}],
        buttons: [{text: '保存', handler: function () {
            var rows = [];
            store.getRootNode().cascadeBy(function (n) {
                if (!n.isRoot()) {
                    rows.push({ssId: ssId, taskTemplateId: taskTemplateId, bankId: n.get('id'), innerLastOffset: n.get('c1'),
                        inputOwner: n.get('c2'), reviewOwner: n.get('c3'), auditSelfOwner: n.get('c4'), auditSupOwner: n.get('c5')});
                }
            });
            Ext.Ajax.request({url: 'saveTaskInstSubmissionCheckInfo.ajax?f=*.R0102', jsonData: rows,
                success: function (r) { Ext.Msg.alert('提示', r.responseText == 'true' ? '保存成功' : '保存失败'); }});
        }}]
    }).show();
    tree.expandAll();
})();
