var syncWindow = (function () {
    var ssId = '$!{ssId}', reportId = '$!{reportId}', rowId = '$!{rowId}', colId = '$!{colId}', dataDate = '$!{dataDate}', bankId = '$!{bankId}';
    var url = function (name) { return name + '?f=*.DS0101&ssId=' + ssId; };
    var relyStore = Ext.create('Ext.data.TreeStore', {
        fields: ['id', 'text', 'value', 'calcValue', 'reportId', 'rowId', 'colId', { name: 'leaf', defaultValue: true }],
        proxy: { type: 'ajax', url: url('getRelyData.ajax'),
                 extraParams: { reportId: reportId, rowId: rowId, colId: colId, dataDate: dataDate, bankId: bankId, flag: false } },
        root: { expanded: true, leaf: false }
    });
    var value = Ext.create('Ext.form.field.Number', { fieldLabel: '同步值', decimalPrecision: 6, value: '$!{indexValue}'.replace(/,/g, '') });
    var result = Ext.create('Ext.grid.Panel', {
        title: '同步结果', height: 150, store: Ext.create('Ext.data.Store', { fields: ['cell', 'value'] }),
        columns: [{ text: '单元格', dataIndex: 'cell', flex: 1 }, { text: '值', dataIndex: 'value', width: 150 }]
    });
    return Ext.create('Ext.window.Window', {
        title: '数据同步：$!{bankName} $!{indexName} ' + dataDate, width: 640, modal: true, bodyPadding: 5,
        items: [
            { xtype: 'displayfield', fieldLabel: '当前值', value: '$!{indexValue}' }, value,
            { xtype: 'treepanel', title: '依赖的指标', height: 160, rootVisible: false, store: relyStore,
              columns: [{ xtype: 'treecolumn', text: '指标', dataIndex: 'text', flex: 1 }, { text: '值', dataIndex: 'value', width: 150 }] },
            result
        ],
        buttons: [{ text: '同步', handler: function () {
            Ext.Ajax.request({
                url: url('dataSync.ajax'),
                params: { reportId: reportId, rowId: rowId, colId: colId, dataDate: dataDate, bankId: bankId, calcValue: value.getValue(), manualFlag: true },
                success: function (r) {
                    var answer = Ext.decode(r.responseText), rows = [];
                    Ext.Object.each(answer.syncCellMap || {}, function (k, v) { rows.push({ cell: k, value: v }); });
                    result.getStore().loadData(rows);
                    if (answer.msgList && answer.msgList.length) { Ext.Msg.alert('数据同步', answer.msgList.join('<br>')); }
                }
            });
        } }]
    });
})();
