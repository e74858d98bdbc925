package cn.jalsavel.enums;

/**
 * 对外接口（名片/留言推送）的常量
 */
public class KSApi {

	/**
	 * 推送状态：未成功时为已推送的次数，达到 FAIL 的次数为推送失败；成功与部分成功为单独的值
	 */
	public enum PushStatus {
		READY(0), FAIL(3), SUCESSE(8), TD_SUCESS(9);

		private int times;

		private PushStatus(int times) {
			this.times = times;
		}

		public int times() {
			return times;
		}
	}
}
