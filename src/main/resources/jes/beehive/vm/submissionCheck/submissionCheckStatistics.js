Ext.onReady(function () {
    var ssId = '${ssId}';
    var store = Ext.create('Ext.data.TreeStore', {
        fields: ['id', 'text', 'c1', 'c2', 'c3', 'c4'], root: {expanded: true},
        proxy: {type: 'ajax', url: 'getStatisticsByInstTree.ajax?f=*.R0113&ssId=' + ssId,
            extraParams: {startDate: Ext.Date.format(Ext.Date.add(new Date(), Ext.Date.YEAR, -1), 'Y-m-d'), endDate: Ext.Date.format(new Date(), 'Y-m-d')}}
    });
    var startDate = Ext.create('Ext.form.field.Date', {fieldLabel: '开始日期', labelWidth: 60, format: 'Y-m-d', value: store.getProxy().extraParams.startDate});
    var endDate = Ext.create('Ext.form.field.Date', {fieldLabel: '结束日期', labelWidth: 60, format: 'Y-m-d', value: store.getProxy().extraParams.endDate});
    var details = function (title, json) {
        Ext.create('Ext.window.Window', {title: title, width: 800, height: 400, modal: true, layout: 'fit', items: [{xtype: 'grid',
            store: Ext.create('Ext.data.Store', {fields: ['TASK_TEMPLATE_ID', 'TASK_TEMPLATE_NAME', 'DATA_DATE', 'REPORT_ID', 'REPORT_NAME', 'LAST_DATE', 'ACTUAL_DATE'],
                data: json ? Ext.decode(json) : []}),
            columns: [{text: '任务', dataIndex: 'TASK_TEMPLATE_NAME', flex: 1}, {text: '数据日期', dataIndex: 'DATA_DATE'}, {text: '报表', dataIndex: 'REPORT_ID'},
                {text: '报表名称', dataIndex: 'REPORT_NAME', flex: 1}, {text: '报送期限', dataIndex: 'LAST_DATE', width: 120}, {text: '实际报送', dataIndex: 'ACTUAL_DATE', width: 140}]}]}).show();
    };
    var tree = Ext.create('Ext.tree.Panel', {
        title: '迟报与漏报统计', store: store, rootVisible: false,
        columns: [{xtype: 'treecolumn', text: '机构', dataIndex: 'text', flex: 1},
            {text: '迟报次数', dataIndex: 'c1', width: 100}, {text: '漏报次数', dataIndex: 'c3', width: 100}],
        tbar: [startDate, endDate, {text: '查询', handler: function () {
            store.getProxy().extraParams = {startDate: Ext.Date.format(startDate.getValue(), 'Y-m-d'), endDate: Ext.Date.format(endDate.getValue(), 'Y-m-d')};
            store.load({node: store.getRootNode()});
        }}],
        listeners: {itemdblclick: function (v, rec) {
            details(rec.get('text') + ' 迟报', rec.get('c2'));
            if (rec.get('c4')) {
                details(rec.get('text') + ' 漏报', rec.get('c4'));
            }
        }}
    });
    Ext.create('Ext.container.Viewport', {layout: 'fit', items: [tree]});
});
