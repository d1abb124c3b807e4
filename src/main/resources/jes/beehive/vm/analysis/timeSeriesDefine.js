$!{bankTree}
$!{indexTree}
$!{defineGrid}
Ext.create('Ext.panel.Panel', {
    layout: 'border', title: '时间序列定义',
    items: [{region: 'west', width: 320, split: true, layout: {type: 'vbox', align: 'stretch'}, items: [bankTree, indexTree]}, defineGrid]
});
