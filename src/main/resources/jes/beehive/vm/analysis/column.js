{text: '$!{text}', dataIndex: '${dataIndex}', width: 120#if($xtype), xtype: '${xtype}', tdCls: 'yd-col',
    renderer: function (v) { return v; },
    items: [{getClass: function (v, meta, rec) {
        return parseFloat(rec.get('${dataIndex}')) > parseFloat(dynamicYz['${yzId}'] || 0) ? 'yd-red' : 'yd-green';
    }, tooltip: '${modelId}'}]#end}
