/*
 * Plays voice recordings for a page shown in an embedded CEF browser, with requests passed in by
 * callers. handlePlayRequest stops the current sound, marks the previous id stopped on the page,
 * then runs a background Job that fetches the mp3 into the sound folder if it is missing and plays
 * it. The player's callbacks run page script on the UI thread to switch the play icons. playSeq
 * lets only the newest request start playing; releasePlayer, called on browser dispose, bumps it
 * and drops the player.
 */
package cn.jalsavel.main;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.widgets.KSTCefBrowser;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javazoom.jl.player.KSJlp;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * 用内置浏览器播放语音
 *
 */
public class KSHtmlPlayerJcef {

	/**
	 * Same flow as KSHtmlPlayer, but play requests come from callers through handlePlayRequest
	 * instead of a title listener.
	 */
	private KSTCefBrowser browser;
	/**
	 * Created by initPlayer and set to null by releasePlayer; a running job keeps its own
	 * reference instead of reading this field.
	 */
	private volatile KSJlp player;
	private volatile String currentId;
	/**
	 * Incremented by each play request and each release; a job plays only if its captured number
	 * is still the current one.
	 */
	private final AtomicInteger playSeq = new AtomicInteger();
	private final Object playLock = new Object();
	
	public KSHtmlPlayerJcef(KSTCefBrowser browser) {
		this.browser = browser;
		
		browser.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent arg0) {
				releasePlayer();
			}
		});
	}
	
	/**
	 * "/x/y/12.mp3" gives "12".
	 */
	private String extractFileName(String curPlayFile) {
		return curPlayFile.substring(curPlayFile.lastIndexOf("/") + 1, curPlayFile.lastIndexOf("."));
	}
	
	/**
	 * Throws unless the canonical parent is exactly the sound folder.
	 */
	private void checkInSoundFolder(File file) throws IOException {
		File base = new File(FileUtil.getSoundPath()).getCanonicalFile();
		File target = file.getCanonicalFile();
		if (!base.equals(target.getParentFile())) {
			throw new IOException("invalid sound file name: " + file.getName());
		}
	}
	
	/**
	 * Created once. Callbacks hop to the UI thread before running script in the browser.
	 */
	private void initPlayer() {
		if (player == null) {
			player = new KSJlp(null);
			player.setStopCallBack(new Runnable() {
				@Override
				public void run() {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								// The stop callback may fire after the browser is disposed.
								if (browser == null || browser.isDisposed()) return;
								final String curPlayFile = extractFileName(player.getCurPlayFile());
								browser.executeScriptBoolean("setPlayStop('" + curPlayFile + "')");
							} catch (Exception ex) {
								PrintInfoUtil.print("设置界面播放完成图标失败", ex);
							}
						}
					});
					
				}
			});
			
			player.setPlayCallBack(new Runnable() {
				@Override
				public void run() {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								final String curPlayFile = extractFileName(player.getCurPlayFile());
								browser.executeScriptObject("setPlayStart('" + curPlayFile + "')");
							} catch (Exception ex) {
								PrintInfoUtil.print("设置界面播放开始图标失败", ex);
							}
						}
					});
				}
			});
		}
	}
	
	
	
	
	/**
	 * 
	 * 停止当前的播放
	 */
   public void stopPlayer() {
		// Guarantees player is non-null afterwards, which handlePlayRequest relies on when it
		// captures jobPlayer.
		initPlayer();
		player.stop();
	}

   
   /**
    *
    * 释放播放器
    */
   public void releasePlayer() {
		// Bumped before stopping so a job still downloading sees a stale number and never starts
		// the discarded player.
		playSeq.incrementAndGet();
		if (player != null) {
			player.stop();
			player = null;
		}
	}
   
   
   
   /**
    * 
    * 启动播放程序
    * @param title
    */
	public void handlePlayRequest(final String title) {
		//如果当前有正在播放的语音，则先停止,避免播放正在播放的语音
		final int seq = playSeq.incrementAndGet();
		// The new number is already taken here, so any older job that has not yet reached playLock
		// will skip playing.
		stopPlayer();
		final KSJlp jobPlayer = player;
		//如果有正在播放的语音，则先将其图标改为结束播放图标
		if (currentId != null && browser != null) {
			// currentId is set only by a job that reached play, so this resets the icon of the
			// last sound that started.
			browser.executeScriptBoolean("setPlayStop('" + currentId + "')");
		}

		(new Job("playerSounde") {
			protected IStatus run(IProgressMonitor monitor) {
				String id = null;
				try {
					//先确定当前要播放的amr文件的id
					String [] splits = title.split("&");
					if (splits != null && splits.length > 0) {
						//先获取文件id，后面用于修改播放图标
						String [] splis = splits[0].split("=");
						// Takes the text after the first "=", e.g. "play_id=7" gives "7"; without
						// an "=" this throws and id stays null.
						id = splis[1];
						
						//获取amr文件的远程服务器地址,本地amr地址是mp3的文件路径和文件名称，所以只要mp3文件存在则不再重新下载
						String remoteAmrPath = splits[1].split("=")[1].replaceAll("\\.amr", ".mp3");
						String [] ss = remoteAmrPath.split("\\/");
						String amrFileName = ss[ss.length - 1];
						String localAmrPath = FileUtil.getSoundPath() + "/" + amrFileName;
						File localAmrFile = new File(localAmrPath);
						// Checked before downloading so nothing is written outside the sound
						// folder.
						checkInSoundFolder(localAmrFile);
						// An existing local mp3 is reused, so a file is downloaded at most once
						// per name.
						if (!localAmrFile.exists()) {
							localAmrFile.getParentFile().mkdirs();
							//未找到本地amr文件，则下载远程的amr录音文件，以备播放使用
							Httptools.getFileFromServer(remoteAmrPath, localAmrPath);
						}
						
						synchronized (playLock) {
							if (seq == playSeq.get()) {
								currentId = id;
								jobPlayer.setLocalFile(localAmrPath);
								jobPlayer.play();
								// releasePlayer does not take playLock, so a release or new
								// request during play() is caught here and the sound is stopped
								// again.
								if (seq != playSeq.get()) {
									jobPlayer.stop();
								}
							}
						}
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print(e);
					// Resets the page's icon only if the id was parsed before the failure.
					final String failedId = id;
					// A failure before the id was parsed leaves the page icon as it is.
					if (failedId != null) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								browser.executeScriptBoolean("setPlayStop('" + failedId + "')");
							}
						});
					}
				}
				// Errors are only logged; the job always reports OK.
				return Status.OK_STATUS;
			}
		}).schedule();
	}
}
