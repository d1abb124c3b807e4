## getReport.do's answer for a report in no task instance: the message (msg) and no panel.
(function () {
    Ext.Msg.alert('提示', '$!{msg}');
}());
