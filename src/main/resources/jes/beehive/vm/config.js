Ext.onReady(function () {
    var configItems = $!{configItems};
    var fields = [];
    Ext.each(configItems, function (item) {
        fields.push({ xtype: 'textfield', fieldLabel: item.configName, name: item.configKey, value: item.configValue });
    });
    var form = Ext.create('Ext.form.Panel', {
        title: '子系统参数配置',
        bodyPadding: 10,
        autoScroll: true,
        defaults: { labelWidth: 200, width: 500 },
        items: [{ xtype: 'hiddenfield', name: 'ssId', value: '$!{ssId}' }].concat(fields),
        buttons: [{
            text: '保存',
            handler: function () {
                form.getForm().submit({
                    url: 'saveConfig.ajax?f=*.R0114',
                    success: function () { Ext.Msg.alert('保存', '保存成功'); },
                    failure: function (f, action) { Ext.Msg.alert('保存', '保存失败：' + (action.result ? action.result.msg : '')); }
                });
            }
        }]
    });
    Ext.create('Ext.container.Viewport', { layout: 'fit', items: [form] });
});
