package cn.jalsavel.main.dialoglist.VTree;

/**
 * 列表树使用的常量
 */
public class KTreeConstant {

	/**
	 * 列表树使用的颜色，值为16进制颜色值(#RRGGBB)，由KTreeColorRegistry转换为Color
	 */
	public enum KTreeColor {
		WHITE("#FFFFFF"),
		BLACK("#000000"),
		BLACK_24("#242424"),
		BLACK_AA("#AAAAAA"),
		BULUE_00("#0078D7"),
		BLUE_31("#3192E4"),
		BLUE_37("#3797E6"),
		BLUE_AF("#AFD3F5"),
		BLUE_E3("#E3F0FB"),
		GREY_7A("#7A7A7A"),
		GREY_9B("#9B9B9B"),
		GREY_CC("#CCCCCC"),
		GREY_DA("#DADADA"),
		GREY_DF("#DFDFDF"),
		GREY_E3("#E3E3E3"),
		GREY_E8("#E8E8E8"),
		GREY_F4("#F4F4F4"),
		GREY_F8("#F8F8F8"),
		GREY_FA("#FAFAFA"),
		YELLOW_D9("#FFF3D9"),
		YELLOW_FF1("#FFF1CC"),
		YELLOW_FF7("#FFF7E0"),
		YELLOW_FFE("#FFFEE6");

		/** 16进制颜色值 */
		private String value;

		private KTreeColor(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public String getKey() {
			return value;
		}
	}
}
