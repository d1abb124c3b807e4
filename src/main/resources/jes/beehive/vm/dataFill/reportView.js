## Declares reportView: the report's cells, reportFill.ajax in a frame. getValues() gives {"row#col": value} of every cell,
## setValues(map) writes values, markCells(keys, style) marks cells; fires 'cellclick' (view, rowId, colId) and 'cellsload' (view).
var reportView = Ext.create('Ext.Component', {
    autoEl: {tag: 'iframe', frameborder: 0, style: 'width:100%;height:100%;border:0',
        src: 'reportFill.ajax?f=*.R0103&ssId=$!{ssId}&reportId=$!{reportId}&bankId=$!{bankId}&dataDate=$!{dataDate}&editable=$!{editable}'},
    getDoc: function () {
        return this.getEl().dom.contentWindow.document;
    },
    hiddenValue: function (name) {
        var input = this.getDoc().getElementsByName(name)[0];
        return input ? Ext.decode(input.value, true) : null;
    },
    cells: function () {
        var cols = this.hiddenValue('colsMap') || {}, cells = {};
        Ext.each(Ext.toArray(this.getDoc().getElementsByTagName('tr')), function (tr) {
            Ext.each(tr.id ? Ext.toArray(tr.cells) : [], function (td) {
                var input = td.getElementsByTagName('input')[0], col = cols[td.cellIndex];
                if (input && col) {
                    input.cellKey = tr.id + '#' + col.id;
                    cells[input.cellKey] = input;
                }
            });
        });
        return cells;
    },
    getValues: function () {
        var values = {};
        Ext.Object.each(this.cells(), function (key, input) {
            values[key] = input.value;
        });
        return values;
    },
    setValues: function (values) {
        Ext.Object.each(this.cells(), function (key, input) {
            if (values && values.hasOwnProperty(key)) {
                input.value = values[key];
            }
        });
    },
    markCells: function (keys, style) {
        var cells = this.cells();
        Ext.Object.each(keys || {}, function (key) {
            if (cells[key]) {
                cells[key].style.cssText += ';' + (style || 'background:lightyellow');
            }
        });
    },
    reload: function () {
        this.getEl().dom.contentWindow.location.reload();
    },
    listeners: {
        afterrender: function (view) {
            view.getEl().on('load', function () {
                view.markCells(view.hiddenValue('cellStyles'));
                view.cells();
                view.getDoc().onclick = function (e) {
                    var key = e.target.cellKey, funcId = e.target.getAttribute('funcId');
                    if (key) {
                        view.fireEvent('cellclick', view, key.split('#')[0], key.split('#')[1]);
                    }
                    // a view button (cell view of an AC_ column) runs its script with the cell's params
                    if (funcId) {
                        key = e.target.parentNode.getElementsByTagName('input')[0].cellKey;
                        Ext.Ajax.request({
                            url: 'getCellViewBtnFuncById.do?f=*.AM0001&ssId=$!{ssId}&funcId=' + encodeURIComponent(funcId),
                            success: function (response) {
                                eval(response.responseText)(Ext.apply({reportId: '$!{reportId}', dataDate: '$!{dataDate}', bankId: '$!{bankId}',
                                    rowId: key.split('#')[0], colId: key.split('#')[1], rowName: e.target.getAttribute('rowName')},
                                    Ext.decode(e.target.getAttribute('params') || '{}')));
                            }
                        });
                    }
                };
                view.fireEvent('cellsload', view);
            });
        }
    }
});
