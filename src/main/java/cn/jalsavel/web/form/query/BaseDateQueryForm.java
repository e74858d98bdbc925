package cn.jalsavel.web.form.query;

import java.io.Serializable;

public class BaseDateQueryForm extends BaseQueryForm implements Serializable {

	private static final long serialVersionUID = 1997056040893489681L;

}
