package cn.jalsavel.cs.excel;

/**
 * 知识库导入导出的列描述：fieldName 为属性名，title 为列标题，dataType 为数据类型
 */
public class RobotKnowDataVo {

	private String fieldName;

	private String title;

	private Class<?> dataType;

	public RobotKnowDataVo(String fieldName, String title, Class<?> dataType) {
		this.fieldName = fieldName;
		this.title = title;
		this.dataType = dataType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getTitle() {
		return title;
	}

	public Class<?> getDataType() {
		return dataType;
	}

}
