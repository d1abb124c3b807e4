Ext.onReady(function () {
    $!{onlineLogWin}
    var form = Ext.create('Ext.form.Panel', {
        title: '批量导入Excel', bodyPadding: 10,
        items: [
            {xtype: 'filefield', name: 'file', fieldLabel: 'zip文件', allowBlank: false, buttonText: '选择...', width: 500},
            {xtype: 'numberfield', name: 'tolerance', fieldLabel: '容差', value: 0, minValue: 0, decimalPrecision: 6}
        ],
        buttons: [{
            text: '批量导入',
            handler: function () {
                if (!form.getForm().isValid()) {
                    return;
                }
                form.getForm().submit({
                    url: 'batchImportReportZip.do?f=*.R0116&ssId=$!{ssId}',
                    waitMsg: '正在导入...',
                    success: function (f, action) { onlineLogWin(action.result.msg); },
                    failure: function (f, action) {
                        if (action.result) {
                            onlineLogWin(action.result.msg);
                        } else {
                            Ext.Msg.alert('提示', '导入失败');
                        }
                    }
                });
            }
        }, {
            text: '与系统数据对比',
            handler: function () {
                if (form.getForm().isValid()) {
                    form.getForm().submit({url: 'compareData.do?f=*.R0116&ssId=$!{ssId}', standardSubmit: true, target: 'downloadFrame'});
                }
            }
        }]
    });
    Ext.create('Ext.container.Viewport', {layout: 'fit', items: [form]});
});
