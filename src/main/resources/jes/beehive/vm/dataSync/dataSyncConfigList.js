Ext.onReady(function () {
    var ssId = '$!{ssId}';
    var url = function (name) { return name + '?f=*.DS0101&ssId=' + ssId; };
    var fields = ['reportId', 'reportName', 'rowId', 'rowName', 'colId', 'colName', 'caliberId', 'bankId', 'dataDate', 'attention'];
    var store = Ext.create('Ext.data.Store', {
        fields: fields, pageSize: 50, autoLoad: true,
        proxy: { type: 'ajax', url: url('getDataSyncConfigList.ajax'), extraParams: { dataDate: '$!{dataDate}', bankId: '$!{bankId}' },
                 reader: { type: 'json', root: 'datas', totalProperty: 'total' } }
    });
    var grid;
    // Saves the selected cells as syncable (insert) or not (delete), then reloads the list.
    var save = function (action) {
        var cells = Ext.Array.map(grid.getSelectionModel().getSelection(), function (r) {
            return { reportId: r.get('reportId'), rowId: r.get('rowId'), colId: r.get('colId'), caliberId: r.get('caliberId') };
        });
        if (!cells.length) { Ext.Msg.alert('数据同步配置', '请选择指标'); return; }
        Ext.Ajax.request({ url: url(action), jsonData: cells, success: function (r) {
            Ext.Msg.alert('数据同步配置', Ext.decode(r.responseText).msg);
            store.load();
        } });
    };
    grid = Ext.create('Ext.grid.Panel', {
        title: '数据同步指标配置', store: store, selModel: Ext.create('Ext.selection.CheckboxModel'),
        columns: [
            { text: '报表', dataIndex: 'reportId', width: 80 }, { text: '报表名称', dataIndex: 'reportName', width: 160 },
            { text: '行', dataIndex: 'rowName', flex: 1 }, { text: '列', dataIndex: 'colName', flex: 1 },
            { text: '已配置', dataIndex: 'attention', width: 70 }
        ],
        tbar: [{
            xtype: 'combo', fieldLabel: '显示', labelWidth: 40, value: '', queryMode: 'local', valueField: 'id', displayField: 'name',
            store: Ext.create('Ext.data.Store', { fields: ['id', 'name'], data: [{ id: '', name: '全部指标' }, { id: 'Y', name: '已配置指标' }] }),
            listeners: { select: function (c) { store.getProxy().extraParams.attention = c.getValue(); store.loadPage(1); } }
        }, { text: '配置为可同步', handler: function () { save('insertCellAttentionConfig.ajax'); } },
           { text: '取消配置', handler: function () { save('deleteCellAttentionConfig.ajax'); } }],
        bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true })
    });
    Ext.create('Ext.container.Viewport', { layout: 'fit', items: [grid] });
});
