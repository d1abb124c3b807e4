Ext.onReady(function () {
    var flags = Ext.create('Ext.data.Store', {
        fields: ['reportId', 'bankId', 'dataDate', 'rowId', 'colId', 'forWhat', 'subKey'],
        proxy: {type: 'ajax', url: 'listAdjustCause.ajax?f=*.R0109&ssId=$!{ssId}', extraParams: {bankId: '$!{loginBankId}'}}
    });
    var memos = Ext.create('Ext.data.Store', {
        fields: ['subKey', 'theTimeStamp', 'userId', 'theMemo', 'fileName'],
        proxy: {type: 'ajax', url: 'adjustCause.ajax?f=*.R0109&ssId=$!{ssId}'}
    });
    var form = Ext.create('Ext.form.Panel', {
        region: 'north',
        bodyPadding: 5,
        layout: 'hbox',
        defaults: {labelWidth: 60, margin: '0 10 0 0'},
        items: [
            {xtype: 'textfield', fieldLabel: '报表', name: 'reportId'},
            {xtype: 'textfield', fieldLabel: '机构', name: 'bankId', value: '$!{loginBankId}'},
            {xtype: 'datefield', fieldLabel: '数据日期', name: 'dataDate', format: 'Y-m-d'},
            {xtype: 'button', text: '查询', handler: function () {
                flags.getProxy().extraParams = form.getForm().getValues();
                flags.load();
                memos.removeAll();
            }}
        ]
    });
    Ext.create('Ext.container.Viewport', {
        layout: 'border',
        items: [form, {
            xtype: 'grid',
            region: 'center',
            title: '$!{tzyyName}',
            store: flags,
            columns: [
                {text: '报表', dataIndex: 'reportId', flex: 1},
                {text: '机构', dataIndex: 'bankId', flex: 1},
                {text: '数据日期', dataIndex: 'dataDate', flex: 1},
                {text: '类型', dataIndex: 'forWhat', flex: 1}
            ],
            listeners: {
                select: function (grid, record) {
                    memos.getProxy().extraParams = {subKey: record.get('subKey')};
                    memos.load();
                },
                viewready: function (grid) {
                    flags.on('load', function () { grid.getSelectionModel().select(0); });
                    flags.load();
                }
            }
        }, {
            xtype: 'grid',
            region: 'south',
            height: 250,
            split: true,
            title: '$!{tzyyName}明细',
            store: memos,
            columns: [
                {text: '说明', dataIndex: 'theMemo', flex: 2},
                {text: '用户', dataIndex: 'userId', flex: 1},
                {text: '时间', dataIndex: 'theTimeStamp', flex: 1},
                {text: '附件', dataIndex: 'fileName', flex: 1, renderer: function (v, m, r) {
                    return v ? '<a href="downloadMemoInfoFile.do?f=*.R0109&' + Ext.Object.toQueryString({subKey: r.get('subKey'),
                        theTimeStamp: r.get('theTimeStamp'), userId: r.get('userId')}) + '">' + Ext.String.htmlEncode(v) + '</a>' : '';
                }}
            ]
        }]
    });
});
