/*
 * Saves in-memory data to local files and restores it with Java object serialization. Most list
 * savers write each element as its own object in one stream, and the matching loaders read objects
 * until EOFException marks the end. The generic map, the single LoginUserInfo and the email
 * account list are instead written as one object. Every save opens the file with FileOutputStream,
 * which replaces its contents. loadRecordRows also upgrades record files once: it rebuilds one
 * column through LocalFileService, writes the rows back with saveRecordRows and then stores a new
 * version value through MySetupDao.
 */
package cn.jalsavel.dao.local.impl;

import cn.jalsavel.cs.bean.EmailAccount;
import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.dao.local.LocalFileDao;
import cn.jalsavel.service.local.LocalFileService;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.individual.PcCommonUrlForm;
import cn.jalsavel.web.form.individual.PcCustomInviteForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields; each method opens and closes its own streams.
 */
public class LocalFileDaoImpl implements LocalFileDao {
	/**
	 * 保存内存对象到文件
	 * @param fileAbsolutePath 文件路径
	 * @param memoryMap 内存对象
	 * @throws Exception 
	 */
	@Override
	public void saveMap(String fileAbsolutePath,Map<String,Object> memoryMap) throws Exception{
		// Declared before the try so the finally block can close whichever streams were actually
		// opened.
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try{
			//创建输出流对象
			fos = new FileOutputStream(fileAbsolutePath);
			//创建对象输出流，用于所写对象输出
			 oos = new ObjectOutputStream(fos);
			// 使用WriteObject（）写java对象
			 if(memoryMap != null){
				 oos.writeObject(memoryMap);
			 }
		}catch (Exception e) {
			//抛出异常
			throw e;
		} finally{
			//关闭流，判空
			if(fos != null){
				fos.close();
			}
			if(oos != null){
				oos.close();
			}
		}
	}
	
	/**
	 * 恢复Map对象，从文件到内存
	 * @param fileAbsolutePath - 文件路径
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<String,Object> loadMap(String fileAbsolutePath)  throws Exception {
		//内存对象
		Map<String,Object> memoryMap = new HashMap<String,Object>();
		//创建文件输入流对象
		FileInputStream fis = new FileInputStream(fileAbsolutePath);
		// The file stream is opened before the try, so a missing file throws FileNotFoundException
		// straight to the caller.
		ObjectInputStream ois = null;
		try{
			//创建对象输入流
			ois = new ObjectInputStream(fis);
			//强制类型转换
			memoryMap = (Map<String,Object>) ois.readObject();
		}finally{
			//关闭流
			if(fis != null){
				fis.close();
			}
			if(ois != null){
				ois.close();
			}
		}
		// The starting empty map is always replaced by what readObject returns; any read failure
		// throws instead.
		return memoryMap;
	}

	//====================================================================================================
	/****************************************************************************************************
	 * REF<LoginUserInfo> - 系统登录账号集合相关文件保存和恢复
	 ****************************************************************************************************/
	/**
	 * 保存内存对象LoginUserInfo集合到文件
	 * @param fileAbsolutePath 文件路径
	 * @param loginUserInfoList 内存对象
	 * @throws Exception 
	 */
	@Override
	public void saveUserInfoList(String fileAbsolutePath,List<LoginUserInfo> loginUserInfoList) throws Exception{
		//创建输出流对象
		FileOutputStream fos = new FileOutputStream(fileAbsolutePath);
		ObjectOutputStream oos = null;
		try{
		//创建对象输出流，用于所写对象输出
		 oos = new ObjectOutputStream(fos);
		// 使用WriteObject（）写java对象
		 if(loginUserInfoList != null){
			 // Each account is written as a separate object, not as a list, which is the layout
			 // loadUserInfoList reads back one at a time.
			 for(LoginUserInfo loginUserInfo : loginUserInfoList){
				 oos.writeObject(loginUserInfo);
			 }
		 }
		}finally{
		//关闭流，判空
		if(fos != null){
			fos.close();
		}
		if(oos != null){
			oos.close();
		}
		}
	}
	/**
	 * 恢复LoginUserInfo集合，从文件到内存，跳过没有公司id的账号
	 * @param fileAbsolutePath - 文件路径
	 */
	@Override
	public List<LoginUserInfo> loadUserInfoList(String fileAbsolutePath) throws Exception {
		//内存对象
		List<LoginUserInfo> loginUserInfoList = new ArrayList<LoginUserInfo>();
		//创建文件输入流对象
		FileInputStream fis = new FileInputStream(fileAbsolutePath);
		//创建对象输入流
		ObjectInputStream ois = new ObjectInputStream(fis);
		//获取所有的对象，读到文件末尾为止
		try {
			// The loop ends only through an exception. EOFException after the last object is the
			// normal end, and any other exception passes to the caller.
			while(true){
				//强制类型转换
				LoginUserInfo loginUserInfo = (LoginUserInfo) ois.readObject();
				// Accounts with a null base company id are dropped, so the list can be shorter
				// than the one saved.
				if(null != loginUserInfo.getBaseCompId()){
					loginUserInfoList.add(loginUserInfo);
				}
			}
		} catch (EOFException e) {
			// Returning from the catch still runs the finally block, which closes the streams
			// before the list reaches the caller.
			return loginUserInfoList;
		} finally {
			//关闭流
			if(fis != null){
				fis.close();
			}
			if(ois != null){
				ois.close();
			}
		}
	}
	/**
	 * 保存内存对象LoginUserInfo到文件
	 * @param fileAbsolutePath 文件路径
	 * @param loginUserInfo 内存对象
	 * @throws Exception 
	 */
	@Override
	public synchronized void saveUserInfo(String fileAbsolutePath,LoginUserInfo loginUserInfo) throws Exception{
		//创建输出流对象
		FileOutputStream fos = new FileOutputStream(fileAbsolutePath);
		// The method is synchronized on this instance, so saves made through the same DAO object
		// run one at a time; other methods take no lock.
		ObjectOutputStream oos = null;
		try{
		//创建对象输出流，用于所写对象输出
		 oos = new ObjectOutputStream(fos);
		// 使用WriteObject（）写java对象
		 if(loginUserInfo != null){
				oos.writeObject(loginUserInfo);
		 }
		}finally{
		//关闭流，判空
		if(fos != null){
			fos.close();
		}
		if(oos != null){
			oos.close();
		}
		}
	}
	
	/**
	 * 恢复LoginUserInfo对象，从文件到内存
	 * @param fileAbsolutePath - 文件路径
	 */
	@Override
	public LoginUserInfo loadUserInfo(String fileAbsolutePath) throws Exception {
		//内存对象
		LoginUserInfo loginUserInfo = new LoginUserInfo();
		//创建文件输入流对象
		FileInputStream fis = new FileInputStream(fileAbsolutePath);
		ObjectInputStream ois = null;
		try{
			//创建对象输入流
			ois = new ObjectInputStream(fis);
			// The new LoginUserInfo made above only fills the variable; it is replaced by the read
			// object, or the method throws.
			loginUserInfo = (LoginUserInfo) ois.readObject();
		}finally{
			//关闭流
			if(fis != null){
				fis.close();
			}
			if(ois != null){
				ois.close();
			}
		}
		return loginUserInfo;
	}
	
	//====================================================================================================
	/****************************************************************************************************
	 * REF<CcCommonLangForm> - 系统常用语集合相关文件保存和恢复
	 ****************************************************************************************************/
	/**
	 * 保存内存对象CcCommonLangForm集合到文件
	 * @param fileAbsolutePath 文件路径
	 * @param commonLangList 内存对象
	 * @throws Exception 
	 */
	@Override
	public void saveCommonLangList(String fileAbsolutePath,List<CcCommonLangForm> commonLangList) throws Exception{
		//创建输出流对象
		FileOutputStream fos = new FileOutputStream(fileAbsolutePath);
		ObjectOutputStream oos = null;
		try{
		//创建对象输出流，用于所写对象输出
		 oos = new ObjectOutputStream(fos);
		// 使用WriteObject（）写java对象
		 if(commonLangList != null){
			 // Phrases are written one object each, matching the read-until-EOF loop in
			 // loadCommonLangList.
			 for(CcCommonLangForm commonLang : commonLangList){
				 oos.writeObject(commonLang);
			 }
		 }
		}finally{
		//关闭流，判空
		if(fos != null){
			fos.close();
		}
		if(oos != null){
			oos.close();
		}
		}
	}
	
	/**
	 * 恢复CcCommonLangForm集合，从文件到内存
	 * @param fileAbsolutePath - 文件路径
	 */
	@Override
	public List<CcCommonLangForm> loadCommonLangList(String fileAbsolutePath) throws Exception {
		//内存对象
		List<CcCommonLangForm> commonLangList = new ArrayList<CcCommonLangForm>();
		//创建文件输入流对象
		FileInputStream fis = new FileInputStream(fileAbsolutePath);
		//创建对象输入流
		ObjectInputStream ois = new ObjectInputStream(fis);
		//获取所有的对象，读到文件末尾为止
		try {
			// Unlike loadUserInfoList, this loader has no filter. Every object up to EOFException
			// is kept, and the empty catch turns end of file into a normal return.
			while(true){
				//强制类型转换
				commonLangList.add((CcCommonLangForm) ois.readObject());
			}
		} catch (EOFException e) {
		} finally {
			//关闭流
			if(fis != null){
				fis.close();
			}
			if(ois != null){
				ois.close();
			}
		}
		return commonLangList;
	}
	
	//====================================================================================================
	/****************************************************************************************************
	 * REF<Object[]>  - 数据库记录相关文件保存和恢复
	 ****************************************************************************************************/
	/**
	 * 恢复文件 -> 内存，版本未更新时转换记录并写回文件
	 * @param fileAbsolutePath - 文件路径
	 */
	@Override
	public List<Object[]> loadRecordRows(String fileAbsolutePath) throws Exception {
		//内存对象
		List<Object[]> recordRows = new ArrayList<Object[]>();
		//创建文件输入流对象
		FileInputStream fis = new FileInputStream(fileAbsolutePath);
		//创建对象输入流
		ObjectInputStream ois = new ObjectInputStream(fis);
		
		// The upgrade decision is made once, before any row is read, from the stored h_veron value
		// and the current customer's base company id.
		MySetupDao mySetupDao = MySetupDao.newInstance();
		LocalFileService localFileService = LocalSourceCtrl.getInstance().getFileService();
		String comId = String.valueOf(LocalSourceCtrl.getInstance().getMemoryService().getCustInfo().getBaseCompId());
		// isUpdate is true only when the stored value is anything other than "1.10.02" and the
		// company id is not one of the three in isNotLegacyCompany. For example, an older value
		// with an unlisted id gives true; the same value with a listed id gives false.
		boolean isUpdate = !"1.10.02".equals(mySetupDao.getStringConfigValue("h_veron")) && isNotLegacyCompany(comId);
		//获取所有的对象，读到文件末尾为止
		try {
			while(true){
				//强制类型转换
				Object[] row = (Object[]) ois.readObject();
				//版本未更新时，用第三列转换出第四列
				if(isUpdate){
					// Index 3 is rebuilt from index 2 in every row, so each row must have at least
					// four entries.
					row[3] = localFileService.buildReportColumns(row[2]);
				}
				recordRows.add(row);
			}
		} catch (EOFException e) {
			// The rows are written back only after all of them are read, and the version is stored
			// only after that save succeeds. A failed save therefore leaves the old version, and
			// the conversion runs again on the next load.
			if(isUpdate){
				//把转换后的数据写回文件
				saveRecordRows(fileAbsolutePath, recordRows);
				//更新版本号
				mySetupDao.updateConfigValue("h_veron", "1.10.02");
			}
		} finally {
			//关闭流
			if(fis != null){
				fis.close();
			}
			if(ois != null){
				ois.close();
			}
		}
		// When isUpdate was true, these rows already hold the rebuilt column, so callers see the
		// converted data on the first load.
		return recordRows;
	}
	
	/**
	 * Returns false only for the three listed ids, compared as exact strings.
	 */
	private boolean isNotLegacyCompany(String comId) {
		List<String> supCompanys = new ArrayList<String>();
		supCompanys.add("838804");
		supCompanys.add("836301");
		supCompanys.add("786643");
		return !supCompanys.contains(comId);
	}
	
	/**
	 * 保存 内存 -> 本地文件
	 * @param fileAbsolutePath 文件路径
	 * @param recordRows 内存数据行
	 * @throws Exception 
	 */
	@Override
	public void saveRecordRows(String fileAbsolutePath,List<Object[]> recordRows) throws Exception{
		//创建输出流对象
		FileOutputStream fos = new FileOutputStream(fileAbsolutePath);
		ObjectOutputStream oos = null;
		try{
		//创建对象输出流，用于所写对象输出
		 oos = new ObjectOutputStream(fos);
		// 使用WriteObject（）写java对象
		 if(recordRows != null){
			 // Each row array is written as its own object, which is the layout loadRecordRows
			 // reads back, including when it writes converted rows back.
			 for(Object[] recordRow : recordRows){
				 oos.writeObject(recordRow);
			 }
		 }
		}finally{
		//关闭流，判空
		if(fos != null){
			fos.close();
		}
		if(oos != null){
			oos.close();
		}
		}
	}
	
	//====================================================================================================
	/****************************************************************************************************
	 * REF<PcCustomInviteForm>  - 系统专属邀请列表
	 ****************************************************************************************************/
	/**
	 * 恢复 内存 <- 文件
	 * @param fileAbsolutePath - 文件路径
	 */
	@Override
	public List<PcCustomInviteForm> loadCustomInvites(String fileAbsolutePath) throws Exception {
		//内存对象
		List<PcCustomInviteForm> customInviteRows = new ArrayList<PcCustomInviteForm>();
		//创建文件输入流对象
		FileInputStream fis = new FileInputStream(fileAbsolutePath);
		//创建对象输入流
		ObjectInputStream ois = new ObjectInputStream(fis);
		//获取所有的对象，读到文件末尾为止
		try {
			// A file holding only the stream header gives an empty list. A zero-byte file throws
			// EOFException from the ObjectInputStream constructor, because that call sits outside
			// the try.
			while(true){
				//强制类型转换
				PcCustomInviteForm customInvite = (PcCustomInviteForm) ois.readObject();
				customInviteRows.add(customInvite);
			}
		} catch (EOFException e) {
		} finally {
			//关闭流
			if(fis != null){
				fis.close();
			}
			if(ois != null){
				ois.close();
			}
		}
		return customInviteRows;
	}
	
	/**
	 * 保存 内存 -> 本地文件
	 * @param fileAbsolutePath 文件路径
	 * @param customInviteRows 内存数据行
	 * @throws Exception 
	 */
	@Override
	public void saveCustomInvites(String fileAbsolutePath,List<PcCustomInviteForm> customInviteRows) throws Exception{
		//创建输出流对象
		FileOutputStream fos = new FileOutputStream(fileAbsolutePath);
		ObjectOutputStream oos = null;
		try{
		//创建对象输出流，用于所写对象输出
		 oos = new ObjectOutputStream(fos);
		// 使用WriteObject（）写java对象
		 if(customInviteRows != null){
			 // Invites are written one object each, matching the read loop in loadCustomInvites.
			 for(PcCustomInviteForm customInviteRow : customInviteRows){
				 oos.writeObject(customInviteRow);
			 }
		 }
		}finally{
		//关闭流，判空
		if(fos != null){
			fos.close();
		}
		if(oos != null){
			oos.close();
		}
		}
	}
	
	//====================================================================================================
	/****************************************************************************************************
	 * REF<PcCommonUrlForm>  - 系统常用链接列表
	 ****************************************************************************************************/
	/**
	 * 恢复 内存 <- 文件
	 * @param fileAbsolutePath - 文件路径
	 */
	@Override
	public List<PcCommonUrlForm> loadCommonUrls(String fileAbsolutePath) throws Exception {
		//内存对象
		List<PcCommonUrlForm> commonUrlRows = new ArrayList<PcCommonUrlForm>();
		//创建文件输入流对象
		FileInputStream fis = new FileInputStream(fileAbsolutePath);
		//创建对象输入流
		ObjectInputStream ois = new ObjectInputStream(fis);
		//获取所有的对象，读到文件末尾为止
		try {
			// Reads until EOFException and keeps every object in file order; any other read error
			// passes to the caller.
			while(true){
				//强制类型转换
				PcCommonUrlForm commonUrl = (PcCommonUrlForm) ois.readObject();
				commonUrlRows.add(commonUrl);
			}
		} catch (EOFException e) {
		} finally {
			//关闭流
			if(fis != null){
				fis.close();
			}
			if(ois != null){
				ois.close();
			}
		}
		return commonUrlRows;
	}
	
	/**
	 * 保存 内存 -> 本地文件
	 * @param fileAbsolutePath 文件路径
	 * @param commonUrlRows 内存数据行
	 * @throws Exception 
	 */
	@Override
	public void saveCommonUrls(String fileAbsolutePath,List<PcCommonUrlForm> commonUrlRows) throws Exception{
		//创建输出流对象
		FileOutputStream fos = new FileOutputStream(fileAbsolutePath);
		ObjectOutputStream oos = null;
		try{
		//创建对象输出流，用于所写对象输出
		 oos = new ObjectOutputStream(fos);
		// 使用WriteObject（）写java对象
		 if(commonUrlRows != null){
			 // Links are written one object each, matching the read loop in loadCommonUrls.
			 for(PcCommonUrlForm commonUrlRow : commonUrlRows){
				 oos.writeObject(commonUrlRow);
			 }
		 }
		}finally{
		//关闭流，判空
		if(fos != null){
			fos.close();
		}
		if(oos != null){
			oos.close();
		}
		}
	}
	
	
	/************************邮箱******************************************************/
	
	/**
	 * 恢复一个或多个邮箱账户
	 * @param fileAbsolutePath - 文件路径
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<EmailAccount> loadEmailAccounts(String fileAbsolutePath) throws Exception {
		//内存对象
		EmailAccount emailAccount = new EmailAccount();
		// Starts as null and is set only in the branches below.
		List<EmailAccount> emailAccounts = null;
		//创建文件输入流对象
		FileInputStream fis = new FileInputStream(fileAbsolutePath);
		ObjectInputStream ois = null;
		try{
		//创建对象输入流
		ois = new ObjectInputStream(fis);
		// The file may hold either a single EmailAccount or a whole list. A single account is
		// wrapped in a new one-element list, so callers get a list in both cases.
		Object obj = ois.readObject();
		if(obj instanceof EmailAccount){
			emailAccount = (EmailAccount) obj;
			if(emailAccounts == null){
				emailAccounts = new ArrayList<EmailAccount>();
			}
			emailAccounts.add(emailAccount);
		}else{
			// The cast checks only that obj is a List, and a stored null passes through, so the
			// method then returns null.
			emailAccounts = (List<EmailAccount>) obj;
		}
		}finally{
		//关闭流
		if(fis != null){
			fis.close();
		}
		if(ois != null){
			ois.close();
		}
		}
		return emailAccounts;
	}
	
	/**
	 * Writes the whole list as one object, the form loadEmailAccounts expects; a null list leaves
	 * only the stream header, and loading it throws EOFException.
	 */
	@Override
	public void saveEmailAccounts(String fileAbsolutePath,List<EmailAccount> emailAccounts) throws Exception{
		//创建输出流对象
		FileOutputStream fos = new FileOutputStream(fileAbsolutePath);
		ObjectOutputStream oos = null;
		try{
		//创建对象输出流，用于所写对象输出
		 oos = new ObjectOutputStream(fos);
		// 使用WriteObject（）写java对象
		 if(emailAccounts != null){
			 oos.writeObject(emailAccounts);
		 }
		}finally{
		//关闭流，判空
		if(fos != null){
			fos.close();
		}
		if(oos != null){
			oos.close();
		}
		}
	}
	
	/**
	 * Writes each record as a separate object, the layout that loadDialogRecords reads back until
	 * EOFException.
	 */
	@Override
	public void saveDialogRecords(String fileAbsolutePath,List<OcHdDialogRecordForm> records) throws Exception{
		//创建输出流对象
		FileOutputStream fos = new FileOutputStream(fileAbsolutePath);
		ObjectOutputStream oos = null;
		try{
		//创建对象输出流，用于所写对象输出
		 oos = new ObjectOutputStream(fos);
		// 使用WriteObject（）写java对象
		 if(records != null){
			 for(OcHdDialogRecordForm record : records){
				 oos.writeObject(record);
			 }
		 }
		}finally{
		//关闭流，判空
		if(fos != null){
			fos.close();
		}
		if(oos != null){
			oos.close();
		}
		}
	}

	@Override
	public List<OcHdDialogRecordForm> loadDialogRecords(String fileAbsolutePath) throws Exception {
		//内存对象
		List<OcHdDialogRecordForm> records = new ArrayList<OcHdDialogRecordForm>();
		//创建文件输入流对象
		FileInputStream fis = new FileInputStream(fileAbsolutePath);
		//创建对象输入流
		ObjectInputStream ois = new ObjectInputStream(fis);
		//获取所有的对象，读到文件末尾为止
		try {
			// Records come back in the order they were saved; a header-only file gives an empty
			// list, and any other read error passes to the caller.
			while(true){
				//强制类型转换
				OcHdDialogRecordForm record = (OcHdDialogRecordForm) ois.readObject();
				records.add(record);
			}
		} catch (EOFException e) {
		} finally {
			//关闭流
			if(fis != null){
				fis.close();
			}
			if(ois != null){
				ois.close();
			}
		}
		return records;
	}

}
