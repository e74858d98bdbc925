package cn.jalsavel.cs.excel;

/**
 * 常用语导入导出的列描述，xmlName 为对应的 XML 节点名
 */
public class CommonXmlDataVo extends XmlDataVo {

	private String xmlName;

	public CommonXmlDataVo(String name, String title, Class<?> type) {
		super(name, title, type);
	}

	public CommonXmlDataVo(String name, String title, Class<?> type, String xmlName) {
		super(name, title, type);
		this.xmlName = xmlName;
	}

	public String getXmlName() {
		return xmlName;
	}

}
