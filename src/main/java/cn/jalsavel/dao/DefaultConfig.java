package cn.jalsavel.dao;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.jalsavel.cs.util.FileUtil;

/**
 * 个人配置文件（_CS.ini）的默认值：新建配置文件时逐项写入，恢复默认设置时按键取值
 */
public class DefaultConfig {

	private final Map<String,String> defaultValues = new LinkedHashMap<String,String>();

	public DefaultConfig() {
		String sound = FileUtil.getAppConfigPath() + "/sound/sound006.wav";
		// 声音：开关与声音文件
		for (String[] one : new String[][] { { "s_nm", "s_nm_p" }, { "s_robot_msg", "s_robot_msg_p" }, { "s_co", "s_co_c" },
				{ "s_nd", "s_nd_p" }, { "s_robot", "s_robot_p" }, { "s_nl", "s_nl_p" }, { "s_nt", "s_nt_p" },
				{ "s_fromRobot", "s_fromRobot_p" }, { "s_nv", "s_nv_p" }, { "s_jw", "s_jw_p" } }) {
			put(one[0], "true");
			put(one[1], sound);
		}
		put("s_timename", "true");
		put("s_timename_p", FileUtil.getAppConfigPath() + "/sound/sound008.wav");
		// 气泡（自动关闭秒数）、桌面弹窗（自动关闭秒数）；窗口置前不启用
		put("b_e", "true");
		put("b_a", "5");
		for (String key : new String[] { "b_nm", "b_rnm", "b_ce", "b_nd", "b_robot", "b_nld", "b_nt", "b_rfd", "b_nv", "b_adi",
				"b_timety", "b_jw", "b_donanswer", "p_e", "p_nl", "p_ul", "p_ta", "p_fc", "p_jw", "p_nujw" }) {
			put(key, "true");
		}
		put("b_timename", "3");
		put("p_a", "5");
		for (String key : new String[] { "w_nm", "w_rnm", "w_cl", "w_nd", "w_robot", "w_nld", "w_nt", "w_rnd", "w_nv",
				"w_timety", "w_jw" }) {
			put(key, "false");
		}
		// 高级设置
		put("a_up_e", "true");
		put("a_dl_e", "false");
		put("a_dcds_e", "false");
		put("a_dci_e", "true");
		put("a_dci_v", "0");
		put("a_phras_w", "true");
		put("a_cl_p", "1");
		put("a_dr_fs", "0");
		put("a_dr_fzall", "14");
		put("a_path_a", "true");
		put("a_mose_t", "true");
		put("odl", "1");
		put("a_dl_re", "false");
		put("a_dia_w", "0");
		put("a_in_n", "NICKNAME");
		put("a_robot_deposit_v", "0");
		// 超时删除、未接提醒、邀请超时（分钟/秒/秒），无操作转离开、转等待（分钟）
		put("a_ad_e", "true");
		put("a_ad_v", "10");
		put("a_sw_e", "true");
		put("a_sw_v", "60");
		put("a_iot_e", "true");
		put("a_iot_v", "60");
		put("a_lsl_e", "true");
		put("a_lsl_v", "10");
		put("a_lsw_e", "false");
		put("a_lsw_v", "30");
		put("a_ndia_v", "false");
		put("a_orrule", "TIME");
		// 离开/忙碌时自动回复
		put("sr_e", "true");
		// 色彩：不启用，颜色为启用时所用
		for (String key : new String[] { "a_dr_bc_e", "a_cl_bg_e", "a_ci_bg_e", "a_dsn_my_e", "a_dsn_co_e", "a_vis_en",
				"a_dsc_b_e", "a_dl_vb_e", "a_dsc_f_e", "a_dcc_e", "a_robote" }) {
			put(key, "false");
		}
		put("a_dr_bc", "#ffffff");
		put("a_cl_bg", "#ffffff");
		put("a_ci_bg", "#ffffff");
		put("a_dsn_my", "#06f85b");
		put("a_dsn_co", "#0006ff");
		put("a_vis_cl", "#ff73f0");
		put("a_dsc_b", "#A0D9F6");
		put("a_dl_vb_s", "#ffffff");
		put("a_dl_vb_d", "#f5f5f5");
		put("a_dsc_f1", "#ff0000");
		put("a_dsc_f2", "#000000");
		put("a_dcc_b", "#ffffff");
		put("a_dcc_sb", "#A0D9F6");
		put("a_robotf", "#A0D9F6");
	}

	private void put(String key, String value) {
		defaultValues.put(key, value);
	}

	/** 默认值，键为配置项名 */
	public Map<String,String> getDefaultValues() {
		return defaultValues;
	}

	/** 同 getDefaultValues() */
	@SuppressWarnings("rawtypes")
	public Map getConfigMap() {
		return defaultValues;
	}

	/** 同 getDefaultValues() */
	public Map<String,String> getConfigs() {
		return defaultValues;
	}

}
