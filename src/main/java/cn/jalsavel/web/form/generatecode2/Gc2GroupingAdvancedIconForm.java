package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2GroupingAdvancedIconForm extends BaseAdvIcon implements Serializable {

	private static final long serialVersionUID = -3274246020122884215L;

}
