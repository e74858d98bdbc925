package cn.jalsavel.constant;

/**  
 * 微信相关常量
 */
public class WechatConstant {
	//应答方式类型
	public static enum RespType{
		//分组应答
		GROUP,
		//客服应答
		CUSTOMER
	}
	//邀请任务状态
	public static enum InviteTaskStatus{
		//等待发送
		WAITING,
		//成功发送
		SUCCESS,
		//失败
		FAILURE
	}
	
	//邀请类型
	public static enum InviteType{
		//立即邀请
		IMMEDIATELY,     
		//定时邀请
		APPOINTMENT,
		//周期性邀请
		CYCLE
	}
	
	
	
	//回复类型
	public static enum ReplyType{
		//文本
		TEXT,
		
		//图片
		IMAGE,
		
		//图文
		ARTICLE
	}
	
	//时间范围类型
	public static enum EffectiveType{
		//总是有效
		FOREVER,
		
		//临时有效
		TEMPORARY
	}
	
	//有效访客类型
	public static enum InviteEffectiveType{
		//有效
		VALID(1),
		
		//无效
		INVALID(2);
		
		/**
		 * Numeric code set once per constant: VALID holds 1 and INVALID holds 2. Each is one more
		 * than its ordinal() value of 0 or 1.
		 */
		private int value;

		private InviteEffectiveType(int value){
			this.value = value;
			
		}
		
	}
		
	//推广类型
	public static enum AdType{
		//qr二维码
		QRCODE,
		
		//poster海报
		POSTER
	}
}
