package cn.jalsavel.comm;

import java.io.Serializable;

/**
 * 服务端应答：code 为 8 表示成功，bean 为应答数据
 */
public class KsMessage<T> implements Serializable {

	private static final long serialVersionUID = 2750329548104528386L;

	private int code;//应答码

	private T bean;//应答数据

	public KsMessage() {

	}

	public KsMessage(int code) {
		this.code = code;
	}

	public KsMessage(int code, T bean) {
		this.code = code;
		this.bean = bean;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public T getBean() {
		return bean;
	}

	@SuppressWarnings("unchecked")
	public void setBean(Object bean) {
		this.bean = (T) bean;
	}

}
