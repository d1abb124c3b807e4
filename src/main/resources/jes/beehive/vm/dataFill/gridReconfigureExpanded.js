(function () {
    var results = Ext.create('Ext.data.Store', {fields: ['indexName', 'sql', 'fields', 'colums', 'datas']});
    var show = function (panel, result) {
        panel.down('grid').reconfigure(Ext.create('Ext.data.Store', {fields: result.fields, data: result.datas}),
            Ext.Array.map(result.fields, function (f) {
                return {text: result.colums[f] || f, dataIndex: f, flex: 1};
            }));
        panel.down('panel[region=south]').update(Ext.String.htmlEncode(result.sql));
    };
    return Ext.create('Ext.panel.Panel', {
        name: '$!{name}',
        title: '$!{text}',
        layout: 'border',
        tbar: [{
            xtype: 'combobox',
            fieldLabel: '查询',
            labelWidth: 40,
            width: 400,
            editable: false,
            store: results,
            queryMode: 'local',
            displayField: 'sql',
            listeners: {
                select: function (combo, records) {
                    show(combo.up('panel[name=$!{name}]'), records[0].data);
                }
            }
        }, {
            // exports every detail query of the cell shown (the page's advancedExportWin downloads)
            text: '导出',
            handler: function (btn) {
                var params = btn.up('panel[name=$!{name}]').params;
                if (params) {
                    advancedExportWin.download('exportDetailDataTrace.do?' + Ext.Object.toQueryString(Ext.apply({f: '*.R0103'}, params)));
                }
            }
        }],
        items: [{xtype: 'grid', region: 'center', columns: [], store: Ext.create('Ext.data.Store', {fields: []})},
            {xtype: 'panel', region: 'south', title: 'SQL', height: 60, bodyPadding: 5, collapsible: true, collapsed: !$!{expanded}}],
        // the fill page fires 'cellselect' with the clicked cell {ssId, taskTemplateId, reportId, dataDate, bankId, rowId, colId}
        listeners: {cellselect: function (params) { this.loadDatas(params); }},
        loadDatas: function (params) {
            var panel = this;
            panel.params = params;
            Ext.Ajax.request({
                url: 'getExtendedDatas.ajax?f=*.R0103',
                params: Ext.apply(Ext.apply({}, params), {type: '$!{name}'}),
                success: function (response) {
                    var list = Ext.decode(response.responseText);
                    results.loadData(list);
                    panel.down('combobox').setValue(list.length ? list[0].sql : null);
                    if (list.length) {
                        panel.setTitle('$!{text}: ' + list[0].indexName);
                        show(panel, list[0]);
                    }
                }
            });
        }
    });
})()
