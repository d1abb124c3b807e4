## Stand-in for the absent framework's template /vm/pub/toTasksGrid.js: one to-do tab of the portal, an expression that
## creates its grid, the first page from "result" and the next pages from "url" with "params".
(function () {
    var store = Ext.create('Ext.data.Store', {
        fields: [#foreach($f in $fields)'$f'#if($foreach.hasNext),#end#end],
        pageSize: #if($result.datas.size() > 0)$result.datas.size()#{else}10#end,
        proxy: {
            type: 'ajax', url: '$!{url}',
            extraParams: {#foreach($k in $params.keySet())'$k': '$!{params.get($k)}'#if($foreach.hasNext), #end#end},
            reader: { type: 'json', root: 'datas', totalProperty: 'total' }
        },
        autoLoad: $!{autoLoad}
    });
    store.loadRawData({ total: $!{result.total}, datas: [#foreach($row in $result.datas){#foreach($f in $fields)'$f': '$!{row.get($f).toString().replace("'", "\'")}'#if($foreach.hasNext), #end#end}#if($foreach.hasNext),#end#end] });
    return Ext.create('Ext.grid.Panel', {
        title: '$!{text}($!{count})',
        hidden: #if($hidden)true#{else}false#end,
        store: store,
        columns: [#foreach($c in $columns){#foreach($k in $c.keySet())#if($foreach.count > 1), #end$k: #if($k == 'handler' || $k == 'renderer' || $k == 'flex')$c.get($k)#else'$c.get($k)'#end#end}#if($foreach.hasNext),#end#end],
        bbar: #if($paging == 'Y')Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true })#{else}null#end
    });
})()
