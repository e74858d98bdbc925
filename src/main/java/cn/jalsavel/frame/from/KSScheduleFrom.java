package cn.jalsavel.frame.from;

/**
 * 下载进度：总大小、进度百分比、速度
 */
public class KSScheduleFrom {

	private String totalSize;//总大小，如 "1.20MB"

	private long schedule;//进度 0-100

	private String speed;//速度，如 "12.00KB/s"

	public KSScheduleFrom(String totalSize, long schedule, String speed) {
		this.totalSize = totalSize;
		this.schedule = schedule;
		this.speed = speed;
	}

	public String getTotalSize() {
		return totalSize;
	}

	public long getSchedule() {
		return schedule;
	}

	public String getSpeed() {
		return speed;
	}

}
