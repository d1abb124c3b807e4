## Declares reportAdjustReasonWin: the adjustment causes of a report (listAdjustCause.ajax) and their notes and files
## (adjustCause.ajax, downloadMemoInfoFile.do); showFor(reportId, bankId, dataDate).
var reportAdjustReasonWin = Ext.create('Ext.window.Window', {
    title: '$!{tzyyName}' || '调整原因',
    width: 700,
    height: 380,
    layout: 'border',
    closeAction: 'hide',
    items: [{
        xtype: 'grid',
        region: 'west',
        width: 260,
        split: true,
        store: Ext.create('Ext.data.Store', {
            fields: ['reportId', 'bankId', 'dataDate', 'rowId', 'colId', 'forWhat', 'subKey'],
            proxy: {type: 'ajax', url: 'listAdjustCause.ajax?f=*.R0109&ssId=$!{ssId}', reader: {type: 'json'}}
        }),
        columns: [{text: '行', dataIndex: 'rowId', width: 60}, {text: '列', dataIndex: 'colId', width: 60},
            {text: '类别', dataIndex: 'forWhat', flex: 1}],
        listeners: {
            select: function (grid, rec) {
                grid.view.up('window').down('#memos').getStore().load({params: {subKey: rec.get('subKey')}});
            }
        }
    }, {
        xtype: 'grid',
        itemId: 'memos',
        region: 'center',
        store: Ext.create('Ext.data.Store', {
            fields: ['subKey', 'theTimeStamp', 'userId', 'theMemo', 'fileName'],
            proxy: {type: 'ajax', url: 'adjustCause.ajax?f=*.R0109&ssId=$!{ssId}', reader: {type: 'json'}}
        }),
        columns: [{text: '说明', dataIndex: 'theMemo', flex: 1}, {text: '用户', dataIndex: 'userId', width: 70},
            {text: '时间', dataIndex: 'theTimeStamp', width: 120}, {
                text: '附件', dataIndex: 'fileName', width: 120,
                renderer: function (value, meta, rec) {
                    return value ? '<a target="_blank" href="downloadMemoInfoFile.do?' + Ext.Object.toQueryString({f: '*.R0109',
                        subKey: rec.get('subKey'), theTimeStamp: rec.get('theTimeStamp'), userId: rec.get('userId')}) + '">' + value + '</a>' : '';
                }
            }]
    }],
    showFor: function (reportId, bankId, dataDate) {
        this.show();
        this.down('#memos').getStore().removeAll();
        this.down('grid').getStore().load({params: {reportId: reportId, bankId: bankId, dataDate: dataDate}});
    }
});
