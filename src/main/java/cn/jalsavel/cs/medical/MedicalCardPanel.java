package cn.jalsavel.cs.medical;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.history.RealtionOrderHtmlTable;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.query.OcAppointRecordQueryForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * 医疗卡：当前访客的预约就诊记录
 */
public class MedicalCardPanel extends KSPanel {

	private ShortcutCtrl shortcutCtrl;

	private RealtionOrderHtmlTable orderTable;

	public MedicalCardPanel(Composite parent, int style, ShortcutCtrl shortcutCtrl) {
		super(parent, style);
		this.shortcutCtrl = shortcutCtrl;
	}

	@Override
	public void onRefresh() {
		setLayout(frameUtil.createGridLayout(1));
		setBackground(swtResources.getColor(R.color_white));

		orderTable = new RealtionOrderHtmlTable(this, SWT.NONE);
		orderTable.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	/**
	 * 显示访客的预约就诊记录，访客为空时显示无记录
	 */
	public void setVisitorForm(BaseVisitorInfoForm visitorForm) {
		if (visitorForm == null || KSUtil.isEmpty(visitorForm.getBaseVisitorId())) {
			orderTable.loadUrl(HtmlUtil.getNoRecordHtml(Messages.history_norecord));
			return;
		}
		OcAppointRecordQueryForm queryForm = new OcAppointRecordQueryForm();
		queryForm.setVisitorId(visitorForm.getBaseVisitorId());
		queryForm.setOrderName("apptime");// 时间
		orderTable.loadUrl(HtmlUtil.getNoRecordHtml(Messages.base_finding));
		shortcutCtrl.queryData("oc_appoint_query", queryForm.getMap(), new KsCommCommandImpl(this) {
			@Override
			public void onResult(Object obj) {
				if (orderTable.isDisposed()) return;
				QueryResult qr = (QueryResult) obj;
				String html = HtmlUtil.parseOrder2Html(qr.getResultlist(), orderTable);
				orderTable.clearContent();
				if (KSUtil.isNotEmpty(html)) {
					orderTable.loadUrl(html);
				} else {
					orderTable.loadUrl(HtmlUtil.getNoRecordHtml(Messages.history_norecord));
				}
			}
		});
	}
}
