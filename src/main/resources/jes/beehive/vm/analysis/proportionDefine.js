$!{bankTree}
$!{indexTree}
$!{dateTree}
$!{defineGrid}
Ext.create('Ext.panel.Panel', {
    layout: 'border', title: '比值分析定义',
    items: [{region: 'west', width: 320, split: true, layout: {type: 'vbox', align: 'stretch'}, items: [bankTree, indexTree, dateTree]}, defineGrid]
});
