package cn.jalsavel.cs.util;

/**
 * 客服端全局键值（配置项、状态、功能按钮等），以枚举名保存到配置文件中
 */
public class KSKey {

	/** 微信/微博等消息的显示方式 false-表示=会话框；true-表示=会话列表 */
	public static boolean ISMICROLIST = false;

	/** 默认皮肤目录名 */
	public static final String KSDEFAULT = "ksDefault/";

	/** 个人配置文件名（未开启多客服配置时放在配置根目录下） */
	public static final String CUSTOMERNAME = "customer_CS.ini";

	/** 名片保存状态的键 */
	public static final String CORDSAVE_SAVESTATS = "cordsave_savestats";
	/** 名片正在保存 */
	public static final String CORDSAVE_ING = "cordsave_ing";
	/** 名片保存失败 */
	public static final String CORDSAVE_ERROR = "cordsave_error";
	/** 名片未保存（缓存） */
	public static final String CORDSAVE_CACHE = "cordsave_cache";

	/** 客服名称的显示方式 */
	public enum CSSHOWNAME {
		NAME, NICKNAME, NAMEANDNICK
	}

	/** 会话列表的排序规则 */
	public enum DIALOGUESORTING {
		TIME, DIALOGUE, NOTOPENDIALOGUE, NEWAWAY, CURDIALOGUE, VISITORHASNEWS
	}

	/** 扁平化皮肤，type 为皮肤目录名 */
	public enum FLATSKIN {
		ksDefault(KSDEFAULT);

		private String type;

		private FLATSKIN(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	/** 功能中心的功能按钮 */
	public enum FUNCTIONKEY {
		KEY_OCLEAVEWORD, KEY_COLLEAGUE, KEY_MEDICALAPPOINT, KEY_MIN, KEY_MEMBER, KEY_AUTOBLOCKING,
		KEY_BAIDUKEYWORDS, KEY_SMS, KEY_NOTEMESSAGE, KEY_MXCS, KEY_CRM, KEY_ROBOT, KEY_PLUGJZL,
		KEY_DIALOGUEQUALITY, KEY_BAIDUPROMOTE, KEY_WXMINIAPP, KEY_BAIDUXST, KEY_WHATDATA, KEY_HEADLINE,
		KEY_PULSE, KEY_ALTRA, KEY_WISDOM, KEY_TENCENTDOCK, KEY_DOUYIN, KEY_APPBASESET, KEY_LEMONBAIDU
	}

	/** 消息的状态，label 为保存到本地库的值 */
	public enum MESSAGESTATUS {
		STATUS_RECEIVE(1), STATUS_READ(2);

		private Integer label;

		private MESSAGESTATUS(Integer label) {
			this.label = label;
		}

		public Integer label() {
			return label;
		}
	}
}
