/*
 * Declares getters for a record's type code, content and add time; no member uses the type
 * parameter T.
 */
package cn.jalsavel.web.form.base;

import java.util.Date;

public interface BaseVisitorReplyOutTime<T> {
	/**
	 * 接起类型
	 */
	public Integer getRecType();

	/**
	 * 消息内容
	 */
	public String getRecContent();
	
	/**
	 * 添加时间
	 */
	public Date getAddTime();
}
