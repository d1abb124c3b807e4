Ext.onReady(function () {
    var ssId = '${ssId}';
    var showInstance = ${showInstance};
    var hasCheck = ${hasCheck};
    var freqList = $!{freqList};
    var dependList = [#foreach($d in $dependList){id: '$!{d.id}', name: '$!{d.name}'}#if($foreach.hasNext),#{end}#{end}];
    var operateList = [#foreach($o in $operateList){id: '$!{o.operId}', name: '$!{o.operName}'}#if($foreach.hasNext),#{end}#{end}];
    var yn = function (name, label) {
        return {xtype: 'checkbox', name: name, fieldLabel: label, inputValue: 'Y', uncheckedValue: 'N'};
    };
    var url = function (name, params) {
        return name + '.ajax?f=*.R0102.' + name + '&ssId=' + ssId + (params || '');
    };
    var tell = function (response) {
        Ext.Msg.alert('提示', response.responseText);
    };
    var selected = function (grid) {
        var rec = grid.getSelectionModel().getSelection()[0];
        if (!rec) {
            Ext.Msg.alert('提示', '请先选择一行');
        }
        return rec;
    };

    // Reports of a template (dataDate empty) or of an instance.
    var reportWin = function (ttId, dataDate) {
        var keyParams = '&taskTemplateId=' + ttId + (dataDate ? '&dataDate=' + dataDate : '');
        var checkStore = Ext.create('Ext.data.Store', {
            fields: ['REPORT_ID', 'REPORT_NAME', 'REPORT_FREQENCE', 'CHECKED'],
            proxy: {type: 'ajax', url: url('getCheckReport', keyParams)}
        });
        var orderStore = Ext.create('Ext.data.Store', {
            fields: ['REPORT_ID', 'REPORT_NAME', 'RUN_ORDER'], autoLoad: true,
            proxy: {type: 'ajax', url: dataDate ? url('getInstanceReportsByOrder', keyParams) : url('getTemplateReportsByOrder', keyParams)}
        });
        var checkGrid = Ext.create('Ext.grid.Panel', {
            title: '可选报表', store: checkStore, flex: 1, selModel: Ext.create('Ext.selection.CheckboxModel'),
            columns: [{text: '报表', dataIndex: 'REPORT_ID'}, {text: '名称', dataIndex: 'REPORT_NAME', flex: 1}, {text: '频度', dataIndex: 'REPORT_FREQENCE'}]
        });
        checkStore.load(function (records) {
            checkGrid.getSelectionModel().select(Ext.Array.filter(records, function (r) { return r.get('CHECKED') == '1'; }));
        });
        var save = function () {
            var rows = [];
            Ext.each(checkGrid.getSelectionModel().getSelection(), function (r, i) {
                rows.push({ssId: ssId, taskTemplateId: ttId, dataDate: dataDate, reportId: r.get('REPORT_ID'), runOrder: i + 1});
            });
            if (dataDate) {
                Ext.Ajax.request({url: url('saveTaskInstanceReports'), jsonData: rows.length ? rows : [{ssId: ssId, taskTemplateId: ttId, dataDate: dataDate, reportId: ''}],
                    success: function (r) { tell(r); orderStore.load(); }});
                return;
            }
            Ext.Ajax.request({url: url('getTaskTemplatesOfReport', '&taskTemplateId=' + ttId), params: {reportIds: Ext.Array.map(rows, function (r) { return "'" + r.reportId + "'"; }).join(',')},
                success: function (r) {
                    var others = Ext.decode(r.responseText, true);
                    var go = function () {
                        Ext.Ajax.request({url: url('saveTaskTemplateReports'), jsonData: rows, success: function (r) { tell(r); orderStore.load(); }});
                    };
                    if (others) {
                        Ext.Msg.confirm('提示', '以下报表已在其他模板中：' + r.responseText + '，继续保存？', function (b) { if (b == 'yes') { go(); } });
                    } else {
                        go();
                    }
                }});
        };
        Ext.create('Ext.window.Window', {
            title: '报表 ' + ttId + ' ' + (dataDate || ''), width: 800, height: 450, modal: true, layout: {type: 'hbox', align: 'stretch'},
            items: [checkGrid, {xtype: 'grid', title: '已选报表（顺序）', store: orderStore, flex: 1,
                columns: [{text: '顺序', dataIndex: 'RUN_ORDER'}, {text: '报表', dataIndex: 'REPORT_ID'}, {text: '名称', dataIndex: 'REPORT_NAME', flex: 1}]}],
            buttons: [{text: '保存', handler: save}]
        }).show();
    };

    // Banks of a template (dataDate empty) or of an instance.
    var bankWin = function (ttId, summaryTypeId, dataDate) {
        var store = Ext.create('Ext.data.TreeStore', {
            root: {expanded: true, text: '机构'},
            proxy: {type: 'ajax', url: url('getCheckInstTree', '&taskTemplateId=' + ttId + '&summaryTypeId=' + (summaryTypeId || '') + (dataDate ? '&dataDate=' + dataDate : ''))}
        });
        var tree = Ext.create('Ext.tree.Panel', {store: store, rootVisible: false});
        Ext.create('Ext.window.Window', {
            title: '机构 ' + ttId + ' ' + (dataDate || ''), width: 400, height: 450, modal: true, layout: 'fit', items: [tree],
            buttons: [{text: '保存', handler: function () {
                var rows = Ext.Array.map(tree.getChecked(), function (n) {
                    return {ssId: ssId, taskTemplateId: ttId, dataDate: dataDate, bankId: n.get('id')};
                });
                if (dataDate) {
                    // a kept bank's row goes back as the instance holds it (deadline, owners); an added bank gets dataDate as its deadline
                    Ext.Ajax.request({url: url('getTaskInstanceBanks', '&taskTemplateId=' + ttId + '&dataDate=' + dataDate), success: function (r) {
                        var held = {};
                        Ext.each(Ext.decode(r.responseText), function (b) { held[b.bankId] = b; });
                        rows = Ext.Array.map(rows, function (row) { return held[row.bankId] || Ext.apply(row, {innerLastDate: dataDate}); });
                        Ext.Ajax.request({url: url('saveTaskInstanceBanks'), jsonData: rows.length ? rows : [{ssId: ssId, taskTemplateId: ttId, dataDate: dataDate, bankId: ''}], success: tell});
                    }});
                } else {
                    Ext.Ajax.request({url: url('saveTaskTemplateBanks'), jsonData: rows, success: tell});
                }
            }}]
        }).show();
    };

    // Roles that may reach a template.
    var roleWin = function (rec) {
        var ttId = rec.get('taskTemplateId');
        var store = Ext.create('Ext.data.Store', {fields: ['ROLE_ID', 'ROLE_NAME', 'CHECKED'], proxy: {type: 'ajax', url: url('getCheckedRole', '&taskTemplateId=' + ttId)}});
        var grid = Ext.create('Ext.grid.Panel', {store: store, selModel: Ext.create('Ext.selection.CheckboxModel'),
            columns: [{text: '角色', dataIndex: 'ROLE_ID'}, {text: '名称', dataIndex: 'ROLE_NAME', flex: 1}]});
        store.load(function (records) {
            grid.getSelectionModel().select(Ext.Array.filter(records, function (r) { return r.get('CHECKED') == '1'; }));
        });
        Ext.create('Ext.window.Window', {
            title: '角色 ' + ttId, width: 400, height: 350, modal: true, layout: 'fit', items: [grid],
            buttons: [{text: '保存', handler: function () {
                var base = {resId: 'TASK_TPL', resImpId: ttId, resImpName: rec.get('taskTemplateName'), ssId: ssId};
                var rows = Ext.Array.map(grid.getSelectionModel().getSelection(), function (r) { return Ext.apply({roleId: r.get('ROLE_ID')}, base); });
                Ext.Ajax.request({url: url('saveRoleResOfTaskTpl'), jsonData: rows.length ? rows : [Ext.apply({roleId: ''}, base)], success: tell});
            }}]
        }).show();
    };

    // Bank x report pairs that deploying leaves out (status NOTHING).
    var filterWin = function (rec) {
        var ttId = rec.get('taskTemplateId');
        var store = Ext.create('Ext.data.Store', {fields: ['BANK_ID', 'BANK_NAME', 'REPORT_ID', 'REPORT_NAME'], autoLoad: true,
            proxy: {type: 'ajax', url: url('getTaskBRFilter', '&templateId=' + ttId)}});
        var banks = Ext.create('Ext.tree.Panel', {title: '机构', flex: 1, rootVisible: false, store: Ext.create('Ext.data.TreeStore', {root: {expanded: true},
            proxy: {type: 'ajax', url: url('getFilterInstTree', '&taskTemplateId=' + ttId + '&summaryTypeId=' + (rec.get('summaryTypeId') || ''))}})});
        var reports = Ext.create('Ext.form.field.ComboBox', {fieldLabel: '报表', valueField: 'REPORT_ID', displayField: 'REPORT_NAME', queryMode: 'local',
            store: Ext.create('Ext.data.Store', {fields: ['REPORT_ID', 'REPORT_NAME'], autoLoad: true, proxy: {type: 'ajax', url: url('getTemplateReportsByOrder', '&taskTemplateId=' + ttId)}})});
        Ext.create('Ext.window.Window', {
            title: '机构报表过滤 ' + ttId, width: 800, height: 450, modal: true, layout: {type: 'hbox', align: 'stretch'},
            items: [banks, {xtype: 'grid', title: '不需填报的机构报表', store: store, flex: 2, tbar: [reports, {text: '加入', handler: function () {
                var bank = banks.getSelectionModel().getSelection()[0];
                if (bank && reports.getValue()) {
                    store.add({BANK_ID: bank.get('id'), BANK_NAME: bank.get('text'), REPORT_ID: reports.getValue(), REPORT_NAME: reports.getRawValue()});
                }
            }}, {text: '移除', handler: function (b) { store.remove(b.up('grid').getSelectionModel().getSelection()); }}],
                columns: [{text: '机构', dataIndex: 'BANK_NAME', flex: 1}, {text: '报表', dataIndex: 'REPORT_ID'}, {text: '名称', dataIndex: 'REPORT_NAME', flex: 1}]}],
            buttons: [{text: '保存', handler: function () {
                var rows = [];
                store.each(function (r) { rows.push({BANK_ID: r.get('BANK_ID'), REPORT_ID: r.get('REPORT_ID')}); });
                Ext.Ajax.request({url: url('saveTaskBRFilter', '&templateId=' + ttId), jsonData: rows, success: tell});
            }}]
        }).show();
    };

    // Create (rec empty) or change a template.
    var templateWin = function (rec) {
        var form = Ext.create('Ext.form.Panel', {
            bodyPadding: 8, autoScroll: true, defaults: {anchor: '100%', labelWidth: 120},
            items: [
                {xtype: 'textfield', name: 'taskTemplateId', fieldLabel: '模板ID', allowBlank: false, readOnly: !!rec},
                {xtype: 'textfield', name: 'taskTemplateName', fieldLabel: '模板名称', allowBlank: false},
                {xtype: 'combo', name: 'taskFrequence', fieldLabel: '频度', allowBlank: false, valueField: 'id', displayField: 'name', queryMode: 'local',
                    store: Ext.create('Ext.data.Store', {fields: ['id', 'name', 'prevDate'], autoLoad: true, proxy: {type: 'ajax', url: 'getFrequencesAndPrevDate.ajax?ssId=' + ssId}})},
                {xtype: 'textfield', name: 'taskBatch', fieldLabel: '批次'},
                {xtype: 'combo', name: 'summaryTypeId', fieldLabel: '汇总类型', valueField: 'summaryTypeId', displayField: 'summaryTypeName', queryMode: 'local',
                    store: Ext.create('Ext.data.Store', {fields: ['summaryTypeId', 'summaryTypeName'], autoLoad: true, proxy: {type: 'ajax', url: url('getSummaryTypes')}})},
                yn('bankBySumType', '按汇总类型取机构'),
                {xtype: 'combo', name: 'startMode', fieldLabel: '启动方式', value: 'MANUAL', store: ['MANUAL', 'AUTO']},
                {xtype: 'numberfield', name: 'offsetDays', fieldLabel: '偏移天数'},
                {xtype: 'textfield', name: 'startTime', fieldLabel: '开始时间(HH:mm)'},
                {xtype: 'combo', name: 'initOpers', fieldLabel: '初始操作', multiSelect: true, valueField: 'id', displayField: 'name', queryMode: 'local',
                    store: Ext.create('Ext.data.Store', {fields: ['id', 'name'], data: operateList})},
                yn('initAuto', '自动初始化'), yn('needReday', '需要准备'), yn('needReview', '需要复核'), yn('needAuditSelf', '需要本级审核'),
                yn('needAuditSup', '需要上级审核'), yn('needFourEyes', '四眼'), yn('needSubmitCheck', '报送核查'),
                {xtype: 'textfield', name: 'systemDeadline', fieldLabel: '报送期限(天 时:分)'},
                {xtype: 'textfield', name: 'systemAudDeadline', fieldLabel: '审核期限(天 时:分)'},
                {xtype: 'combo', name: 'workDayId', fieldLabel: '工作日历', valueField: 'id', displayField: 'name', queryMode: 'local',
                    store: Ext.create('Ext.data.Store', {fields: ['id', 'name'], autoLoad: true, proxy: {type: 'ajax', url: url('getWorkCalendars')}})},
                {xtype: 'textareafield', name: 'taskDesc', fieldLabel: '描述'},
                {xtype: 'textfield', name: 'fileDescRef', fieldLabel: '附件(文件键)'},
                {xtype: 'hidden', name: 'createUser'},
                {xtype: 'combo', name: 'dependTypes', fieldLabel: '依赖类型', valueField: 'id', displayField: 'name', queryMode: 'local',
                    store: Ext.create('Ext.data.Store', {fields: ['id', 'name'], data: dependList})},
                {xtype: 'textfield', name: 'flagIds', fieldLabel: '依赖标志'},
                {xtype: 'textfield', name: 'params', fieldLabel: '依赖参数'},
                {xtype: 'grid', title: '已有依赖', height: 120, store: Ext.create('Ext.data.Store', {fields: ['DEPEND_TYPE', 'FLAG_ID', 'PARAM'], autoLoad: !!rec,
                    proxy: {type: 'ajax', url: url('getRependInfoList', '&taskTemplateId=' + (rec ? rec.get('taskTemplateId') : ''))}}),
                    columns: [{text: '类型', dataIndex: 'DEPEND_TYPE'}, {text: '标志', dataIndex: 'FLAG_ID', flex: 1}, {text: '参数', dataIndex: 'PARAM', flex: 1}]}]
        });
        if (rec) {
            Ext.Ajax.request({url: url('getTaskTemplateBytaskTemplateId', '&taskTemplateId=' + rec.get('taskTemplateId')), success: function (r) {
                var t = Ext.decode(r.responseText, true);
                if (t) {
                    if (t.initOpers) {
                        t.initOpers = t.initOpers.split(',');
                    }
                    form.getForm().setValues(t);
                }
            }});
        }
        var win = Ext.create('Ext.window.Window', {
            title: rec ? '修改模板' : '新增模板', width: 520, height: 600, modal: true, layout: 'fit', items: [form],
            buttons: [{text: '保存', handler: function () {
                var noDepend = !form.getForm().findField('dependTypes').getValue();
                Ext.each(['dependTypes', 'flagIds', 'params'], function (n) { form.getForm().findField(n).setDisabled(noDepend); });
                form.getForm().submit({url: url(rec ? 'updateTaskTemplate' : 'insertTaskTemplate'),
                    success: function (f, a) { Ext.Msg.alert('提示', a.result.msg); win.close(); grid.getStore().load(); },
                    failure: function (f, a) { Ext.Msg.alert('提示', a.result ? a.result.msg : '请填写必填项'); }});
                Ext.each(['dependTypes', 'flagIds', 'params'], function (n) { form.getForm().findField(n).enable(); });
            }}]
        }).show();
    };

    // Deploy an instance of a template.
    var deployWin = function (rec) {
        var form = Ext.create('Ext.form.Panel', {bodyPadding: 8, defaults: {anchor: '100%'},
            items: [{xtype: 'hidden', name: 'taskTemplateId', value: rec.get('taskTemplateId')},
                {xtype: 'datefield', name: 'dataDate', fieldLabel: '数据日期', format: 'Y-m-d', allowBlank: false},
                yn('isInitAuto', '初始化'), yn('isEtlStaus', '检查ETL依赖'),
                {xtype: 'combo', name: 'selectiveTaskStatus', fieldLabel: '下发后状态', value: 'INPUT', store: ['INPUT', 'READY']}]});
        Ext.Ajax.request({url: url('getPrevDataDate', '&taskFrequence=' + rec.get('taskFrequence')), success: function (r) {
            form.getForm().findField('dataDate').setValue(r.responseText);
        }});
        var win = Ext.create('Ext.window.Window', {title: '下发任务 ' + rec.get('taskTemplateId'), width: 360, modal: true, items: [form],
            buttons: [{text: '下发', handler: function () {
                form.getForm().submit({url: url('deploryTask'),
                    success: function (f, a) { Ext.Msg.alert('提示', a.result.msg); win.close(); },
                    failure: function (f, a) { Ext.Msg.alert('提示', a.result ? a.result.msg : '请填写数据日期'); }});
            }}]}).show();
    };

    var grid;
    if (!showInstance) {
        var store = Ext.create('Ext.data.Store', {
            fields: ['taskTemplateId', 'taskTemplateName', 'taskFrequence', 'taskBatch', 'summaryTypeId', 'summaryTypeName', 'startMode', 'createUser', 'modifyTime'],
            pageSize: 20, autoLoad: true,
            proxy: {type: 'ajax', url: url('getTaskTemplates'), reader: {type: 'json', root: 'taskTemplateList', totalProperty: 'total'}}
        });
        var freq = Ext.create('Ext.form.field.ComboBox', {fieldLabel: '频度', labelWidth: 40, valueField: 'id', displayField: 'name', queryMode: 'local',
            store: Ext.create('Ext.data.Store', {fields: ['id', 'name'], data: freqList}),
            listeners: {change: function (c, v) { store.getProxy().extraParams['f.task_frequence:eq'] = v || ''; store.loadPage(1); }}});
        var one = function (fn) {
            return function () {
                var rec = selected(grid);
                if (rec) {
                    fn(rec);
                }
            };
        };
        grid = Ext.create('Ext.grid.Panel', {
            title: '任务模板', store: store,
            columns: [{text: '模板ID', dataIndex: 'taskTemplateId'}, {text: '名称', dataIndex: 'taskTemplateName', flex: 1}, {text: '频度', dataIndex: 'taskFrequence'},
                {text: '批次', dataIndex: 'taskBatch'}, {text: '汇总类型', dataIndex: 'summaryTypeName'}, {text: '启动方式', dataIndex: 'startMode'},
                {text: '创建人', dataIndex: 'createUser'}, {text: '修改日期', dataIndex: 'modifyTime'}],
            tbar: [freq, {text: '新增', hidden: !hasCheck, handler: function () { templateWin(null); }},
                {text: '修改', hidden: !hasCheck, handler: one(templateWin)},
                {text: '删除', hidden: !hasCheck, handler: one(function (rec) {
                    Ext.Msg.confirm('提示', '删除模板' + rec.get('taskTemplateId') + '？', function (b) {
                        if (b == 'yes') {
                            Ext.Ajax.request({url: url('deleteTaskTemplate'), jsonData: {ssId: ssId, taskTemplateId: rec.get('taskTemplateId')}, success: function (r) { tell(r); store.load(); }});
                        }
                    });
                })},
                {text: '报表', handler: one(function (rec) { reportWin(rec.get('taskTemplateId')); })},
                {text: '机构', handler: one(function (rec) { bankWin(rec.get('taskTemplateId'), rec.get('summaryTypeId')); })},
                {text: '角色', handler: one(roleWin)},
                {text: '机构报表过滤', handler: one(filterWin)},
                {text: '报送核查', handler: one(function (rec) {
                    Ext.Ajax.request({url: 'submissionCheckConfigPage.do?f=*.R0102', params: {ssId: ssId, tempId: rec.get('taskTemplateId'), summaryTypeId: rec.get('summaryTypeId') || ''},
                        success: function (r) { eval(r.responseText); }});
                })},
                {text: '下发', handler: one(deployWin)}],
            bbar: Ext.create('Ext.PagingToolbar', {store: store, displayInfo: true})
        });
    } else {
        var store = Ext.create('Ext.data.Store', {
            fields: ['ssId', 'taskTemplateId', 'taskTemplateName', 'dataDate', 'taskStatus', 'startUser', 'startTime', 'sysRepDeadline', 'sysAudDeadline'],
            pageSize: 20, autoLoad: true,
            proxy: {type: 'ajax', url: url('getTaskInstances'), reader: {type: 'json', root: 'taskInstances', totalProperty: 'total'}}
        });
        var filter = function (key) {
            return function (c, v) {
                store.getProxy().extraParams[key] = Ext.isDate(v) ? Ext.Date.format(v, 'Y-m-d') : (v || '');
                store.loadPage(1);
            };
        };
        var dateField = Ext.create('Ext.form.field.Date', {fieldLabel: '数据日期', labelWidth: 60, format: 'Y-m-d', listeners: {change: filter('dataDate')}});
        var one = function (fn) {
            return function () {
                var rec = selected(grid);
                if (rec) {
                    fn(rec, {ssId: ssId, taskTemplateId: rec.get('taskTemplateId'), dataDate: rec.get('dataDate')});
                }
            };
        };
        var status = function (s) {
            return one(function (rec, key) {
                Ext.Ajax.request({url: url('changeTaskStatus'), jsonData: Ext.apply({taskStatus: s}, key), success: function (r) { tell(r); store.load(); }});
            });
        };
        grid = Ext.create('Ext.grid.Panel', {
            title: '任务实例', store: store,
            columns: [{text: '模板ID', dataIndex: 'taskTemplateId'}, {text: '名称', dataIndex: 'taskTemplateName', flex: 1}, {text: '数据日期', dataIndex: 'dataDate'},
                {text: '状态', dataIndex: 'taskStatus'}, {text: '下发人', dataIndex: 'startUser'}, {text: '下发时间', dataIndex: 'startTime', width: 140},
                {text: '报送期限', dataIndex: 'sysRepDeadline', width: 120}, {text: '审核期限', dataIndex: 'sysAudDeadline', width: 120}],
            tbar: [{xtype: 'combo', fieldLabel: '模板', labelWidth: 30, valueField: 'TASK_TEMPLATE_ID', displayField: 'TASK_TEMPLATE_ID_NAME', queryMode: 'local',
                    store: Ext.create('Ext.data.Store', {fields: ['TASK_TEMPLATE_ID', 'TASK_TEMPLATE_ID_NAME'], autoLoad: true, proxy: {type: 'ajax', url: url('getTaskTemplatesForCombo')}}),
                    listeners: {change: filter('taskTemplateId')}},
                {xtype: 'combo', fieldLabel: '频度', labelWidth: 30, width: 160, valueField: 'id', displayField: 'name', queryMode: 'local',
                    store: Ext.create('Ext.data.Store', {fields: ['id', 'name', 'prevDate'], autoLoad: true, proxy: {type: 'ajax', url: 'getFrequences.ajax?ssId=' + ssId}}),
                    listeners: {change: filter('frequence')}},
                dateField,
                {xtype: 'combo', fieldLabel: '状态', labelWidth: 30, width: 140, store: ['', 'READY', 'ETL', 'INIT', 'INPUT', 'READIED', 'LOCK', 'CANCELED', 'FINISH'], listeners: {change: filter('taskStatus')}}],
            dockedItems: [{xtype: 'toolbar', dock: 'top', items: [
                {text: '报表', handler: one(function (rec) { reportWin(rec.get('taskTemplateId'), rec.get('dataDate')); })},
                {text: '机构', handler: one(function (rec) {
                    Ext.Ajax.request({url: url('getTaskTemplateBytaskTemplateId', '&taskTemplateId=' + rec.get('taskTemplateId')), success: function (r) {
                        var t = Ext.decode(r.responseText, true) || {};
                        bankWin(rec.get('taskTemplateId'), t.summaryTypeId, rec.get('dataDate'));
                    }});
                })},
                {text: '锁定', handler: status('LOCK')}, {text: '解锁', handler: status('INPUT')},
                {text: '是否已结束', handler: one(function (rec, key) {
                    Ext.Ajax.request({url: url('checkTaskInstanceByStatusOver'), jsonData: key, success: function (r) {
                        Ext.Msg.alert('提示', String(Ext.decode(r.responseText).success) == 'true' ? '全部报表已结束' : '尚有报表未结束');
                    }});
                })},
                {text: '跑批', handler: one(function (rec, key) {
                    Ext.Ajax.request({url: 'runBatch.html', params: key, timeout: 600000, success: tell});
                })},
                {text: '删除', handler: one(function (rec, key) {
                    Ext.Msg.confirm('提示', '删除任务及其全部数据？', function (b) {
                        if (b == 'yes') {
                            Ext.Ajax.request({url: url('deleteTaskInstance'), jsonData: [key], success: function (r) { tell(r); store.load(); }});
                        }
                    });
                })}]}],
            bbar: Ext.create('Ext.PagingToolbar', {store: store, displayInfo: true})
        });
    }
    Ext.create('Ext.container.Viewport', {layout: 'fit', items: [grid]});
});
