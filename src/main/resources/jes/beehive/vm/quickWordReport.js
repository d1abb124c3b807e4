Ext.onReady(function () {
    var ssId = '$!{ssId}';
    var functions = $!{functions};
    var freqList = #if($freqList == 'notbeehiveSystems')[]#else[#foreach($fr in $freqList){ id: '$!{fr.id}', name: '$!{fr.name}' }#if($foreach.hasNext),#end#end]#end;
    var url = function (name) { return name + '?f=*.R0115&ssId=' + ssId; };
    var store = Ext.create('Ext.data.Store', {
        fields: ['templateId', 'ssId', 'templateName', 'baseReport', 'reportName', 'reportfreqence', 'createUser', 'lastModifyDate', 'templateDesc'],
        autoLoad: true, proxy: { type: 'ajax', url: url('getWordTmplates.ajax'), reader: { type: 'json' } }
    });
    var grid;
    var selectedIds = function () {
        var ids = Ext.Array.map(grid.getSelectionModel().getSelection(), function (r) { return r.get('templateId'); });
        if (!ids.length) { Ext.Msg.alert('Word模板', '请选择模板'); }
        return ids;
    };
    var conditions = Ext.create('Ext.form.Panel', {
        border: false, layout: 'hbox', defaults: { labelWidth: 60, margin: '0 10 0 0' },
        items: [{ xtype: 'textfield', name: 'instId', fieldLabel: '机构', value: '10000' },
                { xtype: 'datefield', name: 'dataDate', fieldLabel: '数据日期', format: 'Y-m-d', value: new Date() }]
    });
    var condition = function () { return conditions.getForm().getValues(); };
    // The upload window: a new template (saveWordTmplate.do) or a new file for an existing one (updateWordTmplateWithBLOBs.do).
    var uploadWindow = function (record) {
        var form = Ext.create('Ext.form.Panel', {
            bodyPadding: 10, defaults: { anchor: '100%' },
            items: [
                { xtype: 'hiddenfield', name: 'isInsert', value: record ? 'false' : 'true' },
                { xtype: 'textfield', name: 'templateId', fieldLabel: '模板ID', allowBlank: false, readOnly: !!record, value: record ? record.get('templateId') : '' },
                { xtype: 'textfield', name: 'baseReport', fieldLabel: '基准报表', value: record ? record.get('baseReport') : '' },
                { xtype: 'textfield', name: 'templateDesc', fieldLabel: '描述', value: record ? record.get('templateDesc') : '' },
                { xtype: 'filefield', name: 'template_file', fieldLabel: 'Word文件(.docx)', allowBlank: false }
            ]
        });
        var win = Ext.create('Ext.window.Window', {
            title: record ? '更换模板文件' : '新增模板', width: 450, modal: true, items: [form],
            buttons: [{ text: '保存', handler: function () {
                form.getForm().submit({
                    url: url(record ? 'updateWordTmplateWithBLOBs.do' : 'saveWordTmplate.do'),
                    success: function (f, action) { Ext.Msg.alert('Word模板', action.result.msg); win.close(); store.load(); },
                    failure: function (f, action) { Ext.Msg.alert('Word模板', action.result ? action.result.msg : '保存失败'); }
                });
            } }]
        });
        win.show();
    };
    var download = function (action, extra) {
        var ids = selectedIds();
        if (!ids.length) { return; }
        document.getElementById('downloadFrame').src = url(action) + '&' + Ext.Object.toQueryString(Ext.apply({ templateIds: ids }, extra));
    };
    grid = Ext.create('Ext.grid.Panel', {
        region: 'center', title: '快速Word报告模板', store: store, selModel: Ext.create('Ext.selection.CheckboxModel'),
        columns: [
            { text: '模板ID', dataIndex: 'templateId', width: 120 }, { text: '文件', dataIndex: 'templateName', width: 180 },
            { text: '基准报表', dataIndex: 'baseReport', width: 90 }, { text: '报表名称', dataIndex: 'reportName', width: 140 },
            { text: '描述', dataIndex: 'templateDesc', flex: 1 }, { text: '修改人', dataIndex: 'createUser', width: 80 },
            { text: '修改时间', dataIndex: 'lastModifyDate', width: 140 }
        ],
        tbar: [
            { xtype: 'combo', fieldLabel: '频度', labelWidth: 30, width: 130, queryMode: 'local', valueField: 'id', displayField: 'name', hidden: !freqList.length,
              store: Ext.create('Ext.data.Store', { fields: ['id', 'name'], data: [{ id: '', name: '全部' }].concat(freqList) }),
              listeners: { select: function (c) { store.clearFilter(); if (c.getValue()) { store.filter('reportfreqence', c.getValue()); } } } },
            { text: '新增', handler: function () { uploadWindow(null); } },
            { text: '更换文件', handler: function () { var s = grid.getSelectionModel().getSelection(); if (s.length) { uploadWindow(s[0]); } } },
            { text: '删除', handler: function () {
                Ext.each(grid.getSelectionModel().getSelection(), function (r) {
                    Ext.Ajax.request({ url: url('deleteWordTmplate.ajax'), params: { templateId: r.get('templateId') },
                        success: function (resp) { Ext.Msg.alert('Word模板', resp.responseText); store.load(); } });
                });
            } },
            { text: '下载模板', handler: function () { download('downloadWordFile.ajax', {}); } },
            '-', conditions,
            { text: '检查公式', handler: function () {
                var ids = selectedIds();
                if (!ids.length) { return; }
                Ext.Ajax.request({ url: url('checkQuickWordFormulas.ajax'), params: Ext.apply({ templateIds: ids }, condition()), success: function (resp) {
                    var answer = Ext.decode(resp.responseText);
                    if (!answer.success) { Ext.Msg.alert('检查公式', answer.resultInfo); return; }
                    var text = Ext.Array.map(answer.message, function (e) { return e.templateId + ': ' + e.formula + ' — ' + e.errorInfo; }).join('<br>');
                    Ext.Msg.alert('检查公式', text || '公式全部正确');
                } });
            } },
            { text: '生成报告', handler: function () { download('generateQuickWordReport.do', condition()); } }
        ]
    });
    var formula = Ext.create('Ext.form.field.TextArea', { fieldLabel: '公式', labelWidth: 40, anchor: '100%', height: 60 });
    var tester = Ext.create('Ext.form.Panel', {
        region: 'east', width: 380, split: true, title: '公式验证', bodyPadding: 5, layout: 'anchor',
        items: [formula, { xtype: 'displayfield', id: 'formulaResult', fieldLabel: '结果', labelWidth: 40 },
            { xtype: 'grid', title: '可用函数', height: 400, store: Ext.create('Ext.data.Store', { fields: ['name', 'type', 'description', 'usage'], data: functions }),
              columns: [{ text: '函数', dataIndex: 'name', width: 90 }, { text: '说明', dataIndex: 'description', flex: 1 }, { text: '用法', dataIndex: 'usage', width: 120 }],
              listeners: { itemdblclick: function (v, r) { formula.setValue(formula.getValue() + r.get('usage')); } } }],
        buttons: [{ text: '验证', handler: function () {
            var s = grid.getSelectionModel().getSelection();
            if (!s.length) { Ext.Msg.alert('公式验证', '请选择模板'); return; }
            Ext.Ajax.request({ url: url('formulaCheck.ajax'), params: Ext.apply({ templateId: s[0].get('templateId'), formulaDesc: formula.getValue() }, condition()),
                success: function (resp) { Ext.getCmp('formulaResult').setValue(Ext.String.htmlEncode(Ext.decode(resp.responseText).msg)); } });
        } }]
    });
    Ext.create('Ext.container.Viewport', { layout: 'border', items: [grid, tester] });
});
