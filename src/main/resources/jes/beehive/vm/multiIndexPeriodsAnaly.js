## Declares multiIndexPeriodsAnaly: several indicators of one bank against base periods (multiIndexPeriodsAnaly.ajax) and its
## Excel export (multiIndexPeriodsExport.do); showFor(params, info) with info {rows, cols, indexes, cell} of the report.
var multiIndexPeriodsAnaly = Ext.create('Ext.window.Window', {
    title: '多指标多期分析',
    width: 860,
    height: 480,
    layout: 'border',
    closeAction: 'hide',
    items: [{
        xtype: 'form',
        region: 'north',
        bodyPadding: 5,
        layout: 'column',
        defaults: {labelWidth: 40, width: 300, margin: '0 8 4 0'},
        items: [
            {xtype: 'combo', name: 'indexIds', fieldLabel: '指标', multiSelect: true, queryMode: 'local', editable: false,
                valueField: 'id', displayField: 'name', store: Ext.create('Ext.data.Store', {fields: ['id', 'name']})},
            {xtype: 'combo', name: 'compars', fieldLabel: '基期', multiSelect: true, queryMode: 'local', editable: false,
                valueField: 'id', displayField: 'name', store: Ext.create('Ext.data.Store', {
                    fields: ['id', 'name'],
                    data: [{id: 'S1Z', name: '上期'}, {id: 'S1B', name: '比上期(比)'}, {id: 'S1C', name: '比上期(差)'},
                        {id: 'T1Z', name: '同期'}, {id: 'T1B', name: '比同期(比)'}, {id: 'T1C', name: '比同期(差)'},
                        {id: 'C1Z', name: '年初'}, {id: 'C1B', name: '比年初(比)'}, {id: 'C1C', name: '比年初(差)'},
                        {id: 'N1Z', name: '上年末'}, {id: 'N1B', name: '比上年末(比)'}, {id: 'N1C', name: '比上年末(差)'},
                        {id: 'S2Z', name: '上两期'}, {id: 'S3Z', name: '上三期'}]
                })},
            {xtype: 'datefield', name: 'dataDate', fieldLabel: '日期', format: 'Y-m-d', width: 170}
        ],
        buttons: [{text: '分析', handler: function (b) { b.up('window').analyse(); }},
            {text: '导出', handler: function (b) { b.up('window').exportExcel(); }}]
    }, {
        xtype: 'grid',
        region: 'center',
        store: Ext.create('Ext.data.Store', {fields: []}),
        columns: []
    }],
    showFor: function (params, info) {
        var form = this.down('form').getForm(), cell = info.cell;
        this.params = params;
        this.show();
        form.findField('indexIds').getStore().loadData(info.indexes);
        form.setValues({dataDate: params.dataDate, indexIds: cell.rowId ? [cell.rowId + '$' + cell.colId] : [], compars: ['S1Z', 'S1C']});
    },
    queryParams: function () {
        return Ext.apply({reportId: this.params.reportId, reportFreqence: this.params.reportFreqence, bankId: this.params.bankId},
            this.down('form').getForm().getValues());
    },
    analyse: function () {
        var win = this, query = win.queryParams(), compars = win.down('form').getForm().findField('compars').getStore();
        Ext.Ajax.request({
            url: 'multiIndexPeriodsAnaly.ajax?f=*.R0112.multiIndexPeriodsAnaly',
            params: query,
            success: function (response) {
                var result = Ext.decode(response.responseText, true), fields = ['BANKID', 'indexName', 'thisVlaue'],
                    columns = [{text: '机构', dataIndex: 'BANKID', width: 80}, {text: '指标名称', dataIndex: 'indexName', width: 180},
                        {text: '本期值', dataIndex: 'thisVlaue', width: 110, align: 'right'}];
                if (!Ext.isArray(result)) {
                    Ext.Msg.alert('提示', response.responseText);
                    return;
                }
                Ext.each(Ext.Array.from(query.compars), function (id) {
                    fields.push(id);
                    columns.push({text: compars.getById(id).get('name'), dataIndex: id, width: 110, align: 'right'});
                });
                win.down('grid').reconfigure(Ext.create('Ext.data.Store', {fields: fields, data: result}), columns);
            }
        });
    },
    exportExcel: function () {
        window.open('multiIndexPeriodsExport.do?' + Ext.Object.toQueryString(Ext.apply({f: '*.R0112'}, this.queryParams())));
    }
});
