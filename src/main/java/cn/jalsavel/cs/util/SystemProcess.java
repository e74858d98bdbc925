/*
 * Declares native methods, implemented by the kscsp library, for process control, window actions
 * and hardware identifiers, plus Java helpers that combine and format those identifiers. The
 * library is loaded once in the static initializer, and a load failure is swallowed, so the
 * natives then throw UnsatisfiedLinkError when called. The helpers catch Throwable for that reason
 * and return an empty string instead. Both MAC formatters assume getNetworkAddrs returns hex
 * digits run together, twelve per address.
 */
package cn.jalsavel.cs.util;

public class SystemProcess {
    static {
        try {
                // Catching Throwable keeps class loading from failing when the library is absent.
                System.loadLibrary("kscsp");
        } catch (Throwable e) {
        }
    }
    /**
	 * 获取进程数据（由kscsp库实现）
	 */
    public native static String processData(int pid) throws Exception ;

	/**
	 * 关闭进程
	 * 
	 * @param pid
	 *            进程id
	 * @param friendly
	 *            关闭方式
	 */
    public native static boolean processClose(int pid,String friendly) ;
    
    
    /**
   	 * 获取cpu的id
   	 */
    public native static String getCpuId() ;
    /**
     * 获取bios的id
     */
    public native static String getBiosID() ;
    /**
     * 获取硬盘id
     */
    public native static String getHardDiskID() ;
    /**
     * 获取所有启用的网卡地址
     */
    public native static String getNetworkAddrs() ;
    
    /**
     * 进程置顶
     * @param pid  进程ID
     * @param info 窗口信息
     * @throws Exception
     */
    public native static boolean processTopWindows(int pid, String info) throws Exception;
    /**
     * 闪烁窗口
     * @param pid 进程ID
     * @param info 窗口信息
     * @throws Exception
     */
    public native static boolean flashWindow(int pid, String info) throws Exception;
    
    /**
     * 获取桌面大小
     * @throws Exception
     */
    public native static int[] getDeviceCaps() throws Exception;
    
    public static String getCpuidAndMacs(){
        String cpuidAndMacs = "";
        try {
            // The IDs are joined without separators. If any call throws, the assignment never
            // happens, so the result stays "" rather than partial.
            cpuidAndMacs = getCpuId() + getBiosID()+getHardDiskID()+getNetworkAddrs();
        } catch (Throwable e) {
            PrintInfoUtil.print("取得cpuId和获取widnows 所有启用网卡的mac地址", e);
        }
        return cpuidAndMacs;
    }
    /**
     * 获取windows 所有启用的网卡MAC地址
     */
    public static String getMACAddresses(){
          String macs="";
          try {
            StringBuilder sb = new StringBuilder();
            String macAddresses = getNetworkAddrs();
            // Example: "001A2B3C4D5E" followed by "AABBCCDDEEFF" builds
            // "00-1A-2B-3C-4D-5E§AA-BB-CC-DD-EE-FF§". Addresses end at i = 11, 23, 35, 47 and 59,
            // and i > 50 first holds at 59, so at most five addresses are kept.
            for (int i = 0; i < macAddresses.length(); i++) {
                sb.append(macAddresses.charAt(i));
                // 2个字符一组,每12个字符为一个MAC地址
                if ((i + 1) % 2 == 0) {
                    if ((i + 1) % 12 == 0) {
                        sb.append("§");
                        if (i> 50) {
                            break;
                        }
                    } else {
                        sb.append("-");
                    }
                }
            }
             // Drops the trailing separator. On empty input, substring(0, -1) throws, and the
             // catch leaves macs as "".
             macAddresses = sb.substring(0,sb.length()-1);
             macs = macAddresses;
        } catch (Throwable e) {
            PrintInfoUtil.print("取得cpuId和获取widnows 所有启用网卡的mac地址", e);
        }
        return  macs;
    }
    
    /**
     * 获取windows 第一个启用的网卡MAC地址
     */
    public static String getFristMACAddresses(){
          try {
            
            String macAddresses = getNetworkAddrs();
            StringBuilder sb = new StringBuilder();
            // Returns the first twelve characters formatted as "00-1A-2B-3C-4D-5E". Input shorter
            // than twelve characters, or a failure, gives "".
            for (int i = 0; i < macAddresses.length(); i++) {
                sb.append(macAddresses.charAt(i));
                // 2个字符一组,每12个字符为一个MAC地址
                if ((i + 1) % 2 == 0) {
                    if ((i + 1) % 12 == 0) {
                        return sb.toString();
                    }
                    sb.append("-");
                }
            }
            return "";
        } catch (Throwable e) {
            return  "";
        }

    }
    public static void main(String[] args) {  
        try {
            int processId = 6136;
        } catch (Exception e) {
           e.printStackTrace();
        }
     
    }

   
}
