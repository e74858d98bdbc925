/*
 * Dialog with one on/off toggle that controls whether data may be pushed to an external service,
 * shown with a fixed description. When it opens, initData asks mainCtrl for the current setting
 * via "ocAppCenter_loadJZL" and shows the answer on the toggle. Saving sends the toggle's value
 * via "ocAppCenter_updateJZL" and closes the dialog when the reply arrives. The toggle's state
 * lives as a Boolean in the label's data under KS.VALUE, and its mouse listeners swap images to
 * match that state.
 */
package cn.jalsavel.cs.statistics;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class KSPlugJzlShell extends KSFrameDialog {

	private MainCtrl mainCtrl;
	/**
	 * The current on/off state is held as the label's Boolean data, not in a separate field; the
	 * label's image only shows it.
	 */
	private Label filterLabel;

	public KSPlugJzlShell(Shell parent, MainCtrl mainCtrl) {
		super(parent);
		this.mainCtrl = mainCtrl;
	}

	@Override
	public void createInnerContent(Composite parent) {

		setCompactTitle("九枝兰数据对接");

		Composite mainArea = new Composite(parent, SWT.NONE);
		mainArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl = new GridLayout(1, false);
		gl.marginLeft = 15;
		gl.marginRight = 15;
		gl.marginTop = 15;
		gl.verticalSpacing = 20;
		mainArea.setLayout(gl);
		mainArea.setBackground(swtResources.getColor(R.color_white));
		mainArea.setBackgroundMode(SWT.INHERIT_FORCE);

		Composite userFilterComp = new Composite(mainArea, SWT.NONE);
		userFilterComp.setLayout(new GridLayout(2, false));
		userFilterComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		projectGuiUtil.createLabel(userFilterComp, SWT.NONE, "允许将数据推送至九枝兰：");

		filterLabel = projectGuiUtil.createLabel(userFilterComp, "");
		// The toggle starts as on until the loaded setting replaces it.
		filterLabel.setData(KS.VALUE, true);
		filterLabel.setImage(swtResources.getImage(R.hiccup_filter));
		bindFilterListeners(filterLabel);

		projectGuiUtil.createStyledText(mainArea, "将云聊宝数据与九枝兰数据对接，结合双方数据优势，帮助提升广告优化效果、提升优化师效率。运用九枝兰与搜索引擎、信息流投放系统、展示广告交易系统、视频广告系统和移动端广告交易系统的对接，助您高效开展跨媒体的网络营销");

		createDefaultButtonBar(parent);

		// This runs last, so filterLabel exists before the async result reaches setFilterState.
		initData();
	}

	@Override
	public void initData() {

		Map<String, Object> param = new HashMap<String, Object>();

		setProgressVisible(true);
		mainCtrl.uploadDataAsync("ocAppCenter_loadJZL", param, new KsCommCommandImpl(this) {
			@Override
			public void onResult(Object data) {
				setLoading(false);
				// The reply is converted with NumberUtils.object2boolean and then applied to both
				// the label's data and its image.
				setFilterState(NumberUtils.object2boolean(data));
			}
		});
	}

	@Override
	public boolean saveOrUpate() {

		// Whatever Boolean the label holds at save time is sent unchanged as isOpen.
		Object isOpen = filterLabel.getData(KS.VALUE);

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("isOpen", isOpen);

		setProgressVisible(true);
		mainCtrl.uploadDataAsync("ocAppCenter_updateJZL", param, new KsCommCommandImpl(this) {
			@Override
			public void onResult(Object data) {
				setLoading(false);
				KSPlugJzlShell.this.close();
			}
		});

		// This returns true at once, before the server replies; the dialog closes later in the
		// callback.
		return true;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(400, 260);
	}

	private void bindFilterListeners(final Label label) {
		label.addMouseListener(new MouseClickListener() {
			public void mouseDown(MouseEvent e) {
				// On press, a pressed-look image is chosen that matches the current state.
				if ((Boolean) label.getData(KS.VALUE)) {
					label.setImage(swtResources.getImage(R.hiccup_filterDown));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_down));
				}
			}

			@Override
			public void mouseClick(MouseEvent e) {
				// A click flips the state. If it was true, the gray image is shown and the data
				// becomes false; if false, the filter image is shown and the data becomes true.
				boolean value = (Boolean) label.getData(KS.VALUE);
				if (value) {
					label.setImage(swtResources.getImage(R.hiccup_gray));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_filter));
				}
				label.setData(KS.VALUE, !value);
			}

		});

		label.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				if ((Boolean) label.getData(KS.VALUE)) {
					label.setImage(swtResources.getImage(R.hiccup_filterEnter));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_enter));
				}
			}

			@Override
			public void mouseExit(MouseEvent e) {
				// On exit, this restores the same image pair that setFilterState uses for each
				// state.
				if ((Boolean) label.getData(KS.VALUE)) {
					label.setImage(swtResources.getImage(R.hiccup_filter));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_gray));
				}
			}
		});
	}

	/**
	 * The label's data and image are set together so the mouse listeners, which read the data,
	 * stay consistent with what is shown.
	 */
	private void setFilterState(boolean value) {
		filterLabel.setData(KS.VALUE, value);
		if (value) {
			filterLabel.setImage(swtResources.getImage(R.hiccup_filter));
		} else {
			filterLabel.setImage(swtResources.getImage(R.hiccup_gray));
		}
	}
}
