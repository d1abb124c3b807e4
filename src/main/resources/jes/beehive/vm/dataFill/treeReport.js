Ext.create('Ext.tree.Panel', {
    name: 'treeReport',
    title: '$!{reportId} $!{dataDate} $!{bankId}',
    rootVisible: false,
    columnLines: true,
    store: Ext.create('Ext.data.TreeStore', {
        fields: [#foreach($f in $fields)'$f'#if($foreach.hasNext), #end#end],
        proxy: {
            type: 'ajax',
            url: 'getTreeReportDatas.ajax?f=*.AM0001&ssId=$!{ssId}&reportId=$!{reportId}&dataDate=$!{dataDate}&bankId=$!{bankId}'
        },
        root: {expanded: true}
    }),
    columns: [#foreach($c in $columns)$c#if($foreach.hasNext), #end#end],
    // runs the script of a view button (getCellViewBtnFuncById.do) with the cell's params
    cellView: function (record, colId) {
        var params = (record.get('_params') || {})[record.get('id') + '#[[#]]#' + colId];
        if (params && params.funcId) {
            Ext.Ajax.request({
                url: 'getCellViewBtnFuncById.do?f=*.AM0001&ssId=$!{ssId}&funcId=' + encodeURIComponent(params.funcId),
                success: function (response) {
                    eval(response.responseText)(Ext.apply({reportId: '$!{reportId}', dataDate: '$!{dataDate}', bankId: '$!{bankId}',
                        rowId: record.get('id'), colId: colId}, params));
                }
            });
        }
    },
    // a chart of the child rows of a row in one column (Pie), or of a row over all columns (Column)
    childRowChart: function (record, colId) {
        var type = record.isLeaf() ? 'Column' : 'Pie',
            colIds = type == 'Pie' ? colId : Ext.Array.slice([#foreach($f in $fields)'$f'#if($foreach.hasNext), #end#end], 3).join(',');
        Ext.Ajax.request({
            url: 'getChildRowValueList.ajax?f=*.AM0001&ssId=$!{ssId}&reportId=$!{reportId}&dataDate=$!{dataDate}&bankId=$!{bankId}',
            params: {rowId: record.get('id'), colId: colIds},
            success: function (response) {
                var datas = Ext.decode(response.responseText);
                Ext.Ajax.request({
                    url: 'getChildRowAnalysisPage.do?f=*.AM0001&type=' + type,
                    success: function (page) {
                        var win = Ext.create('Ext.window.Window', {title: record.get('text'), width: 600, height: 400, layout: 'fit'}).show();
                        eval(page.responseText)(win.body.dom, record.get('text'), datas);
                    }
                });
            }
        });
    },
    listeners: {
        cellclick: function (view, td, cellIndex, record) {
            var column = view.getHeaderCt().getHeaderAtIndex(cellIndex);
            if (column && column.xtype != 'treecolumn' && column.xtype != 'actioncolumn') {
                view.up('treepanel[name=treeReport]').childRowChart(record, column.dataIndex);
            }
        }
    }
})
