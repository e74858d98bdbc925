package cn.jalsavel.web.form.query;

import java.io.Serializable;

public class OcAntiHarassInfoQueryForm extends BaseQueryForm implements Serializable {

	private static final long serialVersionUID = 417132993569792411L;

}
