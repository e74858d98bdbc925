/*
 * Manages the common-phrase panel: it loads phrase categories and phrases from the server, keeps
 * them in the inherited typeCache and wordCache, and pushes the results into the CommonWord view.
 * Network calls run in Eclipse Jobs off the UI thread. Every widget update is queued back with
 * Display.asyncExec, so results reach the view only after the Job's server reply and cache write.
 * A belong selector is a string whose "C" marks a company scope and "P" a personal one, read from
 * the "a_cl_f" resource value; the server reply code 8 is treated as success. The map
 * formsByLanguage and the addPlan dialog are shared between calls, so openAddPlan must run before
 * saveCommonWord, and conflict lists reflect the most recent getCommonWordList call.
 */
package cn.jalsavel.cs.controller.shortcut;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.contents.shortcut.CommonWord;
import cn.jalsavel.main.shortcut.CommonExcel;
import cn.jalsavel.main.shortcut.CommonWordAddPlan;
import cn.jalsavel.main.shortcut.WordTypeRoot;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.controller.MainCtrl;
import cn.jalsavel.cs.excel.CommonXmlDataVo;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * resources, typeCache, wordCache and getCustomerInfo are used here without being declared, so
 * they are inherited from BaseCtrl; every cache read and write below is keyed by the current
 * customer's compId and customerId.
 */
public class CommonWordCtrl extends BaseCtrl {
	private MainShell mainShell;
	/**
	 * The view panel this controller drives; openAddPlan's parameter of the same name shadows it,
	 * which is why that method reaches the panel through this.commonWord.
	 */
	private CommonWord commonWord;
	/**
	 * Rebuilt from scratch by groupByLanguageType on each getCommonWordList call; openAddPlan
	 * hands one of its groups to the add dialog as conflict candidates, so it always describes the
	 * last list computed for display.
	 */
	private Map<String,List<CcCommonLangForm>> formsByLanguage = new HashMap<String,List<CcCommonLangForm>>();
	/**
	 * Created lazily by exportCommonWords and recreated only after the previous window has been
	 * disposed.
	 */
	private CommonExcel commonExcel;
	/**
	 * Set by openAddPlan and needed by saveCommonWord, which does nothing while it is null; queued
	 * runnables read this field when they run, not when they were queued.
	 */
	private CommonWordAddPlan addPlan; 
	
	/**
	 * Looks the panel up through the MainCtrl singleton and registers itself as its controller, so
	 * MainCtrl must already hold the content panel and its CommonWord before this runs.
	 */
	public CommonWordCtrl(){
		commonWord = MainCtrl.getInstance().getContentPanel().getCommonWord();
		commonWord.setCtrl(this);
		mainShell = MainCtrl.getInstance().getMainShell();
	}

	/**
	 * 初始化常用语所属
	 */
	public void initCommonWords() {
		try{
			// Gathers the stored selector, the current customer and the cached customer list on
			// the calling thread, then hands them to the panel's initBelongs on the UI thread.
			final String selected = resources.getValue("a_cl_f");
			
			final PcCustomerInfo info = getCustomerInfo();
			
			final List<PcCustomerInfo> customerInfos = typeCache.getCustomerInfos();
			
			// asyncExec only queues the runnable and returns, so an exception thrown inside run()
			// is not caught by the surrounding catch.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					commonWord.initBelongs(selected,info,customerInfos); 
				}
			});
			
		}catch(Throwable e){
			PrintInfoUtil.error("常用语 - 初始化常用语所属出错！",e);
		}
	}

	/**
	 * 刷新常用语分类  刷新左侧分类
	 */
	public void refreshCommonWords(final boolean refresh) {
		try{
			// The ids are captured before queueing, but the selected belong is read inside the
			// runnable because it is widget state and has to be read on the UI thread.
			final Integer compId = getCustomerInfo().getCompId();
			final Integer customerId = getCustomerInfo().getCustomerId();
			
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					//得到当前选中项
					String selected = commonWord.getSelectedBelong();

					List<CcCommonLangTypeForm> types = typeCache.getTypes(compId,customerId,selected);
					// Besides returning the list, this call rebuilds formsByLanguage as a side
					// effect.
					List<CcCommonLangForm> commonWordList = getCommonWordList(selected);
					
					commonWord.showCommonWords(types,commonWordList);
					// With refresh set, the panel's previous selection is also restored after the
					// categories and phrases are redrawn.
					if(refresh)
						commonWord.refreshSelection();
				}
			});
		}catch(Throwable e){
			PrintInfoUtil.error("常用语 - 初始化常用语出错！",e);
		}
	}
	
	/**
	 * 下载常用语分类与常用语信息
	 */
	public void downloadCommonWords(final String lastSelect) {
		// Runs in a background Job: it fetches every phrase of one scope, stores it in the
		// matching wordCache slot and then redraws the panel.
		new Job("downloadCommonWord"){		
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Integer selCompId = null;
					Integer selCustomerId = null;
					
					Map<String, Object> data = new HashMap<String, Object>();	
					// Any "C" in the selector picks the company branch; otherwise "P" is stripped
					// and the rest is taken as a customer id, so "12C" sends compId 12 and "34P"
					// sends customerId 34.
					if (lastSelect.indexOf("C") != -1) {
						selCompId = KSUtil.parseIntegerSafe(lastSelect.replace("C", ""));
						data.put("compId", selCompId);
					} else {
						selCustomerId = KSUtil.parseIntegerSafe(lastSelect.replace("P", ""));
						data.put("customerId", selCustomerId);
					}
					
					//查询该C/P下的所有常用语
					KsMessage message = (KsMessage) Httptools.request("cc_cl_loadBC", data);
					// Any code other than 8 becomes a ServerException, which the catch below only
					// logs, leaving the caches and the view unchanged.
					if(message.getCode() != 8)
						throw new ServerException(message.getCode());
					
					final Integer compId = getCustomerInfo().getCompId();
					final Integer customerId = getCustomerInfo().getCustomerId();	
					
					List<CcCommonLangForm> commonWords = (List<CcCommonLangForm>)message.getBean();
					
					//根据定位符保存到对应位置
					if(selCompId != null) {
						wordCache.saveCompanyWords(compId, customerId, commonWords);	
					} else if(selCustomerId != null) {
						wordCache.savePersonalWords(compId, customerId, selCustomerId, commonWords);	
					} else {
						wordCache.saveWords(compId, customerId, commonWords);
					}
					
					// refreshCommonWords itself queues the redraw on the UI thread, so calling it
					// from this Job thread is fine.
					refreshCommonWords(false);
				} catch (Throwable e) {
					PrintInfoUtil.error("常用语 - 根据当前选中的所属去服务器下载常用语出错！",e);
				}
				// The Job reports OK_STATUS even after a failure; errors surface only in the log.
				return Status.OK_STATUS;
			}
		}.schedule();
		
	}
	
	/**  
	 * 重新下载常用语分类与常用语信息(后台刷新)
	 * @return void 
	 * @param lastSelect
	 */
	public void reDownloadCommonWords(final String lastSelect){
		// Differs from downloadCommonWords in its endpoint and reply: the bean is a map holding
		// both categories and phrases, and the category cache is replaced as well as the phrases.
		new Job("reDownCommonWords"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Integer selCompId = null;
					Integer selCustomerId = null;
					Map<String, Object> data = new HashMap<String, Object>();
					if(KSUtil.isEmpty(lastSelect)){}
					if (lastSelect.indexOf("C") != -1) {
						selCompId = KSUtil.parseIntegerSafe(lastSelect.replace("C", ""));
						data.put("compId", selCompId);
					}else{
						selCustomerId = KSUtil.parseIntegerSafe(lastSelect.replace("P", ""));
						data.put("customerId", selCustomerId);
					}
					
					KsMessage message = (KsMessage) Httptools.request("cc_cl_redown", data);
					if(message.getCode() != 8)
						throw new ServerException(message.getCode());
					
					final Integer compId = getCustomerInfo().getCompId();
					final Integer customerId = getCustomerInfo().getCustomerId();
					@SuppressWarnings("unchecked")
					Map<String, List<?>> res = (HashMap<String, List<?>>)message.getBean();
					List<CcCommonLangForm> list = (List<CcCommonLangForm>) res.get("forms") ;
					List<CcCommonLangTypeForm> types = (List<CcCommonLangTypeForm>) res.get("types") ;
					PrintInfoUtil.info("重新下载常用语 types:"+types.size()+"  forms:"+list.size());
					
					//替换本地数据
					typeCache.setTypes(types);
					if(selCompId != null)
						wordCache.saveCompanyWords(compId, customerId, list);
					else if(selCustomerId != null)
						wordCache.savePersonalWords(compId, customerId, selCustomerId, list);
					else
						wordCache.saveWords(compId, customerId, list);					
					
					//刷新
					refreshCommonWords(false);
				} catch (Throwable e) {
					PrintInfoUtil.error("常用语 - 重新下载常用语信息出错！",e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 根据常用语分类 获取常用语信息(用于界面显示的list)
	 * @param belong 分类所属
	 */
	public List<CcCommonLangForm> getCommonWordList(String belong){
		// Picks the cached phrases for a belong, regroups them by language and returns the group
		// for the panel's language, optionally filtered by keyword. Any failure is logged and
		// whatever list was assigned so far is returned.
		List<CcCommonLangForm> commonWordList = new ArrayList<CcCommonLangForm>();
		try {			
			List<CcCommonLangForm> commonWords = new ArrayList<CcCommonLangForm>();
			
			PcCustomerInfo pcInfo = getCustomerInfo();
			// Without a current customer nothing can be looked up, so the empty list is returned
			// and formsByLanguage is left untouched.
			if(pcInfo==null)
				return commonWordList;
			Integer compId = pcInfo.getCompId();
			Integer customerId = pcInfo.getCustomerId();
			
			// An empty belong means all cached phrases; otherwise a "C" selects the company
			// phrases and anything else is treated as a personal selector, so "34P" reads the
			// personal phrases of customer 34.
			if(KSUtil.isEmpty(belong)){
				 commonWords = wordCache.getWords(compId, customerId);
			}else{
				if(belong.indexOf("C") != -1){
					//所属公司
					commonWords = wordCache.getCompanyWords(compId, customerId);
				}else{
					Integer compCsId = KSUtil.parseIntegerSafe(belong.replace("P", ""));
					//所属个人
					commonWords = wordCache.getPersonalWords(compId, customerId, compCsId);
				}
			}
			
			//常用语按照语言类型存放，查找时用
			groupByLanguageType(commonWords);
					
			//查找常用语
			String languageType = commonWord.getLanguageType();
			String keyWord = commonWord.getKeyWord();
			// When the panel has no language type selected, the empty list created at the top is
			// returned even though phrases were grouped.
			if(KSUtil.isNotEmpty(languageType)) {
				// Returns the group built just above; a language with no cached phrases has no
				// entry in the map.
				commonWordList = formsByLanguage.get(languageType);
			
				if(KSUtil.isNotEmpty(keyWord)) 
					commonWordList = filterCommonWords(commonWordList,keyWord);
			}
			PrintInfoUtil.info("查找常用语 belong:"+belong+"  languageType:"+languageType+"  keyWord:"+keyWord);
		} catch (Throwable e) {
			PrintInfoUtil.error("常用语 - 获取具体常用语信息(用于界面显示的list)出错！",e);
		}
		return commonWordList;
	}
	
	/**
	 * 筛选符合条件的常用语们
	 * @param originWords
	 * @param keyWord
	 */
	public List<CcCommonLangForm> filterCommonWords(List<CcCommonLangForm> originWords,String keyWord){
		// Keeps the forms whose content or title contains the trimmed keyword, using a
		// case-sensitive substring match and keeping the input order.
		keyWord = keyWord.trim();
		// A keyword made only of spaces filters nothing and returns the very list passed in, not a
		// copy.
		if("".equals(keyWord))
			return originWords;
		List<CcCommonLangForm> filterWords = new ArrayList<CcCommonLangForm>();
		// Content is checked first and the title only if content had no hit; for keyword " hi ", a
		// form with content "hello" and title "hi there" is kept because of its title.
		for(CcCommonLangForm form:originWords){
			String title = form.getContent();	
			String content = form.getTitle();
			int start = -1;
			if(title!=null)
				start = title.indexOf(keyWord);
			if(start==-1&&content!=null)
				start = content.indexOf(keyWord);
			if(start != -1){
				filterWords.add(form);
			}
		}
		return filterWords;
	}
	
	/**
	 * 构造map 键为常用语的语言类型  值为常用语
	 * @param commonWords
	 */
	public void groupByLanguageType(List<CcCommonLangForm> commonWords){
		// A null list returns before clear(), so the previous grouping stays in place; an empty
		// list does clear it.
		if(commonWords == null)
			return;
		formsByLanguage.clear();
		for(CcCommonLangForm form:commonWords){
			if(form == null)
				continue;
			// Forms keep their input order within each group, and a null language type becomes its
			// own HashMap key.
			String languageType = form.getLanguageType();
			List<CcCommonLangForm> tList = formsByLanguage.get(languageType);
			if(tList == null) {
				tList = new ArrayList<CcCommonLangForm>();
				formsByLanguage.put(languageType, tList);
			}
			tList.add(form);	
		}	
	}
	
	
	/**  
	 * 添加顶层分类
	 * @return void 
	 * @param parentShell
	 * @param item：选中项
	 */
	public void addTopLevelType(Shell parentShell, TreeItem item){
		// Decides whether the new category is a top-level one, which needs a belong scope chosen
		// in a WordTypeRoot dialog, or a child of the given tree item; the panel's addType then
		// does the actual adding.
		if(parentShell == null)
			return;
		try {
			//最后点击的树根
			String lastSelect = resources.getValue("a_cl_f");
			//顶层 新增分类
			if( item == null && KSUtil.isEmpty(lastSelect)){
				WordTypeRoot wordType = new WordTypeRoot(parentShell);
				wordType.open();
				
				PrintInfoUtil.info("wordType.getOptionStatus() : " + wordType.isConfirmed());
				// Nothing is added if the dialog was not confirmed.
				if(wordType.isConfirmed()){
					int belong = wordType.getScopeType();
					PrintInfoUtil.info("wordType.getOptionStatus() belong: "+ belong);	
					//公司
					if(belong == 1 ){
						List<CcCommonLangTypeForm> types = typeCache.getTypes(getCustomerInfo().getCompId(),getCustomerInfo().getCustomerId(),getCustomerInfo().getCompId()+"C");
						int indexNo = 0;
						for(CcCommonLangTypeForm type : types){
							if(type.getLevelNo() == 1){
								indexNo ++;
							}
						}
						commonWord.addType(item, indexNo,belong,getCustomerInfo().getCompId(),getCustomerInfo().getCustomerId());
					}else{
						commonWord.addType(item, null,belong,getCustomerInfo().getCompId(),getCustomerInfo().getCustomerId());
					}
				}
			//新增下级分类 
			}else{
				// Both index and scope are passed as null here, so the panel's addType has to
				// derive them from the item.
				commonWord.addType(item, null,null,getCustomerInfo().getCompId(),getCustomerInfo().getCustomerId());
			}
			
		} catch (Throwable e) {
			PrintInfoUtil.error("常用语 - 添加顶层分类",e);
		}
	}
	
	/**
	 * 保存常用语类别
	 * @param commonWordType
	 */
	public void saveCommonWordType(final CcCommonLangTypeForm commonWordType){
			// Adds a category when typeId is null, otherwise renames or updates it. The server's
			// reply replaces that scope's entries in the backup type list.
			new Job("saveCommonWordType"){		
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						Integer typeId = commonWordType.getTypeId();
						
						Integer compCsId = commonWordType.getCompCsId();
						Integer belongType = commonWordType.getBelongType();
						
						KsMessage message = null;
						
						//新增
						if(typeId == null){
							message = (KsMessage) Httptools.request("cc_lt_nadd", new BeanMap(commonWordType));
						}else{//修改
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("typeId", typeId);
							data.put("content", commonWordType.getContent());
							data.put("belongType", belongType);
							data.put("compCsId", compCsId);
							message = (KsMessage) Httptools.request("cc_lt_nupdate", data);
						}
						
						if(message.getCode() != 8)
							throw new ServerException(message.getCode());
						
						final Integer compId = getCustomerInfo().getCompId();
						final Integer customerId = getCustomerInfo().getCustomerId();
					
						//重新装载的类型
						List<CcCommonLangTypeForm> typeList = (List<CcCommonLangTypeForm>) message.getBean();
						List<CcCommonLangTypeForm> curList = new ArrayList<CcCommonLangTypeForm>();
						List<CcCommonLangTypeForm> backupList = null;
						// belongType 1 reads the company scope keyed compCsId+"C"; any other value
						// reads the personal scope keyed compCsId+"P".
						if(belongType==1)
							curList = typeCache.getTypes(compId,customerId,compCsId+"C");
						else
							curList = typeCache.getTypes(compId,customerId,compCsId+"P");
						
						//替换本地backupList		
						backupList = typeCache.getBackupTypes();
						backupList.removeAll(curList);
						backupList.addAll(typeList);
						
						//定位选中项等
						if(typeId==null){
							CcCommonLangTypeForm obj = null;
							for(CcCommonLangTypeForm type : typeList){
								if(type ==null)
									continue;
								//如果分类的indexNo、level和name相同，则为新添加的结果
								if(NumberUtils.isEqual(type.getIndexNo(), commonWordType.getIndexNo())
										&&NumberUtils.isEqual(type.getLevelNo(),commonWordType.getLevelNo())
										&&type.getContent().equals(commonWordType.getContent())){
									obj = type;
									PrintInfoUtil.info("新添加分类情况 重新设置树项obj");
									break;
								}
							}
							if(obj!=null){
								final CcCommonLangTypeForm finalobj = obj;
								// Only the tree item is reset; unlike the move path, no full
								// refreshCommonWords follows.
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										commonWord.resetTypeItem(finalobj);
									}
								});
							}
						}
						
						
					} catch (Throwable e) {
						PrintInfoUtil.error("常用语 - 保存常用语类别出错！",e);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
	}
	
	
	/**  
	 * 删除常用语分类
	 * @return void 
	 * @param commonWordType
	 * @param ksCommCommand
	 */
	public void deleteCommonWordType(final CcCommonLangTypeForm commonWordType,final KsCommCommand ksCommCommand){
		// Deletes a category on the server and then drops the now-missing categories and their
		// phrases from the local cache before invoking the callback.
		new Job("deleteCommonWordType"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Integer compCsId = commonWordType.getCompCsId();
					Integer belongType = commonWordType.getBelongType();
					Map<String, Object> data = new HashMap<String, Object>();
					// The single typeId goes under the key "ids".
					data.put("ids", commonWordType.getTypeId());
					data.put("belongType", belongType);
					data.put("compCsId", compCsId);
					KsMessage message = (KsMessage) Httptools.request("cc_lt_ndelete", data);
					
					if(message.getCode() != 8)
						throw new ServerException(message.getCode());
					
					// The reply is the category list of the scope that remains after the delete;
					// removeLocalTypes compares it with the cached one.
					List<CcCommonLangTypeForm> typeList = (List<CcCommonLangTypeForm>) message.getBean();
					final Integer compId = getCustomerInfo().getCompId();
					final Integer customerId = getCustomerInfo().getCustomerId();
								
					//所属公司
					if(belongType==1){
						List<CcCommonLangForm> commonWords = wordCache.getCompanyWords(compId, customerId);
						List<CcCommonLangTypeForm> curList = typeCache.getTypes(compId,customerId,compCsId+"C");							
						//本地删除分类
						removeLocalTypes(typeList, curList, commonWords);
						//更新common_word到本地
						wordCache.saveCompanyWords(compId, customerId, commonWords);
					}else{//所属个人
						List<CcCommonLangForm> commonWords = wordCache.getPersonalWords(compId, customerId, compCsId);
						List<CcCommonLangTypeForm> curList = typeCache.getTypes(compId,customerId,compCsId+"P");							
						//本地删除分类
						removeLocalTypes(typeList, curList, commonWords);
						//更新common_word到本地
						wordCache.savePersonalWords(compId, customerId, compCsId, commonWords);
					}
					
					//刷新
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							ksCommCommand.doCallback(null);
						}
					});
					
				} catch (Throwable e) {
					// On failure nothing is cached and the callback is not invoked.
					PrintInfoUtil.error("常用语 - 删除常用语类别出错！",e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		
	}
	
	/**  
	 * 移动上下移分类
	 * @return void 
	 */
	public void moveCommonWordType(final CcCommonLangTypeForm sourceType,final CcCommonLangTypeForm targetType){
		// Nothing is sent if either type is null. The server swaps the two categories by id, and
		// the reply replaces the scope's backup entries before a redraw.
		if(sourceType == null || targetType == null)
			return;
		
		new Job("moveCommonWordType"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Integer belongType = sourceType.getBelongType();
					Integer compCsId = sourceType.getCompCsId();
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("goal", sourceType.getTypeId());
					data.put("target", targetType.getTypeId());
					data.put("belongType", belongType);
					data.put("compCsId", compCsId);
					KsMessage message = (KsMessage) Httptools.request("cc_lt_nmove", data);
					
					// Reply code 1243 is accepted as well as 8, and both take the same cache and
					// redraw path.
					if(message.getCode() != 8 && message.getCode() != 1243)
						throw new ServerException(message.getCode());

					List<CcCommonLangTypeForm> typeList = (List<CcCommonLangTypeForm>) message.getBean();
					final Integer compId = getCustomerInfo().getCompId();
					final Integer customerId = getCustomerInfo().getCustomerId();
					List<CcCommonLangTypeForm> curList = new ArrayList<CcCommonLangTypeForm>();
					List<CcCommonLangTypeForm> backupList = null;
					if(belongType==1)
						curList = typeCache.getTypes(compId,customerId,compCsId+"C");
					else
						curList = typeCache.getTypes(compId,customerId,compCsId+"P");
					
					//替换本地backupList		
					backupList = typeCache.getBackupTypes();
					backupList.removeAll(curList);
					backupList.addAll(typeList);	
					//选中树项等
					refreshCommonWords(false);
					 
				} catch (Throwable e) {
					PrintInfoUtil.error("常用语 - 上移/下移常用语分类出错！",e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();;
		
	}
	
	/**
	 * 删除本地分类及其下的所有常用语
	 * @param typeList 远程
	 * @param curList 本地
	 * @param commonWords
	 */
	public void removeLocalTypes(List<CcCommonLangTypeForm> typeList,List<CcCommonLangTypeForm> curList,List<CcCommonLangForm> commonWords){
		// Applies the server's category list to the cache: categories present locally but missing
		// from the server reply are treated as deleted, and their phrases are removed from
		// commonWords in place so the caller can save that same list.
		try{
			// The backup list is updated first, so the categories are replaced even when the early
			// return below removes no phrases.
			List<CcCommonLangTypeForm> backupList = typeCache.getBackupTypes();
			backupList.removeAll(curList);
			backupList.addAll(typeList);
			
			//存储远程typeId
			Set<Integer> typeIdSet = new HashSet<Integer>();
			if(typeList != null)
				for(CcCommonLangTypeForm type : typeList){
					if(type == null || type.getTypeId() == null)
						continue;
					typeIdSet.add(type.getTypeId());
				}
			//本地删除的分类
			Set<Integer> tobeDelTypeIds = new HashSet<Integer>();
			// With cached ids {1,2,3} and server ids {1,3}, only 2 is marked for deletion; null
			// types and null ids are skipped.
			for(CcCommonLangTypeForm type: curList){
				if(type == null || type.getTypeId() == null ||typeIdSet.contains(type.getTypeId()) )
					continue;
				tobeDelTypeIds.add(type.getTypeId());
			}
			
			//删除对应常用语
			List<CcCommonLangForm> toBeDelList = new ArrayList<CcCommonLangForm>();
			PrintInfoUtil.info("删除分类 - 需要删除的常用语分类："+tobeDelTypeIds);
			// No phrases or no deleted categories means nothing else to do.
			if(commonWords == null || commonWords.size() == 0 || tobeDelTypeIds.isEmpty())
				return;
			
			for(CcCommonLangForm commonWord :commonWords ){
				if(commonWord == null)
					continue;
				PrintInfoUtil.info("删除分类 - 删除常用语 - 当前常用语分类 typeId："+commonWord.getTypeId());
				if(tobeDelTypeIds.contains(commonWord.getTypeId())){
					PrintInfoUtil.info("删除分类 - 删除常用语 - 要删除的快捷键："+commonWord.getAssistHotKey()+"  ==  "+commonWord.getHotkey());
					toBeDelList.add(commonWord);
				}
			}
		
			// Removal happens after the loop so the list is not changed while it is being
			// iterated.
			commonWords.removeAll(toBeDelList);
		}catch(Exception e){
			PrintInfoUtil.error("常用语 - 本地删除常用语分类时出错！",e);
		}
		
	}
	
	/**
	 * 打开常用语新增面板
	 */
	public void openAddPlan(Shell parentShell,CcCommonLangForm commonWord,Long preId){
		// An open dialog is reused as is and only brought up again; a new one is built only when
		// none exists or the last one was closed.
		if (addPlan == null || addPlan.isClose()) {
			// Without a form to edit, a blank one is prefilled from the panel's selected category,
			// scope and language plus the given preId.
			if(commonWord == null){
				commonWord = new CcCommonLangForm();
				commonWord.setTypeId(this.commonWord.getSelectedTypeId());
				commonWord.setBelongType(this.commonWord.getSelectedBelongType());
				commonWord.setLanguageType(this.commonWord.getLanguageType());
				commonWord.setPreId(preId);
			}
			// The dialog's category name comes from the tree item registered for the form's
			// typeId; no item leaves the name null.
			TreeItem treeItem = (TreeItem) this.commonWord.getTypeItems().get(commonWord.getTypeId());
			String typeName = null;
			if(treeItem !=null)
				typeName = treeItem.getText();
			addPlan = new CommonWordAddPlan(parentShell, commonWord,typeName);
			// Conflict candidates are the phrases of the same language from the last
			// getCommonWordList grouping.
			addPlan.setConflictForms(formsByLanguage.get(commonWord.getLanguageType()));
		}
		addPlan.open();	
	}
	
	/**  
	 * 保存修改schedule
	 * @return void 
	 */
	public void saveCommonWord(final CcCommonLangForm commonWordForm){
		// Requires a dialog opened by openAddPlan. The Job posts the form, mirrors the result in
		// wordCache, updates the panel and closes the dialog; on failure the dialog stays open
		// with an error.
		if(addPlan == null)
			return;
		
		new Job("saveCommonWord"){			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				addPlan.setProgressBarVisible(true);
				int code = 0;
				try {
					Map<String, Object> data = new HashMap<String, Object>();
					// The bean is copied into a HashMap so extra keys such as version and
					// customerId can be added to the request.
					data.putAll(new BeanMap(commonWordForm));
					data.put("version", "3.1.1.12");
					KsMessage message = null;
					Long id = commonWordForm.getId();
					
					//确定常用语所属
					if(NumberUtils.isEqualsInt(commonWordForm.getBelongType(),0)){
						String lastSelect = resources.getValue("a_cl_f");
						if(KSUtil.isNotEmpty(lastSelect)){
							Integer customerId = KSUtil.parseIntegerSafe(lastSelect.substring(0, lastSelect.length()-1));
							data.put("customerId", customerId);
							// compCsId is set after the bean was copied into data, so this change
							// affects only the local cache write, not the request.
							commonWordForm.setCompCsId(customerId);
						}else{
							commonWordForm.setCompCsId(getCustomerInfo().getCustomerId());
						}
					}else{
						commonWordForm.setCompCsId(getCustomerInfo().getCompId());
					}
					
					// A null id means a new phrase and an add request; otherwise an update request
					// is sent.
					if(id == null){
						message = (KsMessage) Httptools.request("cc_cl_add", data);
					}else{
						message = (KsMessage) Httptools.request("cc_cl_update_short", data);
					}
					
					if(message.getCode() != 8)
						throw new ServerException(message.getCode());
					
					if(id == null){			
						// For an add the reply bean is the new id; if it is null, neither the
						// cache nor the panel gets the phrase.
						Long newId = (Long)message.getBean();
						if(newId != null){
							commonWordForm.setId(newId);
							addLocalCommonWord(commonWordForm);
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									//添加常用语到显示panel中
									commonWord.addWordItem(commonWordForm);
								}
							});
						}			
					}else{
						updateLocalCommonWord(commonWordForm);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// The edited item is updated first, then a full redraw is queued
								// as a second runnable.
								commonWord.updateWordItem(commonWordForm);
								refreshCommonWords(false);
							}
						});
					}
					if(addPlan != null)
						addPlan.setProgressBarVisible(false);
					// The close is queued after the panel updates above, so it runs after them on
					// the UI thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							addPlan.close();
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.error("常用语- 保存常用语失败！",e);
					// The dialog stays open so the user can retry, and the panel is redrawn from
					// the unchanged cache.
					if(addPlan != null){
						KSPromptDialog.openError(addPlan.getShellKs(), e);
						refreshCommonWords(false);
						addPlan.setProgressBarVisible(false);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**  
	 * 删除常用语
	 * @return void 
	 */
	public void deleteCommonWord(final CcCommonLangForm commonWord,final KsCommCommand ksCommCommand){
		// Deletes one phrase on the server only; the local cache is left as is and the callback is
		// the only follow-up.
		new Job("deleteCommonWord"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// A null form does nothing and invokes no callback.
					if(commonWord!=null){
						Long id = commonWord.getId();
						Map<String, Object> data = new HashMap<String, Object>();
						// The id is sent as a string under "ids".
						data.put("ids", id+"");
						KsMessage message = (KsMessage) Httptools.request("cc_cl_delete", data);
						if(message.getCode() != 8)
							throw new ServerException(message.getCode());
						//刷新
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								ksCommCommand.doCallback(null);
							}
						});
					}
				} catch (Throwable e) {
					PrintInfoUtil.error("常用语- 删除常用语出错！",e);
					// Unlike the success path, the error callback is invoked directly on the Job
					// thread.
					ksCommCommand.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	
	/**  
	 * 上下移动常用语
	 * @return void 
	 * @param sourceWord
	 * @param targetWord
	 */
	public void moveCommonWord(final CcCommonLangForm sourceWord ,final CcCommonLangForm targetWord){
		// Swaps two phrases on the server, then in the local cache and finally in the panel, in
		// that order.
		if(sourceWord == null || targetWord == null)
			return;	
		PrintInfoUtil.info("上下移动常用语 sourceWord:"+sourceWord+"  targetWord:"+targetWord);
		new Job("moveCommonWord"){		
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("goal", sourceWord.getId());
					data.put("target", targetWord.getId());
					KsMessage message = (KsMessage) Httptools.request("cc_cl_move", data);
					if(message.getCode() != 8)
						throw new ServerException(message.getCode());
					
					//更新本地信息
					swapLocalCommonWords(sourceWord,targetWord);
					
					//显示
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							commonWord.swapWordItems(sourceWord, targetWord);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.error("常用语- 移动常用语出错！",e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		
	}
	
	/**
	 * 新增常用语信息到本地
	 * @param commonWordForm
	 */
	public void addLocalCommonWord(CcCommonLangForm commonWordForm){
		// Appends the saved form to its scope's cached list and stores that list again: belongType
		// 1 goes to the company slot, anything else to the personal slot of compCsId.
		if(commonWordForm == null)
			return;
		try{
			Integer compCsId = commonWordForm.getCompCsId();
			Integer belongType = commonWordForm.getBelongType();
			final Integer compId = getCustomerInfo().getCompId();
			final Integer customerId = getCustomerInfo().getCustomerId();	
			if(belongType==1){//所属公司
				PrintInfoUtil.info("添加常用语到本地 是公司的 compCsId:"+compCsId);
				List<CcCommonLangForm> commonList =wordCache.getCompanyWords(compId, customerId);
				commonList.add(commonWordForm);
				wordCache.saveCompanyWords(compId, customerId, commonList);
			}else{//所属客户
				PrintInfoUtil.info("添加常用语到本地 是个人的 compCsId:"+compCsId);
				List<CcCommonLangForm> commonList = wordCache.getPersonalWords(compId, customerId, compCsId);
				commonList.add(commonWordForm);
				wordCache.savePersonalWords(compId, customerId, compCsId, commonList);
			}
		}catch(Exception e){
			PrintInfoUtil.error("常用语 - 本地添加常用语到本地出错！",e);
		}
		
	}
	
	/**
	 * 更新本地常用语信息
	 * @param commonWordForm
	 */
	public void updateLocalCommonWord(CcCommonLangForm commonWordForm){
		// Searches the list for the form's current scope and copies six fields onto the first
		// entry with the same id; preId, languageType and compCsId keep their cached values. An id
		// with no match saves the list unchanged.
		if(commonWordForm == null)
			return;
		try{
			Integer compCsId = commonWordForm.getCompCsId();
			Integer belongType = commonWordForm.getBelongType();
			final Integer compId = getCustomerInfo().getCompId();
			final Integer customerId = getCustomerInfo().getCustomerId();	
			if(belongType==1){//所属公司
				PrintInfoUtil.info("修改常用语到本地 是公司的 compCsId:"+compCsId);
				List<CcCommonLangForm> commonList =wordCache.getCompanyWords(compId, customerId);
				for(CcCommonLangForm wordForm : commonList){
					if(NumberUtils.isEqual(commonWordForm.getId(), wordForm.getId())){
						wordForm.setBelongType(commonWordForm.getBelongType());
						wordForm.setContent(commonWordForm.getContent());
						wordForm.setTitle(commonWordForm.getTitle());
						wordForm.setHotkey(commonWordForm.getHotkey());
						wordForm.setAssistHotKey(commonWordForm.getAssistHotKey());
						wordForm.setTypeId(commonWordForm.getTypeId());
						break;
					}
				}
				
				wordCache.saveCompanyWords(compId, customerId, commonList);
			}else{//所属客户
				PrintInfoUtil.info("修改常用语到本地 是个人的 compCsId:"+compCsId);
				List<CcCommonLangForm> commonList = wordCache.getPersonalWords(compId, customerId, compCsId);
				for(CcCommonLangForm wordForm : commonList){
					if(NumberUtils.isEqual(commonWordForm.getId(), wordForm.getId())){
						wordForm.setBelongType(commonWordForm.getBelongType());
						wordForm.setContent(commonWordForm.getContent());
						wordForm.setTitle(commonWordForm.getTitle());
						wordForm.setHotkey(commonWordForm.getHotkey());
						wordForm.setAssistHotKey(commonWordForm.getAssistHotKey());
						wordForm.setTypeId(commonWordForm.getTypeId());
						break;
					}
				}
				wordCache.savePersonalWords(compId, customerId, compCsId, commonList);
			}
		}catch(Exception e){
			PrintInfoUtil.error("常用语 - 本地修改常用语到本地出错！",e);
		}
	}
	
	
	/**
	 * 删除本地常用语信息
	 * @param commonWordForm
	 */
	public void deleteLocalCommonWord(CcCommonLangForm commonWordForm){
		// Removes the first cached entry with the form's id, relinks the preId chain of the
		// remaining entries and saves; when no entry matches, nothing is saved.
		if(commonWordForm == null)
			return;
		try{
			Integer compCsId = commonWordForm.getCompCsId();
			Integer belongType = commonWordForm.getBelongType();
			final Integer compId = getCustomerInfo().getCompId();
			final Integer customerId = getCustomerInfo().getCustomerId();	
			if(belongType==1){//所属公司
				PrintInfoUtil.info("添加常用语到本地 是公司的 compCsId:"+compCsId);
				CcCommonLangForm toBeDeleteItem = null;
				List<CcCommonLangForm> commonList = wordCache.getCompanyWords(compId, customerId);
				for(CcCommonLangForm wordForm: commonList){
					if(NumberUtils.isEqual(commonWordForm.getId(), wordForm.getId())){
						toBeDeleteItem = wordForm;
						break;
					}
				}
				//删除并更新本地修改id
				if(toBeDeleteItem != null){
					commonList.remove(toBeDeleteItem);
					//删除后更新列表预id
					updatePreIds(toBeDeleteItem,commonList);
					wordCache.saveCompanyWords(compId, customerId, commonList);
				}
			}else{//所属客户
				PrintInfoUtil.info("添加常用语到本地 是个人的 compCsId:"+compCsId);
				CcCommonLangForm toBeDeleteItem = null;
				List<CcCommonLangForm> commonList = wordCache.getPersonalWords(compId, customerId, compCsId);
				for(CcCommonLangForm wordForm: commonList){
					if(NumberUtils.isEqual(commonWordForm.getId(), wordForm.getId())){
						toBeDeleteItem = wordForm;
						break;
					}
				}
				//删除并更新本地修改id
				if(toBeDeleteItem != null){
					commonList.remove(toBeDeleteItem);
					//删除后更新列表预id
					updatePreIds(toBeDeleteItem,commonList);
					wordCache.savePersonalWords(compId, customerId, compCsId, commonList);
				}
			}
		}catch(Exception e){
			PrintInfoUtil.error("常用语 - 本地删除常用语到本地出错！",e);
		}
	}
	
	
	
	/**
	 * 删除常用语后更新常用语列表中常用语的preId
	 * @param commonWordToBeDel 删除的常用语
	 * @param beUpdateList  当前常用语列表
	 */
	private void updatePreIds(CcCommonLangForm commonWordToBeDel,List<CcCommonLangForm> beUpdateList){
		// Relinks the preId chain after a removal within the group of the same belongType,
		// language and category. The last same-group entry with a smaller id met in list order
		// becomes the new predecessor, or -1 if none exists.
		if(beUpdateList == null|| beUpdateList.size() == 0)
			return;
		CcCommonLangForm lastForm = null;
		Long toberemovedId = commonWordToBeDel.getId();
		Integer belongType = commonWordToBeDel.getBelongType();
		String languageType = commonWordToBeDel.getLanguageType();
		Integer typeId = commonWordToBeDel.getTypeId();

		boolean flag = false;
		PrintInfoUtil.info("要删除的常用语"+toberemovedId+"  "+commonWordToBeDel.getTitle()+"  "+belongType+"  "+languageType+"  "+typeId);
		for(CcCommonLangForm item :beUpdateList ){
			if(item == null)
				continue;
			Long curId = item.getId();
			
			PrintInfoUtil.info("当前匹配的常用语"+curId+"  "+item.getTitle()+"  "+item.getBelongType()+"  "+item.getLanguageType()+"  "+item.getTypeId());
			// Only items from the first larger group id onwards are re-linked.
			if(flag){
				// Past the first larger-id group entry, any entry that pointed at the removed id
				// is relinked, whatever its group.
				if(toberemovedId.equals(item.getPreId())){
					PrintInfoUtil.info("找到了需要更改preId的常用语id："+curId);
					item.setPreId(lastForm == null ? -1L : lastForm.getId().longValue());
				}
				continue;
			}else if(belongType.equals(item.getBelongType())
					&& languageType.equals(item.getLanguageType())
					&& typeId.equals(item.getTypeId())){
				//找出最后一个同分类的id,即find next
				if(item.getId().compareTo(toberemovedId) > 0){
					flag = true;
					if(toberemovedId.equals(item.getPreId()))
						item.setPreId(lastForm == null ? -1L : lastForm.getId().longValue());
					PrintInfoUtil.info("找到了上一个常用语id："+curId+" 此时的form: "+lastForm);
				}else{
					// lastForm is the last smaller-id entry seen in list order, which is the
					// largest smaller id only when the list is sorted by id.
					lastForm = item;
				}
				continue;
			}
		}
	}
	
	/**
	 * 上下移动常用语更新常用语列表
	 * @param sourceWord
	 * @param tagertWord
	 */
	private void swapLocalCommonWords(CcCommonLangForm sourceWord,CcCommonLangForm tagertWord){
			// Has no try block, so failures propagate to moveCommonWord's catch and the panel swap
			// is then skipped.
			Integer compCsId = sourceWord.getCompCsId();
			Integer belongType = sourceWord.getBelongType();
			final Integer compId = getCustomerInfo().getCompId();
			final Integer customerId = getCustomerInfo().getCustomerId();	
			if(belongType==1){//所属公司
				List<CcCommonLangForm> commonList =wordCache.getCompanyWords(compId, customerId);
				swapFormFields(sourceWord,tagertWord,commonList);
				wordCache.saveCompanyWords(compId, customerId, commonList);
			}else{//所属客户
				List<CcCommonLangForm> commonList = wordCache.getPersonalWords(compId, customerId, compCsId);
				swapFormFields(sourceWord,tagertWord,commonList);
				wordCache.savePersonalWords(compId, customerId, compCsId, commonList);
			}
	}
	
	/**
	 * 交换两个常用语信息本身的字段
	 * @param sourceWord
	 * @param tagertWord
	 * @param commonList
	 */
	private void swapFormFields(CcCommonLangForm sourceWord, CcCommonLangForm tagertWord, List<CcCommonLangForm> commonList){
		// Swaps the visible fields between the two cached entries while each keeps its own id,
		// category, language and preId, so ordering by id is unchanged.
		if(commonList == null|| sourceWord == null || tagertWord ==null)
			return;
		boolean flag = false,flag2 = false;
		Long sourceId = sourceWord.getId();
		Long targetId = tagertWord.getId();
		// Values are copied from the two parameter objects, not from the list entries; the loop
		// stops once both ids have been found.
		for(CcCommonLangForm item: commonList){
			if(sourceId.equals(item.getId())){
				item.setBelongType(tagertWord.getBelongType());
				item.setCompCsId(tagertWord.getCompCsId());
				item.setContent(tagertWord.getContent());
				item.setHotkey(tagertWord.getHotkey());
				item.setAssistHotKey(tagertWord.getAssistHotKey());
				item.setTitle(tagertWord.getTitle());
				flag = true;
			}else if(targetId.equals(item.getId())){
				item.setBelongType(sourceWord.getBelongType());
				item.setCompCsId(sourceWord.getCompCsId());
				item.setContent(sourceWord.getContent());
				item.setHotkey(sourceWord.getHotkey());
				item.setAssistHotKey(sourceWord.getAssistHotKey());
				item.setTitle(sourceWord.getTitle());
				flag2 = true;
			}
			if(flag && flag2)
				break;
		}
	}
	
	/**  
	 * 导出常用语
	 * @return void 
	 * @param exportType
	 */
	public void exportCommonWords(int exportType){
		// Opens the export window for the current language and an owner id: the company id, or for
		// a selector with "P" the customer id parsed from it.
		String languageType = commonWord.getLanguageType();
		String selected = resources.getValue("a_cl_f");

		Integer compId = getCustomerInfo().getCompId();
		// A "34P" selector exports with id 34; any other selector keeps the company id.
		if(selected.indexOf("P") != -1){
			compId = KSUtil.parseIntegerSafe(selected.replace("P", ""));
		}
		
		// One export window is reused until it is disposed.
		if(commonExcel == null || commonExcel.isDisposed() )
			commonExcel = new CommonExcel(mainShell.getShell(),this);

		commonExcel.selectMode(exportType, compId, languageType, "");
		commonExcel.open();
	}
	
	/**
	 * Describes the nine export columns in order, each as a property key, a localized header and
	 * the Java type of its values.
	 */
	public CommonXmlDataVo[] getExcelColumns(){
		CommonXmlDataVo[] columns = new CommonXmlDataVo[9];
		columns[0] = new CommonXmlDataVo("typeNo",resources.getText("WORD_EXCEL_TYPEID"),Integer.class);
		columns[1] = new CommonXmlDataVo("typeName",resources.getText("WORD_EXCEL_TYPENAME"),String.class);
		columns[2] = new CommonXmlDataVo("pNo",resources.getText("WORD_EXCEL_PID"),Integer.class);
		columns[3] = new CommonXmlDataVo("levelNo",resources.getText("WORD_EXCEL_LVEVL"),Integer.class);
		columns[4] = new CommonXmlDataVo("languageType",resources.getText("BASE_LANGUAGETYPE"),String.class);		
		columns[5] = new CommonXmlDataVo("belongType",resources.getText("WORD_BELONGTYPE"),String.class);		
		columns[6] = new CommonXmlDataVo("title",resources.getText("BASE_TITLE"),String.class);		
		columns[7] = new CommonXmlDataVo("content",resources.getText("BASE_CONTENT"),String.class);	
		columns[8] = new CommonXmlDataVo("hotkey",resources.getText("BASE_HOTKEY"),String.class);	

		return columns;
	} 
	
	/**  
	 * 导入常用语
	 * @return void 
	 * @param url
	 * @param parms
	 * @param ksCommCommand
	 */
	public void importCommonWords(final String url,final Map<String, Object> parms,final KsCommCommand ksCommCommand){
		// Sends the import request to the given url with the given parameters. The reply bean goes
		// to the callback and errors go to the error callback, both on the UI thread.
		new Job("importCommonWord"){		
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage message = (KsMessage) Httptools.request(url, parms);
					if(message.getCode() != 8)
						throw new ServerException(message.getCode());
					final Object bean = message.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							ksCommCommand.doCallback(bean);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.error("常用语 - 导入常用语出错！",e);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							ksCommCommand.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 下载常用语模板
	 * @param parentShell
	 * @param fileName
	 */
	public void downloadTemplet(final Shell parentShell,final String fileName){
		// The template URL is resolved on the calling thread before the Job starts; the file is
		// then saved to fileName in the background.
		final String url = Httptools.getCoreUrlValidate("cc_cl_templet");
		new Job("templet") {
			@Override
			protected IStatus run(IProgressMonitor monitor){
				try {
					Httptools.getFileFromServer(url, fileName);	
					// The success dialog is opened from the Job thread, right after the file was
					// written.
					KSPromptDialog.openSuccess(parentShell,resources.getText("WORD_TEMPLET_DOWNLOAD"));
				} catch (Throwable e) {
					// Download errors are wrapped in a ClientException with code 9600 and only
					// logged; no dialog is shown.
					PrintInfoUtil.error("常用语模板下载",new ClientException(9600,e));
				} 
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	

	/**
	 * The current customer is checked first, then the cached customer list; an unknown id yields
	 * an empty string.
	 */
	@Override
	public String findNickName(Integer customerId) {
		PcCustomerInfo pcCustomerInfo = getCustomerInfo();
		if(NumberUtils.isEqual(pcCustomerInfo.getCustomerId(), customerId))
			return pcCustomerInfo.getNickName();
		
		for(PcCustomerInfo customerInfo:typeCache.getCustomerInfos()){
			if(NumberUtils.isEqual(customerInfo.getCustomerId(), customerId)){
				return customerInfo.getNickName();
			}
		}
		return "";
	}
}
