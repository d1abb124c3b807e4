var dynamicYz = {};
// the marks of the change (异动) columns: the value, then red above its threshold, else green
Ext.get('ydStyle') || Ext.util.CSS.createStyleSheet('.yd-red {background: url(res/img/icon16/red.png) no-repeat} '
    + '.yd-green {background: url(res/img/icon16/green.png) no-repeat} .yd-col .x-grid-cell-inner {font-size: 11px; line-height: 16px}', 'ydStyle');
#foreach($yz in $!yzs)dynamicYz['${yz.dataIndex}'] = 0;
#end
#set($queryUrl = 'dynamicQuery.ajax')
#define($columnsJs)[#foreach($c in $columns)$c#if($foreach.hasNext),
#end#end]#end
#parse('jes/beehive/vm/analysis/advancedQuery.js')
