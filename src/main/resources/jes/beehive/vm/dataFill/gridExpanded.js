#macro(gridColumn $c){#foreach($e in $c.entrySet())$e.key: #if($e.key == 'flex' || $e.key == 'width' || $e.key == 'getClass' || $e.key == 'getTip' || $e.key == 'handler')$e.value#else'$e.value'#end#if($foreach.hasNext), #end#end}#end
(function () {
    var store = Ext.create('Ext.data.Store', {
        fields: [#foreach($f in $fields)'$f'#if($foreach.hasNext), #end#end],
        pageSize: #if("$!{paging}" == "Y")20#else 1000#end,
        proxy: {
            type: 'ajax',
            url: 'getExtendedDatas.ajax?f=*.R0103',
            reader: {type: 'json', root: 'datas', totalProperty: 'total'}
        }
    });
    return Ext.create('Ext.panel.Panel', {
        name: '$!{name}',
        title: '$!{text}',
        layout: 'border',
        items: [{
            xtype: 'grid',
            region: 'center',
            store: store,
            columns: [#foreach($c in $columns)#gridColumn($c)#if($foreach.hasNext), #end#end],
#if("$!{paging}" == "Y")
            bbar: {xtype: 'pagingtoolbar', store: store, displayInfo: true},
#end
            listeners: {$!{listeners}}
        }#if($expanded == true), {
            xtype: 'panel',
            name: '$!{expandedName}',
            title: '$!{expandedText}',
            region: 'south',
            height: 100,
            collapsible: true,
            collapsed: true,
            bodyPadding: 5,
            autoScroll: true
        }#end],
        // the fill page fires 'cellselect' with the clicked cell {ssId, taskTemplateId, reportId, dataDate, bankId, rowId, colId}
        listeners: {cellselect: function (params) { this.loadDatas(params); }},
        loadDatas: function (params) {
            store.getProxy().extraParams = Ext.apply(Ext.apply({}, params), {type: '$!{name}'});
            store.loadPage(1);
        }
    });
})()
