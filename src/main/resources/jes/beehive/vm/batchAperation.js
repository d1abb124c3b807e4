Ext.onReady(function () {
    var ssId = '$!{ssId}';
    var instanceStore = Ext.create('Ext.data.Store', {
        fields: ['taskTemplateId', 'taskTemplateName', 'dataDate', 'taskStatus',
            { name: 'text', convert: function (v, rec) { return rec.get('taskTemplateName') + ' ' + rec.get('dataDate'); } }],
        pageSize: 1000,
        autoLoad: true,
        proxy: {
            type: 'ajax',
            url: 'getTaskInstances.ajax?f=*.R0102.getTaskInstances&ssId=' + ssId,
            reader: { type: 'json', root: 'taskInstances', totalProperty: 'total' }
        }
    });
    var bankStore = Ext.create('Ext.data.TreeStore', {
        root: { expanded: false, children: [] },
        proxy: { type: 'ajax', url: 'getBanksByTaskInstance.ajax?f=*.R0103&checked=false&ssId=' + ssId }
    });
    var reportStore = Ext.create('Ext.data.Store', {
        fields: ['REPORT_ID', 'REPORT_NAME'],
        proxy: { type: 'ajax', url: 'getInstanceReportsByOrder.ajax?f=*.R0102.getInstanceReportsByOrder&ssId=' + ssId, reader: { type: 'json' } }
    });
    var instanceCombo = Ext.create('Ext.form.field.ComboBox', {
        fieldLabel: '任务实例',
        labelWidth: 60,
        width: 360,
        store: instanceStore,
        queryMode: 'local',
        displayField: 'text',
        editable: false,
        listeners: {
            select: function (combo, recs) {
                var rec = recs[0];
                var params = { taskTemplateId: rec.get('taskTemplateId'), dataDate: rec.get('dataDate') };
                bankStore.getProxy().extraParams = params;
                bankStore.load();
                reportStore.getProxy().extraParams = params;
                reportStore.load();
            }
        }
    });
    var operItems = [];
#foreach($operate in $operateList)
    operItems.push({ boxLabel: '$!{operate.operName}', name: 'operIdArr', inputValue: '$!{operate.operId}' });
#end
    operItems.push({ boxLabel: '清空状态', name: 'operIdArr', inputValue: 'clear', hidden: $!{clearHidden} });
    var operGroup = Ext.create('Ext.form.CheckboxGroup', { fieldLabel: '操作', labelWidth: 60, columns: 8, items: operItems });
    var bankTree = Ext.create('Ext.tree.Panel', {
        region: 'west',
        title: '机构',
        width: 300,
        split: true,
        rootVisible: false,
        store: bankStore
    });
    var reportGrid = Ext.create('Ext.grid.Panel', {
        region: 'center',
        title: '报表',
        store: reportStore,
        selModel: Ext.create('Ext.selection.CheckboxModel'),
        columns: [
            { text: '报表编号', dataIndex: 'REPORT_ID', width: 120 },
            { text: '报表名称', dataIndex: 'REPORT_NAME', flex: 1 }
        ]
    });
    var run = function () {
        var rec = instanceCombo.findRecordByValue(instanceCombo.getValue());
        var bankArr = [], reportArr = [];
        Ext.each(bankTree.getChecked(), function (node) { bankArr.push(node.get('id')); });
        Ext.each(reportGrid.getSelectionModel().getSelection(), function (r) { reportArr.push(r.get('REPORT_ID')); });
        var operIdArr = operGroup.getValue().operIdArr;
        if (!rec || !bankArr.length || !reportArr.length || !operIdArr) {
            Ext.Msg.alert('提示', '请选择任务实例、机构、报表和操作');
            return;
        }
        Ext.Ajax.request({
            url: 'batchOperation.ajax?f=*.R0102.batchOperation',
            params: { ssId: ssId, taskTemplateId: rec.get('taskTemplateId'), dataDate: rec.get('dataDate'),
                bankArr: bankArr, reportArr: reportArr, operIdArr: operIdArr },
            success: function (response) {
                Ext.Msg.alert('提示', response.responseText);
            }
        });
    };
    Ext.create('Ext.container.Viewport', {
        layout: 'border',
        items: [{
            region: 'north',
            xtype: 'form',
            bodyPadding: 5,
            items: [instanceCombo, operGroup],
            buttons: [{ text: '执行', handler: run }]
        }, bankTree, reportGrid]
    });
});
