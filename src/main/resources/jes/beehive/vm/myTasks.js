Ext.onReady(function () {
    var ssId = '$!{ssId}';
    var url = function (name) { return name + '?f=*.R0109&ssId=' + ssId; };
    var taskFields = ['TASK_TEMPLATE_ID', 'TASK_TEMPLATE_NAME', 'DATA_DATE', 'TASK_STATUS', 'TASK_STATUS_NAME', 'TASK_FREQUENCE_NAME',
        'INNER_DEADLINE_DATE', 'IS_MY_INST', 'IS_INPUT_OWNER', 'IS_REVIEW_OWNER', 'IS_AUDIT_SELF_OWNER', 'IS_AUDIT_SUP_OWNER'];
    var reportFields = ['TASK_TEMPLATE_ID', 'DATA_DATE', 'BANK_ID', 'BANK_NAME', 'REPORT_ID', 'REPORT_NAME', 'INPUT_STATUS', 'INPUT_STATUS_NAME',
        'VERIFY_STATUS_NAME', 'TOTAL_VERIFT_STATUS_NAME', 'WARNING_STATUS_NAME'];
    var reportColumns = [
        { text: '任务', dataIndex: 'TASK_TEMPLATE_ID', width: 100 }, { text: '数据日期', dataIndex: 'DATA_DATE', width: 100 },
        { text: '机构', dataIndex: 'BANK_ID', width: 80 }, { text: '报表', dataIndex: 'REPORT_ID', width: 80 },
        { text: '报表名称', dataIndex: 'REPORT_NAME', flex: 1 }, { text: '状态', dataIndex: 'INPUT_STATUS_NAME', width: 90 },
        { text: '表内校验', dataIndex: 'VERIFY_STATUS_NAME', width: 90 }, { text: '汇总校验', dataIndex: 'TOTAL_VERIFT_STATUS_NAME', width: 90 },
        { text: '预警', dataIndex: 'WARNING_STATUS_NAME', width: 90 }
    ];
    var detailStore = Ext.create('Ext.data.Store', {
        fields: reportFields,
        proxy: { type: 'ajax', url: url('getReportStatusListByTask.ajax'), reader: { type: 'json' } }
    });
    var taskGrid = function (title, count, data) {
        return Ext.create('Ext.grid.Panel', {
            title: title + '(' + count + ')',
            store: Ext.create('Ext.data.Store', { fields: taskFields, data: data }),
            columns: [
                { text: '任务', dataIndex: 'TASK_TEMPLATE_NAME', flex: 1 }, { text: '数据日期', dataIndex: 'DATA_DATE', width: 100 },
                { text: '频度', dataIndex: 'TASK_FREQUENCE_NAME', width: 80 }, { text: '状态', dataIndex: 'TASK_STATUS_NAME', width: 90 },
                { text: '内部截止时间', dataIndex: 'INNER_DEADLINE_DATE', width: 140 }
            ],
            listeners: {
                select: function (sm, r) {
                    detailStore.load({ params: { taskTemplateId: r.get('TASK_TEMPLATE_ID'), dataDate: r.get('DATA_DATE') } });
                }
            }
        });
    };
    // The reports of one step: to do (getMyReportsByStatus.ajax) or done (getMyEndReportsByStatus.ajax).
    var reportGrid = function (title, action, params) {
        var store = Ext.create('Ext.data.Store', {
            fields: reportFields, pageSize: 20, autoLoad: true,
            proxy: { type: 'ajax', url: url(action), extraParams: params, reader: { type: 'json', root: 'datas', totalProperty: 'total' } }
        });
        return Ext.create('Ext.grid.Panel', { title: title, store: store, columns: reportColumns,
            bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true }) });
    };
    Ext.create('Ext.container.Viewport', {
        layout: 'border',
        items: [{
            region: 'north', xtype: 'component', padding: 5,
            html: Ext.String.htmlEncode('$!{instName}') + ' / ' + Ext.String.htmlEncode('$!{userId}')
        }, {
            region: 'center', xtype: 'tabpanel',
            items: [
                taskGrid('我的待办', $!{myTasksCount}, $!{myTasksList}),
                taskGrid('待录入', $!{inputTasksCount}, $!{inputTasksList}),
                taskGrid('待复核', $!{reviewTasksCount}, $!{reviewTasksList}),
                taskGrid('待本级审核', $!{auditSelfTasksCount}, $!{auditSelfTasksList}),
                taskGrid('待上级审核', $!{auditSupTasksCount}, $!{auditSupTasksList}),
                reportGrid('待填报报表', 'getMyReportsByStatus.ajax', { inputStatus: 'INPUT' }),
                reportGrid('已办报表', 'getMyEndReportsByStatus.ajax', { stepId: 'INPUT', 'f.s.INPUT_STATUS:in': 'SUBMITED,REVIEWED,AUDIT_SELF_ED,OVER' })
            ]
        }, {
            region: 'south', height: 250, split: true, xtype: 'grid', title: '任务报表', store: detailStore, columns: reportColumns
        }]
    });
});
