package cn.jalsavel.service.local;

import cn.jalsavel.cs.bean.EmailAccount;
import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.individual.PcCommonUrlForm;
import cn.jalsavel.web.form.individual.PcCustomInviteForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import java.util.List;
import java.util.Map;

/**
 * 客户端本地文件服务
 */
public interface LocalFileService {

	void saveCompServerMap(Map<String, String> compServerMap);

	Map<String, String> loadCompServerMap();

	void saveAllLoginUsers(List<LoginUserInfo> userInfoList);

	List<LoginUserInfo> loadAllLoginUsers();

	void saveLastLoginUser(LoginUserInfo lastLoginUser);

	LoginUserInfo loadLastLoginUser();

	void saveCommonLangs(Integer compId, Integer userId, List<CcCommonLangForm> commonLangList);

	void saveCompCommonLangs(Integer compId, Integer userId, List<CcCommonLangForm> commonLangList);

	void saveServiceCommonLangs(Integer compId, Integer userId, Integer coreUserId, List<CcCommonLangForm> commonLangList);

	List<CcCommonLangForm> loadCompAndPersonalLangs(Integer compId, Integer userId);

	List<CcCommonLangForm> loadCompCommonLangs(Integer compId, Integer userId);

	List<CcCommonLangForm> loadServiceCommonLangs(Integer compId, Integer userId, Integer coreUserId);

	List<Object[]> loadHistoryReports(Integer compId, Integer userId);

	void saveHistoryReports(Integer compId, Integer userId, List<Object[]> customReports);

	Object[] createDefaultReport();

	List<Object[]> getDefaultReports();

	Object buildReportColumns(Object objs);

	List<PcCustomInviteForm> loadCustomInvites(Integer compId, Integer userId);

	void saveCustomInvites(Integer compId, Integer userId, List<PcCustomInviteForm> customInvites);

	List<PcCommonUrlForm> loadCommonUrls(Integer compId, Integer userId);

	void saveCommonUrls(Integer compId, Integer userId, List<PcCommonUrlForm> commonUrls);

	List<EmailAccount> loadEmailAccounts(Integer compId, Integer userId);

	void saveEmailAccounts(Integer compId, Integer userId, List<EmailAccount> emailAccounts);

	void saveLastDialogRecords(Integer userId, Long dialogId, List<OcHdDialogRecordForm> records);

	List<OcHdDialogRecordForm> loadLastDialogRecords(Integer userId, Long vistorId);

	boolean deleteDialogRecords(Integer userId, Long vistorId);

}
