Ext.onReady(function () {
    var ssId = '$!{ssId}';
    var legalPersons = [#foreach($lp in $legalPersons){ id: '$!{lp.legalPersonCode}', name: '$!{lp.InstIdAndName}' }#if($foreach.hasNext),#end#end];
    var freqList = [#foreach($fr in $freqList){ id: '$!{fr.id}', name: '$!{fr.name}' }#if($foreach.hasNext),#end#end];
    var url = function (name, fn) { return name + '?f=*.' + (fn || 'R0108') + '&ssId=' + ssId; };

    var setStore = Ext.create('Ext.data.Store', {
        fields: ['reportSetId', 'reportSetIdName', 'reportFreqence', 'reportFreqenceName', 'prevDataDate', 'instName', 'lpCode'],
        proxy: { type: 'ajax', url: url('getReportSets.ajax'), reader: { type: 'json' } },
        autoLoad: true
    });
    var resStore = Ext.create('Ext.data.Store', {
        fields: ['reportSetId', 'resId1', 'resName1', 'resId2', 'resName2'],
        pageSize: 20,
        proxy: { type: 'ajax', url: url('getreportSetResByPage.ajax'), reader: { type: 'json', root: 'rsList', totalProperty: 'total' } }
    });
    var currentSet = function () {
        var sel = setGrid.getSelectionModel().getSelection();
        if (!sel.length) { Ext.Msg.alert('报表集', '请先选择报表集'); return null; }
        return sel[0];
    };
    var reloadRes = function () {
        var set = setGrid.getSelectionModel().getSelection()[0];
        resStore.getProxy().extraParams = { reportSetId: set ? set.get('reportSetId') : '-' };
        resStore.loadPage(1);
    };
    var saveBody = function (action, list) {
        Ext.Ajax.request({
            url: url(action), jsonData: list,
            success: function (r) { Ext.Msg.alert('报表集', r.responseText); reloadRes(); }
        });
    };
    // A window that lists rows with a CHECKED flag and saves the ticked ones.
    var checkWindow = function (title, storeUrl, params, idField, nameField, onSave) {
        var store = Ext.create('Ext.data.Store', {
            fields: [idField, nameField, 'CHECKED'],
            proxy: { type: 'ajax', url: storeUrl, extraParams: params, reader: { type: 'json' } }
        });
        var grid = Ext.create('Ext.grid.Panel', {
            store: store, selModel: Ext.create('Ext.selection.CheckboxModel'),
            columns: [{ text: '编号', dataIndex: idField, width: 120 }, { text: '名称', dataIndex: nameField, flex: 1 }]
        });
        store.load(function (records) {
            Ext.each(records, function (r) { if (r.get('CHECKED') === 'Y') { grid.getSelectionModel().select(r, true); } });
        });
        var win = Ext.create('Ext.window.Window', {
            title: title, width: 500, height: 400, layout: 'fit', modal: true, items: [grid],
            buttons: [{ text: '保存', handler: function () { onSave(grid.getSelectionModel().getSelection()); win.close(); } }]
        });
        win.show();
    };

    var setGrid = Ext.create('Ext.grid.Panel', {
        region: 'north', height: 260, split: true, title: '报表集', store: setStore,
        columns: [
            { text: '报表集ID', dataIndex: 'reportSetId', width: 200 },
            { text: '报表集名称', dataIndex: 'reportSetIdName', width: 200 },
            { text: '频度', dataIndex: 'reportFreqenceName', width: 80 },
            { text: '上期数据日期', dataIndex: 'prevDataDate', width: 110 },
            { text: '法人', dataIndex: 'lpCode', width: 100 },
            { text: '机构', dataIndex: 'instName', flex: 1 }
        ],
        tbar: [{
            xtype: 'combo', fieldLabel: '法人', labelWidth: 40, id: 'lpFilter', valueField: 'id', displayField: 'name', queryMode: 'local',
            store: Ext.create('Ext.data.Store', { fields: ['id', 'name'], data: legalPersons }),
            listeners: { select: function (c) { setStore.load({ params: { legalPersonCode: c.getValue() } }); } }
        }, {
            text: '新增', handler: function () {
                var form = Ext.create('Ext.form.Panel', {
                    bodyPadding: 10, defaults: { anchor: '100%', allowBlank: false },
                    items: [
                        { xtype: 'combo', name: 'lpCode', fieldLabel: '法人', valueField: 'id', displayField: 'name', queryMode: 'local',
                          store: Ext.create('Ext.data.Store', { fields: ['id', 'name'], data: legalPersons }) },
                        { xtype: 'textfield', name: 'reportSetId', fieldLabel: '报表集ID' },
                        { xtype: 'textfield', name: 'reportSetName', fieldLabel: '报表集名称' },
                        { xtype: 'combo', name: 'reportFreqence', fieldLabel: '频度', valueField: 'id', displayField: 'name', queryMode: 'local',
                          store: Ext.create('Ext.data.Store', { fields: ['id', 'name'], data: freqList }) }
                    ]
                });
                var win = Ext.create('Ext.window.Window', {
                    title: '新增报表集', width: 400, modal: true, items: [form],
                    buttons: [{ text: '保存', handler: function () {
                        form.getForm().submit({
                            url: url('addReportSet.ajax'),
                            success: function () { win.close(); setStore.load(); },
                            failure: function (f, action) { Ext.Msg.alert('新增报表集', action.result ? action.result.msg : '保存失败'); }
                        });
                    } }]
                });
                win.show();
            }
        }, {
            text: '删除', handler: function () {
                var set = currentSet();
                if (!set) { return; }
                Ext.Ajax.request({
                    url: url('removeReportSet.ajax'), params: { reportSetId: set.get('reportSetId') },
                    success: function (r) { Ext.Msg.alert('删除报表集', r.responseText); setStore.load(); reloadRes(); }
                });
            }
        }],
        listeners: { selectionchange: reloadRes }
    });

    var instCombo = Ext.create('Ext.form.field.ComboBox', {
        fieldLabel: '机构', labelWidth: 40, valueField: 'INST_ID', displayField: 'INST_NAME', queryMode: 'local',
        store: Ext.create('Ext.data.Store', { fields: ['INST_ID', 'INST_NAME'], proxy: { type: 'ajax', url: url('getInstsByLpAndFitechRange.ajax'), reader: { type: 'json' } } })
    });
    var reportCombo = Ext.create('Ext.form.field.ComboBox', {
        fieldLabel: '报表', labelWidth: 40, valueField: 'reportId', displayField: 'reportName', queryMode: 'local',
        store: Ext.create('Ext.data.Store', { fields: ['reportId', 'reportName'], proxy: { type: 'ajax', url: url('getGroupReports.ajax'), reader: { type: 'json' } } })
    });
    setGrid.on('selectionchange', function (sm, sel) {
        if (!sel.length) { return; }
        instCombo.getStore().load({ params: { legalPersonCode: sel[0].get('lpCode') } });
        reportCombo.getStore().load({ params: { freqence: sel[0].get('reportFreqence') } });
    });

    var resGrid = Ext.create('Ext.grid.Panel', {
        region: 'center', title: '报表集内容', store: resStore,
        selModel: Ext.create('Ext.selection.CheckboxModel'),
        columns: [
            { text: '机构', dataIndex: 'resId1', width: 100 }, { text: '机构名称', dataIndex: 'resName1', width: 160 },
            { text: '报表', dataIndex: 'resId2', width: 100 }, { text: '报表名称', dataIndex: 'resName2', flex: 1 }
        ],
        tbar: [instCombo, {
            text: '配置机构的报表', handler: function () {
                var set = currentSet(), inst = instCombo.findRecordByValue(instCombo.getValue());
                if (!set || !inst) { return; }
                checkWindow('机构 ' + inst.get('INST_NAME') + ' 的报表', url('getCheckReportsOfInst.ajax'),
                    { reportSetId: set.get('reportSetId'), resId1: inst.get('INST_ID'), reportFreqence: set.get('reportFreqence') },
                    'REPORT_ID', 'REPORT_NAME', function (rows) {
                        var list = [];
                        Ext.each(rows, function (r) { list.push({ reportSetId: set.get('reportSetId'), resId1: inst.get('INST_ID'), resName1: inst.get('INST_NAME'), resId2: r.get('REPORT_ID'), resName2: r.get('REPORT_NAME') }); });
                        if (!list.length) { list.push({ reportSetId: set.get('reportSetId'), resId1: inst.get('INST_ID') }); }
                        saveBody('addReportSetResByResId1.ajax', list);
                    });
            }
        }, {
            text: '复制到其他机构', handler: function () {
                var set = currentSet(), inst = instCombo.findRecordByValue(instCombo.getValue());
                if (!set || !inst) { return; }
                var res2s = [];
                resStore.each(function (r) { if (r.get('resId1') === inst.get('INST_ID')) { res2s.push(r.get('resId2') + '=' + r.get('resName2')); } });
                checkWindow('复制 ' + inst.get('INST_NAME') + ' 的报表到', url('getInstsByLpAndFitechRange.ajax'),
                    { legalPersonCode: set.get('lpCode') }, 'INST_ID', 'INST_NAME', function (rows) {
                        var res1s = [];
                        Ext.each(rows, function (r) { res1s.push(r.get('INST_ID') + '=' + r.get('INST_NAME')); });
                        if (!res1s.length) { return; }
                        Ext.Ajax.request({
                            url: url('copyRes2ToRes1.ajax'), params: { reportSetId: set.get('reportSetId'), res1s: res1s, res2s: res2s },
                            success: function (r) { Ext.Msg.alert('报表集', r.responseText); reloadRes(); }
                        });
                    });
            }
        }, '-', reportCombo, {
            text: '配置报表的机构', handler: function () {
                var set = currentSet(), report = reportCombo.findRecordByValue(reportCombo.getValue());
                if (!set || !report) { return; }
                checkWindow('报表 ' + report.get('reportName') + ' 的机构', url('getCheckInstsOfReport.ajax'),
                    { legalPersonCode: set.get('lpCode'), reportSetId: set.get('reportSetId'), resId2: report.get('reportId') },
                    'INST_ID', 'INST_NAME', function (rows) {
                        var list = [];
                        Ext.each(rows, function (r) { list.push({ reportSetId: set.get('reportSetId'), resId1: r.get('INST_ID'), resName1: r.get('INST_NAME'), resId2: report.get('reportId'), resName2: report.get('reportName') }); });
                        if (!list.length) { list.push({ reportSetId: set.get('reportSetId'), resId2: report.get('reportId') }); }
                        saveBody('addReportSetResByResId2.ajax', list);
                    });
            }
        }, '-', {
            text: '删除', handler: function () {
                Ext.each(resGrid.getSelectionModel().getSelection(), function (r) {
                    Ext.Ajax.request({
                        url: url('removeReportSetsRes.ajax', 'R0107'),
                        params: { reportSetId: r.get('reportSetId'), resId1: r.get('resId1'), resId2: r.get('resId2') },
                        success: reloadRes
                    });
                });
            }
        }],
        bbar: Ext.create('Ext.toolbar.Paging', { store: resStore, displayInfo: true })
    });

    Ext.create('Ext.container.Viewport', { layout: 'border', items: [setGrid, resGrid] });
});
