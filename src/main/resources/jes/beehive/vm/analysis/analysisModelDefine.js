Ext.onReady(function () {
    var ssId = '${ssId}';
    var defines = {jq: 'dynamicDefine.do', zb: 'proportionDefine.do', sjxl: 'timeSeriesDefine.do', gj: 'advancedDefine.do'};
    var loadDefine = function (type) {
        Ext.Ajax.request({
            url: defines[type] + '?f=*.AM0001&ssId=' + ssId,
            success: function (resp) {
                var area = Ext.getCmp('defineArea');
                area.removeAll();
                area.add(eval(resp.responseText));
            }
        });
    };
    Ext.create('Ext.container.Viewport', {
        layout: 'fit',
        items: [{
            id: 'defineArea', layout: 'fit',
            tbar: [{
                xtype: 'combo', fieldLabel: '模型类型', editable: false, value: '$!{type}' || 'gj',
                store: [['jq', '动态分析'], ['zb', '比值分析'], ['sjxl', '时间序列'], ['gj', '高级分析']],
                listeners: {change: function (c, v) { loadDefine(v); }}
            }]
        }]
    });
    loadDefine('$!{type}' || 'gj');
});
