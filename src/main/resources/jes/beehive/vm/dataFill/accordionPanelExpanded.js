Ext.create('Ext.panel.Panel', {
    name: '$!{name}',
    title: '$!{text}',
    layout: {type: 'accordion', multi: $!{expanded}},
    defaults: {bodyPadding: 5, autoScroll: true},
    items: [{title: '监管填报说明', name: 'jgtbsm'}, {title: '行内填报说明', name: 'hntbsm'}],
    // the fill page fires 'cellselect' with the clicked cell {ssId, taskTemplateId, reportId, dataDate, bankId, rowId, colId}
    listeners: {cellselect: function (params) { this.loadDatas(params); }},
    loadDatas: function (params) {
        var panel = this;
        Ext.Ajax.request({
            url: 'getExtendedDatas.ajax?f=*.R0103',
            params: Ext.apply(Ext.apply({}, params), {type: '$!{name}'}),
            success: function (response) {
                var info = Ext.decode(response.responseText);
                panel.setTitle('$!{text}' + (info.indexName ? ': ' + info.indexName : ''));
                panel.down('panel[name=jgtbsm]').update(info.jgtbsm || '');
                panel.down('panel[name=hntbsm]').update(info.hntbsm || '');
            }
        });
    }
})
