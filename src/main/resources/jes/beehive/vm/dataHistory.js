#if(!$url)#set($url = 'getDataHistory.ajax?f=*.R0103')#end
Ext.onReady(function () {
    var store = Ext.create('Ext.data.Store', {
        fields: ['REPORT_ID', 'REPORT_NAME', 'BANK_ID', 'BANK_NAME', 'DATA_DATE', 'ROW_ID', 'ROW_NAME', 'COL_ID', 'COL_NAME',
            'FROM_VALUE', 'COL_VALUE', 'USER_ID', 'USER_CNAME', 'MODIFY_TIME'],
        pageSize: 20,
        proxy: {
            type: 'ajax',
            url: '$url',
            extraParams: {'f.h.SS_ID:eq': '$!{ssId}', START_DATE: '$!{dataDate}', END_DATE: '$!{dataDate}'},
            reader: {type: 'json', root: 'datas', totalProperty: 'total'}
        },
        autoLoad: true
    });
    var form = Ext.create('Ext.form.Panel', {
        region: 'north',
        bodyPadding: 5,
        layout: 'hbox',
        defaults: {labelWidth: 60, margin: '0 10 0 0'},
        items: [
            {xtype: 'datefield', fieldLabel: '开始日期', name: 'START_DATE', format: 'Y-m-d', value: '$!{dataDate}'},
            {xtype: 'datefield', fieldLabel: '结束日期', name: 'END_DATE', format: 'Y-m-d', value: '$!{dataDate}'},
            {xtype: 'textfield', fieldLabel: '报表', name: 'f.h.REPORT_ID:eq', width: 160},
            {xtype: 'textfield', fieldLabel: '机构', name: 'f.h.BANK_ID:eq', width: 160},
            {xtype: 'textfield', fieldLabel: '用户', name: 'userName', width: 160},
            {xtype: 'button', text: '查询', handler: function () {
                store.getProxy().extraParams = Ext.apply({'f.h.SS_ID:eq': '$!{ssId}'}, form.getForm().getValues());
                store.loadPage(1);
            }}
        ]
    });
    Ext.create('Ext.container.Viewport', {
        layout: 'border',
        items: [form, {
            xtype: 'grid',
            region: 'center',
            title: '数据修改历史',
            store: store,
            columns: [
                {text: '数据日期', dataIndex: 'DATA_DATE', width: 90},
                {text: '机构', dataIndex: 'BANK_NAME', flex: 1, renderer: function (v, m, r) { return r.get('BANK_ID') + ' ' + (v || ''); }},
                {text: '报表', dataIndex: 'REPORT_NAME', flex: 1, renderer: function (v, m, r) { return r.get('REPORT_ID') + ' ' + (v || ''); }},
                {text: '行', dataIndex: 'ROW_NAME', flex: 1},
                {text: '列', dataIndex: 'COL_NAME', flex: 1},
                {text: '原值', dataIndex: 'FROM_VALUE', width: 100},
                {text: '新值', dataIndex: 'COL_VALUE', width: 100},
                {text: '修改用户', dataIndex: 'USER_CNAME', width: 100},
                {text: '修改时间', dataIndex: 'MODIFY_TIME', width: 150}
            ],
            bbar: {xtype: 'pagingtoolbar', store: store, displayInfo: true}
        }]
    });
});
