/*
 * Settings pages of the mobile chat code (phoneDialog, phoneFloat17, phoneInvite, phoneLeave).
 * The program sets the values with setValue/setValues and reads them back with getValue; each
 * value is shown as one field of the form, named after its key. Buttons report through
 * document.title (the program reacts to the title's ending).
 */
var form = document.getElementById('form');
var info = {};
var compName = '';
var hasPri = true;

function $(id) {
	return document.getElementById(id);
}

function field(name) {
	var el = document.getElementsByName(name)[0];
	if (!el) {
		var row = document.createElement('div');
		row.innerHTML = '<label>' + name + ' <input name="' + name + '"></label>';
		form.appendChild(row);
		el = row.getElementsByTagName('input')[0];
		el.disabled = !hasPri;
	}
	return el;
}

function setValue(name, value) {
	if (value === null || value === undefined) value = '';
	if (value instanceof Array) value = value.join(',');
	info[name] = value;
	field(name).value = value;
	return true;
}

function setValues(values) {
	for (var k in values) {
		setValue(k, values[k]);
	}
	return true;
}

function getValue(name) {
	var el = document.getElementsByName(name)[0];
	if (el) return el.value;
	return info[name] === undefined || info[name] === null ? '' : String(info[name]);
}

function setPrivileges(enable) {
	hasPri = enable;
	var els = form.querySelectorAll('input, select, textarea');
	for (var i = 0; i < els.length; i++) els[i].disabled = !enable;
}

function noPri() {
	setPrivileges(false);
}

/* the form shows every value itself, so these views need no refresh */
function checkFSet() { return true; }
function checkFieldView() { return true; }
function checkRequiredView() { return true; }
function checkPreImg() { return true; }
