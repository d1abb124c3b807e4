#macro(treeColumn $c){#foreach($e in $c.entrySet())$e.key: #if($e.key == 'flex' || $e.key == 'width' || $e.key == 'getClass' || $e.key == 'getTip' || $e.key == 'handler')$e.value#else'$e.value'#end#if($foreach.hasNext), #end#end}#end
(function () {
    var store = Ext.create('Ext.data.TreeStore', {
        fields: [#foreach($f in $fields)'$f'#if($foreach.hasNext), #end#end],
        root: {expanded: $!{expanded}, children: []},
        proxy: {type: 'ajax', url: 'getExtendedDatas.ajax?f=*.R0103'}
    });
    return Ext.create('Ext.tree.Panel', {
        name: '$!{name}',
        title: '$!{text}',
        rootVisible: false,
        store: store,
        // the report the panel belongs to (the fill page's "report"); its openNew opens another bank's report in a window
        owner: Ext.apply({
            editable: 'Y',
            openNew: function (ssId, taskTemplateId, reportId, bankId, dataDate, editable, reportStatus) {
                Ext.Ajax.request({
                    url: 'getReport.do?f=*.R0103',
                    params: {ssId: ssId, taskTemplateId: taskTemplateId, reportId: reportId, bankId: bankId, dataDate: dataDate,
                        editable: editable, reportStatus: reportStatus || ''},
                    success: function (response) {
                        var next = eval(response.responseText);
                        if (next && next.isComponent) {
                            Ext.create('Ext.window.Window', {width: 900, height: 600, layout: 'fit', maximizable: true, items: [next]}).show();
                        }
                    }
                });
            }
        }, typeof report == 'undefined' ? {} : report),
        columns: [#foreach($c in $columns)#treeColumn($c)#if($foreach.hasNext), #end#end],
#if($name == 'dataTrace')
        // exports the child-bank values of the cell shown (the page's advancedExportWin downloads)
        tbar: [{
            text: '导出',
            handler: function (btn) {
                var params = btn.up('treepanel').params;
                if (params) {
                    advancedExportWin.download('exportCellDataTraceDatas.do?' + Ext.Object.toQueryString(Ext.apply({f: '*.R0103'}, params)));
                }
            }
        }],
#end
        // the fill page fires 'cellselect' with the clicked cell {ssId, taskTemplateId, reportId, dataDate, bankId, rowId, colId}; the bank is the root
        listeners: {cellselect: function (params) { this.loadDatas(params); }},
        loadDatas: function (params) {
            this.params = params;
            store.getProxy().extraParams = Ext.apply(Ext.apply({}, params), {type: '$!{name}'});
            store.setRootNode({id: params.bankId, expanded: true});
        }
    });
})()
