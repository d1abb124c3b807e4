var bankTree = Ext.create('Ext.tree.Panel', {
    title: '机构', isDimTree: true, dimType: 'bank', rootVisible: false, flex: 1,
    store: Ext.create('Ext.data.TreeStore', {
        fields: ['id', 'text', 'other', 'iconCls', 'leaf'],
        proxy: {type: 'ajax', url: 'getBankTree.ajax?f=*.AM0001&ssId=${ssId}'},
        root: {expanded: true}
    }),
    tbar: [{
        xtype: 'combo', itemId: 'relation', fieldLabel: '汇总关系', labelWidth: 60, editable: false, value: 'inst',
        valueField: 'summaryTypeId', displayField: 'summaryTypeName',
        store: Ext.create('Ext.data.Store', {fields: ['summaryTypeId', 'summaryTypeName'], data: $!{relationList}})
    }]
});
