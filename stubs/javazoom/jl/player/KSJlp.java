/*
 * Stand-in for javazoom.jl.player.KSJlp, the client's voice-message player that was shipped inside
 * the javazoom package and is not part of JLayer. It plays one local MP3 file at a time with
 * JLayer's javazoom.jl.player.Player on a daemon thread, runs the play callback when playing
 * starts and the stop callback when it ends, is stopped, or cannot play (no audio device, a file
 * that is not MP3).
 */
package javazoom.jl.player;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

public class KSJlp {

	private String localFile;
	private Runnable playCallBack;
	private Runnable stopCallBack;
	private Player player;

	public KSJlp(String localFile) {
		this.localFile = localFile;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	public String getCurPlayFile() {
		return localFile;
	}

	public void setPlayCallBack(Runnable playCallBack) {
		this.playCallBack = playCallBack;
	}

	public void setStopCallBack(Runnable stopCallBack) {
		this.stopCallBack = stopCallBack;
	}

	/** Stops what is playing, then plays the local file. Returns at once. */
	public void play() {
		stop();
		final String file = localFile;
		Thread thread = new Thread("KSJlp " + file) {
			public void run() {
				Player p = null;
				try {
					p = new Player(new BufferedInputStream(new FileInputStream(file)));
					synchronized (KSJlp.this) {
						player = p;
					}
					if (playCallBack != null) {
						playCallBack.run();
					}
					p.play();
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if (p != null) {
						p.close();
					}
					synchronized (KSJlp.this) {
						if (player == p) {
							player = null;
						}
					}
					if (stopCallBack != null) {
						stopCallBack.run();
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** Stops playing; the playing thread then runs the stop callback. */
	public synchronized void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
