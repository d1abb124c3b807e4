## Declares reportCombo: the reports of the task instance for the bank (listReportsByTaskIntanceBank.ajax, every status).
var reportCombo = Ext.create('Ext.form.field.ComboBox', {
    fieldLabel: '报表',
    labelWidth: 40,
    width: 280,
    editable: false,
    queryMode: 'local',
    displayField: 'viewName',
    valueField: 'reportId',
    value: '$!{reportId}',
    store: Ext.create('Ext.data.Store', {
        fields: ['reportId', 'viewName', 'inputStatus'],
        autoLoad: true,
        proxy: {
            type: 'ajax',
            url: 'listReportsByTaskIntanceBank.ajax?f=*.R0103&ssId=$!{ssId}',
            extraParams: {taskTemplateId: '$!{taskTemplateId}', dataDate: '$!{dataDate}', bankId: '$!{bankId}', all: 'Y'},
            reader: {type: 'json'}
        },
        listeners: {
            load: function () {
                reportCombo.setValue(reportCombo.getValue());
            }
        }
    })
});
