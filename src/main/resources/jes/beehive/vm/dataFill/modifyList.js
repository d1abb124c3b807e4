## Declares modifyList: the cells an Excel import would change (importReport.do's result: modifyList, datas); showList(result)
## shows them, 保存 saves them with saveExcelReportData.ajax and fires 'saved' (win, answer).
var modifyList = Ext.create('Ext.window.Window', {
    title: '导入修改列表',
    width: 560,
    height: 360,
    layout: 'fit',
    closeAction: 'hide',
    items: [{
        xtype: 'grid',
        store: Ext.create('Ext.data.Store', {fields: ['name', 'value', 'oldValue'], data: []}),
        columns: [{text: '指标', dataIndex: 'name', flex: 1}, {text: '导入值', dataIndex: 'value', width: 120},
            {text: '原值', dataIndex: 'oldValue', width: 120}]
    }],
    buttons: [{
        text: '保存',
        handler: function (btn) {
            var win = btn.up('window');
            Ext.Ajax.request({
                url: 'saveExcelReportData.ajax?' + Ext.Object.toQueryString({f: '*.R0103', ssId: '$!{ssId}', reportId: '$!{reportId}',
                    bankId: '$!{bankId}', dataDate: '$!{dataDate}'}),
                jsonData: win.datas,
                success: function (response) {
                    var answer = Ext.decode(response.responseText);
                    if (answer.exception) {
                        Ext.Msg.alert('提示', answer.exception);
                    } else {
                        win.hide();
                        win.fireEvent('saved', win, answer);
                    }
                }
            });
        }
    }],
    showList: function (result) {
        this.datas = result.datas;
        this.down('grid').getStore().loadData(result.modifyList || []);
        this.show();
    }
});
