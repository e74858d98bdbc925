package cn.jalsavel.dao.localImpl;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.service.local.LocalDBService;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 临时访客信息的本地保存。
 * The visitor forms the memory service holds are written on a background job into TD_VISITORINFO
 * of the personal databases (LocalDBService.saveTempVisitor, recId as key), where
 * LocalDBService.loadLocalRecords reads them back. Nothing is written before init, which runs
 * once the personal databases exist.
 */
public class LocalTDVisitorInfoImpl {

	private LocalDBService dbService;

	public static LocalTDVisitorInfoImpl getInstance() {
		return TdHolder.instance;
	}

	private static class TdHolder {
		private static LocalTDVisitorInfoImpl instance = new LocalTDVisitorInfoImpl();
	}

	/**
	 * 个人数据库创建后调用
	 */
	public static void init() {
		getInstance().dbService = LocalSourceCtrl.getInstance().getDbService();
	}

	/**
	 * 保存一个访客的信息
	 */
	public void syncVisitorInfo(TdVisitorInfoForm visitorInfo) {
		if(visitorInfo == null) {
			return;
		}
		List<TdVisitorInfoForm> visitorInfos = new ArrayList<TdVisitorInfoForm>();
		visitorInfos.add(visitorInfo);
		syncVisitorInfos(visitorInfos);
	}

	/**
	 * 保存一批访客的信息
	 */
	public void syncVisitorInfos(final List<TdVisitorInfoForm> visitorInfos) {
		final LocalDBService service = this.dbService;
		if(service == null || visitorInfos == null || visitorInfos.size() < 1) {
			return;
		}
		new Job("syncVisitorInfo") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					service.saveTempVisitors(visitorInfos);
				} catch (Throwable e) {
					PrintInfoUtil.print("保存临时访客信息", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
}
