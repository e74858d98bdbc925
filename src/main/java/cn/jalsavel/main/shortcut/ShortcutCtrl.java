/*
 * Runs the shortcut side panel: it loads, edits, reorders, imports, exports and deletes common
 * phrases, and shows the visitor card for the selected conversation. Phrases sit under types, and
 * each type is scoped to the company, the current customer service account or another account.
 * Network work runs in Eclipse Jobs that call the server through Httptools and copy the results
 * into the local LangImpl store. UI updates go back to the SWT display thread through asyncExec or
 * a KsCommCommand callback. Card lookups share the visitorId, recId, siteId and visitorForm
 * fields, which showVisitorCardById sets and the cached card task reads later, and savingCards
 * holds per-visitor unsaved card data that is used instead of a server fetch.
 */
package cn.jalsavel.main.shortcut;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.excel.CommonXmlDataVo;
import cn.jalsavel.cs.medical.MedicalCardPanel;
import cn.jalsavel.cs.micro.KSMicroDatum;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.micro.KSOrderInvite;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalDBCommonLangImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSCardAutoTip;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSReduceSchedule;
import cn.jalsavel.main.KSShortcut;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.shortcut.common.CommonHeadItem;
import cn.jalsavel.main.shortcut.common.CommonItem;
import cn.jalsavel.main.shortcut.common.CommonLangItem;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jboss.netty.util.internal.ConcurrentHashMap;

/**
 * myDao, memoryService and getCurrentCustomer are not declared here; they come from the superclass
 * chain. The phrase panel, card panels and dialogs are all reached through the KSShortcut given to
 * the constructor.
 */
public class ShortcutCtrl extends SaveCardBaseCtrl {
	
	private KSShortcut shortcut;
	private KSCommonWord commonWord;
	private CommonExcel commonExcel;
	/**
	 * Phrases from the last search, keyed by language type. groupByLanguageType rebuilds it on
	 * each tree refresh, and openWordEditor hands one entry to each new editor. Phrases with a
	 * null language type share the null key.
	 */
	private Map<String, List<CcCommonLangForm>> langFormsByType = new HashMap<>();
	/**
	 * Starts true. refreshCardColumns sets it to false once fields were built from a non-empty
	 * column list, and back to true when building throws.
	 */
	private boolean cardColumnsReady = true; //名片列是否需要重新加载
	/**
	 * Visitor id, record id and site id of the card last requested through the website branch of
	 * showVisitorCardById. The shared card task reads these when it runs, not when it is
	 * scheduled, so a later call changes what an already armed task fetches.
	 */
	private String visitorId;
	private Long recId;
	private KSCardAutoTip cardTip;
	private Integer siteId;
	/**
	 * Replaced on every showVisitorCardById call. The card task uses it to choose the channel type
	 * for its request, and getActiveVisitorCard uses it to choose between the card panel and the
	 * card cache.
	 */
	private BaseVisitorInfoForm visitorForm;
	/**
	 * Created lazily once and then reused. Because it is always the same instance,
	 * Display.timerExec(-1, task) can cancel a pending run before a new one is armed.
	 */
	private Runnable visitorCardTask; //查找对应名片
	/**
	 * Open phrase editors keyed by phrase id, created on first use. New phrases have a null id and
	 * are never stored, so each add opens a fresh editor.
	 */
	private Map<Long, CommonWordEditor> editors;
	/**
	 * 未保存或正在保存的名片，按访客ID存放（保存状态在KSKey.CORDSAVE_SAVESTATS）
	 */
	private Map<String, Map<String, Object>> savingCards = new ConcurrentHashMap<String, Map<String, Object>>();
	
	/**
	 * Caches the phrase panel once. Methods that use the commonWord field see this panel, while
	 * others read the panel again from shortcut on each call.
	 */
	public ShortcutCtrl(KSShortcut shortcut){
		this.shortcut = shortcut;
		commonWord = shortcut.getCommonWordPanel();
	}

	/**
	 * Trims the stored scope config value, then fills the scope combo on the display thread from
	 * that value, the current customer and the filtered customer list. Any failure before posting
	 * is only logged.
	 */
	public void initCommonWords() {

		try {
			// 去掉范围值中的 C/P 后缀
			String sScope = myDao.getStringConfigValue("a_cl_f");
			if (KSUtil.isNotEmpty(sScope)) {
				// A 'C' counts only after the first character (index > 0). The text before it is
				// kept and written back, so '123C' becomes '123'. A 'C' at position 0, or no 'C'
				// at all, leaves the value to the same check for 'P'.
				int index = sScope.indexOf("C");
				if (index > 0) {
					sScope = sScope.substring(0, index);
					myDao.updateConfigValue("a_cl_f", sScope);
				} else {
					index = sScope.indexOf("P");
					if (index > 0) {
						sScope = sScope.substring(0, index);
						myDao.updateConfigValue("a_cl_f", sScope);
					}
				}
			}

			// Copied into a final local so that the anonymous Runnable can read it.
			final String finalValue = sScope;

			// Filling the combo touches widgets, so it is posted to the display thread.
			// KSUtil.getInteger turns the trimmed text into the scope id.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					BaseCustInfoForm form = getCurrentCustomer();
					List listCustomer = memoryService.getCustInfosFiltered(false);
					if(shortcut != null) {
						shortcut.getCommonWordPanel().fillScopeCombo(KSUtil.getInteger(finalValue), form, listCustomer);
					}
				}
			});
		} catch (Throwable e1) {
			PrintInfoUtil.print("常用语 - 初始化常用语所属出错！", e1);
		}
	}
	
	/**
	 * 刷新常用语列表
	 */
	public void refreshCommonWords(final boolean expand) {
		// Disables the tree and shows progress at once, then rebuilds it on the display thread.
		// The finally block in the Runnable hides progress again even when loading throws.
		try {
			final KSCommonWord commonWord = shortcut.getCommonWordPanel();
			if (commonWord != null) {
				commonWord.setWordTreeState(false);
				commonWord.showProgress(true);
			}
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						if(shortcut != null) {
							KSCommonWord word = shortcut.getCommonWordPanel();
							CommonWordTree wordTree = word.getWordTree();
							if(wordTree != null) {
								LocalDBCommonLangImpl localDao = LocalDBCommonLangImpl.getInstance();
								String selectedScopeId = word.getSelectedScopeId();
								Integer compId = getCurrentCustomer().getBaseCompId();
								Integer customerId = getCurrentCustomer().getBaseCustomerId();
								List<CcCommonLangTypeForm> typeList = new ArrayList<CcCommonLangTypeForm>(); // 默认列表
								Integer baseCompId = getCurrentCustomer().getBaseCompId();

								// An empty scope is the everyone-visible view. Company types
								// (belongType 1 owned by the company) are listed first, then
								// personal types (belongType 0 owned by this customer). Types
								// owned by other accounts and null entries are left out.
								if (KSUtil.isEmpty(selectedScopeId)) { // 人人可见列表
									List<CcCommonLangTypeForm> compList = localDao.listLangTypes(compId, customerId, selectedScopeId);
									List<CcCommonLangTypeForm> tempCompList = new ArrayList<CcCommonLangTypeForm>();
									List<CcCommonLangTypeForm> tempCustList = new ArrayList<CcCommonLangTypeForm>();
									for (CcCommonLangTypeForm tempForm : compList) {
										if (tempForm == null) {
											continue;
										}
										if (NumberUtils.isEqualsInt(1, tempForm.getBelongType())&& NumberUtils.isEqualsInt(baseCompId, tempForm.getCompCsId())) { // 只有公司
											tempCompList.add(tempForm);
										} else if (NumberUtils.isEqualsInt(0, tempForm.getBelongType())&& NumberUtils.isEqualsInt(customerId, tempForm.getCompCsId())) {
											tempCustList.add(tempForm);
										}
									}
									typeList.addAll(tempCompList);
									typeList.addAll(tempCustList);
								} else {
									// When a scope is chosen, the local store is asked for that
									// scope's types as they are, whether the scope is the company,
									// this customer or another account.
									if (selectedScopeId.equals(String.valueOf(baseCompId))) {// 显示公司的
										typeList = localDao.listLangTypes(compId, customerId, selectedScopeId);
									} else if (selectedScopeId.equals(String.valueOf(customerId))) {// 显示自己客服号
										typeList = localDao.listLangTypes(compId, customerId, selectedScopeId);
									} else {// 显示其他客服号的
										typeList = localDao.listLangTypes(compId, customerId, selectedScopeId);
									}
								}

								// Phrases are filtered by scope, selected language and keyword.
								// Grouping them here keeps langFormsByType matched to what the
								// tree shows, and openWordEditor relies on that.
								List<CcCommonLangForm> langList = localDao.searchLangs(compId, customerId, selectedScopeId, word.getSelectedLang(),word.getKeyword());
								groupByLanguageType(langList);

								// expand comes from the caller. redownCommonWords passes true when
								// it was given a non-empty flag.
								wordTree.loadWords(typeList, langList, expand);
								
							}
							word.hideMenu(false);
						}
					} catch (Throwable e1) {
						PrintInfoUtil.print(e1);
					} finally {
						if (commonWord != null) {
							commonWord.showProgress(false);
						}
					}
				}
			});
		} catch (Throwable e1) {
			PrintInfoUtil.print("常用语 - 初始化常用语出错！", e1);
		}
	}
	
	/**
	 * Counts the root's CommonHeadItem children and returns {count, next index}. A head whose user
	 * object is a type form counts only when its belongType equals the given one, and then indexNo
	 * becomes that type's index plus one. Heads with another user object, or any head when
	 * belongType is null, are counted without changing indexNo. Example: two matching heads with
	 * index 3 and then 5 give {2, 6}. With no match the second value stays 0.
	 */
	public int[] countTypeNodes(DefaultMutableTreeNode root, Integer belongType) {
		int count = 0;
		int len = root.getChildCount();
		int indexNo = 0;
		TreeNode node;
		for (int i = 0; i < len; i++) {
			node = root.getChildAt(i);
			if (node instanceof CommonHeadItem) {
				Object obj = ((CommonHeadItem) node).getUserObject();
				if (obj instanceof CcCommonLangTypeForm && belongType != null) {
					CcCommonLangTypeForm item = (CcCommonLangTypeForm) obj;
					if (NumberUtils.isEqualsInt(belongType, item.getBelongType())) {
						count++;
						indexNo = KSUtil.getInt(item.getIndexNo()) + 1; // 始终指向末尾序号
					}
				} else {
					count++;
				}
			}
		}
		int[] nums = { count, indexNo };
		return nums;
	}
	
	/**
	 * A null list leaves the previous grouping untouched. Otherwise the map is cleared and
	 * refilled in list order, and null entries are skipped.
	 */
	public void groupByLanguageType(List<CcCommonLangForm> wordForms) {
		if (wordForms == null)
			return;
		langFormsByType.clear();
		for (CcCommonLangForm tempForm : wordForms) {
			if (tempForm == null) {
				continue;
			}
			String type = tempForm.getLanguageType();
			List<CcCommonLangForm> tempList = langFormsByType.get(type);
			if (tempList == null) {
				tempList = new ArrayList<CcCommonLangForm>();
				langFormsByType.put(type, tempList);
			}
			tempList.add(tempForm);
		}
	}
	
	/**
	 * The panel's selected scope becomes the download scope, and the scopeId argument is passed on
	 * only as the refresh flag, so any non-empty scopeId makes the refreshed tree expand. With no
	 * panel the download scope is the empty string, which downloads for the current company and
	 * customer.
	 */
	public void reloadCommonWords(String scopeId, KsCommCommand callback) {
		String selectedScopeId = "";
		KSCommonWord commonWord = shortcut.getCommonWordPanel();
		if (commonWord != null) {
			commonWord.setWordTreeState(false);
			selectedScopeId = commonWord.getSelectedScopeId();
		}
		redownCommonWords(selectedScopeId, scopeId, callback);
	}
	
	/**
	 * 常用语-重新下载常用语信息
	 * scopeId
	 * flag 刷新判断标志
	 */
	public void redownCommonWords(String scopeId, final String flag, final KsCommCommand callback) {
		// In a background job: fetch page 1 of types and phrases, replace the matching local rows,
		// fetch the remaining pages and append their phrases, then refresh the tree. The callback
		// runs in finally on the job thread, after success or failure.
		Job job = new Job("reDownCommonWords") {

			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksMessage = null;
					Map parms = new HashMap();

					Integer compId = getCurrentCustomer().getBaseCompId();
					// A scope equal to the company id asks for company phrases, and any other
					// non-empty scope asks for that customer's phrases. An empty scope sends no
					// filter. Example: with company 5, scope '5' sends compId=5 and scope '200'
					// sends customerId=200.
					if(!KSUtil.isEmpty(scopeId)){
						if(String.valueOf(compId).equals(scopeId)){
							parms.put("compId", KSUtil.getInteger(scopeId));
						}else{
							parms.put("customerId", KSUtil.getInteger(scopeId));
						}
					}

					ksMessage = (KsMessage)Httptools.requestCore("cc_cl_nredown", parms);
					
					// Any response code other than 8 is raised as a ServerException. The catch
					// block logs it and enables the tree again.
					if(ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}										
					Map objMap = (HashMap)ksMessage.getBean();
					List<CcCommonLangTypeForm> listType = (List<CcCommonLangTypeForm>)objMap.get("types");
					List<CcCommonLangForm> list = (List<CcCommonLangForm>)objMap.get("forms");
					
					final LocalDBCommonLangImpl localDao = LocalDBCommonLangImpl.getInstance();
					Object companyId = null;
					Object customerId = null;
					Map<String, Object> param = new HashMap<String, Object>();
					// The local delete filter matches the request. With no scope it uses both the
					// current company id and the current customer id; otherwise it uses the same
					// single key that was sent to the server.
					if(KSUtil.isEmpty(scopeId)){
						companyId = getCurrentCustomer().getBaseCompId();
						customerId = getCurrentCustomer().getBaseCustomerId();
						param.put("compId", companyId);
						param.put("customerId", customerId);
					}else{
						param.putAll(parms);
					}
					
					// Rows are deleted before saving, so types or phrases removed on the server do
					// not remain locally. The type list also replaces the copy held by
					// memoryService.
					localDao.deleteTypesByMap(param);
					localDao.deleteLangsByMap(param);
					
					localDao.saveTypes(listType);
					localDao.saveLangs(list);
					memoryService.setCommonLangTypes(listType);
					
					// times is the page count from the first response. Pages 2 to times are
					// requested with curPage set on the same parameter map, and only their phrases
					// are saved. Example: times 3 makes two more requests, with curPage 2 and 3. A
					// failing page ends the loop, and pages saved before it stay saved.
					int times = NumberUtils.object2int(objMap.get("times"));
					if (times > 1) {
						for (int i = 2; i <= times; i++) {
							parms.put("curPage", i);
							ksMessage = (KsMessage)Httptools.requestCore("cc_cl_nredown", parms);
							if(ksMessage.getCode() != 8){
								throw new ServerException(ksMessage.getCode());
							}										
							Object forms = ksMessage.getBean();
							if(forms instanceof Map){
								list = (List<CcCommonLangForm>)((Map)forms).get("forms");
								if(list != null)
									localDao.saveLangs(list);
							}
						}
					}

					// A non-empty flag refreshes with the tree expanded; null or empty refreshes
					// it collapsed.
					if(flag != null && !"".equals(flag))
						refreshCommonWords(true);
					else
						refreshCommonWords(false);
					
				} catch (Throwable e) {
					PrintInfoUtil.print("常用语 - 重新下载常用语信息出错！", e);
					commonWord.setWordTreeState(true);
				}finally{
					if(callback != null){
						callback.doCallback(null);
					}
				}
				
				return Status.OK_STATUS;
			}

		};
		job.schedule();
	}
	
	/**
	 * 刷新名片列
	 * @param card
	 */
	public void refreshCardColumns(KSVisitorCard card){
		// Rebuilds the card's fields from the cached column definitions and sub-columns. A null
		// card does nothing and leaves cardColumnsReady as it was.
		if(card != null){
			try{				
				List mcVisitorCardColumns = memoryService.getVisitorCardColumns();
				card.buildFields(mcVisitorCardColumns, memoryService.getVisitorCardColumnSubs());
				// Only a non-empty column list clears the flag. An empty or null list leaves it
				// unchanged and writes an issue log entry.
				if(mcVisitorCardColumns != null && mcVisitorCardColumns.size() > 0){
					cardColumnsReady = false;
				}else{
					KSIssueLogUtil.getInstance().print(" 名片界面重新创建一次  setDisplaycColumn mcVisitorCardColumns 是空 ");
				}
			}catch(Exception e1){
				PrintInfoUtil.print("设置名片显示示列",e1);
				cardColumnsReady = true;
			}	
		}
	}
	
	/**
	 * 根据访客ID查找并显示其名片
	 */
	public void showVisitorCard(BaseVisitorInfoForm visitorForm ,String visitorId, Long recId, String accountId) {
		// Same as showVisitorCardById with a null site id.
		showVisitorCardById(visitorForm ,visitorId, recId, null, accountId);
	}
	
	 /**
	 * 根据访客ID查找并显示其名片
	 * 
	 * @param visitorId
	 * @param recId
	 */
	public void showVisitorCardById(BaseVisitorInfoForm visitorForm1 ,String visitorId, Long recId, Integer siteId, String accountId) {
		// Chooses between two card paths. WeChat dialog visitors that are not mini-program
		// visitors get a bare card form, shown by the order-invite view or the micro datum panel.
		// Otherwise, unless the AF_EC_NOCARD increment service is present, the visitor is stored
		// in fields, a locally stored card is shown at once and a server fetch is armed. With that
		// service present, only the tool panels are updated.
		MainCtrl ctrl =  MainCtrl.getInstance();
		this.visitorForm = visitorForm1;
		Class messageSl = ctrl.getMainShell().getMessagesl();
		PrintInfoUtil.print(" 根据访客ID查找并显示其名片 visitorId 111 : " + visitorId + "  messageSl: " + messageSl + "  recId: " + recId);
		// Runs first for every visitor, so the order-invite, message and medical panels match the
		// new conversation before any card is shown.
		updateVisitorTools(visitorForm1, messageSl, visitorId, recId); // 更新访客相关面板
		KSVisitorCard card = shortcut.getVisitorCardPanel();
		
		if (visitorForm1 instanceof WxVisitorDialogForm && !KSMicroCtrl.getInstance().isMiniProgramVisitor(visitorForm1)) {// 微信系列名片独立
			// The old tip is closed only when a card panel exists and both the visitor id and the
			// record id are given.
			if(card != null && visitorId != null && recId != null) {
				card.closeTip();
			}
			
			OcVisitorCardForm visitorCard = new OcVisitorCardForm();
			visitorCard.setRecId(recId);
			visitorCard.setSiteId(siteId);
			visitorCard.setVisitorId(visitorId);
			shortcut.setVisitorCardForm(visitorCard);
			// When the order-invite view is current, the WeChat dialog is refreshed. Otherwise the
			// datum panel reloads the visitor and the shortcut's visitor key is set.
			if (KSOrderInvite.class.equals(shortcut.getCurrentClass())) {
				shortcut.refreshWxDialog(visitorId, recId);
			} else { // 微信会话界面卡片同步
				KSMicroDatum datum = shortcut.getMicroDatumPanel();
				if(datum != null) {
					datum.loadVisitor(visitorId, recId); // 获取最新的名片信息
				}
				shortcut.setVisitorKey(visitorId);
			}
			
		} else if (!ctrl.localMemoryService.hasIncrementService(IncrementServices.AF_EC_NOCARD.name())) {// 官网名片独立
			
			this.visitorId = visitorId;
			this.recId = recId;
			this.siteId = siteId;
			
			// An auto tip still open from an earlier card is closed before the card changes.
			if (cardTip != null && !cardTip.isDisposed()) {
				cardTip.close();
			}
			
			// With no visitor, any pending card fetch is cancelled with timerExec(-1), and an
			// empty card carrying only the site id is shown and stored.
			if (visitorId == null) {
				
				shortcut.getDisplay().timerExec(-1, getVisitorCardTask());
				
				OcVisitorCardForm visitorCard = new OcVisitorCardForm();
				visitorCard.setRecId(null);
				visitorCard.setSiteId(siteId);
				visitorCard.setVisitorId(visitorId);
				if (card != null) {
					card.closeTip();
					card.setCardData(visitorCard, null);
				}
				shortcut.setVisitorCardForm(visitorCard);
			}else{
				
				PrintInfoUtil.print(" 当前要查询的数据 visitorId： "+ visitorId);
				// The locally stored card is shown at once. When none is stored, a new form
				// carrying the request's record, visitor and site ids is used.
				OcVisitorCardForm visitorCard = myDao.getOcVisitorCardForm(visitorId); // 本地的名片
				if (visitorCard == null) {
					visitorCard = new OcVisitorCardForm();
					visitorCard.setRecId(recId);
					visitorCard.setVisitorId(visitorId);
					visitorCard.setSiteId(siteId);
				}
				PrintInfoUtil.print(" 当前要查询的数据 visitorId："+visitorId+"  名称： " + visitorCard.getLinkman());
				
				if (card != null) {
					// The panel is refilled only when it shows a different record id, so repeated
					// calls for the same conversation leave the card as it is. With no panel, the
					// form is still stored on the shortcut.
					if (!NumberUtils.isEqualsLong(card.getShownRecId(), recId)) {
						shortcut.setVisitorCardForm(visitorCard);
						card.closeTip();
						card.setCardData(visitorCard,recId);
					}
				}else{
					shortcut.setVisitorCardForm(visitorCard);
				}
				
				
				// Cancelling and then re-arming the shared task means that of several calls within
				// 300 ms only the last one leads to a fetch. That fetch reads the visitor fields
				// as they are when it runs.
				shortcut.getDisplay().timerExec(-1, getVisitorCardTask());
				shortcut.getDisplay().timerExec(300, getVisitorCardTask());
			}
		}
	}
	
	private WxVisitorDialogForm findWxVisitorForm(String visitorId, Long recId) {
		WxVisitorDialogForm wxVisitor = null;
		try {
			wxVisitor = (((KSMicroCtrl)KSMicroCtrl.getInstance()).localMicroIml).findVisitor(visitorId, recId);
			if (wxVisitor == null) { // 会话列表中
				KSRecentContact ksRcontact = MainCtrl.getInstance().getMainShell().getKsDialogList().getRecentContact(); // 从最近会话中获取访客
				if (ksRcontact != null) {
					BaseVisitorInfoForm baseForm = ksRcontact.getVisitorForm(recId);
					if (baseForm instanceof WxVisitorDialogForm && KSMicroCtrl.getInstance().isMiniProgramVisitor(baseForm)) {
						wxVisitor = (WxVisitorDialogForm) baseForm;
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("小程序迷你form", e);
		}
		return wxVisitor;
	}
	
	private SdkTdVisitorInfoForm findSdkVisitorForm(String visitorId, Long recId) {
		SdkTdVisitorInfoForm wxVisitor = null;
		try {
			wxVisitor = memoryService.getSdkVisitorInfo(recId); // 按会话ID取
			if (wxVisitor == null) { // 按访客ID取
				wxVisitor = memoryService.getSdkVisitorInfoByKey(visitorId);
			}
			if (wxVisitor == null) { // 会话列表中
				KSRecentContact ksRcontact = MainCtrl.getInstance().getMainShell().getKsDialogList().getRecentContact(); // 从最近会话中获取访客
				if (ksRcontact != null) {
					BaseVisitorInfoForm baseForm = ksRcontact.getVisitorForm(recId);
					if (baseForm instanceof SdkTdVisitorInfoForm) {
						wxVisitor = (SdkTdVisitorInfoForm) baseForm;
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("取sdk 访客 11", e);
		}
		return wxVisitor;
	}
	
	/**
	 * refreshVisitorCard
	 * 
	 * @param visitorCard
	 */
	public void refreshVisitorCard(OcVisitorCardForm visitorCard) {
		// Stores the form on the shortcut, then clears the panel's current record id and shows the
		// form. Nothing happens when shortcut is null.
		if (shortcut != null) {
			shortcut.setVisitorCardForm(visitorCard);
			KSVisitorCard card = shortcut.getVisitorCardPanel();
			if (card != null) {
				card.setCurrentRecId(null);
				card.showCard(visitorCard);
			}
		}
	}
	
	/**
	 * Returns the single shared task. Each run returns at once when visitorId is null; otherwise
	 * it schedules a job. If savingCards holds card data for the visitor, that data is shown;
	 * otherwise the card is fetched from the server and applied on the display thread. Any failure
	 * falls back to the locally stored card.
	 */
	public Runnable getVisitorCardTask() {
		if (visitorCardTask == null) {
			visitorCardTask = new Runnable() {
				public void run() {
					if (visitorId == null) {
						return;
					}
					try {
						Job job = new Job("visitorCard") {
							protected IStatus run(IProgressMonitor monitor) {
								try {
									// While card data for this visitor is held locally, the server
									// copy is not fetched, so the held data is what the panel
									// shows.
									final Map cardUnsave = getSavingCard(visitorId);
									if (cardUnsave == null) {
										Map param = new HashMap();
										param.put("visitorId", visitorId);
										// The channel type comes from the visitorForm stored by
										// the last showVisitorCardById call.
										String channelType = KSMicroCtrl.getInstance().getAccoutnTypeStr(visitorForm);
										param.put("channelType", channelType);
										KsMessage ksMessage = null;
										// KS.isNewLongurl selects the JSON command or the older
										// command. Both responses are decoded into
										// OcVisitorCardForm.
										if(KS.isNewLongurl){
											ksMessage = (KsMessage) Httptools.requestCoreJson("operate_viscard_detail", param, OcVisitorCardForm.class);
										}else{
											ksMessage = (KsMessage) Httptools.requestCore("oc_viscard_detail", param, OcVisitorCardForm.class);
										}
										if (ksMessage.getCode() != 8) {
											throw new ServerException(ksMessage.getCode());
										}
										final OcVisitorCardForm cardForm = (OcVisitorCardForm) ksMessage.getBean();
										PrintInfoUtil.print(" 根据访客ID查找并显示其名片 visitorId 22222: " + visitorId);
										// A response without a visitor id is given the requested
										// one, so that the checks on the display thread can match
										// it.
										if (cardForm.getVisitorId() == null) {
											cardForm.setVisitorId(visitorId);
										}
										if (shortcut != null) {
											Display.getDefault().asyncExec(new Runnable() {
												public void run() {
													KSVisitorCard card = getActiveVisitorCard();
													if (cardForm != null && cardForm.getVisitorId() != null) {
														String cardVid = cardForm.getVisitorId();
														boolean b = true;
														// If card data for this visitor was added to
														// savingCards during the fetch and is marked as
														// saving, the fetched card is dropped without being
														// cached or shown.
														Map<String, Object> cardMap = getSavingCard(cardVid);
														if (cardMap != null) {
															String savestat = KSUtil.getString(cardMap.get(KSKey.CORDSAVE_SAVESTATS));
															if (KSKey.CORDSAVE_ING.equals(savestat)) { // 名片正在保存
																return;
															}
														}
														// When the conversation for recId now belongs to
														// another visitor, or visitorId has changed since
														// the fetch began, the fetched card is only cached
														// locally and is not shown.
														BaseVisitorInfoForm visitorForm = memoryService.getVisitorInfo(recId, false);
														if (visitorForm != null && !visitorForm.getBaseVisitorId().equals(cardVid)) {
															if(b){
																myDao.addOcVisitorCardFormList(cardForm);
															}
															return; // 当前会话已不是该访客
														}
														PrintInfoUtil.print("  查询访客名片 ：  visitorId ："+visitorId +" cardVid: "+cardVid);
														if (visitorId != null && !visitorId.equals(cardVid)) { // 当前访客已切换
															if(b){
																myDao.addOcVisitorCardFormList(cardForm);
															}
															return;
														}
														// Otherwise the card is shown with a cleared current
														// record id, cached locally, and passed to
														// shortcut.applyVisitorCard.
														if (card != null) {
															card.setCurrentRecId(null);
															card.setCardData(cardForm, recId);
														}
														if(b){
															myDao.addOcVisitorCardFormList(cardForm);
														}
														shortcut.applyVisitorCard(cardForm, recId); // 再申请名片
													}
												}
											});
										}
									} else {
										if (shortcut != null) {
											final OcVisitorCardForm cardForm = new OcVisitorCardForm();
											// The held map's entries are copied onto a new card
											// form, and its save state is read for applySaveState.
											SWTUtil.map2Bean(cardUnsave, cardForm);
											final String saveState = KSUtil.getString(cardUnsave.get(KSKey.CORDSAVE_SAVESTATS));
											Display.getDefault().asyncExec(new Runnable() {
												public void run() {
													KSVisitorCard card = getActiveVisitorCard();
													// Held data without a visitor id falls back to the
													// locally stored card, or to a new form carrying the
													// current ids.
													if (cardForm != null && cardForm.getVisitorId() != null) {
														if (card != null) {
															applySaveState(card, saveState);
															card.setCardData(cardForm, recId);
														}
														shortcut.applyVisitorCard(cardForm, recId);
													} else {
														OcVisitorCardForm visitorCard = myDao.getOcVisitorCardForm(visitorId); // 本地的名片
														if (visitorCard == null) {
															visitorCard = new OcVisitorCardForm();
															visitorCard.setVisitorId(visitorId);
															visitorCard.setRecId(recId);
															visitorCard.setSiteId(siteId);
														}
														if (card != null) {
															card.showCard(visitorCard);
														}
														shortcut.setVisitorCardForm(visitorCard);
													}
												}

												// Only the error and cache states, the keys put into
												// the map, clear the panel's current record id. Any
												// other state leaves the panel unchanged.
												private void applySaveState(KSVisitorCard card, String saveState) {
													Map<String, String> map = new HashMap<String, String>();
													map.put(KSKey.CORDSAVE_ERROR, "保存失败,请重新提交保存");
													map.put(KSKey.CORDSAVE_CACHE, "您还未保存信息");
													if (!map.containsKey(saveState)) {
														return;
													}
													card.setCurrentRecId(null);
												}
											});
										}
									}
								} catch (Throwable e) {
									PrintInfoUtil.print("根据访客ID查找并显示其名片", e);
									// Any failure, including a response code other than 8, shows
									// the locally stored card instead, or a new form carrying the
									// current ids.
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											KSVisitorCard card = getActiveVisitorCard();
											OcVisitorCardForm visitorCard = myDao.getOcVisitorCardForm(visitorId); // 本地的名片
											if (visitorCard == null) {
												visitorCard = new OcVisitorCardForm();
												visitorCard.setRecId(recId);
												visitorCard.setSiteId(siteId);
												visitorCard.setVisitorId(visitorId);
											}
											if (card != null) {
												card.showCard(visitorCard);
											}
											shortcut.setVisitorCardForm(visitorCard);
										}
									});
								}
								return Status.OK_STATUS;
							}
						};
						job.schedule();
					} catch (Throwable e) {
						PrintInfoUtil.print("查询名片", e);
					}
				}
			};
		}
		return visitorCardTask;
	}
	
	/**
	 * Uses the visitor card panel for online visitors. For other channel types, or when that panel
	 * is null, the shortcut's card cache is used if it is non-null.
	 */
	private KSVisitorCard getActiveVisitorCard(){
		KSVisitorCard card = shortcut.getVisitorCardPanel();
		if(card == null || !"online".equals(KSMicroCtrl.getInstance().getAccoutnTypeStr(visitorForm))){
			KSVisitorCard card2 = shortcut.getCardCache();
			if(card2 != null){
				card = card2;
			}
		}
		return card;
	}
	
	/**
	 * Three cases. A WeChat dialog visitor opens the order-invite panel only for mini-program
	 * visitors. When the current message class is not KSMicroMessage, the message panel is shown
	 * and the medical card gets the visitor from memory or from recent contacts. Otherwise the
	 * order-invite panel and the message panel are both hidden.
	 */
	private void updateVisitorTools(BaseVisitorInfoForm visitorForm, Class messageSl, String visitorId, Long recId) {
		if (visitorForm instanceof WxVisitorDialogForm) {
			WxVisitorDialogForm wxVisitorForm = (WxVisitorDialogForm) visitorForm;
			if(KSMicroCtrl.getInstance().isMiniProgramVisitor(wxVisitorForm)) {// 小程序名片
				shortcut.setOrderInviteOpen(true);
			} else {
				shortcut.setOrderInviteOpen(false);
			}
		} else if (!KSMicroMessage.class.equals(messageSl)) {
			shortcut.setOrderInviteOpen(false);
			shortcut.setMsgPanelVisible(true);
			MedicalCardPanel medicalCard = shortcut.getMedicalCardPanel(); //渲染面板
			if (medicalCard != null) {
				if (visitorId == null) {
					medicalCard.setVisitorForm(null);
				} else {
					BaseVisitorInfoForm wxVisitor = memoryService.findVisitorInfo(recId);
					if (wxVisitor == null) {
						KSRecentContact ksRecentContact = MainCtrl.getInstance().getMainShell().getKsDialogList().getRecentContact();
						if (ksRecentContact != null) {
							wxVisitor = ksRecentContact.getVisitorForm(recId); // 从最近会话中获取访客
						}
					}
					medicalCard.setVisitorForm(wxVisitor);
				}
			}
			// The medical visitor id is set from recId even when there is no medical panel.
			shortcut.setMedicalVisitorId(recId);
		} else {
			shortcut.setOrderInviteOpen(false);
			shortcut.setMsgPanelVisible(false);
		}
	}
	
	/**
	 * Editors for existing phrases are reused by id: an open one is brought to the front, and a
	 * closed one is replaced. A null form or a form without an id starts a new phrase with the
	 * panel's selected language and the given preId. Both paths then set the title and fill the
	 * form.
	 */
	public void openWordEditor(Shell shell, CcCommonLangForm wordForm, Long preId, String typeName) {
		Long id = null;
		if (editors == null) {
			editors = new ConcurrentHashMap<Long, CommonWordEditor>();
		}
		if (wordForm != null) {
			id = wordForm.getId();
		}
		CommonWordEditor editor = null;
		if(id != null){
			editor = editors.get(id);
		}
		if (editor == null || editor.isClosed()) {
			// A closed editor's entry is removed before the new editor is put under the same id.
			if(id != null){
				editors.remove(id);
			}else{
				// Only new phrases take the selected language and preId. An existing phrase keeps
				// its own values.
				if (wordForm == null)
					wordForm = new CcCommonLangForm();
				wordForm.setLanguageType(commonWord.getSelectedLang());
				wordForm.setPreId(preId); // 相同的前置节点
			}
			editor = new CommonWordEditor(shell, wordForm, typeName); // 打开编辑器
			// The words shown in the tree, of the word's language, are what a new hotkey is checked against.
			editor.setCommonLangForms(langFormsByType.get(wordForm.getLanguageType()));
			editor.setSize(560, 455);
			if(id != null){
				editors.put(id, editor);
			}
			editor.centerShellIfValid(editor);
			editor.open();
		}else{
			editor.bringToFront();
		}
		// Phrases without an id get the add title; all others get the modify title.
		editor.setText(id == null ? Messages.word_add : Messages.word_modify);
		editor.fillForm(wordForm);
	}
	
	/**
	 * 保存常用语
	 * @param editor
	 * @param form
	 */
	public void saveCommonWord(final CommonWordEditor editor, final CcCommonLangForm form) {
		// In a job, sends the phrase to the server, as an add when its id is null and as an update
		// otherwise, then applies the change to the local store and the panel. The editor is busy
		// during the call and closes on success. On failure the error is shown and the tree is
		// refreshed from the local store.
		Job job = new Job("saveCommonWord") {
			protected IStatus run(IProgressMonitor monitor) {
				if (editor != null) {
					editor.setBusy(true);
				}
				try {
					Map parms = new HashMap();
					// All bean properties of the form become request parameters at this point. The
					// compCsId set below goes only to the form; of those values, only customerId
					// is added to the request afterwards.
					parms.putAll(new BeanMap(form));
					parms.put("version", "7.09.46");

					// Personal phrases (belongType 0) belong to the customer in the scope config
					// value when one is stored, and otherwise to the current customer. Company
					// phrases belong to the current company.
					if (NumberUtils.isEqualsInt(form.getBelongType(), 0)) {
						String cusId = myDao.getStringConfigValue("a_cl_f");
						if (KSUtil.isNotEmpty(cusId)) {
							Integer customerId = KSUtil.getInteger(cusId);
							parms.put("customerId", customerId);
							form.setCompCsId(customerId);
						} else {
							form.setCompCsId(getCurrentCustomer().getBaseCustomerId());
						}
					} else {
						form.setCompCsId(getCurrentCustomer().getBaseCompId());
					}
					KsMessage ksMessage = null;
					Long id = form.getId();
					if (id == null) {
						ksMessage = (KsMessage) Httptools.requestCore("cc_cl_add", parms); // 保存命令
					} else {
						ksMessage = (KsMessage) Httptools.requestCore("cc_cl_update_short", parms); // 保存命令
					}
					
					if(ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}									
					// For an add, the response bean is the new id. When it is null, nothing is
					// saved locally or shown. For an update, the local row is updated and the form
					// is passed to the panel's removeCommonWord.
					if (id == null) { // 获取保存后的常用语
						id = (Long)ksMessage.getBean();
						if(id != null){
							form.setId(id);
							LocalDBCommonLangImpl.getInstance().saveLang(form);
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									commonWord.addCommonWord(form);
								}
							});
						}
					} else {
						LocalDBCommonLangImpl.getInstance().updateLang(form);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								commonWord.removeCommonWord(form);
							}
						});
					}
					// setBusy(false) runs on the job thread, while closing the editor is posted to
					// the display thread.
					if(editor != null){
						editor.setBusy(false);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								editor.close();
							}
						});
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("常用语- 保存常用语失败！", e);
					if (editor != null) {
						KSPromptDialog.showExceptionDefault(editor.getShell(), e);
						editor.setBusy(false);
					} else if (commonWord != null && !commonWord.isDisposed()) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								KSPromptDialog.showExceptionDefault(commonWord.getShell(), e);
							}
						});
					}
					refreshCommonWords(false);
				} finally {
					// Whether the save succeeded or failed, the tree is set not visible while the
					// panel is not disposed.
					if (commonWord != null && !commonWord.isDisposed()) {
						commonWord.setWordTreeVisible(false);
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 删除常用语
	 * @param delForm
	 * @param callback
	 */
	public void deleteCommonWord(final CcCommonLangForm delForm, final KsCommCommand callback) {
		// Deletes one phrase on the server by id, then removes it locally and posts
		// callback.doCallback to the display thread. A null form does nothing and calls no
		// callback.
		Job job = new Job("deleteCommonWord") {

			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (delForm != null) {
						Long id = delForm.getId();
						Map parms = new HashMap();
						parms.put("ids", id + "");
						KsMessage ksMessage = (KsMessage)Httptools.requestCore("cc_cl_delete", parms);
						if(ksMessage.getCode() != 8){
							throw new ServerException(ksMessage.getCode());
						}									
						LocalDBCommonLangImpl.getInstance().deleteLang(delForm);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doCallback(null);
							}
						});
					}
				} catch (Throwable e) {
					// When the exception message is '1242', the phrase is still removed locally
					// and the success callback is posted. After any failure, doException is then
					// called on the job thread.
					String errCode = e.getMessage();
					if (String.valueOf(1242).equals(errCode)) {
						LocalDBCommonLangImpl.getInstance().deleteLang(delForm);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doCallback(null);
							}
						});
					}					
					PrintInfoUtil.print("常用语- 删除常用语出错！", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 调整常用语顺序
	 * @param sourceForm
	 * @param targetForm
	 * @param callback
	 */
	public void moveCommonWord(final CcCommonLangForm sourceForm, final CcCommonLangForm targetForm, final KsCommCommand callback) {
		// Swaps the positions of two phrases by swapping their ids: first locally, on the calling
		// thread, then on the server in a job. Null forms are ignored.
		if (sourceForm== null || targetForm == null)
			return;
		PrintInfoUtil.print("上下移动常用语 1111 sourceWord:"+sourceForm + "  targetWord:" +targetForm );
		try {
			LocalDBCommonLangImpl localDao = LocalDBCommonLangImpl.getInstance();
			Long sourceId = sourceForm.getId();
			Long targetId = targetForm.getId();
			
			PrintInfoUtil.print("上下移动常用语 1111 goalId :"+sourceId + "  targetId:" +targetId);
			// Each local row takes the other's id, then the ids in memory are swapped to match.
			// Example: source 10 and target 11 end with source 11 and target 10.
			localDao.updateLangById(sourceForm, targetId);
			localDao.updateLangById(targetForm, sourceId);

			sourceForm.setId(targetId);
			targetForm.setId(sourceId);
		} catch (Exception e) {
			PrintInfoUtil.print(" 本地上下移动常用语" , e);
		}

		Job job = new Job("moveCommonWord") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map parms = new HashMap();
					// The request uses the ids after the swap, so in the example goal is 11 and
					// target is 10.
					parms.put("goal", sourceForm.getId());
					parms.put("target", targetForm.getId());
					PrintInfoUtil.print("上下移动常用语 1111 parms :"+parms.get("goal") + "  targetId:" + parms.get("target"));
					KsMessage ksMessage = (KsMessage)Httptools.requestCore("cc_cl_move", parms);
					if(ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}								
				} catch (Throwable e) {
					PrintInfoUtil.print("常用语- 移动常用语出错！", e);
				} finally {
					// The callback runs on the job thread after success or failure.
					callback.doCallback(null);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 列出添加菜单
	 * @param selectItem
	 * @return
	 */
	public List<String> listAddLevelMenus(CommonItem selectItem) {
		// Builds the labels for the add-type menu from three privileges, the scope and the
		// selected node. An empty panel scope falls back to the stored scope config. Only when
		// both are empty are same-level labels, for company or personal, offered; otherwise at
		// most one root-type label is returned.
		List<String> result = new ArrayList<String>();
		try {
			
			String selectedScopeId = shortcut.getCommonWordPanel().getSelectedScopeId(); // 当前选择的范围
			if (KSUtil.isEmpty(selectedScopeId)) { // 人人可见的话
				selectedScopeId = myDao.getStringConfigValue("a_cl_f");
			}
			
			boolean isAddComp = memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_HIDECOMP.name()); // 添加全公司权限
			boolean isAddSelf = memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_SELF_UP.name()); // 添加个人权限
			boolean isAddOther = memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_OTHER_UP.name()); // 添加其他权限
			
			BaseCustInfoForm customer = getCurrentCustomer();
			// Everyone-visible view. At the root, the company label needs the hide-company
			// privilege and the personal label needs the self privilege.
			if (KSUtil.isEmpty(selectedScopeId)) { // 人人可见
				if (selectItem == null) { // 根节点

					if (isAddComp) { // 下面添加同级分类
						result.add(Messages.word_addtypelevel_c); // 添加全公司
					}
					if (isAddSelf) {
						result.add(Messages.word_addtypelevel_m); // 添加自己的
					}

				} else {

					Object obj = selectItem.getUserObject();
					if (obj instanceof CcCommonLangTypeForm) {
						CcCommonLangTypeForm item = (CcCommonLangTypeForm) obj;
						Integer belongType = item.getBelongType();
						Integer compCsId = item.getCompCsId();
						Integer levelNo = item.getLevelNo();

						// Under a company type, the personal label also needs level 1 or no level.
						// Under one's own type, the company label needs the same. A personal type
						// of another account gives only the company label, and only with the other
						// privilege.
						if (NumberUtils.isEqualsInt(belongType, 1)) { // 全公司
							if (isAddComp) {
								result.add(Messages.word_addtypelevel_c); // 下面添加同级分类
							}
							if (isAddSelf && (levelNo == null || levelNo == 1)) {
								result.add(Messages.word_addtypelevel_m); // 可以给列表分配个人分类
							}
						} else if (NumberUtils.isEqualsInt(belongType, 0) && NumberUtils.isEqualsInt(compCsId, customer.getBaseCustomerId())) { // 自己的
							if (isAddComp && (levelNo == null || levelNo == 1)) {
								result.add(Messages.word_addtypelevel_c); // 下面添加同级分类
							}
							if (isAddSelf) {
								result.add(Messages.word_addtypelevel_m);// 可以给列表分配个人分类
							}

						} else if (NumberUtils.isEqualsInt(belongType, 0) && isAddOther) { // 其他

							result.add(Messages.word_addtypelevel_c); // 下面添加同级分类
						}
					}
				}
			} else {

				// At the root of a chosen scope, the privilege checked depends on whether the
				// scope is the company, this customer or another account. Example: scope 200 for
				// customer 200 needs the self privilege.
				if (selectItem == null) {
					Integer _iScope = KSUtil.getInteger(selectedScopeId);
					if (NumberUtils.isEqualsInt(_iScope, customer.getBaseCompId())) {
						if (isAddComp) {
							result.add(Messages.word_addtyperoot);
						}
					} else if (NumberUtils.isEqualsInt(_iScope, customer.getBaseCustomerId())) {
						if (isAddSelf) {
							result.add(Messages.word_addtyperoot); // 添加自己的
						}
					} else if (isAddOther) {
						result.add(Messages.word_addtyperoot);
					}
				} else { // 在某个指定的类别下面
					// Under a node, the same choice is made from the type's belongType and owner.
					// Nodes whose user object is not a type form get no label.
					Object obj = selectItem.getUserObject();
					if (obj instanceof CcCommonLangTypeForm) {
						CcCommonLangTypeForm item = (CcCommonLangTypeForm) obj;
						Integer belongType = item.getBelongType(); // 类别
						Integer compCsId = item.getCompCsId();
						if (NumberUtils.isEqualsInt(belongType, 1) && isAddComp) { // 公司
							result.add(Messages.word_addtyperoot);
						} else if (NumberUtils.isEqualsInt(belongType, 0) && NumberUtils.isEqualsInt(compCsId, customer.getBaseCustomerId()) ) { // 客服本身
							if (isAddSelf) {
								result.add(Messages.word_addtyperoot);
							}
						} else if (NumberUtils.isEqualsInt(belongType, 0) && isAddOther) { // 其他客服
							result.add(Messages.word_addtyperoot);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception returns the labels collected so far.
			PrintInfoUtil.print("是否显示 添加同级分类", e);
		}
		
		return result;
	}

	/**
	 * 保存常用语类别
	 * @param form
	 * @param item
	 * @param typeRoots
	 */
	public void saveCommonWordType(final CcCommonLangTypeForm form, final CommonItem item, final Map<Integer, CommonHeadItem> typeRoots) {
		// Adds the type when it has no typeId. Otherwise it updates only content, belongType and
		// compCsId. Errors are only logged, and no callback is called.
		Job job = new Job("saveCommonWordType") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Integer typeId = form.getTypeId();
					Integer compCsId = form.getCompCsId();

					Integer belongType = form.getBelongType();
					KsMessage ksMessage = null;
					if (typeId == null) {
						Map parms = KSUtil.setBean2Map(form);
						parms.put("commCsVer", "7.09.46");
						ksMessage = (KsMessage) Httptools.requestCore("cc_lt_nadd", parms); // 保存命令
					} else {
						Map parms = new HashMap();
						parms.put("typeId", typeId);
						parms.put("content", form.getContent());
						parms.put("belongType", belongType);
						parms.put("compCsId", compCsId);
						parms.put("commCsVer", "7.09.46");
						ksMessage = (KsMessage) Httptools.requestCore("cc_lt_nupdate", parms); // 更新命令
					}
					
					if(ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}											
					// After an add, the response bean is the new type id. It is set on the form,
					// saved locally, put on the tree item and, for head items, registered in
					// typeRoots under that id. An update changes nothing locally.
					Integer result = KSUtil.getInteger(ksMessage.getBean());
					if (typeId == null) { // 保存后的
						form.setTypeId(result);
						LocalDBCommonLangImpl.getInstance().saveType(form);
						item.setUserObject(form);
						if (item instanceof CommonHeadItem) {
							CommonHeadItem typeHead = (CommonHeadItem) item;
							typeRoots.put(result, typeHead);
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("常用语 - 保存常用语类别出错！", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	

	/**
	 * 清空所有
	 * @param compId
	 * @param selectedScopeId
	 * @param callback
	 */
	public void deleteAllCommonWords(final String selectedScopeId, String compId,final KsCommCommand callback) {
		// Collects the local types this user may clear in the scope. It then clears personal and
		// company types on the server with one request per group, and removes those types and
		// their phrases locally.
		Job job = new Job("delCommonAll") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {

					boolean hideComp = memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_HIDECOMP.name());
					boolean selfUp = memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_SELF_UP.name());
					boolean otherUp = memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_OTHER_UP.name());
					
					BaseCustInfoForm customer = getCurrentCustomer();
					Integer _compId = customer.getBaseCompId();
					Integer _customerId = customer.getBaseCustomerId();
					
					LocalDBCommonLangImpl localDao = LocalDBCommonLangImpl.getInstance();

					List<CcCommonLangTypeForm> langTypes = new ArrayList<CcCommonLangTypeForm>();
					// A null scope collects company types with the hide-company privilege and own
					// types with the self privilege. A scope equal to the own or company id needs
					// the matching privilege. If neither of those branches applies, the other
					// privilege lets the scope be listed as an account's types; without it, the
					// list stays empty.
					if (selectedScopeId == null) {
										
						if(hideComp){
							List<CcCommonLangTypeForm> compList = localDao.listLangTypes(_compId, _customerId, String.valueOf(_compId));
							if(compList != null) {
								langTypes.addAll(compList);
							}
						}
						
						if(selfUp){
							List<CcCommonLangTypeForm> customerList = localDao.listLangTypes(_compId, _customerId, String.valueOf(_customerId));
							if(customerList != null) {
								langTypes.addAll(customerList);
							}
						}
						
					} else if (String.valueOf(_customerId).equals(selectedScopeId) && selfUp) {
						List<CcCommonLangTypeForm> customerList = localDao.listLangTypes(_compId, _customerId, String.valueOf(_customerId));
						if(customerList != null) {
							langTypes.addAll(customerList);
						}
					} else if (String.valueOf(_compId).equals(selectedScopeId) && hideComp) {
						List<CcCommonLangTypeForm> compList = localDao.listLangTypes(_compId, _customerId, String.valueOf(_compId));
						if(compList != null) {
							langTypes.addAll(compList);
						}
					} else if (otherUp) {
						List<CcCommonLangTypeForm> otherList = localDao.listLangTypes(_compId, NumberUtils.object2Integer(selectedScopeId), selectedScopeId);
						if(otherList != null) {
							langTypes.addAll(otherList);
						}
					}
					List<Integer> typeIds = new ArrayList<Integer>();
					List<Integer> typeComps = new ArrayList<Integer>();
					// Types are split by belongType: 0 goes to the personal ids and 1 to the
					// company ids. Other values are skipped.
					if (langTypes.size() > 0) {
						for (CcCommonLangTypeForm item : langTypes) {
							Integer belongType = item.getBelongType();
							if (NumberUtils.isEqualsInt(belongType, 0)) {
								typeIds.add(item.getTypeId());
							} else if (NumberUtils.isEqualsInt(belongType, 1)) {
								typeComps.add(item.getTypeId());
							}
						}
					}
					// A failing server clear skips the local deletes for that group only. A
					// failing local delete is logged and the loop goes on.
					if (typeIds.size() > 0) {
						try {
							Map parms = new HashMap();
							parms.put("ids", "0");
							parms.put("belongType", 0);
							parms.put("compCsId", selectedScopeId);
							parms.put("clearAll", false);
							parms.put("commCsVer", "7.09.46");			
							KsMessage ksMessage = (KsMessage)Httptools.requestCore("cc_lt_clearAll", parms);
							if(ksMessage.getCode() != 8){
								throw new ServerException(ksMessage.getCode());
							}
							for (Integer typeId : typeIds) {
								try {
									localDao.deleteLangsAndTypesById(typeId);
								} catch (Exception e) {
									PrintInfoUtil.print("删除个人常用语 id: " +typeId, e);
								} 
							}
						} catch (Exception e) {
							PrintInfoUtil.print("删除个人常用语 ", e);
						} 
						
					}
					if (typeComps.size() > 0) {
						try {
							Map parms = new HashMap();
							parms.put("ids", "0");
							parms.put("belongType", 1);
							parms.put("compCsId",_compId);
							parms.put("clearAll", false);
							parms.put("commCsVer", "7.09.46");			
							KsMessage ksMessage = (KsMessage)Httptools.requestCore("cc_lt_clearAll", parms);
							if(ksMessage.getCode() != 8){
								throw new ServerException(ksMessage.getCode());
							}
							for (Integer typeId : typeComps) {
								try {
									localDao.deleteLangsAndTypesById(typeId);
								} catch (Exception e) {
									PrintInfoUtil.print(" 删除公司常用语 id: " +typeId, e);
								} 
							}
						} catch (Exception e) {
							PrintInfoUtil.print(" 删除公司常用语  ", e);
						} 
					}
					// Success is reported on the job thread, even when nothing was cleared.
					if (callback != null) {
						callback.doCallback(null);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("删除常用语分类 " ,e);
					if (callback != null) {
						callback.doException(e);
					}
				}
				return Status.OK_STATUS;
			}

		};
		job.schedule();

	}
	
	/**
	 * 删除常用语类别
	 * @param delForm
	 * @param callback
	 */
	public void deleteCommonWordType(final CcCommonLangTypeForm delForm, final KsCommCommand callback) {
		// Deletes one type on the server, then removes the type and its phrases locally, and posts
		// the callback to the display thread.
		Job job = new Job("deleteCommonWordType") {

			protected IStatus run(IProgressMonitor monitor) {

				try {

					Integer compCsId = delForm.getCompCsId();
					
					Integer belongType = delForm.getBelongType();
					Map parms = new HashMap();
					parms.put("ids", delForm.getTypeId());
					parms.put("belongType", belongType);
					parms.put("compCsId", compCsId);
					parms.put("commCsVer", "7.09.46");			
					KsMessage ksMessage = (KsMessage)Httptools.requestCore("cc_lt_ndelete", parms);
					
					if(ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
					
					LocalDBCommonLangImpl localDao = LocalDBCommonLangImpl.getInstance();
					localDao.deleteLangsAndTypesById(delForm.getTypeId());
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(null);
						}
					});
					
				} catch (Throwable e) {
					String errCode = e.getMessage();
					// Error message "1242" also removes the type and its words locally and posts
					// the callback. Other failures are logged and passed to the callback's
					// doException.
					if (String.valueOf(1242).equals(errCode)) {
						LocalDBCommonLangImpl localDao = LocalDBCommonLangImpl.getInstance();
						localDao.deleteLangsAndTypesById(delForm.getTypeId());
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doCallback(null);
							}
						});
					} else {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doException(e);
							}
						});
					}
					PrintInfoUtil.print("常用语 - 删除常用语类别出错！", e);
				}
				return Status.OK_STATUS;
			}

		};
		job.schedule();
	}
	
	/**
	 * 调整常用语类别顺序
	 * @param sourceForm
	 * @param targetForm
	 * @param callback
	 */
	public void moveCommonWordType(final CcCommonLangTypeForm sourceForm, final CcCommonLangTypeForm targetForm, final KsCommCommand callback) {
		// Swaps the order of two types: locally through moveType and by exchanging indexNo in
		// memory, then on the server in a job. Null forms are ignored.
		if(sourceForm == null || targetForm == null){
			return;
		}
		
		try {
			Integer sourceTypeId = sourceForm.getTypeId();
			Integer targetTypeId = targetForm.getTypeId();
			LocalDBCommonLangImpl  localDao = LocalDBCommonLangImpl.getInstance();
			// Example: source index 2 and target index 5 end with source 5 and target 2. Unlike
			// moveCommonWord, the type ids do not change.
			localDao.moveType(sourceForm, targetTypeId);
			localDao.moveType(targetForm, sourceTypeId);
			Integer indexNo = targetForm.getIndexNo();
			targetForm.setIndexNo(sourceForm.getIndexNo());
			sourceForm.setIndexNo(indexNo);
		
		} catch (Exception e) {
			PrintInfoUtil.print("上移/下移常用语分类" , e);
		}
		
		Job job = new Job("moveCommonWordType") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Integer belongType = sourceForm.getBelongType();
					Integer compCsId = sourceForm.getCompCsId();
					Map parms = new HashMap();
					parms.put("goal", sourceForm.getTypeId());
					parms.put("target", targetForm.getTypeId());
					parms.put("belongType", belongType);
					parms.put("compCsId", compCsId);
					parms.put("commCsVer", "7.09.46");	
					KsMessage ksMessage = (KsMessage)Httptools.requestCore("cc_lt_nmove", parms);
					
					// Response code 1243 is accepted as well as 8. The callback runs in finally on
					// the job thread either way.
					if(ksMessage.getCode() != 8 && ksMessage.getCode() != 1243){
						throw new ServerException(ksMessage.getCode());
					}					
				
				} catch (Throwable e) {
					PrintInfoUtil.print("常用语 - 上移/下移常用语分类出错！", e);
				} finally {
					callback.doCallback(null);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 打开Excel
	 * @param importOrExport
	 * @param message
	 */
	public void openCommonExcel(int importOrExport, String message) {
		// With no selected scope, the stored scope config is used. A scope that is not the company
		// id replaces the id passed to the dialog. Example: with company 5, scope '200' passes
		// 200, and scope '5' or a null scope passes 5.
		String language = commonWord.getSelectedLang();
		String compId = shortcut.getCommonWordPanel().getSelectedScopeId();
		if (KSUtil.isEmpty(compId)) {
			compId = myDao.getStringConfigValue("a_cl_f");
		}
		Integer _compId = getCurrentCustomer().getBaseCompId();
		if (compId != null && !compId.equals(String.valueOf(_compId))) {
			_compId = KSUtil.getInteger(compId);
		}
		// Only one dialog is kept. A missing or closed one is created and opened; an open one is
		// switched to the new mode and brought to the front.
		if (commonExcel == null || commonExcel.isClosed()) {
			
			commonExcel = new CommonExcel(shortcut.getShell(), this);
			commonExcel.selectMode(importOrExport, _compId, language, message);
			commonExcel.centerShellIfValid(commonExcel);
			commonExcel.open();
		
		} else {
			commonExcel.selectMode(importOrExport, _compId, language, message);
			commonExcel.bringToFront();
		}
	}
	
	/**
	 * 导出分类的常用语
	 * @param shell
	 * @param selectItem
	 */
	public void exportCommonWordFile(Shell shell, CommonItem selectItem) {
		// A null item does nothing, and an item without children shows an error. Otherwise, once a
		// .xls path is chosen, a progress window runs the export with the panel's selected
		// language.
		if (selectItem == null) {
			return;
		}
		if (selectItem.getChildCount() < 1) {
			KSPromptDialog.showErrorShort(shell, Messages.word_nodenoword);
			return;
		}
		String filePath = FileUtil.openFileDialog(shell, new String[] { "*.xls" }, Messages.word_word, Messages.base_file_exists); // 打开文件对话框
		if (filePath != null) {
			KSReduceSchedule commonSchedule = new KSReduceSchedule(shell);
			commonSchedule.setSize(320, 160);
			commonSchedule.centerShellIfValid(commonSchedule);
			commonSchedule.open();
			final String languageType = commonWord.getSelectedLang();
			commonSchedule.exportCommonPhrases(this, selectItem, Messages.word_expword, filePath, languageType);
		}
	}
	
	/**
	 * 取得所有数据(常用语)Excel导出的数据列
	 */
	public CommonXmlDataVo[] getWordColumns() {
		// Each entry pairs a form property with its header text and value type. typeNo, pNo and
		// levelNo are the only Integer columns.
		CommonXmlDataVo[] columns = new CommonXmlDataVo[9];
		columns[0] = new CommonXmlDataVo("typeNo", Messages.word_excel_typeid, Integer.class);
		columns[1] = new CommonXmlDataVo("typeName", Messages.word_excel_typename, String.class);
		columns[2] = new CommonXmlDataVo("pNo", Messages.word_excel_pid, Integer.class);
		columns[3] = new CommonXmlDataVo("levelNo", Messages.word_excel_lvevl, Integer.class);
		columns[4] = new CommonXmlDataVo("languageType", Messages.base_languagetype, String.class);
		columns[5] = new CommonXmlDataVo("belongType", Messages.word_belongtype, String.class);
		columns[6] = new CommonXmlDataVo("title", Messages.base_title, String.class);
		columns[7] = new CommonXmlDataVo("content", Messages.base_content, String.class);
		columns[8] = new CommonXmlDataVo("hotkey", Messages.base_hotkey, String.class);
		return columns;
	}
	/**
	 * 取得所有数据(类别)Excel导出的数据列
	 */
	public CommonXmlDataVo[] getTypeColumns() {
		// Six String columns whose header texts are read from CcConstant.COMMON_TITLE_TYPE by key.
		CommonXmlDataVo[] columns = new CommonXmlDataVo[6];
		columns[0] = new CommonXmlDataVo("typeName", CcConstant.COMMON_TITLE_TYPE.getShowValue("typename"), String.class);
		columns[1] = new CommonXmlDataVo("title", CcConstant.COMMON_TITLE_TYPE.getShowValue("title"), String.class);
		columns[2] = new CommonXmlDataVo("content", CcConstant.COMMON_TITLE_TYPE.getShowValue("content"), String.class);
		columns[3] = new CommonXmlDataVo("belongType", CcConstant.COMMON_TITLE_TYPE.getShowValue("belongtype"), String.class);
		columns[4] = new CommonXmlDataVo("languageType", CcConstant.COMMON_TITLE_TYPE.getShowValue("languagetype"), String.class);
		columns[5] = new CommonXmlDataVo("hotkey", CcConstant.COMMON_TITLE_TYPE.getShowValue("hotkey"), String.class);
		return columns;
	}
	
	/**
	 * 导入常用语
	 * @param url
	 * @param parms
	 * @param callback
	 */
	public void importCommonWord(final String url, final Map<String, Object> parms, final KsCommCommand callback) {
		
		// Sends the given command and parameters. The response bean goes to doCallback and any
		// failure to doException, both on the display thread.
		Job job = new Job("importCommonWord") {
			protected IStatus run(IProgressMonitor monitor) {
				try {					
					KsMessage ksMessage = (KsMessage)Httptools.requestCore(url, parms);
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					final Object message = ksMessage.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(message);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("常用语 -导出常用语出错！", e);
					Display.getDefault().asyncExec(new Runnable() {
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
	 * 导出常用语
	 * @param url
	 * @param parms
	 * @param filePath
	 * @param callback
	 */
	public void exportCommonWord(final String url, final Map<String, Object> parms,final String filePath, final KsCommCommand callback) {
		// The JSON response is read as a Map whose 'url' entry names the file on the file host.
		// The target file is created first, then downloaded to filePath. A bean that is not a Map
		// still reaches the callback, and the created file is left as it is.
		Job job = new Job("importCommonWord") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksMessage = (KsMessage)Httptools.requestCoreJson(url, parms, Map.class);
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					final Object message = ksMessage.getBean();
					FileUtil.createFile(filePath);
					if(message instanceof Map){
						Map dataMap = (Map)message;						
						String fileUrl =  KSUtil.getString(dataMap.get("url"));
						Httptools.getFileFromServer(Httptools.getFileHost()+fileUrl, filePath);
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(message);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("常用语 -导出常用语出错！", e);
					Display.getDefault().asyncExec(new Runnable() {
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
	 * 下载模板
	 * @param shell
	 * @param filePath
	 */
	public void downloadTemplet(final Shell shell, final String filePath) {
		Job job = new Job("templet") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String templateURL = myDao.getBaseConfigValue("cc_cl_templet");
					Httptools.getFileFromServer(templateURL, filePath);
					KSPromptDialog.showPromptDefault(shell, Messages.word_templet_download);
				} catch (FileNotFoundException e2) {
					KSPromptDialog.showErrorDefaultTitle(shell, Messages.base_import_filenotfound, false); // Excel模板下载失败
				} catch (Throwable e) {
					PrintInfoUtil.print("常用语模板下载",new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * Always uses the JSON request decoded as WxVisitorInfoForm. On failure, the parameters go to
	 * the issue log and doException is posted to the display thread.
	 */
	public void pushMicroDaumData(final String url, final Map params, final KsCommCommand callback) {
		Job job = new Job("pushMicroDaumData") {

			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksMessage = (KsMessage)Httptools.requestCoreJson(url, params, WxVisitorInfoForm.class); 

					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					final Object message = ksMessage.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(message);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("查看/编辑微信资料[url]:"+url + "！", e);
					KSIssueLogUtil.getInstance().readMsgBeans(params);
					Display.getDefault().asyncExec(new Runnable() {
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
	 * 查看/编辑微信资料
	 * @param url
	 * @param params
	 * @param callback
	 */
	public void editMicroDaumData(final String url, final Map params, final KsCommCommand callback) {
		// Only the two visitor-info commands use the JSON request, and only when KS.isNewLongurl
		// is set. Every other case uses requestCore.
		Job job = new Job("editMicroDaumData") {

			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksMessage = null;
					boolean isVisitorInfoApi = "wechat_updateVisitorInfo".equals(url) || "wechat_queryVisitorInfo".equals(url);

					if(KS.isNewLongurl && isVisitorInfoApi){
						ksMessage = (KsMessage)Httptools.requestCoreJson(url, params, WxVisitorInfoForm.class); 
					}else{
						ksMessage = (KsMessage)Httptools.requestCore(url, params); 
					}
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					final Object message = ksMessage.getBean(); 
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(message);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("查看/编辑微信资料[url]:"+url + "！", e);
					KSIssueLogUtil.getInstance().readMsgBeans(params);
					// A failure is logged twice, the second time wrapped in ClientException 9600.
					// A message of '9008' shows nothing; any other message shows a three-second
					// error tip on the shortcut. The callback is not called on failure.
					String  code = e.getMessage();
					PrintInfoUtil.print("查看/编辑微信资料[url]:"+url + "！", new ClientException(9600, e));
					if (!"9008".equals(code)) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								SWTUtil.show3SecondErrorTip(shortcut, Messages.getErrString(ErrorUtil.getExceptionCode(e)));
							}
						});
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 点击次数
	 */
	public void recordClickCount(HashMap<Long, Long> clickCounts, CcCommonLangForm wordForm) {
		// Counts start at 1 for an unseen id and grow by one per click. The count is set on the
		// form, the whole map is written to disk, and the panel records the click. A null map is
		// replaced by a new map local to this call. Example: id 7 at count 4 becomes 5.
		if (clickCounts == null) {
			clickCounts = new HashMap<Long, Long>();
		}
		Long id = wordForm.getId();
		Long count = clickCounts.get(id);
		if (count == null) {
			count = 1L;
		} else {
			count++;
		}
		clickCounts.put(id, count);
		wordForm.setClickNum(count);

		// 保存到磁盘
		saveClickCounts(clickCounts);
		commonWord.recordClick(wordForm);
	}
	
	/**
	 * Overwrites the click file of the current company and customer with the serialised map. A
	 * null map writes only the stream header, which loadClickCounts reads as an empty result.
	 */
	public void saveClickCounts(HashMap<Long, Long> clickCounts) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			BaseCustInfoForm customer = getCurrentCustomer();
			Integer compId = customer.getBaseCompId();
			Integer customerId = customer.getBaseCustomerId();
			// The path combines the company id, the customer id plus 1100, and the customer id.
			// For example, company 5 and customer 200 give <base>/5/1300/words/200P.dat.
			// loadClickCounts must build the same path.
			String path = FileUtil.getFilePath()+"/"+compId+"/"+(customerId+1100)+"/words/" + customerId + "P.dat";
			FileUtil.createFile(path);
			fos = new FileOutputStream(path);
			oos = new ObjectOutputStream(fos);
			if (clickCounts != null) {
				oos.writeObject(clickCounts);
			}
			if (oos != null)
				oos.close();
			if (fos != null)
				fos.close();
		} catch (Exception e) {
			PrintInfoUtil.print("保存常用语点击次数出错！", e);
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (oos != null)
					oos.close();
			} catch (IOException e1) {
			}
		}
	}
	
	/**
	 * 添加常用语
	 * @param wordStr
	 */
	public void addWordToType(String wordStr) {
		// Prepares a new phrase with the given text under the selected tree item and opens the
		// editor for it. With no selection, an error is shown and nothing opens.
		KItem selectItem = commonWord.getCurrentItem();
		CcCommonLangForm langForm = null;
		if (selectItem == null) {
			KSPromptDialog.showErrorShort(commonWord.getShell(), "请选择或添加常用语分类！");
			return;
		}
		String languageType = "";
		Long preId = 0L;
		Object obj = selectItem.getUserObject();
		// On a type node, the phrase joins that type and preId becomes the id of its last phrase
		// child, or 0 when there is none. The type's content becomes the editor's type name.
		if (obj instanceof CcCommonLangTypeForm) { // 添加到分类
			CcCommonLangTypeForm typeFrom = (CcCommonLangTypeForm) obj;
			langForm = new CcCommonLangForm();
			langForm.setTypeId(typeFrom.getTypeId());
			langForm.setBelongType(typeFrom.getBelongType());
			langForm.setContent(wordStr);
			languageType = KSUtil.getString(typeFrom.getContent()); // 分类名称
			int index = selectItem.getChildCount();
			for (int i = 0; i < index && index > 0; i++) {
				CommonItem item = (CommonItem) selectItem.getChildAt(i);
				if (item instanceof CommonLangItem) {
					Object tmpForm = ((CommonLangItem) item).getUserObject();
					if (tmpForm instanceof CcCommonLangForm) {
						preId = ((CcCommonLangForm) tmpForm).getId();
					}
				}
			}

		} else if (obj instanceof CcCommonLangForm) {
			// On a phrase node, the new phrase goes after that phrase in the same type, and the
			// parent item's text becomes the type name.
			CcCommonLangForm tempForm = (CcCommonLangForm) obj;
			preId = tempForm.getId(); // 前置节点ID
			langForm = new CcCommonLangForm();
			langForm.setTypeId(tempForm.getTypeId());
			langForm.setBelongType(tempForm.getBelongType());
			langForm.setContent(wordStr);
			KItem parent = selectItem.getParentItem();
			if (parent != null) {
				languageType = parent.getText();
			}
		}
		openWordEditor(commonWord.getShell(), langForm, preId, languageType);
	}
	
	/**
	 * Reads objects from the click file until the end of the stream and keeps the last one. The
	 * EOFException that ends the loop is expected and ignored. A missing file gives an empty map;
	 * other errors are logged and return whatever was last read.
	 */
	public HashMap<Long, Long> loadClickCounts() {
		HashMap<Long, Long> clickCounts = new HashMap<Long, Long>();
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			BaseCustInfoForm customer = getCurrentCustomer();
			Integer compId = customer.getBaseCompId();
			Integer customerId = customer.getBaseCustomerId();
			String path = FileUtil.getFilePath()+"/"+compId+"/"+(customerId+1100)+"/words/"+ customerId + "P.dat";
			File file = new File(path);
			if (file.exists()) {
				fis = new FileInputStream(path);
				ois = new ObjectInputStream(fis);
				while (true) {
					clickCounts = (HashMap<Long, Long>) ois.readObject();
				}
			}
		} catch (EOFException e) {
		} catch (Exception e) {
			PrintInfoUtil.print("取得常用语点击次数出错！", e);
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (ois != null)
					ois.close();
			} catch (IOException e1) {
			}
		}
		return clickCounts;
	}
	
	
	/**
	 * True until refreshCardColumns builds fields from a non-empty column list.
	 */
	public boolean isCardColumnsReady() {
		return cardColumnsReady;
	}
	

	/**
	 * The record id last stored by the website card path of showVisitorCardById.
	 */
	public Long getRecId3() {
		return recId;
	}

	public String getVisitorId() {
		return visitorId;
	}

	/**
	 * Returns null for a null id or when no card is held. The card task reads the
	 * KSKey.CORDSAVE_SAVESTATS entry of the returned map.
	 */
	public Map<String, Object> getSavingCard(String cardVisitorId) {
		if (cardVisitorId == null) {
			return null;
		}
		return savingCards.get(cardVisitorId);
	}

	/**
	 * Null ids and null maps are ignored. A later put replaces the map held for the same visitor.
	 */
	public void putSavingCard(String cardVisitorId, Map<String, Object> card) {
		if (cardVisitorId != null && card != null) {
			savingCards.put(cardVisitorId, card);
		}
	}

	public void removeSavingCard(String cardVisitorId) {
		if (cardVisitorId != null) {
			savingCards.remove(cardVisitorId);
		}
	}
	
	/**
	 * 保存预约单
	 */
	public void saveOrderInvite(final String cmd, final Map<String, Object> parms,
			final KsCommCommandImpl callback) {
		// Posts JSON with the given command to the center URL. The result and any failure go to
		// the callback on the display thread, and failures are not logged.
		Job job = new Job("saveOrderInvite") {

			protected IStatus run(IProgressMonitor monitor) {
				try {
					
					KsMessage ksMessage = (KsMessage)Httptools.requestJson(cmd, parms, null, Httptools.getUrlCenter());
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					final Object obj = ksMessage.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(obj);
						}
					});

				} catch (Throwable e) {
					Display.getDefault().asyncExec(new Runnable() {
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
	 * Same request and callback flow as saveOrderInvite, but accepts any KsCommCommand. Its job
	 * has the same name, saveOrderInvite.
	 */
	public void saveOrderInviteQuiet(final String cmd, final Map<String, Object> parms,
			final KsCommCommand callback) {
		Job job = new Job("saveOrderInvite") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksMessage = (KsMessage)Httptools.requestJson(cmd, parms, null, Httptools.getUrlCenter());
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					final Object obj = ksMessage.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(obj);
						}
					});
				} catch (Throwable e) {
					Display.getDefault().asyncExec(new Runnable() {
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
	 * Sets the same flag that refreshCardColumns changes.
	 */
	public void setCardColumnsReady(boolean cardColumnsReady) {
		this.cardColumnsReady = cardColumnsReady;
	}
	
	
}
