package cn.jalsavel.cs.bean;

import java.io.Serializable;

/**
 * FTP 目录列表中的一项，由 LIST 返回的一行解析而来
 * （UNIX 格式 "drwxr-xr-x 2 user group 4096 Jan 01 12:00 name" 或 DOS 格式 "01-01-20  12:00PM  &lt;DIR&gt;  name"）
 */
public class FtpFile implements Serializable {

	private static final long serialVersionUID = -2391843097632416085L;

	private String name;//文件名

	private String absolutePath;//全路径

	private boolean directory;//是否目录

	public FtpFile(String currentPath, String line) {
		String[] fields = line.trim().split("\\s+");
		if (fields.length >= 4 && fields[2].equalsIgnoreCase("<DIR>")) {
			this.directory = true;
			this.name = rest(line, 3);
		} else if (fields.length >= 4 && fields[0].matches("\\d{2}-\\d{2}-\\d{2,4}")) {
			this.directory = false;
			this.name = rest(line, 3);
		} else {
			this.directory = line.startsWith("d");
			this.name = fields.length > 8 ? rest(line, 8) : fields[fields.length - 1];
		}
		String parent = currentPath == null ? "/" : currentPath;
		this.absolutePath = parent.endsWith("/") ? parent + name : parent + "/" + name;
	}

	/** 第 index 个字段起的原文（文件名可含空格） */
	private static String rest(String line, int index) {
		String s = line.trim();
		for (int i = 0; i < index; i++) {
			s = s.substring(s.indexOf(' ')).trim();
		}
		return s;
	}

	public String getName() {
		return name;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public boolean isDirectory() {
		return directory;
	}

	public boolean isFile() {
		return !directory;
	}

}
