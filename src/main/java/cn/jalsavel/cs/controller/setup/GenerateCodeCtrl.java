/*
 * Loads, caches and updates the per-site code styles that a GenerateCodeShell shows, along with
 * each style's sub-settings: float, invite and group icons, chat-window ads, response settings,
 * templates, skins and mobile settings. Each operation calls Httptools.requestCore, mostly inside
 * an Eclipse Job. Results and failures are passed back with Display.asyncExec, either to the shell
 * or to a KsCommCommandImpl callback. Caches are kept as SWT widget data: style lists and group
 * data on the site Combo under a site-id key, per-style lists on the selected code item Composite,
 * and templates and skins on the shell's Shell. Most methods read the current site and code item
 * selection, so a site must be selected, and for sub-settings a style item as well. Per-style
 * getters return SWTUtil.cloneList results, and after a successful save the update methods put the
 * edited forms back into the cached lists.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeBottomSet;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeEdit;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeGroupIcon;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeInvite;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeMessage;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeMovingIcon;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeParameter;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePopup;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePreview;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeServiceGroup;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeShell;
import cn.jalsavel.cs.ui.KSCommonShell;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.ui.KSPublicDialog;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generalmanage.GmChatWinSkinForm;
import cn.jalsavel.web.form.generatecode2.BaseAdvIcon;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2ChatWinAdSetForm;
import cn.jalsavel.web.form.generatecode2.Gc2ChatWinAdSetListForm;
import cn.jalsavel.web.form.generatecode2.Gc2FloatIconForm;
import cn.jalsavel.web.form.generatecode2.Gc2GroupingIconForm;
import cn.jalsavel.web.form.generatecode2.Gc2InviteAdvancedIconForm;
import cn.jalsavel.web.form.generatecode2.Gc2InviteIconForm;
import cn.jalsavel.web.form.generatecode2.Gc2MiniAdvancedIconForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileIconForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileLangCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2RespCsSetForm;
import cn.jalsavel.web.form.managecenter.McCompanyInfoForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

import org.apache.commons.collections.BeanMap;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GenerateCodeCtrl extends BaseCtrl implements ResourceInterface{

	/**
	 * Key prefix for the site Combo data slot that holds one site's style list, so site 12 uses
	 * "site_12". loadStyleData, refreshStyleData and reloadStyleData write it; getCachedStyles and
	 * saveStyle read it.
	 */
	public static final String siteKeyPrefix = "site_";
	/**
	 * Data key on a code item Composite for its mobile language configs. queryPhoneLangs sets it,
	 * while getCachedPhoneLangs and updatePhoneHtml read it.
	 */
	public static final String phoneLangsKey = "phonelangs";
	private GenerateCodeShell shell;
	/**
	 * Stays null until the background request in loadMaxStyle succeeds. While it is null or below
	 * 1, each loadMaxStyle call asks the server again.
	 */
	private Integer maxStyle;  //风格数目上限
	/**
	 * Set from the "nums" entry of every queryStyleList response, so it follows the server's
	 * count, not the size of the cached list.
	 */
	private Integer styleCount;//已经保存的风格数目
	
	/**
	 * Site Combo data key prefix for the group and customer map stored by queryGroupCustomers, for
	 * example "siteGrop_12" for site 12.
	 */
	private String groupKeyPrefix = "siteGrop_";
	
	/**
	 * Reused by openPreview and only recreated when it is null or has been closed.
	 */
	private GenerateCodePreview preview;
	
	/**
	 * Shell data key prefix for template lists, joined with the trimmed request url.
	 */
	private String templateKeyPrefix = "tps";
	
	/**
	 * Filled by loadCompanyName. It stays null while the name is not loaded or the last load
	 * failed, so a later call tries again.
	 */
	public String companyName;
	
	/**
	 * Code item composites that carry mobile language configs, kept so updatePhoneHtml can patch
	 * all of them. Disposed entries are removed in queryPhoneLangs and in updatePhoneHtml.
	 */
	private Set<Composite> phoneComposites = new HashSet<Composite>();
	
	public GenerateCodeCtrl(GenerateCodeShell shell){
		this.shell = shell;
	}
	
	public Integer getStyleCount() {
		return styleCount;
	}
	public Integer getMaxStyle() {
		return maxStyle;
	}
	
	/**
	 * 加载风格最多数目限制
	 */
	private void loadMaxStyle(){
		// Once a positive limit is stored, no more requests are made, so the limit is fetched at
		// most until the first success.
		if(maxStyle==null || maxStyle<1){
			new Job("checkMaxStyle"){
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try{
						KsMessage message = (KsMessage)Httptools.requestCore("nv_gc_maxstyle");
						// A response code other than 8 becomes a ServerException. The catch below
						// only logs it, so maxStyle keeps its previous value and the job still
						// returns OK.
						if(message.getCode()!=8){
							throw new ServerException(message.getCode());
						}
						// Assigned on the job thread. Until this runs, isStyleLimitReached works
						// with the old or null limit.
						maxStyle = NumberUtils.object2Integer(message.getBean());
					}catch(Exception e){
						PrintInfoUtil.print(e);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}
	/**
	 * 是否达到风格保存上限
	 * @return
	 */
	public boolean isStyleLimitReached(){
		// Compares the saved count with the limit after converting both with KSUtil.getInt. For
		// example, 5 saved styles with a limit of 5 gives true, so the limit counts as reached at
		// equality.
		return KSUtil.getInt(styleCount)>=KSUtil.getInt(maxStyle);
	}
	/**
	 * 获取某一个站点的风格数据
	 * @return
	 */
	public List<Gc2BasicCfgForm> getCachedStyles(){
		// Returns the list object stored on the site Combo, the same one that saveStyle and
		// reloadStyleData read, not a result of cloneList.
		Combo siteCombo = shell.getSiteCombo();
		if(siteCombo==null || siteCombo.isDisposed()) return null;
		Integer siteId = shell.getSelectedSiteId();
		if(siteId==null) return null;
		return (List<Gc2BasicCfgForm>)siteCombo.getData(siteKeyPrefix + siteId);
	}
	/**
	 * 从服务器查询风格列表
	 * @param siteId
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<Gc2BasicCfgForm> queryStyleList(
			Integer siteId) throws Exception {
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("siteId", siteId);
		// Client version string sent with the list request. saveStyle sends the same value when it
		// adds a style.
		params.put("cs_version", "7.09.46");
		//开始查询
		KsMessage message = (KsMessage) Httptools.requestCore("nv_gc_list", params);
		if(message.getCode() != 8){
			throw new ServerException(message.getCode());
		}
		// The bean is read as a map: "data" holds the style list and "nums" the saved style count.
		Map<String, Object> bean = (Map<String, Object>) message.getBean();
		List<Gc2BasicCfgForm> cfgForms = (List<Gc2BasicCfgForm>)bean.get("data");
		//记录已保存风格数目
		styleCount = NumberUtils.object2Integer(bean.get("nums"));
		//重新排序
		Collections.sort(cfgForms, new Comparator<Gc2BasicCfgForm>() {
			public int compare(Gc2BasicCfgForm cfg1, Gc2BasicCfgForm cfg2) {
				if(cfg1 == null || cfg2==null){
					return 0;
				}else if(cfg1.getCodeId() != null){
					if(cfg2.getCodeId() == null) return -1;
					return cfg1.getCodeId().compareTo(cfg2.getCodeId());
				}else if(cfg2.getCodeId() != null){
					return 1;
				}
				return 0;
			}
		});
		
		return cfgForms;
	}
	/**
	 * 加载风格列表
	 */
	public void loadStyleData() {
		// Returns silently when the shell is gone, the Combo is disposed or no site is selected;
		// nothing is drawn or requested.
		if(shell == null || shell.isClosed()) return;
		//站点所在的combo框
		final Combo siteCombo = shell.getSiteCombo();
		if(siteCombo == null || siteCombo.isDisposed()) return;
		//获取选择的站点id
		final Integer siteId = shell.getSelectedSiteId();
		//获取原来的风格数据列表
		if(siteId==null) return;
		// Any cached list, even an empty one, is drawn at once without a request. Only a missing
		// cache entry starts the query job.
		List<Gc2BasicCfgForm> styles = (List<Gc2BasicCfgForm>)siteCombo.getData(siteKeyPrefix + siteId);
		//如果数据不为空，则直接展示
		if(styles != null){
			//绘制风格列表
			shell.renderCodeList(styles);
			//加载风格数目上限
			loadMaxStyle();
		}else{
			//打开进度条
			shell.setProgressVisible(true);
			//开启 加载风个列表  的  工作
			new Job("initDatagcShell"){
				// The progress indicator turned on above is turned off by the UI runnable's
				// finally, or directly in this job when the list is empty or the query fails.
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					try{
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("siteId", siteId);
						//查询风格列表
						final List<Gc2BasicCfgForm> gc2BasicCfgForms = queryStyleList(siteId);
						//绘制风格列表
						if(gc2BasicCfgForms!=null && gc2BasicCfgForms.size()>0){
							Display.getDefault().asyncExec(new Runnable(){
								@Override
								public void run() {
									try{
										//在下拉框中存储对应的风格列表数据
										siteCombo.setData(siteKeyPrefix + siteId,gc2BasicCfgForms);
										// The list is cached on the Combo before it is drawn, so
										// getCachedStyles finds it even if renderCodeList throws.
										shell.renderCodeList(gc2BasicCfgForms);
										// The limit is requested only after a list has been shown,
										// so both styleCount and maxStyle are filled for
										// isStyleLimitReached.
										loadMaxStyle();
									}catch(Throwable e){
										PrintInfoUtil.print("生成代码--初始化数据",e);
									}finally{
										shell.setProgressVisible(false);
									}
								}
							});
						}else{
							shell.setProgressVisible(false);
						}
					}catch(Throwable e){
						shell.setProgressVisible(false);
						PrintInfoUtil.print("生成代码--查询数据",e);
						// Query failures are logged and also shown to the user through
						// showException.
						KSPromptDialog.showException(shell.getShell(), e,true);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}
	/**
	 * 重新加载最新的风格列表 
	 */
	public void refreshStyleData(){
		// Works like loadStyleData, but redraws with reloadCodeList, and after a query it caches
		// and redraws the result even when it is empty.
		if(shell == null || shell.isClosed()) return;
		//站点所在的combo框
		final Combo siteCombo = shell.getSiteCombo();
		if(siteCombo == null || siteCombo.isDisposed()) return;
		//获取选择的站点id
		final Integer siteId = shell.getSelectedSiteId();
		if(siteId==null) return;
		//获取原来的样式数据
		List<Gc2BasicCfgForm> styles = getCachedStyles();
		// A cached list is redrawn without asking the server. reloadStyleData clears that entry
		// first when fresh server data is needed.
		if(styles != null){
			shell.reloadCodeList(styles);
			//加载风格数目上限
			loadMaxStyle();
		}else{
			//打开进度条状态
			shell.setProgressVisible(true);
			//创建刷新对应的风格数据工作
			new Job("refreshData"){
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					try{
						//查询风格列表
						final List<Gc2BasicCfgForm> gc2BasicCfgForms = queryStyleList(siteId);
						// No empty check here, unlike loadStyleData: an empty list from the server
						// is cached and drawn too.
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								try{
									//重新将风格数据缓存在站点下拉框数据中
									siteCombo.setData(siteKeyPrefix + siteId,gc2BasicCfgForms);
									//重新加载风格数据
									shell.reloadCodeList(gc2BasicCfgForms);
								}catch(Throwable e){
									PrintInfoUtil.print("生成代码--刷新数据",e);
								}finally{
									shell.setProgressVisible(false);
									// Placed in finally so the limit is requested even when the
									// redraw throws.
									loadMaxStyle();
								}
							}
						});
					}catch(Exception e){
						shell.setProgressVisible(false);
						PrintInfoUtil.print(e);
						// Query errors are shown with showError here, where loadStyleData uses
						// showException.
						KSPromptDialog.showError(shell.getShell(), e);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	/**
	 * 删除风格
	 * @param gc2BasicCfgForm
	 * @param callback
	 */
	public void deleteStyle(final Gc2BasicCfgForm gc2BasicCfgForm,final KsCommCommandImpl callback){
		// Success never reaches callback. The list is rebuilt from the server by reloadStyleData,
		// and callback only receives doException when the job fails.
		if(shell == null || shell.isClosed()) return;
		new Job("delStyle"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					PrintInfoUtil.print("--------删除----------");
					//开始删除风格
					Map<String, Object> params = new HashMap<String, Object>();
					// The form's codeId identifies the style to delete on the server.
					params.put("codeId", gc2BasicCfgForm.getCodeId());
					KsMessage message = (KsMessage)Httptools.requestCore("nv_gc_delete", params);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					// The success dialog and the reload run on the UI thread. An error raised
					// there is shown in a dialog instead of going to callback.
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							try{
								//显示已删除的信息
								KSPromptDialog.showDeleteSuccessDefault(shell.getShell());
								//重新加载数据
								reloadStyleData();
							}catch(Throwable e){
								KSPromptDialog.showError(shell.getShell(), e);
								PrintInfoUtil.print("删除风格",e);
							}
						}
					});
				}catch(Exception e){
					// Request and server-code failures go to the caller's callback, and no success
					// message is shown.
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	/**
	 * 风格延期
	 * @param gc2BasicCfgForm
	 * @param impl
	 */
	public void extendStyle(final Gc2BasicCfgForm gc2BasicCfgForm,final KsCommCommandImpl impl){
		// Loading is set on impl before the job starts. The job ends with impl.doCallback on
		// success or impl.doException on failure.
		impl.setLoading(true);
		//开启工作
		new Job("extensionStyle"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					PrintInfoUtil.print("-------延期-------");
					//延期参数
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("codeId", gc2BasicCfgForm.getCodeId());
					// The extension action is sent without a date or period, only the codeId and
					// the action name.
					params.put("action", GcConstant.GcBaseAction.extension);
					KsMessage message = (KsMessage)Httptools.requestCore("nv_gc_update", params);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					// reloadStyleData clears the cached list and fetches it again, so the extended
					// style is redrawn with server data. impl.doCallback runs right after that
					// fetch is scheduled, not after it finishes.
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							//延期成功
							KSPromptDialog.showPromptDefault(shell.getShell(), Messages.base_extension_success);
							//重新加载数据
							reloadStyleData();
							//更新该风格下的数据
							impl.doCallback(null);
						}
					});
				}catch(Exception e){
					impl.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	/**
	 * 更新风格锁定状态
	 * @param gc2BasicCfgForm
	 * @param impl
	 */
	public void lockStyle(final Gc2BasicCfgForm gc2BasicCfgForm,final KsCommCommandImpl impl){
		impl.setLoading(true);
		//开启工作
		new Job("lackStylke"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					PrintInfoUtil.print("-------锁定-------");
					//锁定参数
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("codeId", gc2BasicCfgForm.getCodeId());
					params.put("action", GcConstant.GcBaseAction.lockStatus);
					// Sends the opposite of the current lock flag, as read by KSUtil.isTrue. A
					// locked style sends false, an unlocked one sends true.
					params.put("lockStatus", !KSUtil.isTrue(gc2BasicCfgForm.getLockStatus()));
					//开始锁定
					KsMessage message = (KsMessage)Httptools.requestCore("nv_gc_update", params);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					//锁定成功后，显示已锁定的状态
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							//取反
							try{
								// The local flag is flipped only after the server accepted, so the
								// cached form matches what was sent.
								boolean isLocked = KSUtil.isTrue(gc2BasicCfgForm.getLockStatus());
								gc2BasicCfgForm.setLockStatus(!isLocked);
								shell.updateCodeItem((Composite) null);
							}catch(Throwable e){
								PrintInfoUtil.print(" 锁定 风格",e);
							}
							// Runs whether or not the local flip and redraw threw, so the caller
							// is always told that the request succeeded.
							impl.doCallback(null);
						}
					});
				}catch(Exception e){
					impl.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	/**
	 * 保存风格的编辑
	 * @param gc2BasicCfgForm
	 * @param codeName
	 * @param gcedit
	 * @param impl
	 */
	public void saveStyle(
			final Gc2BasicCfgForm gc2BasicCfgForm,final String codeName,
			final GenerateCodeEdit gcedit, final KsCommCommandImpl impl) {
		// A null form or a form without a codeId counts as new. A copy request, a form that has
		// copyCodeId but no codeId, also takes the add path.
		final boolean isNew = gc2BasicCfgForm == null || gc2BasicCfgForm.getCodeId()==null;
		//获取站点id
		final Integer siteId = shell.getSelectedSiteId();
		
		// Thrown on the caller's thread before loading is set or any job starts.
		if(siteId==null) throw new RuntimeException("站点ID为空");
		// md becomes true only when the site's cached list has entries and every one of them has a
		// mobile config. Three styles that all have mobileCfg give true, one missing gives false,
		// and no cached list gives false.
		boolean md = false;
		if(isNew){
			//判断当前站点下是否有有效的风格，给该风格数据中查看是否有风格是绑定了移动端的，如果有则不需要创建移动端数据
			List<Gc2BasicCfgForm> gc2BasicCfgForms = (List<Gc2BasicCfgForm>)shell.getSiteCombo().getData(siteKeyPrefix + siteId);
			//如果站点下有风格数据则判断
			if(gc2BasicCfgForms!=null && gc2BasicCfgForms.size()>0){
				md = true;
				//判断
				for(Gc2BasicCfgForm cfg : gc2BasicCfgForms){
					if(cfg.getMobileCfg()==null) {
						md = false;break;
					}
				}
			}
		}
		// Copied into a final local so the job can read it. It is only computed for new styles and
		// stays false for edits.
		final boolean needInitMobile = md;
		// Loading is set here, after the synchronous checks, so the site-id exception above leaves
		// impl untouched.
		impl.setLoading(true);
		//开始创建 保存 风格代码 的工作
		new Job("saveStyle"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					//此为操作风格的参数
					KsMessage message = null;
					// When the style is neither new nor renamed, message stays null and no request
					// is sent. The UI step still calls back and closes the editor.
					if(isNew){//如果是一个新的风格数据，则为添加
						//添加风格
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("siteId", siteId);
						params.put("codeName", codeName);
						//如果是复制风格的话，则参数中需要添加copyCodeId
						if(gc2BasicCfgForm!=null && gc2BasicCfgForm.getCopyCodeId()!=null){
							//添加源风格id到创建参数中
							params.put("copyCodeId", gc2BasicCfgForm.getCopyCodeId());
						}
						// The mobile flag below is added only when needInitMobile is true, with
						// the key spelled exactly as shown.
						params.put("cs_version", "7.09.46");
						//设置已有移动端的参数
						if(needInitMobile) params.put("needInitMobie", true);
						// Add request with siteId, name, optional copyCodeId and the client
						// version.
						message = (KsMessage)Httptools.requestCore("nv_gc_add", params);
					}else if(!isSameValue(codeName, gc2BasicCfgForm.getCodeName())){//修改名称
						// Rename request, sent only when isSameValue finds the new name different
						// from the form's current one.
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("codeName", codeName);
						params.put("codeId", gc2BasicCfgForm.getCodeId());
						params.put("action", GcConstant.GcBaseAction.nameSet.toString());
						message = (KsMessage)Httptools.requestCore("nv_gc_update", params);
					}
					//如果出现异常则取消
					if(message != null && message.getCode() != 8){
						// A server code other than 8 is passed to impl.doException, and the editor
						// stays open.
						throw new ServerException(message.getCode());
					}
					//关闭编辑状态
					Display.getDefault().asyncExec(new Runnable(){
						// For a new style the list is fetched again. reloadStyleData then marks
						// the first style missing from the old list as the pending code to open.
						@Override
						public void run() {
							//根据isNew来判断回调哪个方法
							if(isNew){
								//加载数据
								reloadStyleData();
							}else if(!isSameValue(codeName, gc2BasicCfgForm.getCodeName())){
								// The condition is checked again on the UI thread against the
								// form's old name, so the local name changes only after the server
								// accepted the rename.
								gc2BasicCfgForm.setCodeName(codeName);
								shell.updateCodeItem((Composite) null);
							}
							// The callback runs before the editor closes.
							impl.doCallback(null);
							//保存成功后将风格编辑界面隐藏
							gcedit.close();
						}
					});
				} catch (Exception e) {
					impl.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 更新链接地址
	 * @param customUrl
	 * @param popup
	 * @param impl
	 */
	public void updateCustomUrl(final String customUrl,final GenerateCodePopup popup,final KsCommCommandImpl impl) {
		//如果没有选择任何一个风格，则取消操作
		if(shell.getSelectedCodeItem() == null) {
			// Returns without a callback when no code item is selected, so the popup stays open.
			return;
		}
		//获取当前选择的风格数据
		final Gc2BasicCfgForm gc2BasicCfgForm = (Gc2BasicCfgForm)shell.getSelectedCodeItem().getData("value");
		// A selected item without a "value" form is ignored in the same way.
		if(gc2BasicCfgForm == null) return;
		//判断当前修改后的数据与原来的数据是否有发生变化，如果无发生变化则不需要更新数据
		boolean isSafeUrl = !isSameValue(gc2BasicCfgForm.getCustomUrl(), customUrl);
		// isSafeUrl is true when the url changed. An unchanged url, including null against null,
		// closes the popup without a request.
		if(isSafeUrl){
			impl.setLoading(true);
			//启动异步工作进行，保存数据
			new Job("updateCustomUrl"){
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					try{
						Map<String,Object> params = new HashMap<String,Object>();
						params.put("customUrl", customUrl);
						params.put("codeId", gc2BasicCfgForm.getCodeId());
						//指定action为地址更新
						params.put("action", GcConstant.GcBaseAction.customUrl.toString());
						KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_update", params);
						if(ksMessage.getCode() != 8){
							throw new ServerException(ksMessage.getCode());
						}
						//回调更新成功后的显示
						gc2BasicCfgForm.setCustomUrl(customUrl);
						//回调更新成功
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								impl.doCallback(null);
							}
						});
					}catch(Exception e){
						impl.doException(e);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}else{
			// Only the unchanged case closes the popup here. After a successful save, closing is
			// left to impl.
			popup.close();
		}
	}
	
	/**
	 * Like updateCustomUrl, but for the chat skin, and it sends the caller's params map itself
	 * after adding codeId and action to it, so that map is changed.
	 */
	public void updateChatSkin(final Map<String, Object> params,final GenerateCodePopup popup,final KsCommCommandImpl impl){
		final Composite item = shell.getSelectedCodeItem();
		if(item==null) return;
		
		final Gc2BasicCfgForm gc2BasicCfgForm = (Gc2BasicCfgForm)item.getData("value");
		if(gc2BasicCfgForm == null) return;
		// The skin is read from params through KSUtil.getString for the comparison and the local
		// update.
		final String chatSkin = KSUtil.getString(params.get("chatSkin"));
		// isSame is true when the skin differs from the form's value, which triggers a request.
		// Otherwise the popup closes.
		boolean isSame = !isSameValue(gc2BasicCfgForm.getChatSkin(), chatSkin);
		if(isSame){
			impl.setLoading(true);
			new Job("updateChatSkin"){
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					try{
						params.put("codeId", gc2BasicCfgForm.getCodeId());
						params.put("action", GcConstant.GcBaseAction.chatSkin.toString());
						KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_update", params);
						if(ksMessage.getCode() != 8){
							throw new ServerException(ksMessage.getCode());
						}
						// The cached form takes the new skin only after the server accepted,
						// before the callback is queued.
						gc2BasicCfgForm.setChatSkin(chatSkin);
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								impl.doCallback(null);
							}
						});
					}catch(Exception e){
						impl.doException(e);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}else{
			popup.close();
		}
		
	}
	
	/**
	 * Sends the caller's params to nv_gc_update unchanged. Unlike the other update calls, no
	 * codeId or action is added here, so both come only from params; the callback receives null
	 * through GenerateCodeComm.
	 */
	public void updateInviteSet(final Map<String, Object> params,final KsCommCommandImpl impl) {
		new GenerateCodeComm(impl,"updateInviteSet"){
			@Override
			public Object execute() throws Exception {
				KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_update", params);
				if(ksMessage.getCode() != 8){
					throw new ServerException(ksMessage.getCode());
				}
				return null;
			}
		};
	}
	
	/**
	 * The selected item's getData is called without a null check, so a code item has to be
	 * selected before this is called.
	 */
	public void updateCodeParameter(Gc2BasicCfgForm form,GenerateCodeParameter parameter,KsCommCommandImpl impl){
		Composite item = shell.getSelectedCodeItem();
		final Gc2BasicCfgForm gc2BasicCfgForm = (Gc2BasicCfgForm)item.getData("value");
		if(gc2BasicCfgForm == null) return;
		// The four values are read from the edited form once, then compared with the cached form
		// and sent.
		final boolean showWinAboveFlash = form.getShowWinAboveFlash();
		final Integer respNoCs = form.getRespNoCs();
		final String probe = form.getProbe();
		final Integer nameStrategy = form.getNameStrategy();
		// A difference in any one of the four fields sends all four together. A change to probe
		// alone still resends showWinAboveFlash, respNoCs and nameStrategy.
		boolean isUpdate = !isSameValue(gc2BasicCfgForm.getShowWinAboveFlash(),showWinAboveFlash) || 
		!isSameValue(gc2BasicCfgForm.getRespNoCs(), respNoCs) ||
		!isSameValue(gc2BasicCfgForm.getProbe(), probe) || 
		!isSameValue(nameStrategy, gc2BasicCfgForm.getNameStrategy());
		if(isUpdate){
			new GenerateCodeComm(impl,"updateCodeParameter"){
				@Override
				public Object execute() throws Exception {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("showWinAboveFlash", showWinAboveFlash);
					params.put("respNoCs", respNoCs);
					params.put("probe", probe);
					params.put("codeId", gc2BasicCfgForm.getCodeId());
					params.put("nameStrategy", nameStrategy);
					params.put("action", GcConstant.GcBaseAction.paramSet.toString());
					KsMessage message = (KsMessage)Httptools.requestCore("nv_gc_update", params);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					//设置参数
					gc2BasicCfgForm.setShowWinAboveFlash(form.getShowWinAboveFlash());
					// The cached form is updated from the edited form on the job thread, after the
					// server accepted and before GenerateCodeComm queues the callback.
					gc2BasicCfgForm.setRespNoCs(form.getRespNoCs());
					gc2BasicCfgForm.setProbe(form.getProbe());
					gc2BasicCfgForm.setNameStrategy(form.getNameStrategy());
					return null;
				}
			};
		}else{
			parameter.close();
		}
	}
	
	/**
	 * Each action maps to a server flag that is sent as !close, so close=true sends false. For
	 * msgSet, msgStyle is 0 when closing and 1 when opening.
	 */
	public void updateEnableButton(final Gc2BasicCfgForm cfg,final boolean close,GcConstant.GcBaseAction action,final KsCommCommandImpl impl){
		impl.setLoading(true);
		new Job("updateEnableButton"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					final Map<String, Object> params = new HashMap<String, Object>();
					switch(action){
						case openFloat:
							params.put("enableFloatIcon", !close);
							break;
						case openInvite:
							params.put("enableInviteWin", !close);
							break;
						case openGroup:
							params.put("enableGroupingIcon", !close);
							break;
						case openDir:
							params.put("enableDirIcon", !close);
						case openMini:
							params.put("enableMiniIcon", !close);
							break;
						case unMsg:
							params.put("enableMsg", !close);
						case msgSet:
							params.put("msgStyle", close?0:1);
							break;
						// Actions not listed return from the job without a request, and neither
						// doCallback nor doException is called on impl.
						default:
							return Status.OK_STATUS;
					}
					// The action name and codeId are added after the switch, so every accepted
					// action shares them.
					params.put("action", action.toString());
					params.put("codeId", cfg.getCodeId());
					KsMessage message = (KsMessage)Httptools.requestCore("nv_gc_update", params);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							impl.doCallback(null);
						}
					});
				}catch(Exception e){
					PrintInfoUtil.print("开启关闭--浮动/邀请/分组",e);
					impl.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * Returns the SWTUtil.cloneList result of the item's cached "floats" list, or null when
	 * nothing was cached. A code item must be selected.
	 */
	public List<Gc2FloatIconForm> getCachedFloatIcons() throws Exception{
		Composite item = shell.getSelectedCodeItem();
		List<Gc2FloatIconForm> floatForms = (List<Gc2FloatIconForm>) item.getData("floats");
		if(floatForms != null){
			return (List<Gc2FloatIconForm>)SWTUtil.cloneList(floatForms);
		}else{
			return null;
		}
	}	
	
	/**
	 * Runs synchronously on the caller's thread. The original list is stored on whichever item is
	 * selected when the UI runnable runs, and the caller gets the cloneList result. A null or
	 * empty reply returns null and caches nothing.
	 */
	public List<Gc2FloatIconForm> queryFloatIcons(Map<String, Object> params) throws Exception{
		KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_float_list", params);
		if(ksMessage.getCode() != 8){
			throw new ServerException(ksMessage.getCode());
		}
		@SuppressWarnings("unchecked")
		final List<Gc2FloatIconForm> forms = (List<Gc2FloatIconForm>)ksMessage.getBean();
		if(forms != null && forms.size()>0){
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					shell.getSelectedCodeItem().setData("floats", forms);
				}
			});
			return (List<Gc2FloatIconForm>)SWTUtil.cloneList(forms);
		}
		return null;
	}	
	
	public void updateFloatIcons(final List<Gc2FloatIconForm> forms,
			final GenerateCodeMovingIcon movingIcon, final KsCommCommandImpl impl) {
		// Null or empty input returns at once, with no request and no callback.
		if(forms == null || forms.size()<1) return;
		impl.setLoading(true);
		new Job("updateFloatIcons"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					applyFloatIcons(forms);
					if(forms.size()>0){
						// All forms go in one request, serialized by json-lib as a single JSON
						// array string under "codes".
						params.put("codes", JSONArray.fromObject(forms).toString());
						KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_float_update", params);
						if(ksMessage.getCode() != 8){
							throw new ServerException(ksMessage.getCode());
						}
					}
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							// Writes back into the cache: for each saved form, the cached entry
							// with the same id is removed and the saved form is added at the end.
							// Cache [A1, B2, C3] after saving B2' becomes [A1, C3, B2']. Saved
							// forms with no cached match are not added.
							if(forms.size()>0){
								Composite item = shell.getSelectedCodeItem();
								List<Gc2FloatIconForm> cgc2FloatIconForms = (List<Gc2FloatIconForm>) item.getData("floats");
								for(Gc2FloatIconForm f : forms){
									for(Gc2FloatIconForm cf : cgc2FloatIconForms){
										// The break right after the remove and add ends the inner
										// loop before the modified list is read again.
										if(cf.getId().equals(f.getId())){
											cgc2FloatIconForms.remove(cf);
											cgc2FloatIconForms.add(f);
											break;
										}
									}
								}
							}
							impl.doCallback(null);
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print(e);
					impl.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	private void applyFloatIcons(List<Gc2FloatIconForm> forms){
	}
	private void applyInviteIcons(List<Gc2InviteIconForm> forms){
	}
	
	private void applyGroupIcons(List<Gc2GroupingIconForm> forms){
	}
	
	private void applyChatWinAds(List<Gc2ChatWinAdSetForm> forms){
	}
	
	private void applyRespCs(List<Gc2RespCsSetForm> forms){
	}

	/**
	 * Same flow as updateFloatIcons, using the "invites" cache on the selected item and the invite
	 * update request.
	 */
	public void updateInviteIcons(final List<Gc2InviteIconForm> forms,
			final GenerateCodeInvite invite, final KsCommCommandImpl impl) {
		if(forms == null || forms.size()<1) return;
		impl.setLoading(true);
		new Job("updateInviteIcons"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					applyInviteIcons(forms);
					if(forms.size()>0){
						params.put("codes", JSONArray.fromObject(forms).toString());
						KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_invite_update", params);
						if(ksMessage.getCode() != 8){
							throw new ServerException(ksMessage.getCode());
						}
					}
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							if(forms.size()>0){
								Composite item = shell.getSelectedCodeItem();
								// The cached "invites" list on the selected item is read here, so
								// queryInviteIcons must have filled it first.
								List<Gc2InviteIconForm> cigf = (List<Gc2InviteIconForm>) item.getData("invites");
								for(Gc2InviteIconForm f : forms){
									for(Gc2InviteIconForm cf : cigf){
										if(cf.getId().equals(f.getId())){
											cigf.remove(cf);
											cigf.add(f);
											break;
										}
									}
								}
							}
							impl.doCallback(null);
						}
					});
				} catch (Exception e) {
					impl.doException(e);
					PrintInfoUtil.print("获取阻击动作参数设置",e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Returns the cloneList result of the item's "invites" cache, or null when it was never
	 * filled.
	 */
	public List<Gc2InviteIconForm> getCachedInviteIcons() throws Exception {
		Composite item = shell.getSelectedCodeItem();
		List<Gc2InviteIconForm> iconForms = (List<Gc2InviteIconForm>) item.getData("invites");
		if(iconForms != null){
			return (List<Gc2InviteIconForm>)SWTUtil.cloneList(iconForms);
		}else{
			return null;
		}
	}

	/**
	 * Same as queryFloatIcons for invite icons: the raw list goes into the "invites" slot of the
	 * item selected on the UI thread, and the cloneList result is returned.
	 */
	public List<Gc2InviteIconForm> queryInviteIcons(Map<String, Object> params) throws Exception {
		KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_invite_list", params);
		if(ksMessage.getCode() != 8){
			throw new ServerException(ksMessage.getCode());
		}
		@SuppressWarnings("unchecked")
		final List<Gc2InviteIconForm> forms = (List<Gc2InviteIconForm>)ksMessage.getBean();
		if(forms != null && forms.size()>0){
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					shell.getSelectedCodeItem().setData("invites", forms);
				}
			});
			return (List<Gc2InviteIconForm>)SWTUtil.cloneList(forms);
		}
		return null;
	}

	/**
	 * Returns the cloneList result of the item's "groups" cache, or null when it was never filled.
	 */
	public List<Gc2GroupingIconForm> getCachedGroupIcons() throws Exception {
		Composite item = shell.getSelectedCodeItem();
		List<Gc2GroupingIconForm> forms = (List<Gc2GroupingIconForm>) item.getData("groups");
		if(forms != null){
			return (List<Gc2GroupingIconForm>)SWTUtil.cloneList(forms);
		}else{
			return null;
		}
	}
	
	/**
	 * Same pattern as the other icon queries, using the "groups" data slot.
	 */
	public List<Gc2GroupingIconForm> queryGroupIcons(Map<String, Object> params) throws Exception {
		KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_group_list", params);
		if(ksMessage.getCode() != 8){
			throw new ServerException(ksMessage.getCode());
		}
		@SuppressWarnings("unchecked")
		final List<Gc2GroupingIconForm> forms = (List<Gc2GroupingIconForm>)ksMessage.getBean();
		if(forms != null && forms.size()>0){
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					shell.getSelectedCodeItem().setData("groups", forms);
				}
			});
			return (List<Gc2GroupingIconForm>)SWTUtil.cloneList(forms);
		}
		return null;
	}

	/**
	 * Runs inside GenerateCodeComm. The cache write-back is queued with asyncExec inside execute,
	 * and runJob queues the null callback after execute returns, so on the UI thread the
	 * write-back runs first.
	 */
	public void updateGroupIcons(final List<Gc2GroupingIconForm> forms,
			final GenerateCodeGroupIcon generateCodeGroupIcon,
			final KsCommCommandImpl impl) {
		// Null or empty input starts no job and gives no callback.
		if(forms==null || forms.size()<1) return;
		new GenerateCodeComm(impl,"updateGroupIcons"){
			@Override
			public Object execute() throws Exception {
				final Map<String, Object> params = new HashMap<String, Object>();
				applyGroupIcons(forms);
				if(forms.size()>0){
					params.put("codes", JSONArray.fromObject(forms).toString());
					KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_group_update", params);
					if(ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
				}
				Display.getDefault().asyncExec(new Runnable(){
					@Override
					public void run() {
						if(forms.size()>0){
							// The qualifier reaches the controller's shell field from inside the
							// GenerateCodeComm subclass.
							Composite item = GenerateCodeCtrl.this.shell.getSelectedCodeItem();
							List<Gc2GroupingIconForm> gt = (List<Gc2GroupingIconForm>) item.getData("groups");
							for(Gc2GroupingIconForm f : forms){
								for(Gc2GroupingIconForm cf : gt){
									if(cf.getId().equals(f.getId())){
										gt.remove(cf);
										gt.add(f);
										break;
									}
								}
							}
						}
					}
				});
				
				return null;
			}
		};
	}
	
	/**
	 * Uses cached group data when there is any, so a call does not always go to the server.
	 */
	public void showServiceGroup(GenerateCodeServiceGroup group){
		loadServiceGroup(group,true);
	}

	/**
	 * With useCache true and a cached map, group is filled at once on the caller's thread.
	 * Otherwise a job queries the server, and failures are only logged.
	 */
	public void loadServiceGroup(final GenerateCodeServiceGroup group,boolean useCache) {
		final Combo siteCombo = shell.getSiteCombo();
		if(siteCombo == null || siteCombo.isDisposed()) return;
		final Integer siteId = shell.getSelectedSiteId();
		if(siteId==null) return;
		
		final Map<String, Object> map = getCachedGroupData();
		// useCache false always queries, even when a map is cached, and the new map replaces the
		// cache through queryGroupCustomers.
		if(map!=null && useCache){
			List groupForms = (List)map.get("groups");
			group.setGroupForms(groupForms).setCustomerForms((List)map.get("customers"));
			// group.reset is called only when the groups list has entries. An empty list still
			// replaces the forms but leaves the view as it was.
			if(groupForms!=null && groupForms.size()>0){
				group.reset();
			}
		}else{
			// A null map, from an empty server reply, leaves group unchanged.
			new Job("showGroupCustomer"){
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					try{
						final Map<String,Object> map = queryGroupCustomers(siteId);
						if(map != null){
							Display.getDefault().asyncExec(new Runnable(){
								@Override
								public void run() {
									List groupForms = (List)map.get("groups");
									group.setGroupForms(groupForms).setCustomerForms((List)map.get("customers"));
									if(groupForms!=null && groupForms.size()>0){
										group.reset();
									}
								}
							});
						}
					}catch(Exception e){
						PrintInfoUtil.print(e);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}
	/**
	 * The callback gets the cached "groups" list synchronously when the site has cached data.
	 * Otherwise it is called from the UI thread after the query, or doException is called there if
	 * the query fails.
	 */
	@SuppressWarnings("unchecked")
	public void loadGroupList(final KsCommCommand callback) {
		final Combo siteCombo = shell.getSiteCombo();
		if(siteCombo == null || siteCombo.isDisposed()) return;
		final Integer siteId = shell.getSelectedSiteId();
		if(siteId==null) return;
		
		final Map<String, Object> map = getCachedGroupData();
		if(map!=null){
			// The cached list can be null when the map has no "groups" entry, and it is passed on
			// as null.
			callback.doCallback((List)map.get("groups"));
		}else{
			new Job("showGroupCustomer 1"){
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					try{
						final Map<String,Object> map = queryGroupCustomers(siteId);
						if(map != null){
							Display.getDefault().asyncExec(new Runnable(){
								@Override
								public void run() {
									final List groupForms = (List)map.get("groups");
									// The second asyncExec delays the callback by one more pass of
									// the UI queue. If the reply map is null, neither doCallback
									// nor doException is called.
									Display.getDefault().asyncExec(new Runnable(){
										@Override
										public void run() {
											callback.doCallback(groupForms);
										}
									});
								}
							});
						}
					}catch(Exception e){
						PrintInfoUtil.print(e);
						// Failures are moved to the UI thread before doException runs.
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								callback.doException(e);
							}
						});
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}
	
	/**
	 * Returns the map object stored on the site Combo, or null when the Combo, site or entry is
	 * missing.
	 */
	public Map<String, Object> getCachedGroupData(){
		Combo siteCombo = shell.getSiteCombo();
		if(siteCombo==null || siteCombo.isDisposed()) return null;
		Integer siteId = shell.getSelectedSiteId();
		if(siteId==null) return null;
		return (Map<String, Object> )siteCombo.getData(groupKeyPrefix + siteId);
	}
	
	/**
	 * Runs synchronously on the caller's thread. A non-empty map is returned and cached on the
	 * Combo asynchronously. A null or empty map returns null and is not cached, so the next load
	 * queries again.
	 */
	public Map<String, Object> queryGroupCustomers(Integer siteId)throws Exception{
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("siteId", siteId);
		KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_group_querygscs", params);
		if(ksMessage.getCode() != 8){
			throw new ServerException(ksMessage.getCode());
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> bean = (Map<String, Object>)ksMessage.getBean();
		if(bean != null && bean.size()>0){
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					// Uses the siteId argument, not the current selection, so the cache is stored
					// under the queried site even if the selection changes first.
					shell.getSiteCombo().setData(groupKeyPrefix + siteId, bean);
				}
			});
			return bean;
		}
		
		return null;
	}
	
	/**
	 * Cached templates open the preview at once. Otherwise a job fetches them and opens the
	 * preview on the UI thread, and a null result opens nothing.
	 */
	public void showTemplates(final String url,final GenerateCodePopup popup,final Text changeControl) {
		final List<BaseAdvIcon> templateForms = getCachedTemplates(url);
		if(templateForms!=null){
			openPreview(templateForms,popup,changeControl);
		}else{
			// Shown only for the query path and hidden in the job's finally, whether the query
			// succeeds or fails.
			popup.setProgressVisible(true);
			new Job("getTemplates"){
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					try{
						//查询模板图标
						final List<BaseAdvIcon> templateForms = queryTemplates(url);
						if(templateForms!=null){
							Display.getDefault().asyncExec(new Runnable(){
								@Override
								public void run() {
									openPreview(templateForms,popup,changeControl);
								}
							});
						}
					}catch(Exception e){
						PrintInfoUtil.print("查看对应的图片以供选择",e);
						KSPromptDialog.showError(popup.getFrameShell(), e);
					}finally{
						popup.setProgressVisible(false);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}
	
	/**
	 * Drops Gc2InviteAdvancedIconForm entries whose iconType is 1 and keeps everything else.
	 * [invite type 1, invite type 2, other] becomes [invite type 2, other]. If nothing is left, no
	 * preview opens.
	 */
	private void openPreview(List<BaseAdvIcon> templateForms,final GenerateCodePopup popup,final Text changeControl){
		try{
			List<BaseAdvIcon> fs = new ArrayList<BaseAdvIcon>();
			for(BaseAdvIcon form : templateForms){
				if(form instanceof Gc2InviteAdvancedIconForm){
					if(KSUtil.getInt(((Gc2InviteAdvancedIconForm) form).getIconType()) == 1){
						continue;
					}
				}
				fs.add(form);
			}
			// Only the local parameter is replaced, so the caller's list, which may be the cached
			// one, keeps all its entries.
			templateForms = fs;
			if(templateForms!=null && templateForms.size()>0){
				// The preview is parented to the popup's shell the first time and reused while it
				// stays open.
				if(preview == null || preview.isClosed()){
					preview = new GenerateCodePreview(popup.getShell());
				}
				preview.bindIcons(changeControl, templateForms, false);
				preview.centerShellIfValid(preview);
				preview.open();
			}
		}catch(Exception e){
			PrintInfoUtil.print(e);
		}
	}
	
	/**
	 * The url is trimmed before building the Shell data key. A blank url, or a cached list that is
	 * empty, gives null.
	 */
	public List<BaseAdvIcon> getCachedTemplates(String url){
		url = StringUtils.trimToNull(url);
		if(url == null) return null;
		List<BaseAdvIcon> templates = (List<BaseAdvIcon>)shell.getShell().getData(templateKeyPrefix + url);
		if(templates != null && templates.size()>0){
			return templates;
		}else{
			return null;
		}
	}
	
	/**
	 * The trimmed url is used directly as the request name. A non-empty reply is cached under
	 * templateKeyPrefix plus that url on the UI thread and returned as the same list object.
	 */
	public List<BaseAdvIcon> queryTemplates(final String url) throws Exception{
		final String nurl = StringUtils.trimToNull(url);
		if(nurl == null) return null;

		KsMessage ksMessage = (KsMessage)Httptools.requestCore(nurl);
		if(ksMessage.getCode() != 8){
			throw new ServerException(ksMessage.getCode());
		}
		@SuppressWarnings("unchecked")
		List<BaseAdvIcon> list = (List<BaseAdvIcon>)ksMessage.getBean();
		if(list != null && list.size()>0){
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					shell.getShell().setData(templateKeyPrefix + nurl, list);
				}
			});
			return list;
		}
		return null;
	}
	/**
	 * 加载模板图标
	 * @param iconId
	 * @param codeId
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public BaseAdvIcon loadTemplateIcon(Integer iconId,Integer codeId,String url) throws Exception{
		// Nothing is cached here: every call with a non-blank url sends iconId and codeId to the
		// trimmed url and returns the bean as a BaseAdvIcon. A blank url returns null.
		String nurl = StringUtils.trimToNull(url);
		if(nurl == null) return null;
		
		BaseAdvIcon advIcon = null;
		if(advIcon == null){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("iconId", iconId);
			params.put("codeId", codeId);
			KsMessage ksMessage = (KsMessage)Httptools.requestCore(nurl,params);
			if(ksMessage.getCode() != 8){
				throw new ServerException(ksMessage.getCode());
			}
			advIcon = (BaseAdvIcon)ksMessage.getBean();
		}
		return advIcon;
	}
	
	/**
	 * Sends templateIcon and codeId to the url and hands the server's bean to impl.doCallback.
	 * Unlike the other url methods, the url is not trimmed before the request.
	 */
	public void resetTemplate(final Integer templateIconId,final Integer codeId,final String url,final KsCommCommandImpl impl){
		if(cn.jalsavel.utils.StringUtils.isEmpty(url)) return;
		new GenerateCodeComm(impl,"resetTemplate"){
			@Override
			public Object execute() throws Exception {
				Map<String, Object> params = new HashMap<String, Object>();
				// The key here is templateIcon, while loadTemplateIcon sends iconId.
				params.put("templateIcon", templateIconId);
				params.put("codeId", codeId);
				KsMessage ksMessage = (KsMessage)Httptools.requestCore(url,params);
				if(ksMessage.getCode() != 8){
					throw new ServerException(ksMessage.getCode());
				}
				return ksMessage.getBean();
			}
		};
	}

	/**
	 * A blank url returns without a request. This GenerateCodeComm is built from the popup, so its
	 * callbackTarget is the command itself and no outside callback is involved.
	 */
	public void updateTemplate(final BaseAdvIcon advIcon,final String url,final GenerateCodePopup popup) {
		final String nurl = StringUtils.trimToNull(url);
		if(nurl == null) return;
		
		new GenerateCodeComm(popup,"updateTemplate"){
			@Override
			public Object execute() throws Exception {
				// A commons-collections BeanMap exposes advIcon's readable bean properties as map
				// entries, and those entries are sent as the request parameters.
				KsMessage ksMessage = (KsMessage)Httptools.requestCore(nurl,new BeanMap(advIcon));
				if(ksMessage.getCode() != 8){
					throw new ServerException(ksMessage.getCode());
				}
				return null;
			}
			// This override replaces GenerateCodeComm's forwarding, which would do nothing here
			// because callbackTarget is this. On success the popup closes.
			@Override
			public void onCallback(Object message){
				popup.close();
			}
		};
	}

	/**
	 * When "chatads" is cached on the selected item, impl gets its cloneList result synchronously
	 * on the caller's thread. Otherwise a GenerateCodeComm query runs and its result reaches impl
	 * on the UI thread.
	 */
	public void queryChatWinAds(final KsCommCommandImpl impl) throws Exception {
		final Composite item = shell.getSelectedCodeItem();
		List<Gc2ChatWinAdSetForm> ads = (List<Gc2ChatWinAdSetForm>) item.getData("chatads");
		if(ads==null){
			// The codeId comes from the item's "value" form, read on the caller's thread before
			// the job starts.
			final Gc2BasicCfgForm basicForm = (Gc2BasicCfgForm) item.getData("value");
			new GenerateCodeComm(impl,"queryChatWinAds"){
				@Override
				public Object execute() throws Exception {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("codeId", basicForm.getCodeId());
					KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_chatad_list", params);
					if(ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
					@SuppressWarnings("unchecked")
					List<Gc2ChatWinAdSetForm> bean = (List<Gc2ChatWinAdSetForm>)ksMessage.getBean();
					if(bean != null && bean.size()>0){
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								// Caches on the item captured at call time, not on the item
								// selected when the runnable runs, which differs from the icon
								// queries.
								item.setData("chatads", bean);
							}
						});
						// An empty reply returns null to impl and caches nothing, so the next call
						// asks again.
						return SWTUtil.cloneList(bean);
					}
					return null;
				}
			};
		}else{
			impl.doCallback(SWTUtil.cloneList(ads));
		}
	}

	/**
	 * Sends all forms with the action name, and puts saved forms back into the item's "chatads"
	 * cache by setId. Null or empty input returns without a callback.
	 */
	public void updateChatWinAds(final GcConstant.ChatADAction action,
			final List<Gc2ChatWinAdSetForm> forms,
			final GenerateCodePopup generateCodePopup, final KsCommCommandImpl impl) {
		if(forms == null || forms.size()<1) return;
		impl.setLoading(true);
		new Job("updateChatWinAds"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					applyChatWinAds(forms);
					if(forms.size()>0){
						params.put("codes", JSONArray.fromObject(forms).toString());
						params.put("action", action.toString());
						KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_chatad_update", params);
						if(ksMessage.getCode() != 8){
							throw new ServerException(ksMessage.getCode());
						}
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								List<Gc2ChatWinAdSetForm> chatAds = (List<Gc2ChatWinAdSetForm>) shell.getSelectedCodeItem().getData("chatads");
								// If the selected item has no "chatads" cache, the write-back is
								// skipped and the callback still runs. Matched entries move to the
								// end of the list, as in the icon updates.
								if(chatAds != null) for(Gc2ChatWinAdSetForm f : forms){
									for(Gc2ChatWinAdSetForm cf : chatAds){
										if(cf.getSetId().equals(f.getSetId())){
											chatAds.remove(cf);
											chatAds.add(f);
											break;
										}
									}
								}
								impl.doCallback(null);
							}
						});
					}
				} catch (Exception e) {
					impl.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Runs synchronously on the caller's thread. The skin list is cached on the Shell under
	 * "skins". An empty reply returns null and is not cached, so the next call queries again.
	 */
	@SuppressWarnings("unchecked")
	public List<GmChatWinSkinForm> loadChatSkins()throws Exception{
		List<GmChatWinSkinForm> cache = (List<GmChatWinSkinForm>) shell.getShell().getData("skins");
		if(cache==null){
			KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_chatskin_list");
			if(ksMessage.getCode() != 8){
				throw new ServerException(ksMessage.getCode());
			}
			cache = (List<GmChatWinSkinForm>) ksMessage.getBean();
			if(cache==null || cache.size()<1) return null;
			shell.getShell().setData("skins", cache);
		}
		return cache;
	}
	/**
	 * 加载迷你留言高级图标数据
	 * @param message
	 * @param impl
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<Gc2MiniAdvancedIconForm> loadMiniSkins(final GenerateCodeMessage message,final KsCommCommandImpl impl)throws Exception{
		// Returns the Shell's cached list as it is now, null on the first call, and schedules a
		// job 100 ms later that refreshes the list and reports it through impl.
		List<Gc2MiniAdvancedIconForm> cache = (List<Gc2MiniAdvancedIconForm>) shell.getShell().getData("minilistadv");
		//设置数据
		final List<Gc2MiniAdvancedIconForm> mlist = new ArrayList<Gc2MiniAdvancedIconForm>();
		// mlist starts as a copy of the cache entries, so the job can add to it without changing
		// the cached list object.
		if(cache!=null) mlist.addAll(cache);
		
		Job skinj = new Job("miniskins"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					message.setProgressVisible(true);
					//查询高级图标数据
					if(mlist.size()<1){
						// The server list is fetched only when mlist is empty, which means there
						// was no cache or the cache was empty.
						KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_mini_listadv");
						if(ksMessage.getCode() != 8){
							throw new ServerException(ksMessage.getCode());
						}
						List<Gc2MiniAdvancedIconForm> bean = (List<Gc2MiniAdvancedIconForm>) ksMessage.getBean();
						if(bean!=null) mlist.addAll(bean);
					}
					
					//加载图片皮肤数据
					Integer cid = getCurrentCustomer().getBaseCompId();
					int defTimeout = 100;
					int defTime = 63;
					// Icons are fetched through frameUtil for the current customer's base company
					// id. The callbacks do nothing and every throwable is swallowed, so one
					// failing icon stops neither the other downloads nor the final callback.
					for(Gc2MiniAdvancedIconForm adv : mlist){
						String icon = adv.getIconSrc();
						if(icon!=null && !"".equals(icon)){
							try{
								frameUtil.getDownloadedImageOrCache(icon, cid, defTimeout, defTime, -1L, new KsCommCommand() {
									public void doCallback(Object obj) {}
									
									public void doException(Throwable throwable) {}
								}, false);
							}catch(Throwable e){}
						}
					}
					//绘制图片
					if(impl!=null){
						// The list is cached on the Shell and reported only when impl is not null,
						// even though the icons were already requested.
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								shell.getShell().setData("minilistadv",mlist);
								// No skins at all is handed over as null, as the caller reads a list's first icon.
								impl.doCallback(mlist.isEmpty() ? null : mlist);
							}
						});
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("查询迷你留言的皮肤 ",e);
					if(impl!=null) impl.doException(e);
				}finally{
					// The progress display on message covers the whole job and is turned off
					// whether it succeeds or fails.
					message.setProgressVisible(false);
				}
				return Status.OK_STATUS;
			}
		};
		//延迟操作
		skinj.schedule(100);
		
		// This is the cache read before the job was scheduled, not the list the job builds.
		return cache;
	}
	
	
	/**
	 * 加载阻击管理列表
	 * @param bottomSet
	 * @param form
	 * @param impl
	 */
	@SuppressWarnings("unchecked")
	public void loadAdTableList(final GenerateCodeBottomSet bottomSet,
			final Gc2ChatWinAdSetForm form, final KsCommCommandImpl impl) {
		// Returns without setting loading when form or bottomSet is missing or the frame is
		// disposed.
		if(form == null || bottomSet == null || bottomSet.isFrameDisposed()) return;
		//加载数据
		final List<Gc2ChatWinAdSetListForm> ads = (List<Gc2ChatWinAdSetListForm>) bottomSet.getShell().getData("adslist");
		// Loading is cleared in the job's finally, which runs before the queued table reload and
		// callback.
		impl.setLoading(true);
		new Job("getADTableList"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					// The "adslist" cache on bottomSet's shell holds the full ad list, so entries
					// for the other sets can be filtered from it later without a request.
					List<Gc2ChatWinAdSetListForm> bottomForms = ads;
					if(ads==null){
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("codeId", form.getCodeId());
						KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_chatad_adlist", params);
						if(ksMessage.getCode() != 8){
							throw new ServerException(ksMessage.getCode());
						}
						bottomForms = (List<Gc2ChatWinAdSetListForm>) ksMessage.getBean();
						// An empty server reply ends the job with no table reload, no callback and
						// no change to form.
						if(bottomForms == null || bottomForms.size()<=0) return Status.OK_STATUS;
					}
					// The list is attached to form before it is filled. Because it is the same
					// object, form ends up holding the filtered and sorted entries.
					final List<Gc2ChatWinAdSetListForm> list = new ArrayList<Gc2ChatWinAdSetListForm>();
					//设置备案数据
					form.setGc2ChatWinAdSetListForm(list);
					
					// Keeps only entries whose setId equals form's setId, then sorts them.
					if(bottomForms!=null && bottomForms.size()>0){
						for(Gc2ChatWinAdSetListForm bf : bottomForms){
							if(bf.getSetId().equals(form.getSetId())){
								list.add(bf);
							}
						}
						Collections.sort(list, new Comparator<Gc2ChatWinAdSetListForm>(){
							@Override
							public int compare(Gc2ChatWinAdSetListForm f1,
									Gc2ChatWinAdSetListForm f2) {
								// Sorts by indexNo ascending, and for equal indexNo by id
								// descending. (1,5), (1,9), (0,2) becomes (0,2), (1,9), (1,5).
								int r = KSUtil.getInt(f1.getIndexNo()) - KSUtil.getInt(f2.getIndexNo());
								if(r==0){
									r = KSUtil.getInt(f2.getId()) - KSUtil.getInt(f1.getId());
								}
								return r;
							}
						});
					}
					final List<Gc2ChatWinAdSetListForm> xads = bottomForms;
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							// The unfiltered list is cached, so later calls for other sets filter
							// it again without a request.
							bottomSet.getShell().setData("adslist",xads);
							bottomSet.reloadTable();
							impl.onCallback(null);
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print(e);
					impl.doException(e);
				}finally{
					impl.setLoading(false);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * Same flow as updateChatWinAds without the action and without writing back to the cache, so
	 * the item's "respcs" list keeps the values it had before the save.
	 */
	public void updateRespCs(final List<Gc2RespCsSetForm> forms,
			final GenerateCodePopup popup, final KsCommCommandImpl impl) {
		// Null or empty input returns without a request or callback.
		if(forms == null || forms.size()<1) return;
		impl.setLoading(true);
		new Job("updateRespCs"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					applyRespCs(forms);
					if(forms.size()>0){
						params.put("codes", JSONArray.fromObject(forms).toString());
						KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_respcs_update", params);
						if(ksMessage.getCode() != 8){
							throw new ServerException(ksMessage.getCode());
						}
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								impl.doCallback(null);
							}
						});
					}
				} catch (Exception e) {
					impl.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * Returns the cloneList result of the item's "respcs" cache, or null when it was never filled.
	 */
	public List<Gc2RespCsSetForm> getCachedRespCs()throws Exception{
		Composite item = shell.getSelectedCodeItem();
		List<Gc2RespCsSetForm> forms = (List<Gc2RespCsSetForm>) item.getData("respcs");
		if(forms != null){
			return (List<Gc2RespCsSetForm>)SWTUtil.cloneList(forms);
		}else{
			return null;
		}
	}
	
	/**
	 * Same pattern as the icon queries: the raw list goes into the selected item's "respcs" slot
	 * on the UI thread, and the cloneList result is returned.
	 */
	public List<Gc2RespCsSetForm> queryRespCs(Map<String, Object> params) throws Exception{
		KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_respcs_list",params);
		if(ksMessage.getCode() != 8){
			throw new ServerException(ksMessage.getCode());
		}
		@SuppressWarnings("unchecked")
		final List<Gc2RespCsSetForm> forms = (List<Gc2RespCsSetForm>)ksMessage.getBean();
		if(forms != null && forms.size()>0){
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					shell.getSelectedCodeItem().setData("respcs", forms);
				}
			});
			return (List<Gc2RespCsSetForm>)SWTUtil.cloneList(forms);
		}
		return null;
	}	
	
	/**
	 * 从服务器重新获取风格数据
	 */
	private void reloadStyleData(){
		//获取站点对应的数据下拉框
		final Combo siteCombo = shell.getSiteCombo();
		// No progress indicator or request when the Combo is disposed or no site is selected.
		if(siteCombo == null || siteCombo.isDisposed()) return;
		//获取选择的站点ID
		final Integer siteId = shell.getSelectedSiteId();
		if(siteId==null) return;
		//获取当前的风格数据
		final List<Gc2BasicCfgForm> oldData = (List<Gc2BasicCfgForm>)siteCombo.getData(siteKeyPrefix + siteId);
		// The cache entry is cleared before the query, so getCachedStyles and refreshStyleData see
		// no cached list while the reload runs; oldData is kept only to find newly added styles.
		// If the query returns an empty list, that empty list is cached and drawn.
		if(oldData != null){
			//先清空风格列表
			siteCombo.setData(siteKeyPrefix + siteId, null);
		}
		//设置加载状态
		shell.setProgressVisible(true);
		//创建后台刷新数据工作
		new Job("realRefreshDatagcShell"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("siteId", siteId);
					//查询风格列表，此处直接从服务器中获取数据进行处理
					final List<Gc2BasicCfgForm> gc2BasicCfgForms = queryStyleList(siteId);
					//绘制风格列表
					if(gc2BasicCfgForms!=null){
						// Only a null list is skipped, so an empty reply is still cached and
						// drawn.
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								try{
									//检查当前表中是否有新加的风格代码数据，有则打开进行编辑
									out:if(oldData != null){
										// Collects the codeIds from before the reload so newly
										// added styles can be found.
										Set<Integer> oldCodeIds = new HashSet<Integer>();
										for(Gc2BasicCfgForm old : oldData){
											oldCodeIds.add(old.getCodeId());
										}
										//检查
										int len = gc2BasicCfgForms.size();
										// Scans from the end and stops at the first codeId that
										// was not in the old list. With old ids {3, 7} and a new
										// list [3, 7, 9, 11], 11 becomes the pending code id.
										// Without old data no pending id is set.
										while(len-->0){
											Gc2BasicCfgForm f = gc2BasicCfgForms.get(len);
											//判断当前的风格数据是否在旧的代码列表中，如果不存在则打开编辑框编辑
											if(!oldCodeIds.contains(f.getCodeId())){
												//需要打开编辑器的风格id
												shell.setPendingCodeId(f.getCodeId());
												break out;
											}
										}
									}
									//在下拉框中存储对应的风格列表数据
									siteCombo.setData(siteKeyPrefix + siteId,gc2BasicCfgForms);
									// The list is cached on the Combo before reloadCodeList draws
									// it.
									shell.reloadCodeList(gc2BasicCfgForms);
								}catch(Throwable e){
									PrintInfoUtil.print("从服务器刷新",e);
								}
							}
						});
					}
				}catch(Exception e){
					PrintInfoUtil.print(e);
					KSPromptDialog.showError(shell.getShell(), e);
				}finally{
					// Hides progress in the job's finally, which can run before the queued redraw.
					shell.setProgressVisible(false);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	/**
	 * 运行 加锁状态
	 * @param lock
	 */
	public void runInAsyncLock(final InAsyncLock lock){
		// doInBackground runs on a job thread and onSuccess on the UI thread. Any error from
		// either is logged under errorTitle when one is set and then shown in a dialog, and
		// progress is turned off at the end.
		shell.setProgressVisible(true);
		// A null lockName, for example from the two-argument constructor given null, is replaced
		// by a default job name.
		if(lock.lockName == null) lock.lockName = "doDisplayAsync";
		new Job(lock.lockName){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					lock.doInBackground();
				}catch(Exception e){
					lock.error = e;
					PrintInfoUtil.print(e);
				}
				Display.getDefault().asyncExec(new Runnable(){
					@Override
					public void run() {
						try{
							// Throwing the stored background error again sends it through the same
							// logging and dialog as an onSuccess failure, so onSuccess never runs
							// after doInBackground failed.
							if(lock.error != null) throw lock.error;
							lock.onSuccess();
						}catch(Exception e){
							if(lock.errorTitle!=null){
								PrintInfoUtil.print(lock.errorTitle,e);
							}else{
								PrintInfoUtil.print(e);
							}
							KSPromptDialog.showError(shell.getShell(), e);
						}finally{
							shell.setProgressVisible(false);
						}
					}
				});
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * Subclasses put the slow work in doInBackground and the UI work in onSuccess, and can use the
	 * protected message field to pass data between them. Setting error inside doInBackground also
	 * skips onSuccess.
	 */
	public static abstract class InAsyncLock{
		private String lockName = "";
		private String errorTitle;
		protected KsMessage message;
		protected Exception error;
		public InAsyncLock(){}
		public InAsyncLock(String lockName,String errorTitle){
			this.lockName = lockName;
			this.errorTitle = errorTitle;
		}
		public InAsyncLock(String errorTitle){
			this.errorTitle = errorTitle;
		}
		public abstract void onSuccess()throws Exception;
		public abstract void doInBackground()throws Exception;
	}
	
	/**
	 * 判断两个对象是否相等,此处使用一般的equals无法判断，两个数据都为空，但是内存地址不一样的两个对象，
	 * @param a
	 * @param b
	 * @return
	 */
	public static boolean isSameValue(Object a, Object b){
		// Both null gives true. A non-null a uses a.equals(b). A null a with a non-null b calls
		// b.equals(null), so ("x", null) and (null, "x") both give false for an ordinary equals.
		if(a==null && b==null) return true;
		if(a!=null) return a.equals(b);
		return b.equals(a);
	}
	
	/**
	 * Each constructor calls runJob, so creating an anonymous subclass starts the work at once.
	 * execute runs on a job thread, and its result or throwable is passed on the UI thread to
	 * callbackTarget's doCallback or doException.
	 */
	private static abstract class GenerateCodeComm extends KsCommCommandImpl{
		/**
		 * Points at the command itself unless the KsCommCommandImpl constructor replaces it with
		 * the caller's impl.
		 */
		private KsCommCommand callbackTarget = this;
		public GenerateCodeComm(Shell shell,String jobTitle){
			super(shell);
			runJob(jobTitle);
		}
		public GenerateCodeComm(KSCommonShell shell,String jobTitle){
			super(shell);
			runJob(jobTitle);
		}
		public GenerateCodeComm(KSPublicDialog dialog,String jobTitle){
			super(dialog);
			runJob(jobTitle);
		}
		public GenerateCodeComm(KSFrameDialog dialog,String jobTitle){
			super(dialog);
			runJob(jobTitle);
		}
		/**
		 * Uses impl's owner and copies its context and parentContext, so results reach the
		 * caller's own callback instead of this command.
		 */
		public GenerateCodeComm(final KsCommCommandImpl impl,String jobTitle){
			super(impl.getOwner());
			this.callbackTarget = impl;
			this.context = impl.getContext();
			this.parentContext = impl.getParentContext();
			runJob(jobTitle);
		}
		/**
		 * 回调函数
		 */
		public abstract Object execute() throws Exception;
		/**
		 * 执行回调
		 */
		@Override
		public void onCallback(Object message){
			// Forwards only when the target is a different object. With the default target of
			// this, nothing is forwarded.
			if(callbackTarget!=null && callbackTarget!=this) callbackTarget.doCallback(message);
		}
		
		/**
		 * 执行工作，
		 * 工作框架函数，
		 * @param jobTitle
		 */
		private void runJob(final String jobTitle){
			//加锁
			setLoading(true);
			//开启一个任务进行操作
			new Job(jobTitle){
				//后台任务
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					// Loading is turned on for this command object, not for the caller's impl.
					try{
						//执行，此为模版函数
						final Object result = execute();
						//显示成功后返回的结果
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								// A null result from execute is passed on as it is, which is how
								// the update commands report plain success.
								callbackTarget.doCallback(result);
							}
						});
					}catch(Throwable e){
						// Catches Throwable, so errors as well as exceptions are logged and passed
						// to doException on the UI thread.
						PrintInfoUtil.print(jobTitle,e);
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								callbackTarget.doException(e);
							}
						});
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}
	
	/**
	 * 初始化手机版代码
	 * @param impl
	 */
	public void initPhoneGC(KsCommCommandImpl impl) {
		// Sends the phone init request with no parameters and hands the returned bean to impl on
		// the UI thread.
		new GenerateCodeComm(impl,"initPhoneGC"){
			@Override
			public Object execute() throws Exception {
				KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_phone_init");
				if(ksMessage.getCode() != 8){
					throw new ServerException(ksMessage.getCode());
				}
				return ksMessage.getBean();
			}
		};
	}
	/**
	 * 邀请窗口file path
	 * @param params
	 * @param impl
	 */
	public void loadPhoneInviteAdv(final Map<String, Object> params,final KsCommCommandImpl impl) {
		// Sends the caller's params as they are and hands the returned bean to impl.
		new GenerateCodeComm(impl,"loadInviteAdv4Phone"){
			@Override
			public Object execute() throws Exception {
				KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_phone_loadInviteAdv",params);
				if(ksMessage.getCode() != 8){
					throw new ServerException(ksMessage.getCode());
				}
				return ksMessage.getBean();
			}
		};
	}
	
	/**
	 * Same as loadPhoneInviteAdv, but for the float-image query, with the raw bean passed to impl.
	 */
	public void loadPhoneFloatImg(final Map<String, Object> params,final KsCommCommandImpl impl) {
		new GenerateCodeComm(impl,"loadFloatImg4Phone"){
			@Override
			public Object execute() throws Exception {
				KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_float_query_img",params);
				if(ksMessage.getCode() != 8){
					throw new ServerException(ksMessage.getCode());
				}
				return ksMessage.getBean();
			}
		};
	}
	
	/**
	 * 加载 手机版图片
	 * @return
	 */
	public List<Gc2MobileIconForm> queryPhoneIcons() throws Exception{
		// Runs synchronously on the caller's thread with no caching, so every call asks the
		// server.
		KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_phone_queryicons");
		if(ksMessage.getCode() != 8){
			throw new ServerException(ksMessage.getCode());
		}
		return (List<Gc2MobileIconForm>) ksMessage.getBean();
	}
	/**
	 * 获取保存在手机界面中的 手机版配置
	 * @return
	 */
	public List<Gc2MobileLangCfgForm> getCachedPhoneLangs()throws Exception {
		// Returns the cloneList result of the selected item's mobile language cache, or null when
		// it was never filled.
		Composite item = shell.getSelectedCodeItem();
		List<Gc2MobileLangCfgForm> forms = (List<Gc2MobileLangCfgForm>) item.getData(phoneLangsKey);
		if(forms != null){
			return (List<Gc2MobileLangCfgForm>)SWTUtil.cloneList(forms);
		}else{
			return null;
		}
	}
	/**
	 * 获取当前公司名称
	 * @return
	 */
	public String loadCompanyName(){
		// Runs synchronously. Any failure, including a null bean, is logged and leaves companyName
		// null, so the next call tries again.
		if(companyName==null){
			try{
				KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_csi_companyInfo_query");
				if(ksMessage.getCode() != 8){
					throw new ServerException(ksMessage.getCode());
				}
				McCompanyInfoForm compForm = (McCompanyInfoForm)ksMessage.getBean();
				companyName = compForm.getCompName();
			}catch(Exception e){
				PrintInfoUtil.print(e);
			}
		}
		return companyName;
	}
	
	/**
	 * Runs synchronously. A non-empty reply is stored on the item selected when the UI runnable
	 * runs, that item is registered for updatePhoneHtml, and the cloneList result is returned.
	 */
	public List<Gc2MobileLangCfgForm> queryPhoneLangs(Map<String, Object> params) throws Exception{
		KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_phone_querylang",params);
		if(ksMessage.getCode() != 8){
			throw new ServerException(ksMessage.getCode());
		}
		@SuppressWarnings("unchecked")
		final List<Gc2MobileLangCfgForm> forms = (List<Gc2MobileLangCfgForm>)ksMessage.getBean();
		if(forms != null && forms.size()>0){
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					// The raw list is cached here, so updatePhoneHtml changes the cached forms,
					// not the copies callers received.
					Composite item = shell.getSelectedCodeItem();
					item.setData(phoneLangsKey, forms);
					//将缓存的风格对象 中有 中若果窗口被关闭 则删除
					Set<Composite> delCompose = new HashSet<Composite>();
					// Disposed items are collected first and removed after the loop, because
					// removing from the set while iterating over it would throw
					// ConcurrentModificationException.
					for(Composite comp : phoneComposites){
						if(comp.isDisposed()){
							delCompose.add(comp);
						}
					}
					if(delCompose.size()>0){
						phoneComposites.removeAll(delCompose);
					}
					// Being a HashSet, an item queried more than once is stored only once.
					phoneComposites.add(item);
				}
			});
			// The company name is loaded in its own job so this query does not wait for it. It
			// starts only when no name is cached yet.
			if(companyName==null){
				new Job("loadCompName"){
					@Override
					protected IStatus run(IProgressMonitor arg0) {
						loadCompanyName();
						return Status.OK_STATUS;
					}
				}.schedule();
			}
			
			return (List<Gc2MobileLangCfgForm>)SWTUtil.cloneList(forms);
		}
		return null;
	}
	/**
	 * 更新已经被更改了评判内容到风格中
	 * @param inviteAdvIconId
	 * @param html
	 */
	public void updatePhoneHtml(final Integer inviteAdvIconId,final String html) {
		// Null id or html changes nothing. Otherwise every cached mobile config whose
		// inviteAdvIconId matches gets the new html, across all registered items that are still
		// alive.
		if(inviteAdvIconId==null || html == null) return;
		Set<Composite> delCompose = new HashSet<Composite>();
		//遍历已经缓存的 风格对象，更新其中的对象
		for(Composite comp : phoneComposites){
			if(comp.isDisposed()){
				delCompose.add(comp);
			}else{
				List<Gc2MobileLangCfgForm> mobiles = (List<Gc2MobileLangCfgForm>) comp.getData(phoneLangsKey);
				if(mobiles!=null && mobiles.size()>0){
					for(Gc2MobileLangCfgForm mobile : mobiles){
						// Matching uses KSUtil.eq on the two ids, and every match is updated, not
						// only the first.
						if(KSUtil.eq(mobile.getInviteAdvIconId(), inviteAdvIconId)){
							mobile.setUserDefinedHtmlContent(html);
						}
					}
				}
			}
		}
		//将缓存的风格对象 中有 中若果窗口被关闭 则删除
		if(delCompose.size()>0){
			// Disposed items are removed after the loop for the same iteration reason as in
			// queryPhoneLangs.
			phoneComposites.removeAll(delCompose);
		}
	}
	
	/**
	 * Mobile version of updateEnableButton: four actions, each ending with break, are sent to the
	 * phone update request.
	 */
	public void updatePhoneEnableButton(final Gc2MobileCfgForm cfg,
			final boolean close, GcConstant.PhoneGCAction action,final KsCommCommandImpl impl) {
		impl.setLoading(true);
		new Job("updatePhoneEnableButton"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					final Map<String, Object> params = new HashMap<String, Object>();
					// As in updateEnableButton, an unlisted action ends the job with no request
					// and no call on impl.
					switch(action){
						case openFloat:
							params.put("enableFloatIcon", !close);
							break;
						case openInvite:
							params.put("enableInviteWin", !close);
							break;
						case unMsg:
							params.put("enableMsg", !close);
							break;
						case msgSet:
							params.put("msgStyle", close?0:1);
							break;
						default:
							return Status.OK_STATUS;
					}
					params.put("action", action.toString());
					params.put("codeId", cfg.getCodeId());
					KsMessage message = (KsMessage)Httptools.requestCore("nv_gc_phone_update", params);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							impl.doCallback(null);
						}
					});
				}catch(Exception e){
					PrintInfoUtil.print("开启关闭手机版--浮动\\邀请",e);
					impl.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Null or empty params call back at once with null and send nothing.
	 */
	public void updatePhoneCfg(final Map<String, Object> params,
			final GcConstant.PhoneGCAction action, final GenerateCodePopup popup, final KsCommCommandImpl impl) {
		if(params==null || params.size()<1){
			impl.doCallback(null);return;
		}
		//开始创建 保存 风格代码 的工作
		new GenerateCodeComm(impl,"updatePhongCfg"){
			@Override
			public Object execute() throws Exception {
				//此为操作风格的参数
				Map<String, Object> lparams = new HashMap<String, Object>();
				// Copies params into a new map before adding the action, so the caller's map is
				// not changed.
				lparams.putAll(params);
				lparams.put("action", action.toString());
				KsMessage message = (KsMessage)Httptools.requestCore("nv_gc_phone_update", lparams);
				if(message.getCode() != 8){
					throw new ServerException(message.getCode());
				}
				return null;
			}
		};
	}
	
	/**
	 * An empty forms list sends nothing, but GenerateCodeComm still calls impl back with null. The
	 * saved forms are not written back to any cache.
	 */
	public void updatePhoneLangs(final List<Gc2MobileLangCfgForm> forms,
			final GcConstant.PhoneGCLangAction action, final GenerateCodePopup popup, final KsCommCommandImpl impl) {
		new GenerateCodeComm(impl,"updateGroupIcons"){
			@Override
			public Object execute() throws Exception {
				final Map<String, Object> innerParams = new HashMap<String, Object>();
				// All forms go in one "codes" JSON array string together with the action name.
				if(forms.size()>0){
					innerParams.put("codes", JSONArray.fromObject(forms).toString());
					innerParams.put("action", action.toString());
					KsMessage ksMessage = (KsMessage)Httptools.requestCore("nv_gc_phone_updatelang", innerParams);
					if(ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
				}
				return null;
			}
		};
	}

	/**
	 * No loading state is set here. A successful reply, possibly null, goes to impl, while
	 * failures are only logged and impl is not told.
	 */
	public void queryDirChatAds(final Integer siteId, final Integer codeId,final KsCommCommandImpl impl) {
		Job josj = new Job("queryAdverData"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("siteId", siteId);
					params.put("codeId", codeId);
					KsMessage message = (KsMessage)Httptools.requestCore("nv_gc_dirchatad_list", params);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					// The bean is passed to impl as it is, with no caching or type check.
					final Object bean = message.getBean();
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							impl.doCallback(bean);
						}
					});
				}catch(Exception e){
					PrintInfoUtil.print("查询手机广告语数据",e);
				}
				return Status.OK_STATUS;
			}
		};
		josj.schedule();
	}
	
}
