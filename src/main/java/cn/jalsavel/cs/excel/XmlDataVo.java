package cn.jalsavel.cs.excel;

/**
 * 导入导出的列描述：name 为属性名，title 为列标题，type 为数据类型（为空按 String）
 */
public class XmlDataVo {

	private String name;

	private String title;

	private Class<?> type;

	public XmlDataVo(String name, String title) {
		this.name = name;
		this.title = title;
	}

	public XmlDataVo(String name, String title, Class<?> type) {
		this.name = name;
		this.title = title;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public Class<?> getType() {
		return type;
	}

}
