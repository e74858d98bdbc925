package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcNewChatConfigForm implements Serializable {

	private static final long serialVersionUID = 422374407915798118L;

}
