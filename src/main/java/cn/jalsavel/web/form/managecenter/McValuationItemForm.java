package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McValuationItemForm implements Serializable {

	private static final long serialVersionUID = 3355244532053906854L;

}
