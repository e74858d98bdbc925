package cn.jalsavel.dao.local;

import cn.jalsavel.cs.bean.EmailAccount;
import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.individual.PcCommonUrlForm;
import cn.jalsavel.web.form.individual.PcCustomInviteForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import java.util.List;
import java.util.Map;

/**
 * 本地文件 dao
 */
public interface LocalFileDao {

	void saveMap(String fileAbsolutePath, Map<String, Object> memoryMap) throws Exception;

	Map<String, Object> loadMap(String fileAbsolutePath) throws Exception;

	void saveUserInfoList(String fileAbsolutePath, List<LoginUserInfo> loginUserInfoList) throws Exception;

	List<LoginUserInfo> loadUserInfoList(String fileAbsolutePath) throws Exception;

	void saveUserInfo(String fileAbsolutePath, LoginUserInfo loginUserInfo) throws Exception;

	LoginUserInfo loadUserInfo(String fileAbsolutePath) throws Exception;

	void saveCommonLangList(String fileAbsolutePath, List<CcCommonLangForm> commonLangList) throws Exception;

	List<CcCommonLangForm> loadCommonLangList(String fileAbsolutePath) throws Exception;

	List<Object[]> loadRecordRows(String fileAbsolutePath) throws Exception;

	void saveRecordRows(String fileAbsolutePath, List<Object[]> recordRows) throws Exception;

	List<PcCustomInviteForm> loadCustomInvites(String fileAbsolutePath) throws Exception;

	void saveCustomInvites(String fileAbsolutePath, List<PcCustomInviteForm> customInviteRows) throws Exception;

	List<PcCommonUrlForm> loadCommonUrls(String fileAbsolutePath) throws Exception;

	void saveCommonUrls(String fileAbsolutePath, List<PcCommonUrlForm> commonUrlRows) throws Exception;

	List<EmailAccount> loadEmailAccounts(String fileAbsolutePath) throws Exception;

	void saveEmailAccounts(String fileAbsolutePath, List<EmailAccount> emailAccounts) throws Exception;

	void saveDialogRecords(String fileAbsolutePath, List<OcHdDialogRecordForm> records) throws Exception;

	List<OcHdDialogRecordForm> loadDialogRecords(String fileAbsolutePath) throws Exception;

}
