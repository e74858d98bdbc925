package cn.jalsavel.comm;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

/**
 * 与 KsSdkApiResult 相同，result 为数组
 */
public class KsSdkApiArrResult<T> implements Serializable {

	private static final long serialVersionUID = 3196020764482591857L;

	//请求成功
	public static final int CODE_SUCCESS = 8;

	private int statusCode;

	private String msg;

	private JSONArray result;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isSuccess(){
		return this.statusCode == CODE_SUCCESS;
	}

	public JSONArray getResult() {
		return result;
	}

	public void setResult(JSONArray result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "【code:"+this.statusCode+"  msg:"+this.msg+"  result:" + this.result + "】";
	}

}
