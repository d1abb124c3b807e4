Ext.onReady(function () {
    var refresh = function () {
        Ext.Ajax.request({
            url: 'refreshCashe.ajax?f=*.R0113&ssId=$!{ssId}',
            params: { types: ['report', 'inst', 'config'] },
            success: function (response) {
                Ext.getCmp('refreshResult').update(Ext.String.htmlEncode(response.responseText));
            },
            failure: function (response) {
                Ext.Msg.alert('刷新缓存', '刷新失败：' + response.status);
            }
        });
    };
    Ext.create('Ext.container.Viewport', {
        layout: 'fit',
        items: [{
            xtype: 'panel',
            title: '刷新缓存',
            bodyPadding: 10,
            tbar: [{ text: '刷新缓存', id: 'refreshButton', handler: refresh }],
            items: [{ xtype: 'component', id: 'refreshResult' }]
        }]
    });
});
