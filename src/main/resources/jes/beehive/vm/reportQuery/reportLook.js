## getReportLook.do: one report opened read-only, as the value of the script (a closable panel for a tab): its cells, the
## fill page's extension panels, the verify results as they stand (lookVerify.ajax), export, adjustment causes and flow.
(function () {
    $!{taskCombo}
    $!{reportCombo}
    $!{bankTree}
    $!{reportView}
    $!{templateFlowImg}
    $!{reportStatusFlow}
    $!{reportAdjustReasonWin}
    $!{advancedExportWin}
    $!{modifyList}
    $!{func}
    var report = {ssId: '$!{ssId}', taskTemplateId: '$!{taskTemplateId}', reportId: '$!{reportId}', bankId: '$!{bankId}', dataDate: '$!{dataDate}'};
    var look, parts = [], task = taskCombo.findRecordByValue(report.ssId + '|' + report.taskTemplateId + '|' + report.dataDate);
    templateFlowImg.showTask(task ? task.data : {}, '$!{reportStatus}');

    function open(changes) {
        Ext.Ajax.request({
            url: 'getReportLook.do?f=*.R0103',
            params: Ext.apply({editable: '$!{editable}', reportStatus: '$!{reportStatus}'}, changes, report),
            success: function (response) {
                var next = eval(response.responseText), tabs = look.ownerCt;
                if (next && next.isComponent && tabs) {
                    tabs.insert(tabs.items.indexOf(look), next);
                    tabs.remove(look);
                    tabs.setActiveTab(next);
                }
            }
        });
    }
    function expanded(type, region, eventType) {
        Ext.Ajax.request({
            url: 'getExtendedPage.do?f=*.R0103&type=' + type,
            success: function (response) {
                var area = look.down('#' + region), part = area.add(eval(response.responseText));
                part.expandedType = type;
                parts.push(part);
                area.expand();
                area.setActiveTab(part);
                if (eventType === 'expButton') {
                    part.fireEvent('cellselect', Ext.apply({type: type}, report));
                    return;
                }
                Ext.Ajax.request({
                    url: 'getExtendedClickList.ajax?f=*.R0103',
                    params: Ext.apply({type: type}, report),
                    success: function (res) {
                        reportView.markCells(Ext.decode(res.responseText, true), 'background:orange');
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
        Ext.each(parts, function (part) {
            part.fireEvent('cellselect', Ext.apply({type: part.expandedType, rowId: rowId, colId: colId}, report));
        });
    });
    reportCombo.on('select', function (combo, records) { open({reportId: records[0].get('reportId')}); });
    taskCombo.on('select', function (combo, records) { open({taskTemplateId: records[0].get('taskTemplateId'), dataDate: records[0].get('dataDate')}); });
    bankTree.on('itemclick', function (tree, node) { open({bankId: node.getId()}); });

    var buttons = [{
        hidden: '$!{editable}' !== 'Y',
        $!{buttonModel}
        text: '保存',
        handler: function () {
            Ext.Ajax.request({
                url: 'saveReportData.ajax?f=*.R0103&' + Ext.Object.toQueryString(report),
                jsonData: reportView.getValues(),
                success: function (response) {
                    var result = Ext.decode(response.responseText, true) || {};
                    reportView.markCells(Ext.decode(result.cellStyles || '{}'));
                    Ext.Msg.alert('提示', result.saveMsg || result.exception);
                }
            });
        }
    }, {
        text: '导出',
        handler: function () {
            advancedExportWin.download('exportReport.do?' + Ext.Object.toQueryString(Ext.apply({f: '*.R0103'}, report)));
        }
    }, {
        text: '调整原因',
        handler: function () {
            reportAdjustReasonWin.showFor(report.reportId, report.bankId, report.dataDate);
        }
    }, {
        text: '流程状态',
        handler: function () {
            reportStatusFlow.showReport(report.reportId, report.bankId, report.dataDate);
        }
    }
#foreach($operate in $operateList)
#if($operate.operType == 'verify' || $operate.operType == 'warning')
    , {
        text: '$!{operate.operName}',
        handler: function () {
            Ext.Ajax.request({
                url: 'lookVerify.ajax?f=*.R0103',
                params: Ext.apply({operId: '$!{operate.operId}'}, report),
                success: function (response) {
                    var result = Ext.decode(response.responseText, true) || {};
                    reportView.markCells(result.resultL, 'background:pink');
                    Ext.Msg.alert('$!{operate.operName}', result.exception || Ext.Array.clean([result.verifyMsg, result.totalVerifyMsg, result.warningMsg]).join('<br>') || '通过');
                }
            });
        }
    }
#end
#end
#foreach($ex in $expendeds)
#if($ex.type != 'detailDataTrace' || !$hideDetailDataTrace)
    , {
        text: '$!{ex.text}',
        iconCls: '$!{ex.iconCls}',
        handler: function () {
            expanded('$!{ex.type}', '$!{ex.region}', '$!{ex.eventType}');
        }
    }
#end
#end
    ];

    look = Ext.create('Ext.panel.Panel', {
        title: '[' + report.reportId + '] ' + report.bankId + ' ' + report.dataDate + ' (查看)',
        closable: true,
        layout: 'border',
        tbar: {xtype: 'container', items: [{xtype: 'toolbar', items: [taskCombo, reportCombo, templateFlowImg]},
            {xtype: 'toolbar', enableOverflow: true, items: buttons}]},
        items: [{region: 'west', width: 220, split: true, collapsible: true, collapsed: true, title: '机构', layout: 'fit', items: [bankTree]},
            {region: 'center', layout: 'fit', items: [reportView]},
            {region: 'east', itemId: 'east', xtype: 'tabpanel', title: '扩展', width: 320, split: true, collapsible: true, collapsed: true},
            {region: 'south', itemId: 'south', xtype: 'tabpanel', title: '扩展', height: 220, split: true, collapsible: true, collapsed: true}]
    });
    return look;
}())
