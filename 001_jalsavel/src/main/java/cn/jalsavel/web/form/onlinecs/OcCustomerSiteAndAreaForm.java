package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcCustomerSiteAndAreaForm implements Serializable {

	private static final long serialVersionUID = -449587850396653473L;

}
