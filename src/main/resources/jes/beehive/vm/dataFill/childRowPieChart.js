(function (renderTo, title, datas) {
    return new Highcharts.Chart({
        chart: {renderTo: renderTo, type: 'pie'},
        title: {text: title},
        credits: {enabled: false},
        tooltip: {pointFormat: '{point.y} ({point.percentage:.1f}%)'},
        series: [{name: title, data: Ext.Array.map(datas, function (d) { return [d.rowName, parseFloat(String(d.value).replace(/,/g, '')) || 0]; })}]
    });
})
