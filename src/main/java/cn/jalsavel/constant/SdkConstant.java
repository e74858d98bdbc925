package cn.jalsavel.constant;

/**
 * 常量类
 */
public class SdkConstant {
	//最大缓存消息数
	public static final int MAX_RECORD_SIZE = 20;
	//会话返回状态：留言
	public static final String CONVERSATIONRESULT_OFFLINE = "offline";
	//会话返回状态：排队
	public static final String CONVERSATIONRESULT_QUEUE = "queue";
	//会话返回状态：接起会话
	public static final String CONVERSATIONRESULT_DIALOG = "dialog";
	//会话返回状态：被屏蔽
	public static final String CONVERSATIONRESULT_ISSHIELD = "isShiled";
	//会话返回状态：网络异常
	public static final String CONVERSATIONRESULT_UNCONN = "unConn";
	//消息属性：当前访客
	public static final int RECTYPE_VISITOR = 1;
	//消息属性：当前访客的对话客服
	public static final int RECTYPE_CUSTOMER = 2;
	//消息属性：系统消息
	public static final int RECTYPE_SYSMSG = 3;
	//消息属性：评价消息
	public static final int RECTYPE_EVALUATE = 4;
	//广播消息的action：接收消息通道
	public static final String ACTION_RECEIVEMESSAGES = "ksaction.receiveMessages";
	//广播消息的action：客服输入开始
	public static final String ACTION_INPUT_START = "ksaction.inputStart";
	//广播消息的action：客服输入结束
	public static final String ACTION_INPUT_STOP = "ksaction.inputStop";
	//广播消息的action：访客客户信息
	public static final String ACTION_VISITOR_SUBINFO = "ksaction.visitorSubInfo";
	//访客状态：对话中
	public static final int VISITOR_STATUS_DIALOGING = 1;
	//访客状态：转接中
	public static final int VISITOR_STATUS_TURNING = 2;
	//访客状态：邀请中
	public static final int VISITOR_STATUS_INVITING = 3;
	//访客状态：等待中
	public static final int VISITOR_STATUS_WAITING = 4;
	//访客状态：浏览中
	public static final int VISITOR_STATUS_READING = 5;
	//访客状态：已经离去
	public static final int VISITOR_STATUS_LEAVE = 6;
	
	//Config节点：Spring容器路径
	public static final String CONFIG_COREPATH = "corePath";
	//Config节点：Spring容器路径
	public static final String CONFIG_BSPATH = "bsPath";
	//Config节点：spring xml文件路径
	public static final String CONFIG_FILEPATH = "filePath";
	//Config节点：客服程序默认warterMark
	public static final String NOLOGO = "noLogo";
	
	//config节点
	public static final String CONFIG = "config";
	
	//Config节点：appId
	public static final String APPINFO_ID = "appId";
	//Config节点：compId
	public static final String APPINFO_COMPID = "compId";
	//Config节点：appKey
	public static final String APPINFO_KEY = "appKey";
	//Config节点：appSecret
	public static final String APPINFO_SECRET = "appSecret";
	//Config节点：应用名称
	public static final String APP_NAME = "appName";
	
	//Config节点：访客身份id
	public static final String VISITOR_RECID = "recId";
	//Config节点：访客id
	public static final String VISITOR_ID = "visitorId";
	//Config节点：访客姓名
	public static final String VISITOR_NAME = "visitorName";
	//Config节点：当前对话的客服Id
	public static final String VISITOR_CURCSID = "curCsId";
	//Config节点：当前访客状态
	public static final String VISITOR_CURSTATUS = "curStatus";
	//Config节点：客服Id
	public static final String CUST_ID = "custId";
	//Config节点：客服昵称
	public static final String CUST_NICKNAME = "nickName";
	//Config节点：客服姓名
	public static final String CUST_USERNAME = "userName";
	//Config节点：客服头像
	public static final String CUST_ICON = "portrait";
	
	//传输参数名：ID
	public static final String ID = "id";
	//传输参数名：DATA
	public static final String DATA = "data";
	//传输参数名：ICON
	public static final String ICON = "icon";
	//传输参数名：LIST
	public static final String LIST = "list";
	//传输参数名：TYPE
	public static final String TYPE = "type";
	//传输参数名：CONTENT
	public static final String CONTENT = "content";
	//传输参数名：POSITION
	public static final String POSITION = "position";
	//传输参数名：CLASS
	public static final String CLASS="class";
	//传输参数名：TITLE
	public static final String TITLE="title";
	//传输参数名：URL
	public static final String URL="url";
	//传输参数名：RECIDS
	public static final String RECIDS="recIds";
	//传输参数名：FORM
	public static final String FORM = "form";
	//传输参数名：SUBFORM
	public static final String SUBFORM = "subForm";
	//传输参数名：CUSTOMERID
	public static final String CUSTOMERID = "customerId";
	//传输参数名：NEW
	public static final String NEW="new";
	//传输参数名：REG_TYPE
	public static final String REG_TYPE="regType";
	//传输参数名：REG_ID
	public static final String REG_ID="regId";
	//传输参数名：ISHIS
	public static final String ISHIS = "isHis";
	//传输参数名：当前会话索引
	public static final String KEY_CURINDEX = "curIndex";
	//传输参数名：CONTENT
	public static final String KEY_CONTENT = "content";
	//访客评价消息记录
	public static final String ETE_INFO = "ETE_INFO";
	
	
}
