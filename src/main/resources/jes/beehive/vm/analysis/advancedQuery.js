#if(!$queryUrl)#set($queryUrl = 'advancedQuery.ajax')#end
var analysisQuery = function () {
    var model = {#if($cfg)cfg: Ext.encode($cfg), title: '$!{text}'#else id: '$!{id}'#end};
    var toColumn = function (c) {
        var col = {text: c.text, dataIndex: c.dataIndex, width: c.dataIndex == 'text' ? 200 : 120};
        if (c.columns) {
            col.columns = Ext.Array.map(c.columns, toColumn);
            delete col.dataIndex;
        }
        return col;
    };
    var leafs = function (cols) {
        var r = [];
        Ext.each(cols, function (c) { if (c.columns) { r = r.concat(leafs(c.columns)); } else if (c.dataIndex != 'text') { r.push(c); } });
        return r;
    };
    var columns = #if($columnsJs)$columnsJs#else Ext.Array.map($!{columns}, toColumn)#end;
    var store = Ext.create('Ext.data.Store', {
        fields: $!{fields}, data: $!{storeData},
        proxy: {type: 'ajax', url: '${queryUrl}?f=*.AM0001&ssId=${ssId}', extraParams: model}
    });
    var charts = [];
    var drawCharts = function () {
        var cols = leafs(columns), rows = store.getRange();
        var num = function (r, c) { return parseFloat(r.get(c.dataIndex)) || 0; };
        Ext.each(charts, function (c) { c.destroy(); });
        charts = [new Highcharts.Chart({
            chart: {renderTo: panel.down('#chart1').body.dom, type: 'column'}, title: {text: '$!{text}'},
            xAxis: {categories: Ext.Array.map(rows, function (r) { return r.get('text'); })},
            series: Ext.Array.map(cols, function (c) { return {name: c.text, data: Ext.Array.map(rows, function (r) { return num(r, c); })}; })
        }), new Highcharts.Chart({
            chart: {renderTo: panel.down('#chart2').body.dom, type: 'line'}, title: {text: '$!{text}'},
            xAxis: {categories: Ext.Array.map(cols, function (c) { return c.text; })},
            series: Ext.Array.map(rows, function (r) { return {name: r.get('text'), data: Ext.Array.map(cols, function (c) { return num(r, c); })}; })
        })];
    };
    var values = function () {
        return Ext.apply(panel.down('toolbar').query('field').reduce(function (o, f) { if (!Ext.isEmpty(f.getValue())) { o[f.name] = f.getValue(); } return o; }, {}),
            {unitName: encodeURIComponent(panel.down('#baseUnit').getRawValue())});
    };
    var exportTo = function (url, extra) {
        var form = document.createElement('form');
        form.method = 'post'; form.target = '_blank';
        form.action = url + '?f=*.AM0001&ssId=${ssId}';
        Ext.iterate(Ext.apply({}, extra, Ext.apply(values(), model)), function (k, v) {
            var input = document.createElement('input');
            input.type = 'hidden'; input.name = k; input.value = v;
            form.appendChild(input);
        });
        document.body.appendChild(form);
        form.submit();
        document.body.removeChild(form);
    };
    var panel = Ext.create('Ext.panel.Panel', {
        title: '$!{text}', layout: {type: 'vbox', align: 'stretch'}, ttype: '$!{ttype}',
        tbar: [{xtype: 'textfield', name: 'date', fieldLabel: '日期', labelWidth: 40, width: 150, value: '$!{date}'},
#if($endDate)            {xtype: 'textfield', name: 'endDate', fieldLabel: '结束', labelWidth: 40, width: 150, value: '$!{endDate}'},
#end
            {xtype: 'textfield', name: 'bank', fieldLabel: '机构', labelWidth: 40, width: 130, value: '$!{bank}', hidden: '$!{ttype}' != 'bank' && '$!{ttype}' != ''},
            {xtype: 'textfield', name: 'index', fieldLabel: '指标', labelWidth: 40, width: 180, value: '$!{index}', hidden: '$!{ttype}' != 'index'},
            {xtype: 'combo', name: 'baseUnit', itemId: 'baseUnit', fieldLabel: '单位', labelWidth: 40, width: 110, editable: false, value: '0',
                store: [['0', '元'], ['4', '万元'], ['8', '亿元']]},
            {xtype: 'numberfield', name: 'precisionNum', fieldLabel: '精度', labelWidth: 40, width: 100, value: 2, minValue: 0},
#foreach($yz in $!yzs)            {xtype: 'numberfield', name: '${yz.dataIndex}', fieldLabel: '$!{yz.text}阈值', labelWidth: 80, width: 160, value: 0,
                listeners: {change: function (f, v) { dynamicYz[f.name] = v; panel.down('grid').getView().refresh(); }}},
#end
            {text: '查询', handler: function () { store.load({params: values()}); }},
            {text: '导出', handler: function () { exportTo('exportAnalysisModel.do'); }},
            {text: '导出(含图)', handler: function () {
                exportTo('exportAnalysisModelPic.do', {chartSVG: Ext.Array.map(charts, function (c) { return c.container.innerHTML.replace(/(fill|stroke)="rgba\(([ 0-9]+,[ 0-9]+,[ 0-9]+),([ 0-9\.]+)\)"/g, '$1="rgb($2)" $1-opacity="$3"');
                }).join('@')});
            }}],
        items: [{xtype: 'grid', flex: 1, store: store, columns: columns},
            {xtype: 'container', height: 280, layout: {type: 'hbox', align: 'stretch'},
                items: [{xtype: 'panel', itemId: 'chart1', flex: 1}, {xtype: 'panel', itemId: 'chart2', flex: 1}]}],
        listeners: {afterlayout: {single: true, fn: function () { drawCharts(); store.on('load', drawCharts); }}}
    });
    return panel;
};
analysisQuery();
