/*
 * Keeps the customers' auto-hosting schedules loaded from the core service, and once a minute
 * marks in the dialog list the customers whose schedule is active now. The constructor schedules a
 * timer task aligned to the next whole minute. That task hops to the display thread and runs
 * checkHostingDialogs, which does nothing until loadHostingConfigs has stored configs. A schedule
 * is either an all-day flag or a JSON list of week/time entries, checked through isWithinSchedule
 * and isTimeBetween. A separate robot config map is also loaded in the background.
 */
package cn.jalsavel.cs.controller.dialogList;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.KSCtrl;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcHostingConfigForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.json.JSONArray;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class RobotHostingCtrl extends KSCtrl {

	private static class TdHolder {
		private static RobotHostingCtrl INSTANCE = new RobotHostingCtrl();
	}

	public static RobotHostingCtrl getInstance() {
		return TdHolder.INSTANCE;
	}

	private Timer timer;
	
	//进线自动托管设置
	private List<OcHostingConfigForm> hostingConfigs;

	public RobotHostingCtrl() {
		if (timer == null) {
			timer = KSUtil.getVisitorTime();
		}
		// purge drops cancelled tasks from the timer's queue before this instance adds its own
		// task.
		timer.purge();
		
		TimerTask newDialogTask = new TimerTask() {
			public void run() {
				try {
					checkHostingDialogsLater();
				} catch (Throwable e) {
					PrintInfoUtil.print(" 71期机器人托管出错", e);
				}
			}
		};
		
		// Example: at 10:15:42.300, clearing the seconds gives 10:15:00.300 (milliseconds are
		// kept), and adding a minute gives 10:16:00.300. That is a first delay of about 18 s, then
		// a run every 60000 ms.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);
		calendar.add(Calendar.MINUTE, 1);
		long delay = calendar.getTimeInMillis()-System.currentTimeMillis();
		timer.schedule(newDialogTask, delay, 60000);
	}
	
	/** the dialog list's icons change on the display thread */
	private void checkHostingDialogsLater() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					checkHostingDialogs();//检测KSDialogList中的客户是否满足自动托管，并更改自动托管图标
				} catch (Throwable e) {
					PrintInfoUtil.print(" 71期机器人托管出错", e);
				}
			}
		});
	}

	/**
	 * Touches the dialog list, so it must run on the display thread. A null list means the configs
	 * have not loaded yet. Several configs with the same customer id add that id more than once.
	 */
	public void checkHostingDialogs(){
		if (hostingConfigs == null) {
			return;
		}
		List customerIds = new ArrayList();
		for (OcHostingConfigForm ocHostingConfig : hostingConfigs) {
			if(isHostingActive(ocHostingConfig)){
				customerIds.add(ocHostingConfig.getCustomerId());
			}
		}
		MainCtrl.getInstance().getMainShell().getKsDialogList().setSelectedStates(customerIds);
	}

	/**
	 * Fetches in the background. On a non-8 code the ServerException is only logged and the
	 * previous list stays. On success the icons are refreshed at once, without waiting for the
	 * next minute tick.
	 */
	public void loadHostingConfigs() {
		Job task = new Job("init") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					
					if (hostingConfigs != null)  hostingConfigs = new ArrayList<OcHostingConfigForm>();
					KsMessage ksMessage = (KsMessage) Httptools.requestCoreJson("robothostingCfg_allcfg_get", null, OcHostingConfigForm.class);
					if (ksMessage.getCode() != 8) {// 请求失败
						throw new ServerException(ksMessage.getCode());
					}
					hostingConfigs = (List<OcHostingConfigForm>)ksMessage.getBean();
					
					checkHostingDialogsLater();
					
				} catch (Throwable e) {
					PrintInfoUtil.print(" 71期机器人托管出错", e);
				}
				return Status.OK_STATUS;
			}
		};
		task.schedule();
	}
	
	/**
	 * Active if isAllDay equals 1, or if any timeConfig entry with a non-empty week and a
	 * "start-end" time matches the current moment.
	 */
	private boolean isHostingActive(OcHostingConfigForm hostingConfig){
		if(hostingConfig == null){
			return false;
		}
		
		//全天
		if(NumberUtils.isEqualsInt(hostingConfig.getIsAllDay(),1)){
			return true;
		}
		
		//按时间段
		if(KSUtil.isNotEmpty(hostingConfig.getTimeConfig())){
			@SuppressWarnings("unchecked")
			Collection<Map<String,Object>> timeConfig = (Collection<Map<String,Object>>)JSONArray.toCollection(JSONArray.fromObject(hostingConfig.getTimeConfig()), HashMap.class);
			if(timeConfig != null && timeConfig.size() > 0){
				for (Map<String,Object> config : timeConfig) {
					
					String week = !config.containsKey("week")?"":config.get("week").toString();
					if(StringUtils.isEmpty(week)){
						continue ;
					}
					
					String time = !config.containsKey("time")?"":config.get("time").toString();
					// "09:00-18:00" splits into ["09:00","18:00"]; entries without '-' are
					// skipped, and parts after the second are ignored.
					String[] arr = time.split("-");
					if(arr.length < 2){
						continue ;
					}
					if(isWithinSchedule(week,arr[0],arr[1])){
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so after subtracting 1, Monday is 1 and Sunday
	 * becomes 7. The day is matched by substring, so on Wednesday (3) any week string containing
	 * '3' passes.
	 */
	public static boolean isWithinSchedule(String week, String startTime, String endTime) {
		boolean flag = false;
		//是否在设置的时间范围内（星期）
		Calendar c = Calendar.getInstance();
		Date now = new Date();
		c.setTime(now);
		int weekNum = c.get(Calendar.DAY_OF_WEEK)-1;
		if(weekNum < 1) weekNum = 7;
		if(week.indexOf(weekNum+"")<0){
			return flag;
		}
		
		//是否在设置的时间范围内（时间）
		if(!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)){//  02:00-14:00
			// An equal start and end counts as the whole day.
			if(StringUtils.isEquals(startTime, endTime)){
				flag=true;
			}else{
				// Pads HH:mm to seconds so the end minute is inclusive: "18:00" becomes
				// "18:00:59". An empty start or end leaves flag false.
				if(startTime.split(":").length < 3) startTime += ":00";
				if(endTime.split(":").length < 3) endTime += ":59";
				flag = isTimeBetween(now, startTime, endTime);
			}
		}
		return flag;
	}
	
	/**
	 * 判断时间是否在时间段内
	 * @param nowTime
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static boolean isTimeBetween(Date nowTime, String startTime, String endTime) {
		// All three values are parsed as clock times on the same base date, so only the time of
		// day is compared; any parse error gives false.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		Date now = null;
		Date start = null;
		Date end = null;
		try {
			now = df.parse(df.format(nowTime));
			start = df.parse(startTime);
			end = df.parse(endTime);
		} catch (Exception e) {
			return false;
		}

		Calendar date = Calendar.getInstance();
		date.setTime(now);
		Calendar begin = Calendar.getInstance();
		begin.setTime(start);
		Calendar over = Calendar.getInstance();
		over.setTime(end);

		// 跨过0点的情况，如 23:00-06:00
		if (begin.after(over)) {
			if (date.compareTo(begin) < 0 && date.compareTo(over) > 0) {
				return false;
			} else {
				return true;
			}
		} else { // 不跨过0点的情况，如 02:00-14:00
			// For 02:00:00-14:00:59, 14:00:30 gives true and 14:01:00 gives false.
			if (date.compareTo(begin) < 0 || date.compareTo(over) > 0) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	
	
	//机器人与chatgpt配置
	private Map<String,List<String>> robotConfigs = new HashMap<String,List<String>>();
	
	/**
	 * Starts after a 210 ms delay and replaces the whole map with the server's answer for this
	 * company. On a non-8 code or an exception the error is logged and the previous map stays.
	 */
	public void loadRobotChatGptConfig(){
		Job job = new Job("robotChatGptCfg") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("compId", myInfo().getBaseCompId());
					
					KsMessage ksMessage = (KsMessage) Httptools.requestCoreJson("oc_query_robot_onfig", params, Map.class);
					if (ksMessage.getCode() != 8) {// 请求失败
						throw new ServerException(ksMessage.getCode());
					}
					robotConfigs.clear();
					robotConfigs = (Map<String,List<String>>)ksMessage.getBean();
				} catch (Throwable e) {
					PrintInfoUtil.print(" 异步下载机器人托管配置", e);
				}
				return Status.OK_STATUS;
			}
		};

		job.schedule(210);
	}
	
	public boolean isRobotHosted(BaseVisitorInfoForm visitorForm) {
		return false;
	}
}
