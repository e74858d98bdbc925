package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogSubForm;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class KSMicroCtrl  extends KSCtrl{

	private KSVerShell verShell;

	private Map<String, String> replyCache=null;

	// 等待应答中的微信访客 map [recid , msg ]
	private Map<Long,MessageBean> pendingMessages=new ConcurrentHashMap<>();

	private Long currentRecId;

	/**
	 * 获取等待应答中的访客 内容
	 * @param visitorId
	 * @return
	 */
	public String getCachedReply(String visitorId) {
		if( visitorId ==null ) return "";
		String reply="";
		try {
			if(replyCache!=null){
				reply = replyCache.get(visitorId);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("微信等待应答中的访客 发送消息",e);
		}
		return reply;
	}

	/**
	 * 访客进线时间
	 * @param wxDialogForm  访客 ID 必传
	 * @return
	 */
	public Date queryVisitTime(WxVisitorDialogForm wxDialogForm) {
		if(wxDialogForm ==null){
			return null;
		}
		try {
			String visitorId=wxDialogForm.getBaseVisitorId();
			Long recId=wxDialogForm.getBaseRecId();
			WxVisitorDialogForm localDialogForm=localMicroIml.findVisitorDialog(visitorId);
			if(localDialogForm!=null){
				// 如果状态不等 以新会话 或者 本地记录不匹配 则 只查当前倒单
				if(NumberUtils.isEqualsInt(localDialogForm.getBaseCurStatus(), 6)
						||!NumberUtils.isEqualsLong(recId,localDialogForm.getBaseRecId())){
					visitorId="";
				}
			}else {
				visitorId="";
			}
			WxDialogRecordForm dialogRecordForm =localMicroIml.findDialogRecord(visitorId,recId);
			if(dialogRecordForm ==null) return null;
			return dialogRecordForm.getSendTime();
		} catch (Throwable e) {
			PrintInfoUtil.print(" 查询本次访问时间出错",e);
			return null;
		}
	}
	/*
	 修改 微信 等待应答 访客信息
	 */
	public void updateVisitorInfo(final MessageBean msg) {
		if(msg==null) {
			return;
		}
		Object msgContent =msg.getMsgContent();
		Long jobName=System.currentTimeMillis();
		if (msgContent instanceof WxVisitorDialogSubForm) {
			WxVisitorDialogSubForm mobileRecordForm=(WxVisitorDialogSubForm)msgContent;
			jobName=mobileRecordForm.getRecId();
			WxVisitorDialogForm localDialogForm =localMicroIml.findVisitorDialog(
					mobileRecordForm.getWxId());
			if(localDialogForm!=null && updateStatusInPlace(mobileRecordForm,localDialogForm)){
				return;
			}
		}
		final Long jobFamily=jobName;
		// 取消掉以前的任务
		Job.getJobManager().cancel(jobFamily);
		new Job("modifyWeChatVisitorInfo") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Object msgContent =msg.getMsgContent();
					if (msgContent instanceof Map) {
						Map map=(Map)msgContent;
						String visitorId = KSUtil.getString(map.get("wxId"));
						if (KSUtil.isEmpty(visitorId)) {
							visitorId=KSUtil.getString(map.get("visitorId"));
						}
						WxVisitorDialogForm localDialogForm =localMicroIml.findVisitorDialog(visitorId);
						if(localDialogForm==null) return Status.OK_STATUS;
						// ②更新名称
						Object realName=map.get("realName");
						if(realName==null){
							realName=map.get("visitorName");
						}
						if (KSUtil.isNotEmpty((String)realName)) {
							localDialogForm.setRealName(KSUtil.getString(KSUtil.getString(realName)));
						}
						// ③更新等级
						Object cusType = map.get("cusType");
						if(cusType!=null) {
							localDialogForm.setBaseCusTypeId(NumberUtils.object2Integer(cusType));
							localDialogForm.setCusTypeTag("{\""+cusType+"\":\""+cusType+"\"}");
						}
						KSDialogList ksDialogList=verShell .getKsDialogList();
						if (ksDialogList != null) {
							ksDialogList.updateWxVisitor(localDialogForm);
						}
						KSMicroMessage microMessage = verShell.getMicroMessage();
						if(microMessage!=null){
							microMessage.refreshRobotButtons(localDialogForm);
						}
					} else if (msgContent instanceof WxVisitorDialogSubForm) {
						// ①入参
						WxVisitorDialogSubForm mobileRecordForm=(WxVisitorDialogSubForm)msgContent;
						Long recId=mobileRecordForm.getRecId();
						Integer curStatus = mobileRecordForm.getCurStatus();
						if(NumberUtils.isEqualsInt(curStatus,1)){  // 排队中的访客 放在缓存 map
							pendingMessages.put(recId, msg);
						}
						WxVisitorDialogForm localDialogForm =localMicroIml.findVisitorDialog(
								mobileRecordForm.getWxId());
						if(localDialogForm!=null) {
							String robotId=KSUtil.getString(mobileRecordForm.getRobotId());
							String locRobotId=KSUtil.getString(localDialogForm.getBaseRobotId());
							// 更新 是否首次应答状态值
							if(mobileRecordForm.getIsRobotReceive() != null) {
								localDialogForm.setBaseIsRobotReceive(mobileRecordForm.getIsRobotReceive());
							}
							if (!robotId.equals(locRobotId)) {  // 机器人 转接成功
								localDialogForm.setBaseRobotId(robotId);
							}

							if (!Objects.isNull(mobileRecordForm.getHasContact())) {//绑定手机号
								localDialogForm.setHasContact(mobileRecordForm.getHasContact());
							}

							if(!Objects.isNull(mobileRecordForm.getChatGptRobot())){
								if(mobileRecordForm.getChatGptRobot()){
									localDialogForm.setIsRobotReceive(false);//chatGPT有接入，则设置“是否机器人接待”=false，将机器人小黄标改为客服小黄标
								}
								localDialogForm.setChatGptRobot(
										mobileRecordForm.getChatGptRobot());
							}

							KSDialogList ksDialogList=verShell.getKsDialogList();
							if ((NumberUtils.isNotEmpty(mobileRecordForm.getCurCsId()) && NumberUtils.isNotEmpty(mobileRecordForm.getCurStatus())) || (robotId.equals(locRobotId))
									|| NumberUtils.isEqualsInt(mobileRecordForm.getCurStatus(),4)) {// 重复推送 或者客服转接 或者 移动到已关闭列表
								localDialogForm.setBaseCurCsId(mobileRecordForm.getCurCsId());
								localDialogForm.setBaseCurStatus(mobileRecordForm.getCurStatus());
								updateVisitorState(localDialogForm);

							}else if (ksDialogList != null) {
								ksDialogList.updateWxVisitor(localDialogForm);
							}
							KSMicroMessage microMessage = verShell.getMicroMessage();
							if(microMessage!=null){
								microMessage.refreshRobotButtons(localDialogForm);
							}
							DialogList18Ctrl.getInstance().markNowRecId(localDialogForm.getBaseRecId());
							refreshVisitorItem(localDialogForm);
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("socket  修改微信访客信息",e);
				}
				return Status.OK_STATUS;

			}

			@Override
			public boolean belongsTo(Object family) {
				return family == jobFamily;
			}

		}.schedule(1500);
	}
	/**
	 * 状态一致，原地转接 （可通过消息判断）
	 * @param msgForm
	 * @param localDialogForm
	 * @return
	 */
	private  boolean updateStatusInPlace(WxVisitorDialogSubForm msgForm , WxVisitorDialogForm localDialogForm){
		try {
			//判断 状态和接待 客服是否一致
			if( !NumberUtils.isEqualsInt(msgForm.getCurStatus(),localDialogForm.getBaseCurStatus())
					|| !NumberUtils.isEqualsInt(msgForm.getCurCsId(),localDialogForm.getBaseCurCsId())){
				return false;
			}
			if(msgForm.getIsRobotReceive()==null) return false;
			localDialogForm.setBaseIsRobotReceive(msgForm.getIsRobotReceive());
			verShell.getKsDialogList().updateWxVisitor(localDialogForm);
			KSMicroMessage microMessage = verShell.getMicroMessage();
			if(microMessage!=null){
				microMessage.refreshRobotButtons(localDialogForm);
			}
			return  true;
		} catch (Exception e) {
			PrintInfoUtil.print("判断访客状态",e);
		}
		return false;
	}

	private void refreshVisitorItem(final BaseVisitorInfoForm visitorInfoForm) {
		try {
			KSMicroMessage microMessage = getMicroMessage();
			if(microMessage!=null){
				BaseVisitorInfoForm formInfoForm=microMessage.getVisitorForm();
				if(formInfoForm!=null && formInfoForm.getBaseVisitorId().equals(visitorInfoForm.getBaseVisitorId())){
					Display.getDefault().asyncExec(new  Runnable() {
						public void run() {
							getMicroMessage().setVisitorForm(visitorInfoForm,"updateVisitorItem info");
						}
					});
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("设置访客信息",e);
		}
	}

	public boolean isMiniProgramVisitor(BaseVisitorInfoForm baseVisitorInfoForm) {
		if(baseVisitorInfoForm==null) return false;
		try {
			if(!(baseVisitorInfoForm instanceof WxVisitorDialogForm )){
				return  false;
			}
			WxVisitorDialogForm wxVisitorDialogForm = (WxVisitorDialogForm)baseVisitorInfoForm;
			//in (3,4,5,6,7) 是小程序
			Integer accountType=wxVisitorDialogForm.getAccountType();
			if(NumberUtils.isEqualsInt(accountType,3 )||NumberUtils.isEqualsInt(accountType,4 )
					||NumberUtils.isEqualsInt(accountType,5 )||NumberUtils.isEqualsInt(accountType,6 )
					||NumberUtils.isEqualsInt(accountType,7 )) {
				return true;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("判断 访客是不是小程序",e);
		}
		return  false;
	}
	public boolean isAccountType6Visitor(BaseVisitorInfoForm baseVisitorInfoForm){
		if(baseVisitorInfoForm==null) return false;
		if(baseVisitorInfoForm instanceof WxVisitorDialogForm){
			WxVisitorDialogForm wxVisitorDialogForm =(WxVisitorDialogForm)baseVisitorInfoForm;
			if(NumberUtils.isEqualsInt(wxVisitorDialogForm.getAccountType(),6)){
				return true;
			}
		}
		return  false;
	}
	public boolean isAccountType3Visitor(BaseVisitorInfoForm baseVisitorInfoForm) {
		if(baseVisitorInfoForm==null) return false;
		try {
			if(!(baseVisitorInfoForm instanceof WxVisitorDialogForm)){
				return  false;
			}
			WxVisitorDialogForm wxVisitorDialogForm = (WxVisitorDialogForm)baseVisitorInfoForm;
			if(NumberUtils.isEqualsInt(wxVisitorDialogForm.getAccountType(),3 )) {
				return true;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("判断 访客不是小程序",e);
		}
		return  false;
	}

	public void setCurrentRecId(Long currentRecId) {
		this.currentRecId = currentRecId;
	}

	public Long getCurrentRecId() {
		return currentRecId;
	}
	public Integer toChannelCode(WxVisitorDialogForm  dialogForm) {
		if(dialogForm==null) return null;
		Integer accountType =  dialogForm.getAccountType();
		if(NumberUtils.isEqualsInt(accountType,4)){
			return 5;
		}else if (NumberUtils.isEqualsInt(accountType,3)) {
			return 4;
		}else if (NumberUtils.isEqualsInt(accountType,5)) {
			return 6;
		}else if (NumberUtils.isEqualsInt(accountType,6)) {
			return 7;
		}else if (NumberUtils.isEqualsInt(accountType,7)) {
			return 8;
		}else  {
			return 2;
		}
	}

	@Override
	public Integer getChannelType(BaseVisitorInfoForm visitorInfoForm) {
		if(visitorInfoForm ==null) return  null;
		if(visitorInfoForm instanceof WxVisitorDialogForm){
			WxVisitorDialogForm wxVisitorDialogForm =(WxVisitorDialogForm)visitorInfoForm;
			return wxVisitorDialogForm.getAccountType();
		}else if(visitorInfoForm  instanceof SdkTdVisitorInfoForm) {
		}
		return  null;
	}

	public String getAccountTypeName(String  visitorId) {
		WxVisitorDialogForm wxVisitorDialogForm = localMicroIml.findVisitorDialog(visitorId);
		String name = null;
		if (wxVisitorDialogForm != null) {
			name = getAccoutnTypeStr(wxVisitorDialogForm);
		}
		return name;
	}


	/**
	 * 异步加载 服务器数据 （不显示等待窗口）
	 * @param url
	 * @param params
	 * @param ksCommand
	 */
	public void loadServerDataAsync(final String url,final Map<String,Object> params,final KsCommCommandImpl ksCommand){
		Job microJob = new Job("loadingServerDatas") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksmessage =(KsMessage) Httptools.requestCoreJson(url,params,null);
					if (ksmessage.getCode()!=8) {
						throw new ServerException(ksmessage.getCode());
					}
					final Object result =ksmessage.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							ksCommand.doCallback(result);
						}
					});
				} catch (final  Exception e) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							ksCommand.doException(e);
						}
					});
					PrintInfoUtil.print("加载服务器数据",e);
				}
				return Status.OK_STATUS;
			}
		};
		microJob.schedule();  //Start the Job
	}
	/**
	 * 显示图文消息
	 * @param msg
	 */
	public void showImageMessageAsync(final MessageBean msg) {
		if(msg ==null){
			return;
		}
		new Job("showImageMessage") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					JSONObject jsonTmp =JSONObject.fromObject(msg.getMsgContent());
					String  content =buildMessageHtml(jsonTmp, null, msg.getSendTime());
					msg.setSenderName("自动发送【" +jsonTmp.getString("replyType")+"】");
					msg.setMsgContent(content);
					msg.setCsType(String.valueOf(12));
					handleMessage(msg);
				} catch (Exception e) {
					PrintInfoUtil.print("显示图文消息",e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public String buildMessageHtml(JSONObject object,Long sender, Date sendTime) {
		String html="";
		try {
			String msgType=object.containsKey("msgtype")?object.getString("msgtype"):"";
			if ("image".equals(msgType)){
				JSONObject  images =object.getJSONObject("image");
				String url= images.getString("url");
				StringBuffer strBuf=new StringBuffer();
				strBuf.append("<a href=\"javascript:void(0);\" \"target=\"_blank\" > ");
				strBuf.append( "<img  onload=\"imgRefreshSize(this);\"  src=\"").append(escapeHtml(url)).append(  "\"  width=\"320\" height=\"200\"/>");
				strBuf.append( " </a>");
				html =strBuf.toString();
			}else if("text".equals(msgType)){
				JSONObject memberJson=object.getJSONObject("text");
				html = memberJson.getString("content");
			}else if("miniprogrampage".equalsIgnoreCase(msgType)) {
				JSONObject miniprogrampage=JSONObject.fromObject(object.getString("miniprogrampage"));
				String  imgUrl=KSUtil.getString(miniprogrampage.get("url"));
				StringBuffer strBuf=new StringBuffer();
				strBuf.append(" <div >");
				strBuf.append("<div style=\"font-size:14px;border:1px #E8E8E8 solid;position:relative;word-break:break-all;word-wrap:break-word;display:inline-block;padding:8px 12px;word-break:break-all;min-height:14px;width:204px;text-align:left;color:#232323;background-color:#fff;box-sizing:border-box;\"> ");
				strBuf.append("<div style=\"margin-bottom:6px;white-space:nowrap;text-overflow:ellipsis;-o-text-overflow:ellipsis;overflow: hidden;\">").append(escapeHtml(KSUtil.getString(miniprogrampage.get("title")))).append("</div>");
				strBuf.append("<div> ");
				strBuf.append("<a href=\"").append(escapeHtml(imgUrl)).append("\"  target=\"_blank\" ><img style=\"max-width: 100%;margin-bottom: 6px;\" src=\"").append(escapeHtml(imgUrl)).append("\" alt=\"\"/>");
				strBuf.append(" </a>");
				strBuf.append("</div> ");
				strBuf.append(" <div style=\"font-size: 12px;color:#B2B2B2;padding-top:5px;border-top:1px solid #EBEBEB;\"><img style=\"vertical-align: middle;margin-right: 4px;\" src=\"http://static.jalsavel.cn/images/weixin/miniicon.png\" alt=\"\"/><span style=\"vertical-align: middle; cursor: pointer;\">小程序</span></div>");
				strBuf.append("</div> ");
				strBuf.append("</div> ");
				strBuf.append("</div> ");
				html = strBuf.toString();
			}else{
				JSONArray  mpnews =object.getJSONArray("mpnews");
				StringBuffer strBuf=new StringBuffer();
				int size=mpnews.size();
				if(size>0) {
					for (int i = 0; i < size; i++) {
						JSONObject json = (JSONObject) mpnews.get(i);
						strBuf.append("<div").append("   onclick=\"parseImgNews('").append(escapeHtml(escapeJsString(json.get("url")))).append("') ;\"  style=\"cursor: pointer;border-radius: 4px; border: 1px solid rgb(240, 240, 240); border-image: none; width: 370px; color: rgb(0, 0, 0); overflow: hidden; font-size: 13px; margin-top: 5px; position: relative; background-color: rgb(247, 247, 247);\">");
						strBuf.append(" <img style=\"width:100%;cursor: pointer;display: inline-block;\" src=\"").append(escapeHtml(json.get("thumb_url"))).append("\" >");
						strBuf.append(" <div style=\"margin: 9px 10px 6px;color: rgb(0, 0, 0);overflow: hidden;text-overflow: ellipsis;display: -webkit-box;-webkit-line-clamp: 2;-webkit-box-orient: vertical;\">").append(escapeHtml(json.get("title"))).append(" </div>");
						strBuf.append(" <div style=\"margin: 0px 10px 10px;color: #a2a3a5;max-height: 54px;overflow: hidden;;text-overflow: ellipsis;display: -webkit-box;-webkit-line-clamp: 1;-webkit-box-orient: vertical;\">");
						strBuf.append(" <div>").append(escapeHtml(json.get("digest"))).append("</div>");
						strBuf.append(" </div> </div>");
					}
				}
				html = strBuf.toString();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("微客服消息解析"+object,e);
		}
		return html;
	}

	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '&': sb.append("\\u0026"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
