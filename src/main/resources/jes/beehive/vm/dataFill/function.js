## Declares func (only when the report is editable): func(reportView) checks what is typed into numeric cells and marks changed cells.
var func = function (view) {
    Ext.Object.each(view.cells(), function (key, input) {
        input.onchange = function () {
            var value = input.value.replace(/,/g, '');
            if (input.getAttribute('pn') !== null && value !== '' && isNaN(Number(value))) {
                Ext.Msg.alert('提示', key + ': 请输入数字');
                input.style.background = 'pink';
                return;
            }
            input.style.background = 'lightyellow';
            view.changed = true;
        };
    });
};
