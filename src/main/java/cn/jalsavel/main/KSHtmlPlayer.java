/*
 * Plays voice messages for a page shown in an SWT Browser, which signals through its document
 * title. A play title makes handlePlayRequest stop any current sound, bump a request counter and
 * schedule a job that downloads the file into the sound folder if it is missing, then plays it. A
 * stop title only stops the player. Player callbacks run on the UI thread and call the page to
 * switch its start and stop icons, and disposing the browser releases the player.
 */
package cn.jalsavel.main;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.PrintInfoUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javazoom.jl.player.KSJlp;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * 用浏览器播放语音
 *
 */
public class KSHtmlPlayer {

	private Browser browser;
	private KSJlp player;
	/**
	 * Written by the playback job and read on the UI thread, hence volatile; holds the id most
	 * recently started.
	 */
	private volatile String currentId;
	/**
	 * Each play request and each release increments this, and a job plays only if the value still
	 * equals the one it took, so the latest request wins.
	 */
	private final AtomicInteger requestSeq = new AtomicInteger();
	
	/**
	 * 
	 * 用于播放的javascript的公共方法,只要在SWT页面中加入以下js方法即可:
	 * <script type="text/javascript"> 
	 * function play(id_, url_){ 
	 * 		document.title='';
	 * 		document.title='play_id='+id_+'&play_url='+url_;
	 * } 
	 * 
	 * function stop(id_){ 
	 * 		document.title='';
	 * 		document.title='stop_id='+id_;
	 * } 
	 * 
	 * function setPlayStart(id_){} 
	 * function setPlayStop(id_){} 
	 * </script>
	 **/
	public KSHtmlPlayer(Browser browser) {
		this.browser = browser;
		
		browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent arg) {
				try {
					
					final String title = arg.title;
					if (title != null && title.startsWith("play_id=")) {
						handlePlayRequest(title);
					} else if (title != null && title.startsWith("stop_id=")) {
						stopPlayer();
					}
				} catch (Exception e) {
					
				}
			}
		});
		
		browser.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent arg0) {
				releasePlayer();
			}
		});
	}
	
	private String extractFileName(String curPlayFile) {
		// Takes the text between the last '/' and the last '.', so "/s/abc.mp3" gives "abc", the
		// value passed to the page's icon functions.
		return curPlayFile.substring(curPlayFile.lastIndexOf("/") + 1, curPlayFile.lastIndexOf("."));
	}
	
	private void checkInSoundFolder(File file) throws IOException {
		File base = new File(FileUtil.getSoundPath()).getCanonicalFile();
		File target = file.getCanonicalFile();
		// Comparing canonical paths rejects a name that resolves anywhere but directly inside the
		// sound folder, such as one containing "..".
		if (!base.equals(target.getParentFile())) {
			throw new IOException("invalid sound file name: " + file.getName());
		}
	}
	
	private void initPlayer() {
		if (player == null) {
			player = new KSJlp(null);
			player.setStopCallBack(new Runnable() {
				@Override
				public void run() {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								if (browser == null || browser.isDisposed()) return;
								final String curPlayFile = extractFileName(player.getCurPlayFile());
								browser.execute("setPlayStop('" + curPlayFile + "')");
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
								browser.evaluate("setPlayStart('" + curPlayFile + "')");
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
   private void stopPlayer() {
		// Creates the player on first use, so the field is non-null after this call even if
		// nothing has played yet.
		initPlayer();
		player.stop();
	}

   
   /**
    *
    * 释放播放器
    */
   public void releasePlayer() {
		// Makes any job still downloading skip playback after the release.
		requestSeq.incrementAndGet();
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
	private void handlePlayRequest(final String title) {
		//如果当前有正在播放的语音，则先停止,避免播放正在播放的语音
		stopPlayer();
		//如果有正在播放的语音，则先将其图标改为结束播放图标
		if (currentId != null && browser != null) {
			browser.execute("setPlayStop('" + currentId + "')");
		}

		// Taken after stopPlayer has created the player, so the job keeps this instance even if
		// the field is cleared later.
		final KSJlp jobPlayer = player;
		final int seq = requestSeq.incrementAndGet();
		(new Job("playerSounde") {
			protected IStatus run(IProgressMonitor monitor) {
				String id = null;
				try {
					//先确定当前要播放的amr文件的id
					String [] splits = title.split("&");
					if (splits != null && splits.length > 0) {
						//先获取文件id，后面用于修改播放图标
						String [] splis = splits[0].split("=");
						id = splis[1];
						
						//获取amr文件的远程服务器地址,本地amr地址是mp3的文件路径和文件名称，所以只要mp3文件存在则不再重新下载
						String remoteAmrPath = splits[1].split("=")[1].replaceAll("\\.amr", ".mp3");
						String [] ss = remoteAmrPath.split("\\/");
						String amrFileName = ss[ss.length - 1];
						String localAmrPath = FileUtil.getSoundPath() + "/" + amrFileName;
						File localAmrFile = new File(localAmrPath);
						checkInSoundFolder(localAmrFile);
						if (!localAmrFile.exists()) {
							localAmrFile.getParentFile().mkdirs();
							//未找到本地amr文件，则下载远程的amr录音文件，以备播放使用
							Httptools.getFileFromServer(remoteAmrPath, localAmrPath);
						}
						
						synchronized (KSHtmlPlayer.this) {
							// A newer request or a release supersedes this one.
							if (seq != requestSeq.get()) return Status.OK_STATUS;
							currentId = id;
							jobPlayer.setLocalFile(localAmrPath);
							jobPlayer.play();
						}
					}
				} catch (final Throwable e) {
					// Covers a rejected name or a failed download too; if the id was already
					// parsed, the page is told to show the stop icon for it.
					PrintInfoUtil.print(e);
					final String failedId = id;
					if (failedId != null) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (browser == null || browser.isDisposed()) return;
								browser.execute("setPlayStop('" + failedId + "')");
							}
						});
					}
				}
				return Status.OK_STATUS;
			}
		}).schedule();
	}
}
