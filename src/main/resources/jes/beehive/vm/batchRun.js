Ext.onReady(function () {
    var ssId = '$!{ssId}';
    var freqs = $!{freqs};
    var freqNames = {};
    Ext.each(freqs, function (f) { freqNames[f.id] = f.name; });
    var store = Ext.create('Ext.data.Store', {
        fields: ['TASK_TEMPLATE_ID', 'TASK_TEMPLATE_NAME', 'TASK_FREQUENCE', 'TASK_STATUS', 'DATA_DATE', 'BATCH_STATUS'],
        proxy: {
            type: 'ajax',
            url: 'getBatchList.ajax?f=*.R0107',
            extraParams: { 'f.tt.ssId:eq': ssId },
            reader: { type: 'json' }
        }
    });
    var dateField = Ext.create('Ext.form.field.Date', {
        fieldLabel: '数据日期',
        labelWidth: 60,
        format: 'Y-m-d',
        value: new Date()
    });
    Ext.create('Ext.container.Viewport', {
        layout: 'fit',
        items: [{
            xtype: 'grid',
            title: '批量运行情况',
            store: store,
            columns: [
                { text: '任务编号', dataIndex: 'TASK_TEMPLATE_ID', width: 120 },
                { text: '任务名称', dataIndex: 'TASK_TEMPLATE_NAME', flex: 1 },
                { text: '频度', dataIndex: 'TASK_FREQUENCE', width: 80, renderer: function (v) { return freqNames[v] || v; } },
                { text: '数据日期', dataIndex: 'DATA_DATE', width: 100 },
                { text: '任务状态', dataIndex: 'TASK_STATUS', width: 100 },
                { text: '批量状态', dataIndex: 'BATCH_STATUS', width: 100 }
            ],
            tbar: [dateField, {
                text: '查询',
                handler: function () {
                    store.getProxy().extraParams.dataDate = Ext.Date.format(dateField.getValue(), 'Y-m-d');
                    store.load();
                }
            }]
        }]
    });
});
