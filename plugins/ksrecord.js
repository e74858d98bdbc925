/*
 * Functions of the message record pages (KSMessageRecord202209.html, KSMessageRecordIE.html,
 * KSDirsirHistoryRecord202003.html and the list pages). The Java side calls them by name and reads
 * the page's answers from document.title ("PREFIX=§value") or from window.java requests.
 * The messages themselves are HTML built by the program; their onclick handlers call the
 * functions below.
 */
var mh = document.getElementById('messageHistory');
var defaultUrl = '';
var robotValue = '';
var replyRobotValue = '';
var videoUrl = '';
var imgNewsUrl = '';

function setTitle(t) {
	document.title = t;
}

function insertHtml(where, el, html) {
	if (!el) return null;
	el.insertAdjacentHTML(where, html);
	return el;
}

function kstfontSizeAll(size) {
	document.body.style.fontSize = size;
}

function moditlyBody(color) {
	document.body.style.backgroundColor = color;
}

/* colors: visitorName,visitorMsg,customerName,customerMsg,other */
function modifyCssStyle(colors, fontSize) {
	var c = (colors || '').split(',');
	var css = '.visName{color:' + c[0] + ';}' + '.visMsg{color:' + c[1] + ';font-size:' + fontSize + ';}'
		+ '.custName{color:' + c[2] + ';}' + '.custMsg{color:' + c[3] + ';font-size:' + fontSize + ';}'
		+ '.otherMsg{color:' + c[4] + ';}';
	var st = document.getElementById('ksColorStyle');
	if (!st) {
		st = document.createElement('style');
		st.id = 'ksColorStyle';
		document.head.appendChild(st);
	}
	st.innerHTML = css;
}

function scrollContent() {
	var max = Math.max(document.body.scrollHeight, mh.scrollHeight);
	document.body.scrollTop = max;
	document.documentElement.scrollTop = max;
	mh.scrollTop = max;
}

function clearMessageHistory() {
	mh.innerHTML = '';
	setTitle('stop_id=');
}

function appendHtml(value, msgIds) {
	insertHtml('beforeend', mh, value);
	scrollContent();
}

function appendTopHtml(value) {
	var o = document.getElementById('ksPreRecArea');
	if (!o) return;
	o.style.display = '';
	o.innerHTML = value;
}

function getRecordText() {
	return mh.innerText;
}

function refreshMsg(id, value) {
	if (!id) return;
	var div = document.getElementById(id) || document.getElementById('msg_' + id) || document.getElementById('out_' + id);
	if (div) div.innerHTML = value ? value : '';
}

function baiduUnredRefreshMsg(recId, value) {
	var div = document.getElementById('baiduUnred_' + recId);
	if (div) {
		div.innerHTML = value;
	} else {
		insertHtml('beforeend', mh, '<div id="baiduUnred_' + recId + '">' + value + '</div>');
	}
	scrollContent();
}

function unrecalledMsg(id, value) {
	if (!id) return;
	var div = document.getElementById('out_' + id);
	if (div) {
		div.id = '';
		div.innerHTML = value ? value : '';
		scrollContent();
	}
}

function newsUnreCalled(value) {
	setTitle('NEWSUNRECALLED=§' + value);
}

/* resending a message that failed */
function addReSendIcon(id) {
	var o = document.getElementById('msg_' + id);
	if (!o || o.parentNode.querySelector('.msg_status_fail')) return;
	var s = document.createElement('span');
	s.className = 'msg_status_fail';
	s.innerHTML = '!';
	s.onclick = function() { setTitle('LOCALID=' + id); };
	o.parentNode.insertBefore(s, o);
}

function reSendMsg(id, obj) {
	if (obj.className == 'reSend') {
		setTitle('LOCALID=' + id);
		obj.className = 'reSended';
	}
}

function delReSendMsg(id) {
	var out = document.getElementById('out_' + id);
	if (out) out.parentNode.removeChild(out);
}

/* the previous dialog of this visitor */
function appendPreHtml(time, pid) {
	mh.innerHTML = '<div id="ksPreRecArea"></div><div id="ksPreRecPanel"><div id="ksPreRecAreaLeft"><span id="ksPreRecAreaTitle"></span>'
		+ '<span class="ksPreRecAreaTime">' + time + '</span></div><div id="ksPreRecAreaRight"><a href="javascript:qHisRec(' + pid + ')">+</a></div></div>'
		+ mh.innerHTML;
}

function qHisRec(pid) {
	if (pid) setTitle('QHIS=' + pid);
}

function hHisRec(pid) {
	var o = document.getElementById('ksPreRecArea');
	o.innerHTML = '';
	o.style.display = 'none';
	document.getElementById('ksPreRecAreaRight').innerHTML = '<a href="javascript:qHisRec(' + pid + ')">+</a>';
}

function qHisSucc(pid) {
	document.getElementById('ksPreRecAreaRight').innerHTML = '<a href="javascript:hHisRec(' + pid + ')">-</a>';
}

function qHisErr() {
	document.getElementById('ksPreRecAreaRight').innerHTML = '';
}

function appendPreRecHtml(recStr) {
	document.getElementById('ksPreRecPanel').innerHTML = recStr;
	scrollContent();
}

function preDialogDiv(recId, onclick) {
	var pd = document.getElementById('preDialogDiv');
	if (!pd) {
		if (!recId) return;
		pd = document.createElement('div');
		pd.id = 'preDialogDiv';
		mh.insertBefore(pd, mh.firstChild);
	}
	if (!recId) {
		pd.style.display = 'none';
	} else {
		pd.innerHTML = '<a href="javascript:void(0)" onclick="' + onclick + '(this)">...</a>';
		pd.style.display = '';
		pd.setAttribute('recId', recId);
	}
}

function showPreDialog(recId) { preDialogDiv(recId, 'showDialog'); }
function showSDKPreDialog(recId) { preDialogDiv(recId, 'showSDKDialog'); }
function showEtePreDialog(recId) { preDialogDiv(recId, 'showEteDialog'); }
function showDialog(obj) { if (obj) setTitle('showPreDialog_recId=' + obj.parentNode.getAttribute('recId')); }
function showSDKDialog(obj) { setTitle('showSDKDialog_recId=' + obj.parentNode.getAttribute('recId')); }
function showEteDialog(obj) { setTitle('showEteDialog_recId=' + obj.parentNode.getAttribute('recId')); }

function setPreDialog(recId, content, title) {
	if (!recId || !content) return;
	var pd = document.getElementById('dialog' + recId);
	if (!pd) {
		pd = document.createElement('div');
		pd.id = 'dialog' + recId;
		if (title) {
			var t = document.createElement('div');
			t.innerHTML = title;
			pd.appendChild(t);
		}
		var f = document.getElementById('preDialogDiv');
		mh.insertBefore(pd, f ? f.nextSibling : mh.firstChild);
	}
	pd.innerHTML += content;
}

/* links and images */
function defaultOpenTack(value) {
	defaultUrl = value;
	setTitle('DEFAULTOPENTACK=§' + value);
}

function getDefaultUrl() {
	return defaultUrl;
}

function setDefaultUrl(value) {
	defaultUrl = '';
}

function imgRefreshSize(img) {
	var maxWidth = 360, maxHeight = 210;
	var w = img.width, h = img.height;
	if (w > maxWidth || h > maxHeight) {
		var r = Math.max(w / maxWidth, h / maxHeight);
		img.width = w / r;
		img.height = h / r;
	}
}

function reloadImg(img) {
	if (img.getAttribute('reloaded')) return;
	img.setAttribute('reloaded', '1');
	img.src = img.src;
}

function getShowImg() {
	var values = [];
	var imgs = mh.getElementsByTagName('img');
	for (var i = 0; i < imgs.length; i++) values.push(imgs[i].src);
	return values;
}

function copyLink(url) {
	setTitle('COPYLINK=§' + url);
}

function alerphone() {
}

/* robot answers and quick replies */
function queryRobot(value) {
	robotValue = value;
	setTitle('AUXILIATYBOBOT=§');
}

function getRobotValue() {
	return robotValue;
}

function appendRobotHtml(id, style, value) {
	var robot = document.getElementById((style == 1 ? 'unRobot_' : 'robot_') + id);
	if (robot) {
		robot.style.display = robot.style.display == 'none' ? 'block' : 'none';
	} else {
		insertHtml('beforeend', document.getElementById('out_' + id), value);
	}
}

function replyRobotMessage(value) {
	replyRobotValue = value;
	setTitle('REPLYROBOTMESSAGE=§' + value);
}

function getReplyRobotMsg() {
	return replyRobotValue;
}

function chatGpt(contextId, value) {
	if (value) setTitle(value);
}

var KS = {
	viewAnswer: function(t) {
		var o = document.getElementById('answerC' + t);
		if (o) o.style.display = o.style.display == 'none' ? 'block' : 'none';
	}
};

/* dialog actions */
function closeDialogue(recId) { setTitle('CLOSEDIALOGUE=§' + recId); }
function transferDialogue(recId) { setTitle('TRANSFERDIALOGUE=§' + recId); }
function visitors2Same(id) { setTitle('VISITORS2SAME=§' + id); }
function parseImgNews(url) { imgNewsUrl = url; setTitle('PARSEIMGNEWS=§' + url); }
function getImgnews() { return imgNewsUrl; }

/* voice and video */
function voice2words(id, value) {
	if (!appendvoice2wordsHtml(id)) setTitle('VOICE2WORDS=§' + value);
}

function appendvoice2wordsHtml(id, value) {
	var voice = document.getElementById('voice_' + id);
	if (voice) {
		voice.style.display = voice.style.display == 'none' ? 'block' : 'none';
		return true;
	} else if (value) {
		insertHtml('beforeend', document.getElementById('out_' + id), '<div id="voice_' + id + '">' + value + '</div>');
	}
	return false;
}

function playVoice(obj, url) {
	if (obj.getAttribute('playing')) {
		setTitle('stop_id=' + obj.id + '&url=' + url);
	} else {
		setTitle('play_id=' + obj.id + '&url=' + url);
	}
}

function setPlayStart(objId) { var o = document.getElementById(objId); if (o) o.setAttribute('playing', '1'); }
function setPlayStop(objId) { var o = document.getElementById(objId); if (o) o.removeAttribute('playing'); }
function setPlayWaiting(objId) { }
function playOver(obj) { }
function playOut(obj) { }
function playDown(obj) { }

function playVideo(obj, url) {
	videoUrl = url;
	setTitle('PLAYVIDEO=§' + url);
}

function getVideoUrl() {
	return videoUrl;
}

/* context menu: the element last clicked */
var KSCMJS = {
	cur_obj: document.body,
	isOpen: function(t) {
		var tag = (this.cur_obj.tagName || '').toUpperCase();
		if (!t) t = 'A';
		return (tag == 'A' && t == 'A' && !!this.cur_obj.href) || (tag == 'IMG' && t == 'IMG' && !!this.cur_obj.src);
	},
	openNewWindow: function(lk) {
		if (lk) { window.open(lk); } else { this.cur_obj.click(); }
		return true;
	},
	copyLink2: function(prefix) {
		return prefix + (this.isOpen('A') ? this.cur_obj.href : '');
	},
	getImgUrl: function(prefix) {
		var src = this.isOpen('IMG') ? this.cur_obj.src : '';
		return prefix ? prefix + src : src;
	},
	/* the menu's copy entries put text on the clipboard through a selection */
	copyText: function(text) {
		var area = document.createElement('textarea');
		area.value = text;
		document.body.appendChild(area);
		area.select();
		document.execCommand('copy');
		document.body.removeChild(area);
	},
	copyLink: function() {
		if (this.isOpen('A')) this.copyText(this.cur_obj.href);
	},
	copySelect: function() {
		var text = window.getSelection().toString();
		if (text) { document.execCommand('copy'); } else if (this.isOpen('IMG')) { this.copyText(this.cur_obj.src); }
	},
	selectAllContent: function() {
		var range = document.createRange();
		range.selectNodeContents(mh || document.body);
		window.getSelection().removeAllRanges();
		window.getSelection().addRange(range);
	},
	printContent: function() {
		window.print();
	}
};

document.addEventListener('mousedown', function(e) {
	KSCMJS.cur_obj = e.target;
}, true);

/* a click on an image of a message opens the image viewer; any other click closes popovers.
   A title set by the clicked element's own handler is left for the program to read. */
var titleBeforeClick = '';
document.addEventListener('click', function(e) {
	titleBeforeClick = document.title;
}, true);
document.addEventListener('click', function(e) {
	if (document.title != titleBeforeClick) return;
	var obj = e.target;
	if (obj.tagName == 'IMG') {
		var p = obj.parentNode;
		while (p && p.className != 'visMsg' && p.className != 'custMsg') p = p.parentNode;
		if (p) {
			var parts = obj.src.split('/');
			setTitle('DEFAULTOPIMG=§' + (p.getAttribute('imgRecId') || '') + '§' + parts[parts.length - 1]);
			return;
		}
	}
	setTitle('F=§MOUSECLICK' + new Date().getTime());
});

/* the context menu asks which entries apply: a link, selected text, an image, a recallable message */
document.addEventListener('contextmenu', function(e) {
	KSCMJS.cur_obj = e.target;
	var v = '';
	for (var p = e.target; p && p.getAttribute && !v; p = p.parentNode) v = p.getAttribute('ksunrecalled') || '';
	setTitle('RC=' + KSCMJS.isOpen('A') + '§' + (window.getSelection().toString() ? true : false) + '§' + KSCMJS.isOpen('IMG') + '§' + v);
});
