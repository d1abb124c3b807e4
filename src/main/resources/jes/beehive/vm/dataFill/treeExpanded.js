#macro(column $c){#foreach($e in $c.entrySet())$e.key: #if($e.key == 'flex' || $e.key == 'width' || $e.key == 'handler')$e.value#else'$e.value'#end#if($foreach.hasNext), #end#end}#end
(function () {
    var store = Ext.create('Ext.data.TreeStore', {
        fields: [#foreach($f in $fields)'$f'#if($foreach.hasNext), #end#end],
        root: {expanded: $!{expanded}},
        proxy: {type: 'ajax', url: 'getExtendedDatas.ajax?f=*.R0103&type=$!{name}'}
    });
    return Ext.create('Ext.tree.Panel', {
        name: '$!{name}',
        title: '$!{text}',
        rootVisible: false,
        store: store,
        columns: [#foreach($c in $columns)#column($c)#if($foreach.hasNext), #end#end],
        // params: the clicked cell {ssId, taskTemplateId, reportId, dataDate, bankId, rowId, colId}; the bank is the root
        loadDatas: function (params) {
            store.getProxy().extraParams = params;
            store.setRootNode({id: params.bankId, expanded: true});
        }
    });
})()
