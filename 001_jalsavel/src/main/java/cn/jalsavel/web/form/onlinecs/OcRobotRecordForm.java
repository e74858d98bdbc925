package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcRobotRecordForm implements Serializable {

	private static final long serialVersionUID = 1026552522303828868L;

}
