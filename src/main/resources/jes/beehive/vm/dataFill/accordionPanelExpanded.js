Ext.create('Ext.panel.Panel', {
    name: '$!{name}',
    title: '$!{text}',
    layout: {type: 'accordion', multi: $!{expanded}},
    defaults: {bodyPadding: 5, autoScroll: true},
    items: [{title: '监管填报说明', name: 'jgtbsm'}, {title: '行内填报说明', name: 'hntbsm'}],
    // params: the clicked cell {ssId, reportId, dataDate, bankId, rowId, colId}
    loadDatas: function (params) {
        var panel = this;
        Ext.Ajax.request({
            url: 'getExtendedDatas.ajax?f=*.R0103&type=$!{name}',
            params: params,
            success: function (response) {
                var info = Ext.decode(response.responseText);
                panel.setTitle('$!{text}' + (info.indexName ? ': ' + info.indexName : ''));
                panel.down('panel[name=jgtbsm]').update(info.jgtbsm || '');
                panel.down('panel[name=hntbsm]').update(info.hntbsm || '');
            }
        });
    }
})
