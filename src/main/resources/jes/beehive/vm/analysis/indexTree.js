var indexTree = Ext.create('Ext.tree.Panel', {
    title: '指标', isDimTree: true, rootVisible: false, flex: 1,
    store: Ext.create('Ext.data.TreeStore', {
        fields: ['id', 'text', 'other', 'iconCls', 'leaf'],
        proxy: {type: 'ajax', url: 'getIndexTree.ajax?f=*.AM0001', extraParams: {ssId: '${ssId}'}},
        root: {expanded: true},
        listeners: {beforeload: function (store, operation) {
            if (operation.node && !operation.node.isRoot()) {
                operation.params = Ext.apply(operation.params || {}, {other: operation.node.get('other').split('#')[0]});
            }
        }}
    }),
    tbar: [{
        xtype: 'combo', fieldLabel: '系统', labelWidth: 40, editable: false, value: '${ssId}',
        valueField: 'id', displayField: 'text',
        store: Ext.create('Ext.data.Store', {fields: ['id', 'text'], data: $!{sysList}}),
        listeners: {change: function (c, v) {
            var store = c.up('treepanel').getStore();
            store.getProxy().extraParams.ssId = v;
            store.load();
        }}
    }]
});
