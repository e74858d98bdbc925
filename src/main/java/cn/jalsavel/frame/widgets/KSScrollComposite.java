/*
 * Wraps a ScrolledComposite in an outer FillLayout composite, with a content composite, plain or a
 * KsEnableVisiblePanel, as the scrolled content. Callers add children to getContent() and place
 * the whole unit through getOuter or setContentLayoutData. updateMinSize recomputes the scrolled
 * minimum size so the scroll bars match the content; it runs on every resize and must be called
 * again, directly or through refreshLayout, after the content changes. The wrapper also takes
 * keyboard focus when its shell is activated while focus lies outside it.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.PrintInfoUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 滚动面板封装类
 * 
 */
public class KSScrollComposite {

	private Composite parent;
	private Composite outer;
	private Composite content;

	private ScrolledComposite scrolled;


	public KSScrollComposite(Composite parent) {
		this.parent = parent;
		// This and the other init-based constructors give the inner ScrolledComposite both scroll
		// bars.
		init(false, SWT.NONE);
	}

	public KSScrollComposite(Composite parent, int style) {
		this.parent = parent;
		init(false, style);
	}

	public KSScrollComposite(Composite parent, int outerStyle, int innerStyle) {
		this.parent = parent;
		initScrolled(false, outerStyle, innerStyle);
	}

	public KSScrollComposite(Composite parent, boolean plainComposite, int innerStyle) {
		this.parent = parent;
		initScrolled(plainComposite, SWT.NONE, innerStyle);
	}
	
	public KSScrollComposite(Composite parent, boolean plainComposite) {
		this.parent = parent;
		init(plainComposite, SWT.None);
	}

	private void init(boolean plainComposite, int outerStyle) {
		initScrolled(plainComposite, outerStyle, SWT.H_SCROLL | SWT.V_SCROLL);
	}

	private void initScrolled(boolean plainComposite, int outerStyle, int innerStyle) {
		outer = new Composite(parent, outerStyle);
		outer.setLayout(new FillLayout());

		// SWT.NONE is replaced by both bars, so this path cannot create a scroll area without
		// bars.
		if (innerStyle == SWT.NONE) {
			innerStyle = SWT.V_SCROLL | SWT.H_SCROLL;
		}

		scrolled = new ScrolledComposite(outer, innerStyle);
		// getVerticalBar is null when V_SCROLL is not in the style.
		if (scrolled.getVerticalBar() != null)
			scrolled.getVerticalBar().setIncrement(10);

		if (plainComposite) {
			content = new Composite(scrolled, SWT.NONE);
		} else {
			content = new KsEnableVisiblePanel(scrolled, SWT.NONE);
		}

		scrolled.setContent(content);
		// The expand flags follow the requested bars and decide which branch updateMinSize takes.
		if ((innerStyle & SWT.H_SCROLL) != 0)
			scrolled.setExpandHorizontal(true);
		if ((innerStyle & SWT.V_SCROLL) != 0)
			scrolled.setExpandVertical(true);

		registerListeners();
	}

	private void registerListeners() {
		scrolled.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				updateMinSize();
			}
		});

		// 滚动事件
		ScrollBar hsb = scrolled.getHorizontalBar();
		if (hsb != null) {
			hsb.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					ScrollBar bar = (ScrollBar) event.widget;
					// Forwards to onHorizontalScroll, which is empty here so that a subclass can
					// react.
					onHorizontalScroll(bar);
				}
			});
		}
		// 激活时焦点不在此部件内，则让此部件获得焦点

		scrolled.addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Walks up from the focused control toward the Shell. If this scroll area or its
				// content contains the focus, it returns; otherwise it takes focus, using
				// forceFocus when setFocus declines.
				Control c = scrolled.getDisplay().getFocusControl();
				PrintInfoUtil.print("===============SC=============:" + c);
				while (c != null && !(c instanceof Shell)) {
					if (c == content || c == scrolled) {
						return;
					}
					c = c.getParent();
				}
				PrintInfoUtil.print("===============SC===222222==========:" + c);
				if (!scrolled.setFocus())
					scrolled.forceFocus();
			}
		});
	}

	public void onHorizontalScroll(ScrollBar bar) {
	}

	public Composite getContent() {
		return content;
	}

	public void updateMinSize() {
		boolean vFill = scrolled.getExpandVertical();
		boolean hFill = scrolled.getExpandHorizontal();

		// Runs when at most one direction expands. If neither does, this loop changes nothing and
		// only the layout calls below take effect.
		if (!vFill || !hFill) {
			int dt = 0;
			// At most two passes (dt 0, then 1). Showing or hiding a bar changes the client area,
			// so the size is computed again once at the new width or height.
			while (dt++ < 2) {
				Rectangle r = scrolled.getClientArea();
				if (vFill) {
					boolean vScrollOn = scrolled.getVerticalBar() == null || scrolled.getVerticalBar().getVisible();
					// Wraps the content to the visible width, lets its height grow, and keeps the
					// minimum height at least the visible height.
					Point size = content.computeSize(r.width, SWT.DEFAULT);
					content.setSize(size);
					scrolled.setMinSize(scrolled.computeSize(size.x, Math.max(size.y, r.height)));

					// 垂直滚动条显示状态未变化，不再重试
					if (scrolled.getVerticalBar().getVisible() == vScrollOn) {
						break;
					}

				} else if (hFill) {
					// Fixes the height to the visible height and lets the width grow instead.
					boolean hScrollOn = scrolled.getHorizontalBar().getVisible();
					Point size = content.computeSize(SWT.DEFAULT, r.height);
					content.setSize(size);
					scrolled.setMinSize(scrolled.computeSize(Math.max(size.x, r.width), size.y));

					// 水平滚动条显示状态未变化，不再重试
					if (scrolled.getHorizontalBar().getVisible() == hScrollOn) {
						break;
					}
				}
			}
		} else {
			// When both directions expand, the natural size is the minimum, and ScrolledComposite
			// stretches the content beyond it.
			Point size = content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			scrolled.setMinSize(scrolled.computeSize(size.x, size.y));
		}

		// Lays out the content first, then the outer composite, so the children use the new size.
		content.layout();
		outer.layout();
	}

	public void setEnabledState(boolean state) {
		scrolled.setEnabled(state);
	}

	public Composite getOuter() {
		return outer;
	}

	public void setContentLayoutData(Object layoutData) {
		outer.setLayoutData(layoutData);
	}

	public void refreshLayout() {
		// Unlike updateMinSize, this logs and swallows any exception.
		try {
			updateMinSize();
		} catch (Exception e) {
			PrintInfoUtil.print("刷新布局",e);
		}
	}

	public void packContent() {
		// Resizes the ScrolledComposite to its preferred size.
		scrolled.pack();
	}

	public ScrollBar getVerticalBar() {
		return scrolled.getVerticalBar();
	}

	public Point getOrigin() {
		return scrolled.getOrigin();
	}

	public void setOrigin(Point pt) {
		scrolled.setOrigin(pt);
	}

	public ScrolledComposite getScrolledComposite() {
		return scrolled;
	}

	
}
