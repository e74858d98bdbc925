package cn.jalsavel.web.form.query;

import java.io.Serializable;

public class OcMemberQueryForm extends BaseQueryForm implements Serializable {

	private static final long serialVersionUID = 437847392512052435L;

}
