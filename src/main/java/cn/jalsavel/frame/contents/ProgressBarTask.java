package cn.jalsavel.frame.contents;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * 进度条任务：在后台线程中循环推进进度条，直到setRunning(false)、被中断或进度条被销毁。
 */
public class ProgressBarTask extends Thread {

	private ProgressBar progressBar;
	private volatile boolean running = true;

	public ProgressBarTask(ProgressBar progressBar) {
		this.progressBar = progressBar;
		setDaemon(true);
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		while (running && !isInterrupted()) {
			if (progressBar == null || progressBar.isDisposed()) {
				return;
			}
			Display display = progressBar.getDisplay();
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!running || progressBar.isDisposed()) {
						return;
					}
					// 到达最大值后从最小值重新开始
					int selection = progressBar.getSelection() + 5;
					if (selection > progressBar.getMaximum()) {
						selection = progressBar.getMinimum();
					}
					progressBar.setSelection(selection);
				}
			});
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

}
