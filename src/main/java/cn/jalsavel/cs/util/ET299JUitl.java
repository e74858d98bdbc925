package cn.jalsavel.cs.util;

import et299.ET299;

/**
 * UKey（ET299 硬件锁）：按 PID 查找锁并读取序列号
 */
public class ET299JUitl {

	private static ET299JUitl instance = new ET299JUitl();

	public static ET299JUitl newInstance() {
		return instance;
	}

	/**
	 * 读取 PID 对应的 UKey 的序列号（16 位十六进制）；
	 * 找不到锁时返回 "FindToken..."，打开或读取出错时返回 "OpenToken..."、"GetSN..." 加错误码
	 */
	public synchronized String GetSN(String pid) {
		try {
			ET299 token = new ET299();
			int[] count = new int[1];
			int rtn = token.FindToken(pid, count);
			if (rtn != 0 || count[0] < 1) {
				return "FindToken error:" + Integer.toHexString(rtn);
			}
			rtn = token.OpenToken(pid, 1);
			if (rtn != 0) {
				return "OpenToken error:" + Integer.toHexString(rtn);
			}
			try {
				byte[] sn = new byte[8];
				rtn = token.GetSN(sn);
				if (rtn != 0) {
					return "GetSN error:" + Integer.toHexString(rtn);
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : sn) {
					sb.append(String.format("%02X", b & 0xff));
				}
				return sb.toString();
			} finally {
				token.CloseToken();
			}
		} catch (Throwable e) {
			// 没有 UKey 驱动（非 Windows 或未安装）时按找不到锁处理
			PrintInfoUtil.print("读取UKey序列号", e);
			return "FindToken error:" + e.getMessage();
		}
	}
}
