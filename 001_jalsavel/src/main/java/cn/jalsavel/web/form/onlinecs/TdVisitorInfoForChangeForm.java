package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class TdVisitorInfoForChangeForm implements Serializable {

	private static final long serialVersionUID = -1173530849328325476L;

}
