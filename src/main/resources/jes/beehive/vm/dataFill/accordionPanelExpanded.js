Ext.create('Ext.panel.Panel', {
    name: '$!{name}',
    title: '$!{text}',
    layout: {type: 'accordion', multi: $!{expanded}},
    defaults: {bodyPadding: 5, autoScroll: true},
    items: [{title: '监管填报说明', name: 'jgtbsm'}, {title: '行内填报说明', name: 'hntbsm'}],
    // the fill page fires 'cellselect' with the clicked cell {ssId, taskTemplateId, reportId, dataDate, bankId, rowId, colId}
    listeners: {cellselect: function (params) { this.loadDatas(params); }},
    loadDatas: function (params) {
        Ext.Ajax.request({
            params: Ext.apply(Ext.apply({}, params), {type: '$!{name}'}),
            url: 'getExtendedDatas.ajax?f=*.R0103',
            scope: this,
            success: function (response) {
                var info = Ext.decode(response.responseText);
                this.setTitle('$!{text}' + (info.indexName ? ': ' + info.indexName : ''));
                this.down('panel[name=jgtbsm]').update(info.jgtbsm || '');
                this.down('panel[name=hntbsm]').update(info.hntbsm || '');
            }
        });
    }
})
