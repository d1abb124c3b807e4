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
    // the tree report (getTreeReport.do) of a report, a bank and a date, in the analysis area
    newButtons.push({text: '树形报表', handler: function () {
        var win = Ext.create('Ext.window.Window', {
            title: '树形报表', modal: true, width: 400, height: 400, layout: 'fit',
            tbar: [{xtype: 'combo', itemId: 'reportId', fieldLabel: '报表', labelWidth: 30, width: 220, editable: false,
                valueField: 'id', displayField: 'text', store: Ext.create('Ext.data.Store', {fields: ['id', 'text'],
                    proxy: {type: 'ajax', url: 'getIndexTree.ajax?f=*.AM0001&node=root&ssId=' + ssId, reader: {type: 'json', root: 'children'}}})},
                {xtype: 'datefield', itemId: 'dataDate', fieldLabel: '日期', labelWidth: 30, width: 140, format: 'Y-m-d',
                    value: Ext.Date.add(Ext.Date.getFirstDateOfMonth(new Date()), Ext.Date.DAY, -1)}],
            items: [{xtype: 'treepanel', title: '机构', rootVisible: false, store: Ext.create('Ext.data.TreeStore', {
                fields: ['id', 'text', 'other'], proxy: {type: 'ajax', url: 'getBankTree.ajax?f=*.AM0001&ssId=' + ssId}, root: {expanded: true}
            })}],
            buttons: [{text: '打开', handler: function () {
                var reportId = win.down('#reportId').getValue(), dataDate = win.down('#dataDate').getRawValue(),
                    bank = win.down('treepanel').getSelectionModel().getSelection()[0];
                if (!reportId || !dataDate || !bank || bank.get('other')) {
                    Ext.Msg.alert('提示', '请选择报表、机构和日期');
                    return;
                }
                Ext.Ajax.request({
                    url: 'getTreeReport.do?f=*.AM0001&ssId=' + ssId,
                    params: {reportId: reportId, dataDate: dataDate, bankId: bank.get('id')},
                    success: function (resp) {
                        var area = Ext.getCmp('analysisArea');
                        area.removeAll();
                        area.add(eval(resp.responseText));
                        win.close();
                    }
                });
            }}]
        }).show();
    }});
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
