## Declares singleIndexAnaly: one indicator of one bank over a span of periods (singleIndexAnaly.ajax) as a grid and a
## Highcharts line, exported with the chart's SVG (singleIndexAnalyExport.do); showFor(params, info) with info {rows, cols, indexes, cell} of the report.
var singleIndexAnaly = Ext.create('Ext.window.Window', {
    title: '单指标时间序列分析',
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
            {xtype: 'datefield', name: 'startDataDate', fieldLabel: '开始', format: 'Y-m-d'},
            {xtype: 'datefield', name: 'endDataDate', fieldLabel: '结束', format: 'Y-m-d'}
        ],
        buttons: [{text: '分析', handler: function (b) { b.up('window').analyse(); }},
            {text: '导出', handler: function (b) { b.up('window').exportExcel(); }}]
    }, {
        xtype: 'grid',
        region: 'west',
        width: 220,
        split: true,
        store: Ext.create('Ext.data.Store', {fields: ['DDATE', 'value']}),
        columns: [{text: '数据日期', dataIndex: 'DDATE', width: 90}, {text: '指标值', dataIndex: 'value', flex: 1, align: 'right'}]
    }, {
        xtype: 'panel',
        region: 'center',
        itemId: 'chart'
    }],
    showFor: function (params, info) {
        var form = this.down('form').getForm();
        this.params = params;
        this.show();
        form.findField('rowId').getStore().loadData(info.rows);
        form.findField('colId').getStore().loadData(info.cols);
        form.setValues(Ext.apply({endDataDate: params.dataDate, startDataDate: Ext.Date.add(Ext.Date.parse(params.dataDate, 'Y-m-d'),
            Ext.Date.MONTH, -11)}, info.cell));
    },
    queryParams: function () {
        var values = this.down('form').getForm().getValues();
        return Ext.apply({reportId: this.params.reportId, reportFreqence: this.params.reportFreqence, bankId: this.params.bankId},
            values);
    },
    analyse: function () {
        var win = this, query = win.queryParams();
        Ext.Ajax.request({
            url: 'singleIndexAnaly.ajax?f=*.R0112.singleIndexAnaly',
            params: query,
            success: function (response) {
                var result = Ext.decode(response.responseText), data = [];
                if (result.resultInfo) {
                    Ext.Msg.alert('提示', result.resultInfo);
                    return;
                }
                Ext.each(result.store, function (item) {
                    data.push({DDATE: item.DDATE, value: item[query.colId]});
                });
                win.down('grid').getStore().loadData(data);
                win.chart = new Highcharts.Chart({
                    chart: {renderTo: win.down('#chart').body.dom, type: 'line'},
                    title: {text: win.down('form').getForm().findField('rowId').getRawValue() + '|'
                        + win.down('form').getForm().findField('colId').getRawValue()},
                    credits: {enabled: false},
                    xAxis: {categories: Ext.Array.pluck(data, 'DDATE')},
                    yAxis: {title: {text: '$!{unit}'}},
                    tooltip: {valueDecimals: parseInt('$!{precision}', 10) || 2},
                    series: [{name: '[' + query.bankId + ']', data: Ext.Array.map(data, function (d) { return parseFloat(d.value); })}]
                });
            }
        });
    },
    exportExcel: function () {
        // the SVG renderer of the export takes no rgba() colours: they become a colour and its opacity
        var svg = this.chart ? this.chart.container.getElementsByTagName('svg')[0] : null,
            form = document.createElement('form');
        form.method = 'post';
        form.target = '_blank';
        form.action = 'singleIndexAnalyExport.do?f=*.R0112';
        Ext.Object.each(Ext.apply({chartSVG: svg ? new XMLSerializer().serializeToString(svg)
            .replace(/(fill|stroke)="rgba\(([ 0-9]+,[ 0-9]+,[ 0-9]+),([ 0-9.]+)\)"/g, '$1="rgb($2)" $1-opacity="$3"') : ''}, this.queryParams()), function (name, value) {
            var input = document.createElement('input');
            input.type = 'hidden';
            input.name = name;
            input.value = value;
            form.appendChild(input);
        });
        document.body.appendChild(form);
        form.submit();
        document.body.removeChild(form);
    }
});
