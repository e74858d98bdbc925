/*
 * Keeps a per-user file, process.dat, of serialized ProcessInfo records keyed by process ID, so a
 * client can check whether a baseCsId is already logged in through another live process. Each
 * change reads the whole file with getProcessInfos, edits the map, and rewrites the whole file
 * with saveProcessInfos; getPid identifies the current process. It can also list matching Windows
 * task PIDs, and it shows console text in the ConsoleShell on the SWT UI thread.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.cs.controller.KSCtrl;
import cn.jalsavel.frame.entity.ProcessInfo;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.widgets.ConsoleShell;
import cn.jalsavel.main.MainCtrl;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.swt.widgets.Display;

public class ProcessUtil extends KSCtrl{
	
	/**
	 * Only set and read through its accessors.
	 */
	private static String processName;
   
	/**
	 * 验证此客服是否已经登录
	 */
	public static boolean wasLogin(String baseCsId){
		// Returns true if any record's live process has the expected executable name and the same
		// baseCsId. Records with another name or a null PID are pruned from the file; a record
		// whose check throws is kept.
		List<Integer> pids = null; 
		Map<Integer, ProcessInfo> infos = getProcessInfos();
		boolean flag = false;
		if(infos != null){
			pids = new ArrayList<Integer>();
			for(Entry<Integer, ProcessInfo> entry : infos.entrySet()){
				ProcessInfo pi = entry.getValue();
				try {
					Integer pid = pi.getPid();
					if(pid!=null){
						String pName = SystemProcess.processData(pi.getPid());
						// The constant goes first, so a null name lookup just counts as a
						// mismatch.
						if("OnlineCS.exe".equals(pName)){
							if(baseCsId.equals(pi.getBaseCsId())){
								flag = true;
							}
						}else{
							pids.add(pid);
						}
					}else{
						pids.add(pid);
					}
				} catch (Exception e) {
				}
			}
		}
		// pids is non-null only when infos is, and the file is rewritten even when nothing was
		// pruned.
		if(pids!=null){
			for(Integer pid : pids){
				infos.remove(pid);
			}
			saveProcessInfos(infos);
		}
		return flag ;
	}
	
	public static Map<Integer,ProcessInfo> getProcessInfos() {
		ObjectInputStream input = null;
		FileInputStream fis = null;
		Map<Integer,ProcessInfo> infos = null;
		try {
			String filePath = FileUtil.getUserPath()+"/process.dat";
			PrintInfoUtil.print("filePath: "+filePath);
			// Makes sure the file exists. An empty file makes the ObjectInputStream constructor
			// throw before infos is created, so the method returns null.
			FileUtil.createFile(filePath);
			fis = new FileInputStream(filePath);
			input = new ObjectInputStream(fis);
			infos= new HashMap<Integer,ProcessInfo>();
			// 逐个读取直到文件末尾
			while (true) {
				ProcessInfo pi =(ProcessInfo) input.readObject();
				PrintInfoUtil.print("------11-----pi.getPid(): "+pi.getPid()+" "+" pi: "+pi+" infos: "+infos.size());
				// If a PID appears twice, the later record wins.
				infos.put(pi.getPid(), pi);
			}
		} catch (EOFException e) {
		} catch (Exception e){
		} finally {		
			try {
				// Closing the ObjectInputStream also closes fis; fis is closed directly only when
				// the wrapper was never built.
				if (input != null) {
					input.close();
				} else if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
		return infos;
	}

	public static void saveProcessInfos(Map<Integer,ProcessInfo> infos) {
		ObjectOutputStream oos = null;
		try {
			// Truncates the file; a null map leaves only the stream header.
			FileOutputStream fos = new FileOutputStream(FileUtil.getUserPath()+"/process.dat");
			oos = new ObjectOutputStream(fos);
			if (infos != null) {
				PrintInfoUtil.print("--保存进程信息-------- ifnos: " + infos.size());
				Set<Entry<Integer, ProcessInfo>> infoEntry = infos.entrySet();
				for (Entry<Integer, ProcessInfo> entry : infoEntry) {
					// Entries with a null key are not written.
					if (entry.getKey()!= null) {
						oos.writeObject(entry.getValue());
						oos.flush();
					}
				}
			}
		}catch (Exception e) {
			// Failures are wrapped in a ClientException with code 9600 and logged, never thrown.
			PrintInfoUtil.print("保存进程信息",  new ClientException(9600, e));
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Replaces this PID's record with a new one; a null baseCsId rewrites the file unchanged.
	 * Since saveProcessInfos catches its own errors, false comes only from a failure before
	 * saving.
	 */
	public static boolean addServerInfo(String baseCsId){
		try {
			Map<Integer,ProcessInfo> pis = getProcessInfos();
			if(pis==null){
				pis =new HashMap<Integer,ProcessInfo>();
			}
			if(baseCsId!=null){
				ProcessInfo pi = new ProcessInfo();
				// getPid is called twice, and each call also logs the runtime name.
				pi.setPid(getPid());
				pi.setBaseCsId(baseCsId);
				pi.setValidateString(Httptools.getValidateString());
				PrintInfoUtil.print("---保存客服登录验证串----------: "+pi.getValidateString());
				pis.put(getPid(), pi);
			}
			saveProcessInfos(pis);
			return true;
		} catch (Exception e) {
			PrintInfoUtil.print("保存登录过的客服信息", new ClientException(9600, e));
			return false;
		}
	}
	
	public static boolean updateServerInfo(String baseCsId){
		try {
			Map<Integer,ProcessInfo> pis = getProcessInfos();
			if(pis==null){
				pis =new HashMap<Integer,ProcessInfo>();
			}
			if(baseCsId!=null){
				// Unlike addServerInfo, this reuses any existing record, so its other fields are
				// kept.
				ProcessInfo pi = pis.get(getPid());
				if(pi==null) pi = new ProcessInfo();
				pi.setPid(getPid());
				pi.setBaseCsId(baseCsId);
				pi.setValidateString(Httptools.getValidateString());
				PrintInfoUtil.print("---保存客服登录验证串----------: "+pi.getValidateString());
				pis.put(getPid(), pi);
			}
			saveProcessInfos(pis);
			return true;
		} catch (Exception e) {
			PrintInfoUtil.print("保存登录过的客服信息", new ClientException(9600, e));
			return false;
		}
	}
	
	public static void removeServeInfo(){
		try {
			Map<Integer,ProcessInfo> pis = getProcessInfos();
			// When the file is empty or unreadable, nothing is rewritten.
			if(pis!=null){
				pis.remove(getPid());
				saveProcessInfos(pis);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("删除当前进程对应的客服信息", new ClientException(9600, e));
		}
	}
	
	public static int getPid()  
	{
		try {
			String name = ManagementFactory.getRuntimeMXBean().getName();
			PrintInfoUtil.print(" PID-------------Name: "+name);
			// The runtime name has the form "pid@host", so "1234@host" gives 1234; with no '@',
			// substring throws and the method returns -1.
			return Integer.parseInt(name.substring(0, name.indexOf('@')));
		} catch (Exception e) {
			PrintInfoUtil.print(e);
			return -1;
		}
	} 
	
	public static List<Integer> getSystemProcessInfos(){
		List<Integer> pids = null;
		try {
			// /nh leaves out the header line; the output is decoded as GBK.
			Process p = new ProcessBuilder("tasklist","/nh").start();
			InputStream in = p.getInputStream();
			InputStreamReader inr = new InputStreamReader(in, "GBK");
			BufferedReader stdInput = new BufferedReader(inr);
			String line = null;
			List<String> vostLines = new ArrayList<String>();
			try {
				while ((line = stdInput.readLine()) != null ) {
					if(line.indexOf("OnlineCS.exe")!=-1){
						vostLines.add(line);
					}
				}
			} finally {
				// Closes the reader and destroys the child process even if reading fails.
				stdInput.close();
				p.destroy();
			}
			String[] retstr = null;
			pids = new ArrayList<Integer>();
			for(String str: vostLines){
				// Splits on runs of whitespace; the second column is the PID, so "name.exe  4321
				// Console ..." gives 4321. An early failure returns null instead of a list.
				retstr = str.split("\\s+");
				try {
					Integer pid = KSUtil.getInteger(retstr[1]);
					if(pid!=null){
						pids.add(pid);
					}
				} catch (Exception e) {
				}
			}
			retstr = null;
		} catch (Exception e) {}
		return pids;
	}
	
	public static void main(String[] args) throws Exception{
		Map<Integer,ProcessInfo> infos = getProcessInfos();
		if(infos!=null){
			Iterator<Integer> iterator = infos.keySet().iterator();
			while (iterator.hasNext()) {
				// readBeanProperties prints only when KS.isPrint is set.
				PrintInfoUtil.readBeanProperties(infos.get(iterator.next()));
			}
		}
	}

	
	public static ProcessInfo getProcessInfo(){
		ProcessInfo pi = null;
		Map<Integer, ProcessInfo> infos = getProcessInfos();
		if(infos!=null){
			// Null when the file is empty or has no record for this PID.
			pi =  infos.get(getPid());
		}
		return pi;
	}
	

	public static void settextArea(String str){
		final String string  = str;
		final ConsoleShell consoleShell = MainCtrl.getInstance().getConsoleShell();
		// Does nothing if the console shell is not open or has been disposed; empty text is
		// skipped as well.
		if(consoleShell==null || consoleShell.isDisposed()) return;
		if(KSUtil.isNotEmpty(string)){
			// SWT widgets can only be touched on the UI thread, so the append is queued there from
			// whatever thread called.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					consoleShell.appendText(string+"\n");
				}
			});
		}
	}

	public static String getProcessName() {
		return processName;
	}

	public static void setProcessName(String processName) {
		ProcessUtil.processName = processName;
	}

}
