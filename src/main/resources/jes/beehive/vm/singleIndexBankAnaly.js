## Declares singleIndexBankAnaly: one indicator at one date across the banks, as a tree grid (singleIndexBankAnaly.ajax), by the
## user's authorised banks or by a summary type; showFor(params, info) with info {rows, cols, indexes, cell} of the report.
var singleIndexBankAnaly = Ext.create('Ext.window.Window', {
    title: '单指标多机构分析',
    width: 760,
    height: 480,
    layout: 'border',
    closeAction: 'hide',
    items: [{
        xtype: 'form',
        region: 'north',
        bodyPadding: 5,
        layout: 'column',
        defaults: {labelWidth: 40, width: 170, margin: '0 8 0 0'},
        items: [
            {xtype: 'combo', name: 'rowId', fieldLabel: '行', queryMode: 'local', editable: false, valueField: 'rowId',
                displayField: 'rowName', store: Ext.create('Ext.data.Store', {fields: ['rowId', 'rowName']})},
            {xtype: 'combo', name: 'colId', fieldLabel: '列', queryMode: 'local', editable: false, valueField: 'colId',
                displayField: 'colName', store: Ext.create('Ext.data.Store', {fields: ['colId', 'colName']})},
            {xtype: 'datefield', name: 'dataDate', fieldLabel: '日期', format: 'Y-m-d'},
            {xtype: 'textfield', name: 'summaryTypeId', fieldLabel: '汇总类型', labelWidth: 60}
        ],
        buttons: [{text: '分析', handler: function (b) { b.up('window').analyse(); }}]
    }, {
        xtype: 'treepanel',
        region: 'center',
        rootVisible: false,
        store: Ext.create('Ext.data.TreeStore', {
            fields: ['id', 'text', 'c1', 'c2'],
            root: {expanded: false, children: []},
            proxy: {type: 'ajax', url: 'singleIndexBankAnaly.ajax?f=*.R0112.singleIndexBankAnaly&ssId=$!{ssId}'}
        }),
        columns: [{xtype: 'treecolumn', text: '机构', dataIndex: 'text', flex: 1},
            {text: '数据日期', dataIndex: 'c1', width: 100}, {text: '指标值', dataIndex: 'c2', width: 150, align: 'right'}]
    }],
    showFor: function (params, info) {
        var form = this.down('form').getForm();
        this.params = params;
        this.show();
        form.findField('rowId').getStore().loadData(info.rows);
        form.findField('colId').getStore().loadData(info.cols);
        form.setValues(Ext.apply({dataDate: params.dataDate}, info.cell));
    },
    analyse: function () {
        var store = this.down('treepanel').getStore();
        store.getProxy().extraParams = Ext.apply({reportId: this.params.reportId, reportFreqence: this.params.reportFreqence},
            this.down('form').getForm().getValues());
        store.load({node: store.getRootNode(), callback: function () { store.getRootNode().expand(true); }});
    }
});
