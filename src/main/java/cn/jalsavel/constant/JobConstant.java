package cn.jalsavel.constant;

/**
 * 工单与网页版后台常量类
 */
public class JobConstant {

	/** 工单优先级：type 为提交给服务器的值，labvel 为显示的文字 */
	public enum JOB_PRIORITY {
		LOW(1, "低"), MIDDLE(2, "中"), HIGH(3, "高");

		private Integer type;
		private String labvel;

		private JOB_PRIORITY(Integer type, String labvel) {
			this.type = type;
			this.labvel = labvel;
		}

		public Integer type() {
			return type;
		}

		public String labvel() {
			return labvel;
		}
	}

	/** 网页版后台的菜单页，以枚举名拼接到打开的地址中 */
	public enum KSTabButton {
		altra, appbaseset, applet, appointment, baiduclue, baidulink, baidusurvey, cfgmgr, collected,
		crmsystem, cusmgr, dialogheal, dialogset, domain, douyinmanagement, dtcommand, ecmgr, enterprise,
		freephonecallrecord, funcs, getcode, global, greet, harass, harassmedical, highseas, invitelimit,
		jiuzhilan, jobmgr, jointrecord, keywordman, lemonbaidu, loginlimit, loginlog, loginlogweb,
		microblogmana, monitor, msgcenter, namecard, namecardcfg, newrank, pulse, qinst, recognize,
		record, reminder, robot, robotcfg, screen, sdkmgr, sending, sensitive, settingsdialog, sitesmana,
		smwhat, source, statis, system, template, tencentdock, tencentip, todayheadline, ukeycfg, unread,
		webtitle, wechatlogin, wisdom
	}
}
