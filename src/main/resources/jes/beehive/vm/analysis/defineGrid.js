var defineGrid = Ext.create('Ext.panel.Panel', {
    region: 'center', layout: {type: 'vbox', align: 'stretch'},
    modelType: '${modelType}',
    dimension: function (node, tree) {
        var id = node.get('id'), type = (node.get('other') || tree.dimType).split('#')[0], extInfo = '';
        if (type == 'bank') {
            var relation = node.getOwnerTree().down('#relation').getValue();
            extInfo = relation == 'inst' ? '' : relation;
        }
        if (id == 'snq' || id == 'tnq') {
            id = id + '#' + (window.prompt('期数', '1') || '1');
        } else if (id == 'yd') {
            var yd = (window.prompt('值1#值2#运算(d:变化率, v:变化值)', 'bq#sq#d') || 'bq#sq#d').split('#');
            return {id: ['yd', yd[0], yd[2], yd[1]].join('#'), text: node.get('text'), type: 'yd', v1: yd[0], v2: yd[1], op: yd[2]};
        } else if (id == 'multPeriod') {
            id = 'multPeriod#' + (window.prompt('频度#期数', 'M#3') || 'M#3');
            extInfo = id;
        }
        return {id: id, text: node.get('text'), type: type, extInfo: extInfo};
    },
    addSelected: function (asRow) {
        var me = this;
        Ext.each(Ext.ComponentQuery.query('treepanel[isDimTree]'), function (tree) {
            Ext.each(tree.getSelectionModel().getSelection(), function (node) {
                if (!(node.get('other') || tree.dimType) || node.get('other') == 'report') return;
                var d = me.dimension(node, tree);
                if (asRow) {
                    me.down('#rows').getStore().add({id: d.id, text: d.text, rtype: d.type, extInfo: d.extInfo});
                } else {
                    me.down('#cols').getStore().add({dataIndex: d.id, text: d.text, ctype: d.type, extInfo: d.extInfo, v1: d.v1, v2: d.v2, op: d.op});
                }
            });
        });
    },
    config: function () {
        var rows = [], cols = [{dataIndex: 'text', text: '名称'}];
        this.down('#rows').getStore().each(function (r) { rows.push(r.data); });
        this.down('#cols').getStore().each(function (r) {
            var c = {};
            Ext.iterate(r.data, function (k, v) { if (v !== '' && v !== null && k != 'id') c[k] = v; });
            cols.push(c);
        });
        return Ext.encode(rows.length ? {rows: rows, cols: cols} : {cols: cols});
    },
    items: [{
        xtype: 'grid', itemId: 'rows', title: '行', flex: 1, hidden: '${modelType}' == 'sjxl',
        store: Ext.create('Ext.data.Store', {fields: ['id', 'text', 'rtype', 'extInfo']}),
        columns: [{text: '行', dataIndex: 'text', flex: 1}, {text: '类型', dataIndex: 'rtype'}, {text: '扩展', dataIndex: 'extInfo'}],
        tbar: [{text: '加入行', handler: function () { defineGrid.addSelected(true); }}, {text: '删除', handler: function (b) { var g = b.up('grid'); g.getStore().remove(g.getSelectionModel().getSelection()); }}]
    }, {
        xtype: 'grid', itemId: 'cols', title: '列', flex: 1,
        store: Ext.create('Ext.data.Store', {fields: ['dataIndex', 'text', 'ctype', 'extInfo', 'op', 'v1', 'v2']}),
        columns: [{text: '列', dataIndex: 'text', flex: 1}, {text: '类型', dataIndex: 'ctype'}, {text: '扩展', dataIndex: 'extInfo'},
            {text: '运算', dataIndex: 'op'}, {text: '值1', dataIndex: 'v1'}, {text: '值2', dataIndex: 'v2'}],
        tbar: [{text: '加入列', handler: function () { defineGrid.addSelected(false); }}, {text: '删除', handler: function (b) { var g = b.up('grid'); g.getStore().remove(g.getSelectionModel().getSelection()); }}]
    }],
    bbar: [{xtype: 'textfield', itemId: 'modelName', fieldLabel: '模型名称', labelWidth: 60},
        {xtype: 'combo', itemId: 'modelRole', fieldLabel: '范围', labelWidth: 40, editable: false, value: 'self',
            store: [['self', '个人'], ['dept', '部门'], ['pub', '全行']]},
        {text: '预览', handler: function () {
            var pages = {jq: 'dynamicQPage.do', zb: 'proportionQPage.do', sjxl: 'timeSeriesQPage.do', gj: 'advancedQPage.do'};
            Ext.Ajax.request({
                url: pages[defineGrid.modelType] + '?f=*.AM0001&ssId=${ssId}',
                params: {cfg: defineGrid.config(), title: defineGrid.down('#modelName').getValue()},
                success: function (resp) {
                    Ext.create('Ext.window.Window', {title: '预览', width: 1000, height: 600, layout: 'fit', maximizable: true,
                        items: [eval(resp.responseText)]}).show();
                }
            });
        }},
        {text: '保存', handler: function () {
            Ext.Ajax.request({
                url: 'saveAnalysisModel.ajax?f=*.AM0001&ssId=${ssId}',
                params: {modelName: defineGrid.down('#modelName').getValue(), modelType: defineGrid.modelType,
                    modelRole: defineGrid.down('#modelRole').getValue(), modelConfig: defineGrid.config()},
                success: function (resp) {
                    var r = Ext.decode(resp.responseText);
                    Ext.Msg.alert('提示', r.success ? '已保存' : r.msg);
                }
            });
        }}]
});
