package cn.jalsavel.web.form.query;

import java.io.Serializable;

public class OcRobotQueryForm extends BaseQueryForm implements Serializable {

	private static final long serialVersionUID = 1182668351579075348L;

}
