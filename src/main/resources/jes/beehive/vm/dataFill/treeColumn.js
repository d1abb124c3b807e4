{text: '$!{text}', dataIndex: '$!{dataIndex}', menuDisabled: $!{menuDisabled}, sortable: $!{sortable}#if($width), width: $width#else, flex: 1#end#if($locked), locked: $locked#end#if($align), align: '$align'#end#if($xtype), xtype: '$xtype'#end#if("$!{xtype}" == "actioncolumn"),
    getClass: function (value) { return value; },
    handler: function (view, rowIndex, colIndex, item, e, record) { view.up('treepanel[name=treeReport]').cellView(record, this.dataIndex); }#end}##
