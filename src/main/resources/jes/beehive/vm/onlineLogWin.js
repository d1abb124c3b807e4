var onlineLogWin = function (threadId) {
    var logTime = '';
    var logPanel = Ext.create('Ext.panel.Panel', {autoScroll: true, bodyPadding: 5});
    var refresh = function (winType) {
        Ext.Ajax.request({
            url: 'refreshOnlineLog.ajax?f=*.R0101.onlineLog&ssId=$!{ssId}',
            params: {winType: winType, logTime: logTime, threadId: threadId},
            success: function (response) {
                var result = Ext.decode(response.responseText);
                if (winType === 'poll') {
                    if (result.html) {
                        logPanel.body.insertHtml('beforeEnd', result.html);
                    }
                } else {
                    logPanel.update(result.html);
                }
                logTime = result.logTime || logTime;
            }
        });
    };
    var task = Ext.TaskManager.newTask({run: function () { refresh('poll'); }, interval: 2000});
    Ext.create('Ext.window.Window', {
        title: '在线日志', width: 700, height: 400, layout: 'fit', modal: true,
        items: [logPanel],
        buttons: [{text: '刷新', handler: function () { refresh('hand'); }}],
        listeners: {close: function () { task.destroy(); }}
    }).show();
    refresh('auto');
    task.start(2000);
};
