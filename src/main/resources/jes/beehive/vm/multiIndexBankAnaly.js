## Declares multiIndexBankAnaly: several indicators ("row$col") of several banks over a span of periods (multiIndexBankAnaly.ajax),
## its Excel export (multiIndexBankAnalyExport.do) and the report's saved query plans (savePlan, planList, deletePlan);
## showFor(params, info) with info {rows, cols, indexes, cell} of the report.
var multiIndexBankAnaly = Ext.create('Ext.window.Window', {
    title: '多指标多机构分析',
    width: 860,
    height: 500,
    layout: 'border',
    closeAction: 'hide',
    items: [{
        xtype: 'form',
        region: 'north',
        bodyPadding: 5,
        layout: 'column',
        defaults: {labelWidth: 40, width: 200, margin: '0 8 4 0'},
        items: [
            {xtype: 'combo', name: 'indexIds', fieldLabel: '指标', multiSelect: true, queryMode: 'local', editable: false,
                valueField: 'id', displayField: 'name', width: 300, store: Ext.create('Ext.data.Store', {fields: ['id', 'name']})},
            {xtype: 'combo', name: 'bankIds', fieldLabel: '机构', multiSelect: true, queryMode: 'local', editable: false,
                valueField: 'id', displayField: 'text', width: 300, store: Ext.create('Ext.data.Store', {fields: ['id', 'text']})},
            {xtype: 'datefield', name: 'startDataDate', fieldLabel: '开始', format: 'Y-m-d'},
            {xtype: 'datefield', name: 'endDataDate', fieldLabel: '结束', format: 'Y-m-d'},
            {xtype: 'combo', itemId: 'plan', fieldLabel: '方案', queryMode: 'local', editable: false, valueField: 'PLAN_ID',
                displayField: 'PLAN_NAME', width: 300, submitValue: false, store: Ext.create('Ext.data.Store', {
                    fields: ['PLAN_ID', 'PLAN_NAME', 'PLAN_CONTENT'],
                    proxy: {type: 'ajax', url: 'planList.ajax?f=*.R0112.planList&ssId=$!{ssId}', reader: {type: 'json'}}
                }),
                listeners: {
                    select: function (combo, recs) {
                        combo.up('form').getForm().setValues(Ext.decode(recs[0].get('PLAN_CONTENT'), true));
                    }
                }}
        ],
        buttons: [{text: '分析', handler: function (b) { b.up('window').analyse(); }},
            {text: '导出', handler: function (b) { b.up('window').exportExcel(); }},
            {text: '保存方案', handler: function (b) { b.up('window').savePlan(); }},
            {text: '删除方案', handler: function (b) { b.up('window').deletePlan(); }}]
    }, {
        xtype: 'grid',
        region: 'center',
        store: Ext.create('Ext.data.Store', {fields: []}),
        columns: []
    }],
    showFor: function (params, info) {
        var win = this, form = win.down('form').getForm(), cell = info.cell;
        win.params = params;
        win.show();
        form.findField('indexIds').getStore().loadData(info.indexes);
        form.setValues({startDataDate: params.dataDate, endDataDate: params.dataDate,
            indexIds: cell.rowId ? [cell.rowId + '$' + cell.colId] : [], bankIds: [params.bankId]});
        Ext.Ajax.request({
            url: 'getInstAuthTree.ajax?f=*.R0112.getInstAuthTree&ssId=$!{ssId}',
            success: function (response) {
                var banks = [];
                (function flat(node) {
                    Ext.each(node.children, function (child) {
                        banks.push({id: child.id, text: child.text});
                        flat(child);
                    });
                })(Ext.decode(response.responseText));
                form.findField('bankIds').getStore().loadData(banks);
                form.findField('bankIds').setValue([params.bankId]);
            }
        });
        win.down('#plan').getStore().load({params: {reportId: params.reportId, dataDate: params.dataDate}});
    },
    queryParams: function () {
        return Ext.apply({reportId: this.params.reportId, reportFreqence: this.params.reportFreqence},
            this.down('form').getForm().getValues());
    },
    analyse: function () {
        var win = this, query = win.queryParams(), form = win.down('form').getForm();
        Ext.Ajax.request({
            url: 'multiIndexBankAnaly.ajax?f=*.R0112.multiIndexBankAnaly',
            params: query,
            success: function (response) {
                var result = Ext.decode(response.responseText), fields = ['BANKID', 'DATADATE'],
                    columns = [{text: '机构', dataIndex: 'BANKID', width: 150}, {text: '数据日期', dataIndex: 'DATADATE', width: 90}];
                if (result.resultInfo) {
                    Ext.Msg.alert('提示', result.resultInfo);
                    return;
                }
                Ext.each(Ext.Array.from(query.indexIds), function (id) {
                    var rec = form.findField('indexIds').getStore().findRecord('id', id, 0, false, true, true);
                    fields.push(id);
                    columns.push({text: rec ? rec.get('name') : id, dataIndex: id, width: 150, align: 'right'});
                });
                win.down('grid').reconfigure(Ext.create('Ext.data.Store', {fields: fields, data: result.store}), columns);
            }
        });
    },
    exportExcel: function () {
        window.open('multiIndexBankAnalyExport.do?' + Ext.Object.toQueryString(Ext.apply({f: '*.R0112'}, this.queryParams())));
    },
    savePlan: function () {
        var win = this;
        Ext.Msg.prompt('保存方案', '方案名称', function (btn, name) {
            if (btn === 'ok' && name) {
                Ext.Ajax.request({
                    url: 'savePlan.ajax?f=*.R0112.savePlan&ssId=$!{ssId}',
                    params: {planName: name, reportId: win.params.reportId, planContent: Ext.encode(win.down('form').getForm().getValues())},
                    success: function (response) {
                        Ext.Msg.alert('提示', Ext.decode(response.responseText).msg);
                        win.down('#plan').getStore().load({params: {reportId: win.params.reportId, dataDate: win.params.dataDate}});
                    }
                });
            }
        });
    },
    deletePlan: function () {
        var win = this, combo = win.down('#plan');
        if (combo.getValue()) {
            Ext.Ajax.request({
                url: 'deletePlan.ajax?f=*.R0112.deletePlan',
                params: {planId: combo.getValue()},
                success: function (response) {
                    Ext.Msg.alert('提示', Ext.decode(response.responseText).msg);
                    combo.clearValue();
                    combo.getStore().load({params: {reportId: win.params.reportId, dataDate: win.params.dataDate}});
                }
            });
        }
    }
});
