/*
 * Sends SMS-related commands to the server through Httptools in background Jobs and reports
 * results through a KsCommCommandImpl callback. Each request hands a command name and parameter
 * map to requestCore. A reply code of 8 means success, and its bean goes to doCallback on the UI
 * thread; any other code becomes a ServerException. Every exception, whether from the server reply
 * or a local failure, is logged and then passed to doException on the UI thread. sendNote also
 * handles code 9008 itself by showing a prompt.
 */
package cn.jalsavel.cs.controller.maintool;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;

import java.util.Map;

import net.sf.json.JSONObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class NotesendnoteCtrl extends BaseCtrl{

	
	/**
	 * 获取手机信息的状态 
	 * @param params
	 * @param callback
	 */
	public void querySmsStatus(final Map<String,Object> params,final KsCommCommandImpl callback){
		// Delegates to queryData with the status command name.
		queryData("sms_query_status", params, callback);
	}
	
	/**
	 * 查询服务器数据
	 * @param url
	 * @param params
	 * @param callback
	 */
	public void queryData(final String url,final Map<String,Object> params,final KsCommCommandImpl callback){
		Job job  = new Job("queryData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// A blocking server call, run here on the job thread rather than the UI
					// thread.
					KsMessage msg =(KsMessage) Httptools.requestCore(url, params);
					if(msg.getCode() == 8){
						final Object o = (Object)msg.getBean();
						Display.getDefault().asyncExec(new Runnable(){
							public void run() {
								callback.doCallback(o);
							}
						});
					}else{
						// Thrown so the catch below reports a non-success code through the same
						// doException path as a local failure.
						throw new ServerException(msg.getCode());
					}
				} catch (final Exception e) {
					PrintInfoUtil.print("查询数据 发送短信", e);
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							callback.doException(e);
						}
					});
				} 
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	public void sendNote(final Shell shell,final Map<String,Object> params,final KsCommCommandImpl callback){
		Job job  = new Job("sendNote") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Sends the same fixed command name that querySmsStatus uses, whatever the
					// caller passes in params.
					KsMessage msg = (KsMessage)Httptools.requestCore("sms_query_status", params);
					switch (msg.getCode()) {
					case 8:
						final Object o = (Object)msg.getBean();
						Display.getDefault().asyncExec(new Runnable() {	
							public void run() {	
								callback.doCallback(o);
							}	
						});
						break;
					// The 9008 bean is parsed as JSON. A true success flag shows the sent prompt,
					// a false one shows the bean's msg as an error, and a bean without success
					// gets the generic send-error prompt. This branch never calls doCallback and
					// only clears the callback's loading state.
					case 9008:
						JSONObject obj = JSONObject.fromObject(msg.getBean());
						if(obj.containsKey("success")){
							boolean flag = obj.getBoolean("success");
							Object msgo = obj.get("msg");
							if(flag){
								KSPromptDialog.showPrompt(shell,Messages.note_sendsuccess,true);
							}else{
								KSPromptDialog.showErrorShort(shell,KSUtil.getString(msgo));
							}
						}else{
							KSPromptDialog.showPromptDefault(shell, Messages.note_senderror);
						}
						callback.setLoading(false);
						break;
					default:
						throw new ServerException(msg.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("发送短信", e);
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							callback.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/** 
	 * 请求服务器数据
	 * @param url 命令的名称
	 * @param params 传递的参数
	 * @param callback 信息回调
	 */
	public void requestData(final String url,final Map<String,Object> params,final KsCommCommandImpl callback){
		// Follows the same flow as queryData; only the log text differs.
		Job job  = new Job("queryData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage msg =(KsMessage) Httptools.requestCore(url, params);
					if(msg.getCode() == 8){
						final Object o = (Object)msg.getBean();
						Display.getDefault().asyncExec(new Runnable(){
							public void run() {
								callback.doCallback(o);
							}
						});
					}else{
						throw new ServerException(msg.getCode());
					}
				} catch (final Exception e) {
					PrintInfoUtil.print("请求数据 ", e);
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							callback.doException(e);
						}
					});
				} 
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
}
