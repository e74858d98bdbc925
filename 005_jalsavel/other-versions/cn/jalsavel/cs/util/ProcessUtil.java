/*
 * Keeps a file, process.dat in the user directory, that holds ProcessInfo records (pid, token,
 * session id) as a run of serialized objects keyed by pid. loadProcessInfos reads the file into a
 * map and saveProcessInfos rewrites the whole file from a map. The save, update and remove methods
 * each load the map, change the entry for the current JVM pid, and save it back. isTokenActive
 * also drops records whose pid no longer runs OnlineCS.exe. Separately, the class lists
 * OnlineCS.exe pids through tasklist and appends text to the console shell on the SWT UI thread.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.cs.contents.bottom.ConsoleShell;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.controller.MainCtrl;
import cn.jalsavel.frame.entity.ProcessInfo;
import cn.jalsavel.frame.exception.ClientException;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

/**
 * 保存维护当前登录成功的客服进程信息（process.dat）
 */
public class ProcessUtil extends BaseCtrl{
	/**
	 * 判断是否有仍在运行的OnlineCS.exe进程记录了该值，同时清除已失效进程的记录
	 * @return
	 */
	public static boolean isTokenActive(String token){
		// This list stays null when loading returned null, and then the pruning and saving below
		// are skipped.
		List<Integer> noneOnlineCSPids = null;
		Map<Integer, ProcessInfo> infos = loadProcessInfos();
		boolean result = false;
		if(infos != null){
			noneOnlineCSPids = new ArrayList<>();
			for(Map.Entry<Integer, ProcessInfo> entry:infos.entrySet()){
				ProcessInfo pi = entry.getValue();
				try {
					Integer pid = pi.getPid();
					// A null pid is queued for removal; the map from loadProcessInfos is a
					// HashMap, so infos.remove(null) works.
					if(pid == null){
						noneOnlineCSPids.add(pid);
					}else{
						// A record is kept only while its pid still belongs to a process whose
						// name is OnlineCS.exe. The token is matched against the stored token.
						if("OnlineCS.exe".equals(SystemProcess.processData(pi.getPid()))){
							// A null token throws here; the catch below then skips the record
							// without matching it or removing it.
							if(token.equals(pi.getToken())){
								result = true;
							}
						}else{
							noneOnlineCSPids.add(pid);
						}
					}
				} catch (Exception e) {
					
				}
			}
		}
		// The file is rewritten even when nothing was queued for removal.
		if(noneOnlineCSPids != null){
			for(Integer pid:noneOnlineCSPids){
				infos.remove(pid);
			}
			saveProcessInfos(infos);
		}
		return result;
	}
	
	public static Map<Integer, ProcessInfo> loadProcessInfos(){
		ObjectInputStream input = null;
		HashMap<Integer, ProcessInfo> infos = null;
		try{
			// The path is built with a backslash separator.
			String filePath = FileUtil.getUserDir()+"\\process.dat";
			PrintInfoUtil.print("filePath: "+filePath);
			FileUtil.createFile(filePath);
			// If the file was just created empty, this constructor throws EOFException because the
			// stream header is missing, so infos stays null.
			input = new ObjectInputStream(new FileInputStream(filePath));
			infos = new HashMap<Integer, ProcessInfo>();
			// The loop ends only by an exception, normally EOFException at the end of the file.
			// Any other exception also stops it and returns the records read so far. A repeated
			// pid keeps the later record.
			while(true){
				ProcessInfo pi = (ProcessInfo) input.readObject();
				PrintInfoUtil.print("------11-----pi.getPid(): "+pi.getPid()+"  pi: "+pi+" infos: "+infos.size());
				infos.put(pi.getPid(), pi);
			}
		}catch(EOFException e){

		}catch(Exception e){
		}finally{
			if(input != null){
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
		return infos;
	}
	
	public static void saveProcessInfos(Map<Integer, ProcessInfo> infos){
		ObjectOutputStream out = null;
		try{
			// FileOutputStream truncates the file, and one ObjectOutputStream writes one header,
			// which matches the single ObjectInputStream in loadProcessInfos.
			out = new ObjectOutputStream(new FileOutputStream(FileUtil.getUserDir()+"\\process.dat"));
			if(infos != null){
				PrintInfoUtil.print("--保存进程信息-------- ifnos: "+infos.size());
				for(Map.Entry<Integer, ProcessInfo> entry:infos.entrySet()){
					// Entries with a null key are not written, so they disappear from the file.
					if(entry.getKey() != null){
						out.writeObject(entry.getValue());
						out.flush();
					}
				}
			}
		}catch(Exception e){
			PrintInfoUtil.printError("保存进程信息", new ClientException(9600, e));
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	public static boolean saveLoginToken(String token){
		try{
			Map<Integer, ProcessInfo> infos = loadProcessInfos();
			if(infos == null){
				infos = new HashMap<Integer, ProcessInfo>();
			}
			// With a null token, the existing records are still written back unchanged.
			if(token != null){
				ProcessInfo pi = new ProcessInfo();
				pi.setPid(getCurrentPid());
				pi.setToken(token);
				pi.setSessionId(Httptools.getSessionId());
				PrintInfoUtil.print("---保存客服登录验证串----------: "+pi.getToken());
				// getCurrentPid returns -1 on failure, so the record would be stored under -1.
				infos.put(getCurrentPid(), pi);
			}
			ProcessUtil.saveProcessInfos(infos);
			return true;
		}catch(Exception e){
			PrintInfoUtil.printError("保存登录过的客服信息", new ClientException(9600, e));
		}
		return false;
	}
	
	public static boolean updateLoginToken(String token){
		try{
			Map<Integer, ProcessInfo> infos = loadProcessInfos();
			if(infos == null){
				infos = new HashMap<Integer, ProcessInfo>();
			}
			if(token != null){
				// Unlike saveLoginToken, this reuses the existing record for the pid, so its other
				// fields are kept.
				ProcessInfo pi = infos.get(getCurrentPid());
				if(pi == null){
					pi = new ProcessInfo();
				}
				pi.setPid(getCurrentPid());
				pi.setToken(token);
				pi.setSessionId(Httptools.getSessionId());
				PrintInfoUtil.print("---保存客服登录验证串----------: "+pi.getToken());
				infos.put(getCurrentPid(), pi);
			}
			ProcessUtil.saveProcessInfos(infos);
			return true;
		}catch(Exception e){
			PrintInfoUtil.printError("保存登录过的客服信息", new ClientException(9600, e));
		}
		return false;
	}
	
	/**
	 * 删除当前进程ID对应的客服信息
	 */
	public static void removeCurrentProcessInfo(){
		try{
			Map<Integer, ProcessInfo> infos = loadProcessInfos();
			if(infos != null){
				infos.remove(getCurrentPid());
				ProcessUtil.saveProcessInfos(infos);
			}
		}catch(Exception e){
			PrintInfoUtil.printError("删除当前进程对应的客服信息", new ClientException(9600, e));
		}
	}
	
	/**
	 * 获取当前进程的id
	 * @return
	 */
	public static int getCurrentPid(){
	    try {  
	        String runtimeName = ManagementFactory.getRuntimeMXBean().getName();  
	        PrintInfoUtil.print(" PID-------------Name: "+runtimeName);
	        // The name is usually "pid@host". For example, "4144@box" gives substring(0, 4), which
	        // is 4144. With no '@', indexOf returns -1, substring throws, and the method returns
	        // -1.
	        return Integer.parseInt(runtimeName.substring(0, runtimeName.indexOf('@')));  
	    } catch (Exception e) {  
	    	PrintInfoUtil.printException(e);
	        return -1;  
	    }
	}
	
	/**
	 * 列出当前所有OnlineCS.exe进程的id
	 * @return
	 */
	public static List<Integer> listOnlineCsPids(){
		List<Integer> pids = null;
		Process p = null;
		try {
			// The /nh option makes tasklist omit its header row, so every line read is a process
			// row.
			p = new ProcessBuilder("tasklist","/nh").start();
			InputStream resultIn = p.getInputStream();
			// The command output is decoded as GBK.
			InputStreamReader isr = new InputStreamReader(resultIn, "GBK");
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			List<String> lines = new ArrayList<String>();
			while ((line = br.readLine()) != null){
				// This matches "OnlineCS.exe" anywhere in the line, not only in the name column.
				if(line.indexOf("OnlineCS.exe") != -1){
					lines.add(line);
				}
			}
			br = null;
			pids = new ArrayList<>();
			/*
			 * OnlineCS.exe                  4144 Console                    1     58,920 K
             *		进程名							PID会话名				数值		内存使用
			 */
			for(String ln:lines){
				// For "OnlineCS.exe   4144 Console ...", splitting on whitespace gives arr[1] =
				// "4144".
				String[] arr = ln.split("\\s+");
				try {
					Integer pid = KSUtil.parseIntegerSafe((Object) arr[1]);
					if(pid != null){
						pids.add(pid);
					}
				} catch (Exception e) {
					
				}
			}
			resultIn = null;
			isr = null;
		} catch (Exception e) {
			
		} finally {
			// The three process streams are closed before destroy, and any close failure is
			// ignored.
			if(p != null){
				try {
					p.getInputStream().close();
					p.getErrorStream().close();
					p.getOutputStream().close();
				} catch (Exception e) {
				}
				p.destroy();
			}
		}
		// The result is null if a failure happens before the list is created, and partial if a
		// failure happens later.
		return pids;
	}
	
	public static ProcessInfo getCurrentProcessInfo(){
		ProcessInfo pi = null;
		Map<Integer, ProcessInfo> infos = loadProcessInfos();
		if(infos != null){
			// This is null when the file has no record for the current pid.
			pi = infos.get(getCurrentPid());
		}
		return pi;
	}
	
	/**
	 * 向客服端控制台输出信息
	 * @param text
	 */
	public static void appendConsoleText(final String text){
		MainCtrl mainCtrl = MainCtrl.getInstance();
		// Without a bottom panel there is no console, so the text is dropped.
		if(mainCtrl.getBottomPanel() == null){
			return;
		}
		final ConsoleShell consoleShell = mainCtrl.getBottomPanel().getConsoleShell();
		if(consoleShell != null && !consoleShell.isClosed() && KSUtil.isNotEmpty(text)){
			// asyncExec queues the append on the SWT UI thread and returns without waiting.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					consoleShell.appendText(text+"\n");
				}
			});
		}
	}
	
	public static void printProcessInfos(String[] args) throws Exception{
		Map<Integer, ProcessInfo> infos = loadProcessInfos();
		if(infos != null){
			// Each stored record is printed in the map's iteration order.
			for(Integer key:infos.keySet()){
				PrintInfoUtil.printObject(infos.get(key));
			}
		}
	}
}
