$!{indexTree}
$!{defineGrid}
var dateYdTree = Ext.create('Ext.tree.Panel', {
    title: '时间', isDimTree: true, rootVisible: false, flex: 1, freqs: $!{freqs},
    store: Ext.create('Ext.data.TreeStore', {
        fields: ['id', 'text', 'other', 'iconCls', 'leaf'],
        proxy: {type: 'ajax', url: 'getDateYdTree.ajax?f=*.AM0001&ssId=${ssId}'},
        root: {expanded: true}
    })
});
Ext.create('Ext.panel.Panel', {
    layout: 'border', title: '动态分析定义',
    items: [{region: 'west', width: 320, split: true, layout: {type: 'vbox', align: 'stretch'}, items: [indexTree, dateYdTree]}, defineGrid]
});
