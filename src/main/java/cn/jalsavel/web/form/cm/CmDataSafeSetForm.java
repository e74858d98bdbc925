package cn.jalsavel.web.form.cm;

import java.io.Serializable;

public class CmDataSafeSetForm implements Serializable {

	private static final long serialVersionUID = 2210160177489424022L;

}
