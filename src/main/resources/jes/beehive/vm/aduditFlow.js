Ext.onReady(function () {
    $!{templateFlowImg}
    var ssId = '$!{ssId}';
    var store = Ext.create('Ext.data.Store', {
        fields: ['TASK_TEMPLATE_ID', 'DATA_DATE', 'REPORT_ID', 'REPORT_NAME', 'BANK_ID', 'BANK_NAME', 'INPUT_STATUS', 'INPUT_STATUS_NAME',
            'INPUT_OWNER', 'REVIEW_OWNER', 'AUDIT_SELF_OWNER', 'AUDIT_SUP_OWNER', 'NEED_REVIEW', 'NEED_AUDIT_SELF', 'NEED_AUDIT_SUP'],
        pageSize: 50, autoLoad: true,
        proxy: {type: 'ajax', url: 'listAuditFlowInfos.ajax?f=*.R0106&ssId=' + ssId,
            reader: {type: 'json', root: 'flowInfos', totalProperty: 'total'}}
    });
    var filters = ['f.i.task_template_id:eq', 'f.i.data_date:eq', 'f.b.bank_id:eq', 'f.i.report_id:eq'];
    var labels = ['任务模板', '数据日期', '机构', '报表'];
    var fields = Ext.Array.map(filters, function (name, i) {
        return Ext.create('Ext.form.field.Text', {fieldLabel: labels[i], labelWidth: 60, width: 170, name: name});
    });
    function search() {
        var params = {};
        Ext.each(fields, function (f) { params[f.name] = f.getValue(); });
        store.getProxy().extraParams = params;
        store.loadPage(1);
    }
    var yesNo = function (v) { return v == 'N' ? '否' : '是'; };
    var grid = Ext.create('Ext.grid.Panel', {
        region: 'center', title: '审核流程', store: store,
        columns: [
            {text: '任务模板', dataIndex: 'TASK_TEMPLATE_ID', width: 80},
            {text: '数据日期', dataIndex: 'DATA_DATE', width: 90},
            {text: '报表', dataIndex: 'REPORT_ID', width: 70},
            {text: '报表名称', dataIndex: 'REPORT_NAME', flex: 1},
            {text: '机构', dataIndex: 'BANK_NAME', width: 100},
            {text: '状态', dataIndex: 'INPUT_STATUS_NAME', width: 80},
            {text: '填报人', dataIndex: 'INPUT_OWNER', width: 80},
            {text: '复核人', dataIndex: 'REVIEW_OWNER', width: 80},
            {text: '本级审核人', dataIndex: 'AUDIT_SELF_OWNER', width: 80},
            {text: '上级审核人', dataIndex: 'AUDIT_SUP_OWNER', width: 80},
            {text: '需复核', dataIndex: 'NEED_REVIEW', width: 60, renderer: yesNo},
            {text: '需本级审核', dataIndex: 'NEED_AUDIT_SELF', width: 70, renderer: yesNo},
            {text: '需上级审核', dataIndex: 'NEED_AUDIT_SUP', width: 70, renderer: yesNo}
        ],
        tbar: fields.concat([{text: '查询', handler: search}]),
        listeners: {select: function (sm, r) {
            templateFlowImg.showTask({needReview: r.get('NEED_REVIEW'), needAuditSelf: r.get('NEED_AUDIT_SELF'),
                needAuditSup: r.get('NEED_AUDIT_SUP')}, r.get('INPUT_STATUS'));
        }},
        bbar: {xtype: 'pagingtoolbar', store: store, displayInfo: true}
    });
    Ext.create('Ext.container.Viewport', {layout: 'border', items: [grid, {region: 'south', items: [templateFlowImg]}]});
});
