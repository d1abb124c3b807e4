Ext.onReady(function () {
    var ssId = '${ssId}';
    var showModel = '$!{showModel}';
    var pages = {jq: 'dynamicQPage.do', zb: 'proportionQPage.do', sjxl: 'timeSeriesQPage.do', gj: 'advancedQPage.do'};
    var names = {jq: '动态分析', zb: '比值分析', sjxl: '时间序列', gj: '高级分析'};
    var modelStore = Ext.create('Ext.data.TreeStore', {
        fields: ['id', 'text', 'other', 'iconCls', 'leaf'],
        proxy: {type: 'ajax', url: 'getAnalysisModelTree.ajax?f=*.AM0001&ssId=' + ssId},
        root: {expanded: true}
    });
    var openModel = function (node) {
        if (!pages[node.get('other')]) return;
        Ext.Ajax.request({
            url: pages[node.get('other')] + '?f=*.AM0001&ssId=' + ssId,
            params: {id: node.get('id')},
            success: function (resp) {
                var area = Ext.getCmp('analysisArea');
                area.removeAll();
                area.add(eval(resp.responseText));
            }
        });
    };
    var newButtons = [];
    Ext.each(['jq', 'zb', 'sjxl', 'gj'], function (t) {
        if (showModel.indexOf(t) >= 0) {
            newButtons.push({text: '新建' + names[t], handler: function () {
                window.open('analysisModelDefine.do?f=*.AM0001&ssId=' + ssId + '&type=' + t);
            }});
        }
    });
    Ext.create('Ext.container.Viewport', {
        layout: 'border',
        items: [{
            xtype: 'treepanel', id: 'analysisModelTree', region: 'west', width: 260, split: true,
            title: '分析模型', rootVisible: false, store: modelStore,
            listeners: {itemclick: function (view, node) { openModel(node); }},
            tbar: [{text: '刷新', handler: function () { modelStore.load(); }}, {text: '删除', handler: function () {
                var node = Ext.getCmp('analysisModelTree').getSelectionModel().getSelection()[0];
                if (!node || !pages[node.get('other')]) return;
                Ext.Ajax.request({
                    url: 'deleteAnalysisModel.ajax?f=*.AM0001&ssId=' + ssId,
                    params: {modelId: node.get('id')},
                    success: function (resp) {
                        var r = Ext.decode(resp.responseText);
                        Ext.Msg.alert('提示', r.success ? '已删除' : r.msg);
                        modelStore.load();
                    }
                });
            }}]
        }, {
            id: 'analysisArea', region: 'center', layout: 'fit', tbar: newButtons
        }]
    });
});
