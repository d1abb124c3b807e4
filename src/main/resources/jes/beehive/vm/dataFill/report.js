## getReport.do: the script a page evaluates to open one report; its value is the report's closable panel (for a tab).
## An extension panel's script (getExtendedPage.do) is evaluated where "report" holds {ssId, taskTemplateId, reportId, bankId,
## dataDate}; its value (a component or config) goes into the east or south tabs and gets the event 'cellselect' (params with
## type, rowId, colId) when a cell is clicked, or at once for an expButton extension.
(function () {
    $!{bankTree}
    $!{reportCombo}
    $!{taskCombo}
    $!{func}
    $!{advancedExportWin}
    $!{modifyList}
    $!{reportView}
    $!{templateFlowImg}
    $!{reportStatusFlow}
    $!{reportAdjustReasonWin}
    var report = {ssId: '$!{ssId}', taskTemplateId: '$!{taskTemplateId}', reportId: '$!{reportId}', bankId: '$!{bankId}', dataDate: '$!{dataDate}'};
    var task = taskCombo.findRecordByValue(report.ssId + '|' + report.taskTemplateId + '|' + report.dataDate);
    var panel, expandeds = [];
    task = task ? task.data : {};

    function url(action, extra) {
        return action + '?' + Ext.Object.toQueryString(Ext.apply({f: '*.R0103'}, extra, report));
    }
    function answer(response) {
        var result = Ext.decode(response.responseText, true) || {};
        if (result.exception) {
            Ext.Msg.alert('提示', result.exception + (result.errors ? '<br>' + result.errors : ''));
            return null;
        }
        return result;
    }
    function show(result) {
        reportView.setValues(Ext.decode(result.reportDatas || '{}'));
        reportView.markCells(Ext.decode(result.cellStyles || '{}'));
    }
    function post(action, extra, callback) {
        Ext.Ajax.request({
            url: url(action, extra),
            jsonData: reportView.getValues(),
            success: function (response) {
                var result = answer(response);
                if (result) {
                    callback(result);
                }
            }
        });
    }
    function operate(type, operId) {
        if (type === 'init') {
            Ext.Ajax.request({
                url: url('initData.ajax', {operId: operId}),
                success: function (response) {
                    var result = answer(response);
                    Ext.Msg.alert('提示', result.message || '取数完成');
                    reportView.reload();
                }
            });
        } else if (type === 'total') {
            post('total.ajax', {}, show);
        } else if (type === 'verify' || type === 'warning') {
            post('verify.ajax', {operId: operId}, function (result) {
                reportView.markCells(result.resultL, 'background:pink');
                Ext.Msg.alert('校验', Ext.Array.clean([result.verifyMsg, result.totalVerifyMsg, result.warningMsg]).join('<br>'));
            });
        } else {
            post('calc.ajax', {operId: operId}, show);
        }
    }
    function submit() {
        var node = bankTree.getStore().getNodeById(report.bankId);
        Ext.Ajax.request({
            url: url('needSubmitCheck.ajax', {bankIds: node ? Ext.Array.map(node.childNodes, function (n) { return n.getId(); }).join(',') : ''}),
            success: function (response) {
                if (task.needSubmitCheck === 'Y' && response.responseText !== 'Y') {
                    Ext.Msg.alert('提示', response.responseText);
                    return;
                }
                Ext.Ajax.request({
                    url: 'submit.ajax?' + Ext.Object.toQueryString({f: '*.R0103', needReview: task.needReview || 'N',
                        needAuditSelf: task.needAuditSelf || 'N', needAuditSup: task.needAuditSup || 'N'}),
                    method: 'POST',
                    jsonData: [report],
                    success: function (res) {
                        Ext.Msg.alert('提示', answer(res).message);
                    }
                });
            }
        });
    }
    function importExcel() {
        var win = Ext.create('Ext.window.Window', {
            title: '导入Excel',
            width: 360,
            modal: true,
            items: [{
                xtype: 'form',
                bodyPadding: 10,
                items: [{xtype: 'filefield', name: 'file', anchor: '100%', allowBlank: false}],
                buttons: [{
                    text: '导入',
                    handler: function (btn) {
                        btn.up('form').getForm().submit({url: url('importReport.do'), success: done, failure: done});
                    }
                }]
            }]
        });
        function done(form, action) {
            var result = action.result || {};
            win.close();
            if (result.result && result.result.modifyList) {
                modifyList.showList(result.result);
            } else {
                Ext.Msg.alert('提示', result.msg || '');
                reportView.reload();
            }
        }
        win.show();
    }
    function openExpanded(type, region, eventType) {
        Ext.Ajax.request({
            url: url('getExtendedPage.do', {type: type}),
            success: function (response) {
                var part = eval(response.responseText), area = panel.down('#' + region);
                if (!part) {
                    return;
                }
                part = area.add(part);
                part.expandedType = type;
                area.expand();
                area.setActiveTab(part);
                expandeds.push(part);
                if (eventType === 'expButton') {
                    part.fireEvent('cellselect', Ext.apply({type: type}, report));
                } else {
                    Ext.Ajax.request({
                        url: url('getExtendedClickList.ajax', {type: type}),
                        success: function (res) {
                            reportView.markCells(Ext.decode(res.responseText, true), 'background:orange');
                        }
                    });
                }
            }
        });
    }
    function reopen(changes) {
        var p = Ext.apply({f: '*.R0103'}, changes, report);
        Ext.Ajax.request({
            url: 'selectReportOfStatus.ajax?f=*.R0103&ssId=' + report.ssId,
            jsonData: {ssId: p.ssId, reportId: p.reportId, bankId: p.bankId, dataDate: p.dataDate},
            success: function (status) {
                p.editable = status.responseText === 'INPUT' && bankTree.getStore().getNodeById(p.bankId) ? 'Y' : 'N';
                p.reportStatus = status.responseText === 'INPUT' ? 'INPUT' : '';
                Ext.Ajax.request({
                    url: 'getReport.do?' + Ext.Object.toQueryString(p),
                    success: function (response) {
                        var next = eval(response.responseText), owner = panel.ownerCt;
                        if (next && next.isComponent && owner) {
                            owner.insert(owner.items.indexOf(panel), next);
                            owner.remove(panel);
                            if (owner.setActiveTab) {
                                owner.setActiveTab(next);
                            }
                        }
                    }
                });
            }
        });
    }

    reportView.on('cellsload', function () {
        if (typeof func === 'function') {
            func(reportView);
        }
    });
    reportView.on('cellclick', function (view, rowId, colId) {
        Ext.each(expandeds, function (part) {
            part.fireEvent('cellselect', Ext.apply({type: part.expandedType, rowId: rowId, colId: colId}, report));
        });
    });
    modifyList.on('saved', function (win, result) {
        show(result);
    });
    reportCombo.on('select', function (combo, records) {
        reopen({reportId: records[0].get('reportId')});
    });
    taskCombo.on('select', function (combo, records) {
        reopen({taskTemplateId: records[0].get('taskTemplateId'), dataDate: records[0].get('dataDate')});
    });
    bankTree.on('itemclick', function (tree, node) {
        reopen({bankId: node.getId()});
    });
    templateFlowImg.showTask(task, '$!{reportStatus}');

    var buttons = [{
        $!{buttonModel} $!{save}
        text: '保存',
        disabled: '$!{editable}' !== 'Y',
        handler: function () {
            post('saveReportData.ajax', {}, function (result) {
                show(result);
                Ext.Msg.alert('提示', result.saveMsg);
            });
        }
    }, {
        $!{tableFetchData}
        text: '取数',
        disabled: '$!{editable}' !== 'Y',
        handler: function () {
            operate('init', 'init');
        }
    }
#foreach($operate in $operateList)
#if($operate.operType != 'view')
#if($operate.operType == 'calc')#set($cfg = "$!calc")#elseif($operate.operType == 'verify')#set($cfg = "$!verify")#elseif($operate.operType == 'total')#set($cfg = "$!summary")#elseif($operate.operType == 'init')#set($cfg = "$!tableFetchData")#elseif($operate.operType == 'warning')#set($cfg = "$!warning")#{else}#set($cfg = "")#end
    , {
        $cfg
        text: '$!{operate.operName}',
        disabled: '$!{editable}' !== 'Y' && '$!{operate.operType}' !== 'verify' && '$!{operate.operType}' !== 'warning',
        handler: function () {
            operate('$!{operate.operType}', '$!{operate.operId}');
        }
    }
#end
#end
    , {
        $!{dataRecover}
        text: '恢复数据',
        disabled: '$!{editable}' !== 'Y',
        handler: function () {
            Ext.Ajax.request({
                url: url('recoverData.ajax'),
                success: function (response) {
                    var result = answer(response);
                    if (result) {
                        reportView.reload();
                    }
                }
            });
        }
    }, {
        $!{viewFunction}
        text: '查看公式',
        handler: function () {
            var lines = [];
            Ext.Object.each(reportView.hiddenValue('formulas') || {}, function (row, formulas) {
                Ext.each(formulas, function (formula) {
                    lines.push(Ext.String.htmlEncode(row + ': ' + (formula.content || '')));
                });
            });
            Ext.Msg.alert('计算公式', lines.join('<br>') || '无');
        }
    }, {
        $!{submit}
        text: '提交',
        disabled: '$!{editable}' !== 'Y',
        handler: submit
    }, {
        $!{importExcel}
        text: '导入',
        disabled: '$!{editable}' !== 'Y',
        handler: importExcel
    }, {
        text: '导出',
        handler: function () {
            advancedExportWin.exportReports(report.taskTemplateId, [report.reportId], [report.bankId], report.dataDate);
        }
    }, {
        text: '追溯导出',
        handler: function () {
            advancedExportWin.download(url('exportReportDataTraceDatas.do'));
        }
    }, {
        $!{adjustReason}
        text: '$!{tzyyName}',
        handler: function () {
            reportAdjustReasonWin.showFor(report.reportId, report.bankId, report.dataDate);
        }
    }, {
        $!{auditFlow}
        text: '流程状态',
        handler: function () {
            reportStatusFlow.showReport(report.reportId, report.bankId, report.dataDate);
        }
    }, {
        $!{seniorCompare}
        text: '高级比对',
        handler: function () {
            window.open('powerfulAnalysisView.do?' + Ext.Object.toQueryString({f: '*.R1111', ssId: report.ssId, reportId: report.reportId,
                bankId: report.bankId, dataDate: report.dataDate, freqence: task.frequence || '', ttId: report.taskTemplateId,
                summary: task.summaryTypeId || ''}));
        }
    }, {
        $!{expand}
        text: '展开/收起',
        handler: function () {
            Ext.each([panel.down('#east'), panel.down('#south')], function (area) {
                area.toggleCollapse();
            });
        }
    }
#foreach($ex in $expendeds)
    , {
        text: '$!{ex.text}',
        iconCls: '$!{ex.iconCls}',
        handler: function () {
            openExpanded('$!{ex.type}', '$!{ex.region}', '$!{ex.eventType}');
        }
    }
#end
    ];

    panel = Ext.create('Ext.panel.Panel', {
        title: '[' + report.reportId + '] ' + report.bankId + ' ' + report.dataDate,
        closable: true,
        layout: 'border',
        dockedItems: [{xtype: 'toolbar', dock: 'top', items: [taskCombo, {
            text: '附件',
            hidden: !task.fileDescRef,
            handler: function () {
                advancedExportWin.download(url('downloadFile.ajax', {fileKey: task.fileDescRef}));
            }
        }, reportCombo]},
            {xtype: 'toolbar', dock: 'bottom', items: [templateFlowImg]},
            {xtype: 'toolbar', dock: 'top', enableOverflow: true, items: buttons}],
        items: [{region: 'west', width: 220, split: true, collapsible: true, collapsed: true, collapseMode: 'mini', header: false, layout: 'fit', items: [bankTree]},
            {region: 'center', layout: 'fit', items: [reportView]},
            {region: 'east', itemId: 'east', xtype: 'tabpanel', title: '扩展', width: 320, split: true, collapsible: true, collapsed: true},
            {region: 'south', itemId: 'south', xtype: 'tabpanel', title: '扩展', height: 220, split: true, collapsible: true, collapsed: true}]
    });
    return panel;
}())
