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
                    var key = e.target.cellKey;
                    if (key) {
                        view.fireEvent('cellclick', view, key.split('#')[0], key.split('#')[1]);
                    }
                };
                view.fireEvent('cellsload', view);
            });
        }
    }
});
