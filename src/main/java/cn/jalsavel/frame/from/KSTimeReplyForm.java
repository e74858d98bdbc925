package cn.jalsavel.frame.from;

import java.io.Serializable;

public class KSTimeReplyForm implements Serializable {

	private static final long serialVersionUID = -1799902873482032103L;

	private long time;
	private boolean bubbleEable;
	private boolean soundEnable;
	private boolean windowEable;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isBubbleEable() {
		return bubbleEable;
	}

	public void setBubbleEable(boolean bubbleEable) {
		this.bubbleEable = bubbleEable;
	}

	public boolean isSoundEnable() {
		return soundEnable;
	}

	public void setSoundEnable(boolean soundEnable) {
		this.soundEnable = soundEnable;
	}

	public boolean isWindowEable() {
		return windowEable;
	}

	public void setWindowEable(boolean windowEable) {
		this.windowEable = windowEable;
	}

}
