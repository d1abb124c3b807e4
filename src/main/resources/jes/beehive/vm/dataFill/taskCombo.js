## Declares taskCombo: the task instances (taskInatances, rows of getTaskInstanceListBySelectType.ajax), value "ssId|taskTemplateId|dataDate".
var taskCombo = Ext.create('Ext.form.field.ComboBox', {
    fieldLabel: '任务',
    labelWidth: 40,
    width: 320,
    editable: false,
    queryMode: 'local',
    displayField: 'taskName',
    valueField: 'taskId',
    store: Ext.create('Ext.data.Store', {
        fields: ['taskId', 'taskName', 'ssId', 'taskTemplateId', 'dataDate', 'summaryTypeId', 'frequence',
            'needReview', 'needAuditSelf', 'needAuditSup', 'needSubmitCheck', 'taskDesc', 'fileDescRef'],
        data: #if($taskInatances)$taskInatances#else[]#end,
        proxy: {
            type: 'ajax',
            url: 'getTaskInstanceListBySelectType.ajax?f=*.R0103&ssId=$!{ssId}',
            extraParams: {selectType: 'INPUT'},
            reader: {type: 'json'}
        }
    }),
    value: #if($taskTemplateId && $dataDate)'$!{ssId}|$!{taskTemplateId}|$!{dataDate}'#else null#end

});
