package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcSfAutoBlockParamForm implements Serializable {

	private static final long serialVersionUID = 2796929368712746825L;

}
