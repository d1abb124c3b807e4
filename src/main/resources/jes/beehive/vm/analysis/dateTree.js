var dateTree = Ext.create('Ext.tree.Panel', {
    title: '时间', isDimTree: true, rootVisible: false, flex: 1,
    freqs: $!{freqs},
    store: Ext.create('Ext.data.TreeStore', {
        fields: ['id', 'text', 'other', 'iconCls', 'leaf'],
        proxy: {type: 'ajax', url: 'getDateTree.ajax?f=*.AM0001&ssId=${ssId}'},
        root: {expanded: true}
    })
});
