package cn.jalsavel.web.form.query;

import java.io.Serializable;

public class WxDialogQueryForm extends BaseQueryForm implements Serializable {

	private static final long serialVersionUID = 2181465795757974220L;

}
