package cn.jalsavel.web.form.weixin;

import java.io.Serializable;

public class WxDialogInfoHisForm extends WxDialogInfoBaseForm implements Serializable {

	private static final long serialVersionUID = 412191931114210027L;

}
