/*
 * Stand-in for the vendor's customer-service server: one area of its services (login, chat, cards,
 * history, ...). StubHttp and StubSocket ask each area in turn before their own branches; an area
 * answers what is its own from what it keeps (StubState.store) and NOT_MINE for the rest.
 */
package cn.jalsavel.stubserver;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.share.CsLoginNewForm1;
import cn.jalsavel.web.form.share.CsLoginNewForm2;

public abstract class StubArea {

	/** the answer of an area to what is not its own */
	public static final Object NOT_MINE = new Object();

	protected StubState state;
	protected StubSocket socket;
	protected StubHttp http;

	void init(StubState state, StubSocket socket, StubHttp http) {
		this.state = state;
		this.socket = socket;
		this.http = http;
		shapes();
	}

	/**
	 * Registers with http.empty this area's keys that need no more than the empty shape their
	 * callers read.
	 */
	protected void shapes() {
	}

	/**
	 * A keyed call /ks/&lt;key&gt; of the agent me (null: not known): the bean of a success, a KsMessage
	 * with a code of its own, or NOT_MINE.
	 */
	public Object key(String key, StubHttp.Req req, Integer me) throws Exception {
		return NOT_MINE;
	}

	/**
	 * Any request by its path (the login .do calls, /visitor/..., /app/..., a page of /ks/&lt;key&gt; that a
	 * browser opens): a KsMessage or another bean (sent as the request asks for it), a String (an HTML
	 * page), a byte[] (a file), or NOT_MINE.
	 */
	public Object path(String path, StubHttp.Req req, Integer me) throws Exception {
		return NOT_MINE;
	}

	/** a socket message of the logged-in agent me: true when this area handled it */
	public boolean fromAgent(Integer me, MessageBean mb) throws Exception {
		return false;
	}

	/** the login answer (loginNew.do): what this area adds to it */
	public void loginForm(CsLoginNewForm1 form, Integer me) throws Exception {
	}

	/** the data after the login (nv_oli): what this area adds to it */
	public void loginForm2(CsLoginNewForm2 form, Integer me) throws Exception {
	}
}
