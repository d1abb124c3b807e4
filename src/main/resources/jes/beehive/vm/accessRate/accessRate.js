Ext.onReady(function () {
    var ssId = '$!{ssId}';
    var subSystems = [#foreach($s in $!subSystem){ id: '$!{s.ssId}', name: '$!{s.ssName}' }#if($foreach.hasNext),#end#end];
    var url = function (name) { return name + '?f=*.AR0101'; };
    var levels = [{ id: 'sys', name: '子系统' }, { id: 'report', name: '报表' }];
    var types = [{ id: 'runTime', name: '运行期（手工修改）' }, { id: 'design', name: '设计期（取数公式）' }];

    var form = Ext.create('Ext.form.Panel', {
        region: 'north', bodyPadding: 5, layout: 'hbox', defaults: { labelWidth: 60, margin: '0 10 0 0' },
        items: [
            { xtype: 'combo', name: 'ssId', fieldLabel: '子系统', hidden: subSystems.length === 0, value: ssId, valueField: 'id', displayField: 'name', queryMode: 'local',
              store: Ext.create('Ext.data.Store', { fields: ['id', 'name'], data: subSystems }) },
            { xtype: 'datefield', name: 'dataDate', fieldLabel: '数据日期', format: 'Y-m-d', value: '$!{dataDate}' },
            { xtype: 'combo', name: 'freq', fieldLabel: '频度', value: '', valueField: 'id', displayField: 'name', queryMode: 'local',
              store: Ext.create('Ext.data.Store', { fields: ['id', 'name'], autoLoad: true, proxy: { type: 'ajax', url: url('getFreqs.ajax'), extraParams: { ssId: ssId }, reader: { type: 'json' } } }) },
            { xtype: 'combo', name: 'type', fieldLabel: '统计方式', labelWidth: 70, value: 'runTime', valueField: 'id', displayField: 'name', queryMode: 'local', width: 260,
              store: Ext.create('Ext.data.Store', { fields: ['id', 'name'], data: types }) },
            { xtype: 'combo', name: 'level', fieldLabel: '明细层次', labelWidth: 70, value: 'report', valueField: 'id', displayField: 'name', queryMode: 'local',
              store: Ext.create('Ext.data.Store', { fields: ['id', 'name'], data: levels }) },
            { xtype: 'button', text: '查询', handler: function () { query(); } },
            { xtype: 'button', text: '导出', handler: function () {
                var v = values();
                window.location = url('exportAccessRate.do') + '&' + Ext.Object.toQueryString({ ssId: v.ssId, dataDate: v.dataDate, freq: v.freq, type: v.type, pielevel: '', collevel: v.level });
            } }
        ]
    });
    var values = function () {
        var v = form.getForm().getValues();
        v.ssId = v.ssId || ssId;
        return v;
    };
    var grid = Ext.create('Ext.grid.Panel', {
        region: 'south', height: 220, split: true, title: '明细',
        store: Ext.create('Ext.data.Store', { fields: ['ID', 'NAME', 'CNAME', 'CT', 'RATE', 'ZD', 'SD'] }),
        columns: [
            { text: '编号', dataIndex: 'ID', width: 120 }, { text: '名称', dataIndex: 'NAME', width: 160 }, { text: '中文名', dataIndex: 'CNAME', flex: 1 },
            { text: '指标数', dataIndex: 'CT' }, { text: '自动(率)', dataIndex: 'RATE' }, { text: '自动(数)', dataIndex: 'ZD' }, { text: '手动(数)', dataIndex: 'SD' }
        ]
    });
    var charts = Ext.create('Ext.panel.Panel', {
        region: 'center', layout: { type: 'hbox', align: 'stretch' },
        items: [{ xtype: 'component', id: 'pieChart', flex: 1 }, { xtype: 'component', id: 'colChart', flex: 2 }]
    });
    var load = function (level, callback) {
        var v = values();
        Ext.Ajax.request({
            url: url('getAccessRateData.ajax'),
            params: { ssId: v.ssId, dataDate: v.dataDate, freq: v.freq, type: v.type, level: level },
            success: function (r) { callback(Ext.decode(r.responseText)); }
        });
    };
    var query = function () {
        load('', function (rows) {
            var zd = 0, sd = 0;
            Ext.each(rows, function (r) { zd += Number(r.ZD); sd += Number(r.SD); });
            new Highcharts.Chart({
                chart: { renderTo: 'pieChart', type: 'pie' }, title: { text: '自动取数率' }, credits: { enabled: false },
                series: [{ name: '指标数', data: [['自动', zd], ['手动', sd]] }]
            });
        });
        load(values().level, function (rows) {
            grid.getStore().loadData(rows);
            var names = [], rates = [];
            Ext.each(rows, function (r) { names.push(r.NAME); rates.push(Number(r.RATE)); });
            new Highcharts.Chart({
                chart: { renderTo: 'colChart', type: 'column' }, title: { text: '自动取数率明细' }, credits: { enabled: false },
                xAxis: { categories: names }, yAxis: { title: { text: '%' }, max: 100 },
                series: [{ name: '自动(率)', data: rates }]
            });
        });
    };
    Ext.create('Ext.container.Viewport', { layout: 'border', items: [form, charts, grid] });
    query();
});
