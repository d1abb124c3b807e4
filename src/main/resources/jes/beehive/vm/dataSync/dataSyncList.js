Ext.onReady(function () {
    var ssId = '$!{ssId}';
    var url = function (name) { return name + '?f=*.DS0101&ssId=' + ssId; };
    var store = Ext.create('Ext.data.Store', {
        fields: ['reportId', 'reportName', 'rowId', 'rowName', 'colId', 'colName', 'caliberId', 'bankId', 'dataDate', 'attention'],
        pageSize: 50,
        proxy: { type: 'ajax', url: url('getDataSyncList.ajax'), reader: { type: 'json', root: 'datas', totalProperty: 'total' } }
    });
    var form = Ext.create('Ext.form.Panel', {
        region: 'north', bodyPadding: 5, layout: 'hbox', defaults: { labelWidth: 60, margin: '0 10 0 0' },
        items: [
            { xtype: 'datefield', name: 'dataDate', fieldLabel: '数据日期', format: 'Y-m-d', value: '$!{dataDate}' },
            { xtype: 'textfield', name: 'bankId', fieldLabel: '机构', value: '$!{bankId}' },
            { xtype: 'checkbox', name: 'attention', boxLabel: '只看我关注的', inputValue: 'Y' },
            { xtype: 'button', text: '查询', handler: function () { query(); } }
        ]
    });
    var query = function () {
        store.getProxy().extraParams = form.getForm().getValues();
        store.loadPage(1);
    };
    var grid;
    var follow = function (action) {
        var cells = Ext.Array.map(grid.getSelectionModel().getSelection(), function (r) {
            return { reportId: r.get('reportId'), rowId: r.get('rowId'), colId: r.get('colId'), caliberId: r.get('caliberId') };
        });
        if (!cells.length) { return; }
        Ext.Ajax.request({ url: url(action), jsonData: cells, success: function (r) { Ext.Msg.alert('关注', Ext.decode(r.responseText).msg); query(); } });
    };
    grid = Ext.create('Ext.grid.Panel', {
        region: 'center', title: '可同步指标', store: store, selModel: Ext.create('Ext.selection.CheckboxModel'),
        columns: [
            { text: '报表', dataIndex: 'reportId', width: 80 }, { text: '报表名称', dataIndex: 'reportName', width: 160 },
            { text: '行', dataIndex: 'rowName', flex: 1 }, { text: '列', dataIndex: 'colName', flex: 1 },
            { text: '已关注', dataIndex: 'attention', width: 70 },
            { text: '同步', width: 60, renderer: function () { return '<a href="javascript:void(0)">同步</a>'; } }
        ],
        listeners: { cellclick: function (view, td, cellIndex, record) { if (view.getGridColumns()[cellIndex].text === '同步') { openSync(record); } } },
        tbar: [{ text: '关注', handler: function () { follow('insertCellAttention.ajax'); } },
               { text: '取消关注', handler: function () { follow('deleteCellAttention.ajax'); } }],
        bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true })
    });
    // The sync window is script from getSyncCellPage.do: it declares syncWindow.
    var openSync = function (r) {
        Ext.Ajax.request({
            url: url('getSyncCellPage.do'),
            params: { reportId: r.get('reportId'), rowId: r.get('rowId'), colId: r.get('colId'), dataDate: r.get('dataDate'), bankId: r.get('bankId') },
            success: function (resp) { eval(resp.responseText); syncWindow.show(); }
        });
    };
    Ext.create('Ext.container.Viewport', { layout: 'border', items: [form, grid] });
    query();
});
