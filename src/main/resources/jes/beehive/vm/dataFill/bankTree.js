## Declares bankTree: the banks of one task instance (getBanksByTaskInstance.ajax), searchable by name (queryText).
## bankTree.loadInstance(taskTemplateId, dataDate, summaryTypeId) loads another instance's banks.
var bankTree = Ext.create('Ext.tree.Panel', {
    title: '机构',
    rootVisible: false,
    store: Ext.create('Ext.data.TreeStore', {
        fields: ['id', 'text', 'other'],
        root: {id: 'root', text: '机构', expanded: true#if(!$taskTemplateId || !$dataDate), children: []#end},
        proxy: {
            type: 'ajax',
            url: 'getBanksByTaskInstance.ajax?f=*.R0103&ssId=$!{ssId}',
            extraParams: {taskTemplateId: '$!{taskTemplateId}', dataDate: '$!{dataDate}'},
            reader: {type: 'json', root: 'children'}
        }
    }),
    tbar: [{
        xtype: 'textfield',
        itemId: 'queryText',
        emptyText: '机构名称',
        width: 120
    }, {
        text: '查询',
        handler: function (btn) {
            var tree = btn.up('treepanel');
            tree.getStore().getProxy().setExtraParam('queryText', tree.down('#queryText').getValue());
            tree.getStore().load();
        }
    }],
    loadInstance: function (taskTemplateId, dataDate, summaryTypeId) {
        var proxy = this.getStore().getProxy();
        proxy.setExtraParam('taskTemplateId', taskTemplateId);
        proxy.setExtraParam('dataDate', dataDate);
        proxy.setExtraParam('summaryTypeId', summaryTypeId || '');
        this.getStore().load();
    }
});
