Ext.onReady(function () {
    var ssId = '$!{ssId}';
    var infoStore = Ext.create('Ext.data.Store', {
        fields: ['batchId', 'taskTemplateId', 'taskTemplateName', 'dataDate', 'owner', 'startMode', 'startTime', 'endTime',
            'operates', 'totalOperates', 'finishOperates', 'finishPercent', 'errorOperates', 'runFlag', 'threadId'],
        pageSize: 20,
        autoLoad: true,
        proxy: {
            type: 'ajax',
            url: 'getBatchInfos.ajax?f=*.R0111.getBatchInfos&ssId=' + ssId,
            extraParams: { taskTemplateId: '$!{taskId}', dataDate: '$!{dataDate}' },
            reader: { type: 'json', root: 'batchInfos', totalProperty: 'total' }
        }
    });
    var errStore = Ext.create('Ext.data.Store', {
        fields: ['batchId', 'errorTime', 'threadId', 'dataDate', 'bankId', 'reportId', 'operate', 'errorMsg'],
        pageSize: 20,
        proxy: {
            type: 'ajax',
            url: 'getBatchErrs.ajax?f=*.R0111.getBatchErrs',
            reader: { type: 'json', root: 'batchErrList', totalProperty: 'total' }
        }
    });
    var showResult = function (response) {
        var r = Ext.decode(response.responseText);
        Ext.Msg.alert('提示', r.msg);
        infoStore.load();
    };
    var delBatchInfo = function (delKey) {
        Ext.Ajax.request({
            url: 'delBatchInfo.ajax?f=*.R0111.delete',
            params: { ssId: ssId, delKey: delKey },
            success: showResult
        });
    };
    var infoGrid = Ext.create('Ext.grid.Panel', {
        region: 'center',
        title: '批次信息',
        store: infoStore,
        columns: [
            { text: '批次号', dataIndex: 'batchId', width: 230 },
            { text: '任务', dataIndex: 'taskTemplateName', width: 140 },
            { text: '数据日期', dataIndex: 'dataDate', width: 90 },
            { text: '操作', dataIndex: 'operates', width: 160 },
            { text: '启动方式', dataIndex: 'startMode', width: 70 },
            { text: '用户', dataIndex: 'owner', width: 70 },
            { text: '开始时间', dataIndex: 'startTime', width: 150 },
            { text: '结束时间', dataIndex: 'endTime', width: 150 },
            { text: '总数', dataIndex: 'totalOperates', width: 50 },
            { text: '完成数', dataIndex: 'finishOperates', width: 60 },
            { text: '完成率', dataIndex: 'finishPercent', width: 70 },
            { text: '错误数', dataIndex: 'errorOperates', width: 60 },
            { text: '状态', dataIndex: 'runFlag', width: 50 }
        ],
        tbar: [{
            text: '刷新',
            handler: function () { infoStore.load(); }
        }, {
            text: '停止',
            handler: function () {
                var rec = infoGrid.getSelectionModel().getSelection()[0];
                if (!rec) {
                    Ext.Msg.alert('提示', '请选择一个批次');
                    return;
                }
                Ext.Ajax.request({
                    url: 'stopBatch.ajax?f=*.R0111.stopBatch',
                    params: { batchId: rec.get('batchId') },
                    success: showResult
                });
            }
        }, {
            text: '删除两天前的批次',
            handler: function () { delBatchInfo('key1'); }
        }, {
            text: '删除无错误的批次',
            handler: function () { delBatchInfo('key2'); }
        }],
        bbar: Ext.create('Ext.PagingToolbar', { store: infoStore, displayInfo: true }),
        listeners: {
            select: function (sm, rec) {
                errStore.getProxy().extraParams = { batchId: rec.get('batchId') };
                errStore.loadPage(1);
            }
        }
    });
    var errGrid = Ext.create('Ext.grid.Panel', {
        region: 'south',
        title: '错误信息',
        height: 280,
        split: true,
        store: errStore,
        columns: [
            { text: '时间', dataIndex: 'errorTime', width: 150 },
            { text: '操作', dataIndex: 'operate', width: 80 },
            { text: '报表', dataIndex: 'reportId', width: 70 },
            { text: '机构', dataIndex: 'bankId', width: 70 },
            { text: '数据日期', dataIndex: 'dataDate', width: 90 },
            { text: '错误信息', dataIndex: 'errorMsg', flex: 1 }
        ],
        bbar: Ext.create('Ext.PagingToolbar', { store: errStore, displayInfo: true })
    });
    Ext.create('Ext.container.Viewport', {
        layout: 'border',
        items: [infoGrid, errGrid]
    });
});
