package cn.jalsavel.cs.util;

import cn.jalsavel.frame.contents.KsCommCommand;

import java.io.File;
import java.io.FileOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.TargetDataLine;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 声音的播放（提示音 wav）与录音（语音消息）
 */
public class KSAudioPlayer {

	private static KSAudioPlayer instance = new KSAudioPlayer();

	/** 录音格式：16k 16位 单声道 */
	private static final AudioFormat RECORD_FORMAT = new AudioFormat(16000f, 16, 1, true, false);

	/** 是否正在录音，设为 false 即停止录音 */
	private volatile boolean record = false;

	public static KSAudioPlayer getInstance() {
		return instance;
	}

	public boolean isRecord() {
		return record;
	}

	public void setRecord(boolean record) {
		this.record = record;
	}

	/**
	 * 播放声音文件，播放完才返回；没有声音设备或文件出错时只记日志
	 */
	public void play(String file) {
		Clip clip = null;
		AudioInputStream ais = null;
		try {
			ais = AudioSystem.getAudioInputStream(new File(file));
			clip = AudioSystem.getClip();
			final Object lock = new Object();
			clip.addLineListener(new LineListener() {
				public void update(LineEvent event) {
					if (event.getType() == LineEvent.Type.STOP) {
						synchronized (lock) {
							lock.notifyAll();
						}
					}
				}
			});
			clip.open(ais);
			synchronized (lock) {
				clip.start();
				lock.wait(clip.getMicrosecondLength() / 1000 + 1000);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("播放声音 " + file, e);
		} finally {
			if (clip != null) {
				clip.close();
			}
			try {
				if (ais != null) {
					ais.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 开始录音：录到 wavPath，停止（setRecord(false)）后转成 mp3 保存到 mp3Path，再回调 command.doCallback(mp3Path)。
	 * 没有录音设备时抛出 IllegalArgumentException（No line matching interface TargetDataLine …）
	 */
	public void capture(final String wavPath, final String mp3Path, final KsCommCommand command) throws Exception {
		DataLine.Info info = new DataLine.Info(TargetDataLine.class, RECORD_FORMAT);
		final TargetDataLine line = (TargetDataLine) AudioSystem.getLine(info);
		line.open(RECORD_FORMAT);
		line.start();
		record = true;
		// 录音线程：写 wav 直到录音线关闭
		final Thread writer = new Thread("KSAudioPlayer-record") {
			public void run() {
				try {
					File wav = new File(wavPath);
					FileUtil.createFile(wav);
					AudioSystem.write(new AudioInputStream(line), AudioFileFormat.Type.WAVE, wav);
				} catch (Throwable e) {
					PrintInfoUtil.print("录音出错", e);
				}
			}
		};
		writer.setDaemon(true);
		writer.start();
		// 等待停止录音，再转 mp3 并回调
		Thread waiter = new Thread("KSAudioPlayer-capture") {
			public void run() {
				try {
					while (record) {
						Thread.sleep(100);
					}
					line.stop();
					line.close();
					writer.join();
					encodeMp3(new File(wavPath), new File(mp3Path));
					command.doCallback(mp3Path);
				} catch (Throwable e) {
					PrintInfoUtil.print("录音出错", e);
					command.doException(e);
				}
			}
		};
		waiter.setDaemon(true);
		waiter.start();
	}

	/**
	 * wav 转 mp3
	 */
	private void encodeMp3(File wav, File mp3) throws Exception {
		AudioInputStream in = AudioSystem.getAudioInputStream(wav);
		LameEncoder enc = new LameEncoder(in.getFormat(), 32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] buf = new byte[enc.getPCMBufferSize()];
		byte[] out = new byte[enc.getMP3BufferSize()];
		try (FileOutputStream os = new FileOutputStream(mp3)) {
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(out, 0, enc.encodeBuffer(buf, 0, n, out));
			}
			os.write(out, 0, enc.encodeFinish(out));
		} finally {
			enc.close();
			in.close();
		}
	}
}
