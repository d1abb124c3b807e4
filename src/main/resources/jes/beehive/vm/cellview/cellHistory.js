(function (params) {
    Ext.Ajax.request({
        url: 'getExtendedPage.do?f=*.R0103&type=dataHistory',
        success: function (response) {
            var panel = eval(response.responseText);
            Ext.create('Ext.window.Window', {title: params.rowName || params.rowId, width: 600, height: 400, layout: 'fit', items: [panel]}).show();
            panel.loadDatas(Ext.apply({ssId: '$!{ssId}'}, params));
        }
    });
})
