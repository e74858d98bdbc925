package cn.jalsavel.resource;

/**
 * icon.xml、skin.xml中的节点及属性名称（使用name()取值）
 */
public enum KSRTag {
	
	path,    //根节点：图片目录
	id,      //节点ID
	color,   //颜色节点
	icon,    //图片节点
	value,   //颜色值
	name,    //图片文件名称
	x,       //图形范围
	y,
	width,
	height,
	text     //表情文字

}
