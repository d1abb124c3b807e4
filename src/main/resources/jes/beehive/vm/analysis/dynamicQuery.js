var dynamicYz = {};
#foreach($yz in $!yzs)dynamicYz['${yz.dataIndex}'] = 0;
#end
#set($queryUrl = 'dynamicQuery.ajax')
#define($columnsJs)[#foreach($c in $columns)$c#if($foreach.hasNext),
#end#end]#end
#parse('jes/beehive/vm/analysis/advancedQuery.js')
