Ext.onReady(function () {
    var base = {reportId: '${reportId}', bankId: '${bankId}', dataDate: '${dataDate}', freqence: '${freqence}'};
    var query = '?f=*.R1111&ssId=${ssId}';
    var analysisColumns = $!{analysisColumns};
    var subBankColumns = $!{subBankColumns};
    var firstSubBanks = $!{firstSubBanks};
    var marks = {'i_up-red': '↑', 'i_down-green': '↓', 'light-red-icon': '异动', 'light-green-icon': '正常',
        'user-green-button': '有说明', 'user-gray-button': '无说明'};
    var store = Ext.create('Ext.data.Store', {fields: $!{analysisFields}, data: $!{analysisData}});
    var periodOf = function (key) { return key.indexOf('yd') == 0 && key != 'ydInfoIcon' ? 'yd' : 'value'; };
    var fill = function (key, values) {
        if (Ext.isString(values)) {
            store.each(function (r) { r.set(key, values.indexOf('notCaliber_') == 0 ? '无口径' : values); });
        } else {
            store.each(function (r) { r.set(key, values[r.get('indexId')]); });
        }
        store.commitChanges();
    };
    var loadColumn = function (key) {
        var bank = analysisColumns[key] ? base.bankId : key, period = analysisColumns[key] ? key : 'current';
        var yd = periodOf(key) == 'yd';
        Ext.Ajax.request({
            url: (yd ? 'getYdIcon.ajax' : 'getPeriodValue.ajax') + query,
            params: Ext.apply({}, {bankId: bank, period: period, range: yd ? Ext.getCmp(key.indexOf('Rate') > 0 ? 'rate' : 'balance').getValue() : 0}, base),
            success: function (resp) { fill(key, Ext.decode(resp.responseText)); }
        });
    };
    var showLast12 = function (key, record) {
        var id = record.get('indexId').split('.');
        Ext.Ajax.request({
            url: 'getLast12PeriodValue.ajax?f=*.R0112&ssId=${ssId}',
            params: Ext.apply({rowId: id[0], colId: id[1], period: key}, base),
            success: function (resp) {
                var data = Ext.decode(resp.responseText);
                if (!data) return;
                var win = Ext.create('Ext.window.Window', {title: record.get('indexName') + ' ' + analysisColumns[key], width: 700, height: 400, layout: 'fit'});
                win.show();
                new Highcharts.Chart({
                    chart: {renderTo: win.body.dom, type: data.graphType == 'bar' ? 'column' : data.graphType}, title: {text: record.get('indexName')},
                    xAxis: {categories: Ext.Array.map(data.store, function (d) { return d.DDATE; })},
                    series: [{name: analysisColumns[key], data: Ext.Array.map(data.store, function (d) { return parseFloat(d[id[1]]) || 0; })}]
                });
            }
        });
    };
    var showYdInfo = function (record) {
        var id = record.get('indexId').split('.');
        var key = Ext.apply({rowId: id[0], colId: id[1], forWhat: 'YDINFO'}, base);
        var memos = Ext.create('Ext.data.Store', {
            fields: ['subKey', 'theTimeStamp', 'userId', 'theMemo', 'fileName'],
            proxy: {type: 'ajax', url: 'getYdInfos.ajax' + query, extraParams: key}, autoLoad: true
        });
        var done = function () { memos.load(); loadColumn('ydInfoIcon'); };
        var win = Ext.create('Ext.window.Window', {
            title: '异动说明 ' + record.get('indexName'), width: 700, height: 400, layout: 'fit',
            items: [{xtype: 'grid', store: memos, columns: [{text: '说明', dataIndex: 'theMemo', flex: 1}, {text: '文件', dataIndex: 'fileName', width: 150},
                {text: '用户', dataIndex: 'userId'}, {text: '时间', dataIndex: 'theTimeStamp', width: 150}]}],
            bbar: [{xtype: 'form', border: false, layout: 'hbox', items: [
                {xtype: 'textfield', name: 'theText', fieldLabel: '说明', labelWidth: 40, width: 250},
                {xtype: 'filefield', name: 'file', buttonText: '选择文件', width: 200}]},
                {text: '保存说明', handler: function () {
                    Ext.Ajax.request({url: 'saveYdInfoText.ajax' + query, params: Ext.apply({theText: win.down('textfield[name=theText]').getValue()}, key),
                        success: function (resp) { Ext.Msg.alert('提示', resp.responseText); done(); }});
                }},
                {text: '上传文件', handler: function () {
                    win.down('form').getForm().submit({url: 'saveYdInfoFile.do' + query, params: key,
                        success: function (f, a) { Ext.Msg.alert('提示', a.result.msg); done(); },
                        failure: function (f, a) { Ext.Msg.alert('提示', a.result ? a.result.msg : '上传失败'); }});
                }},
                {text: '下载', handler: function () {
                    var m = win.down('grid').getSelectionModel().getSelection()[0];
                    if (m) window.open('downloadYdInfoFile.do' + query + '&' + Ext.Object.toQueryString({subKey: m.get('subKey'), theTimeStamp: m.get('theTimeStamp'), userId: m.get('userId')}));
                }},
                {text: '删除', handler: function () {
                    var m = win.down('grid').getSelectionModel().getSelection()[0];
                    if (m) Ext.Ajax.request({url: 'deleteFillMemoList.ajax' + query, params: {subKey: m.get('subKey'), theTimeStamp: m.get('theTimeStamp'), userId: m.get('userId')},
                        success: function (resp) { Ext.Msg.alert('提示', resp.responseText); done(); }});
                }}]
        });
        win.show();
    };
    var columns = [];
    Ext.iterate(analysisColumns, function (key, text) {
        columns.push({text: text, dataIndex: key, width: key == 'indexName' ? 200 : 100, hidden: Ext.Array.indexOf(['indexId', 'indexName', 'current', 'pre', 'add', 'addRate', 'moreLessIcon', 'ydPreIcon', 'ydInfoIcon'], key) < 0,
            renderer: function (v) { return marks[v] || v; }});
    });
    Ext.each(firstSubBanks, function (bank) { columns.push({text: subBankColumns[bank], dataIndex: bank, width: 100}); });
    var grid = Ext.create('Ext.grid.Panel', {
        store: store, columns: columns, title: '高级比较 ${reportId} ${bankId} ${dataDate}（基本单位 $!{baseUnit}）',
        listeners: {
            columnshow: function (ct, column) { loadColumn(column.dataIndex); },
            cellclick: function (view, td, colIdx, record) {
                var key = view.getGridColumns()[colIdx].dataIndex;
                if (key == 'ydInfoIcon') { showYdInfo(record); }
                else if (key == 'moreLessIcon' || periodOf(key) == 'yd') { showLast12(key, record); }
            }
        },
        tbar: [{xtype: 'numberfield', id: 'balance', fieldLabel: '金额阈值(万)', labelWidth: 80, width: 160, value: 0},
            {xtype: 'numberfield', id: 'rate', fieldLabel: '比率阈值(%)', labelWidth: 80, width: 160, value: 0},
            {text: '刷新', handler: function () {
                Ext.each(grid.columns, function (c) { if (c.isVisible() && c.dataIndex != 'indexId' && c.dataIndex != 'indexName') loadColumn(c.dataIndex); });
            }},
            {text: '导出', handler: function () {
                var cols = [];
                Ext.each(grid.columns, function (c) { if (c.isVisible() && c.dataIndex != 'indexId' && c.dataIndex != 'indexName') cols.push(c.dataIndex); });
                window.open('powerfulAnalysisDowload.do' + query + '&' + Ext.Object.toQueryString(Ext.apply({analyCols: cols,
                    balance: Ext.getCmp('balance').getValue(), rate: Ext.getCmp('rate').getValue()}, base)));
            }}]
    });
    Ext.create('Ext.container.Viewport', {layout: 'fit', items: [grid]});
    Ext.each(grid.columns, function (c) { if (c.isVisible() && c.dataIndex != 'indexId' && c.dataIndex != 'indexName') loadColumn(c.dataIndex); });
    Ext.each(firstSubBanks, loadColumn);
});
