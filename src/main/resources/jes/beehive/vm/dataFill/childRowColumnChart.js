(function (renderTo, title, datas) {
    return new Highcharts.Chart({
        chart: {renderTo: renderTo, type: 'column'},
        title: {text: title},
        credits: {enabled: false},
        xAxis: {categories: Ext.Array.pluck(datas, 'rowName')},
        yAxis: {title: {text: null}},
        legend: {enabled: false},
        series: [{name: title, data: Ext.Array.map(datas, function (d) { return parseFloat(String(d.value).replace(/,/g, '')) || 0; })}]
    });
})
