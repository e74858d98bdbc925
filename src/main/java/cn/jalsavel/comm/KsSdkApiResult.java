/*
 * Holds one API response: a status code, message, company id, and a payload as either a fastjson
 * JSONObject or JSONArray. isSuccess compares the status code with CODE_SUCCESS, and toString
 * picks which payload to print.
 */
package cn.jalsavel.comm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class KsSdkApiResult<T> implements Serializable {

	private static final long serialVersionUID = -7368067637890619395L;

	//请求成功
    public static final int CODE_SUCCESS = 8;   					

    private int statusCode;
    
    private String msg;
    
    private JSONObject result;
    
    private JSONArray resultList;
    
    private String compId;
    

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
	
	/**
	 * True only when statusCode equals 8, so any other code, including the default 0 of an unset
	 * instance, counts as failure.
	 */
	public boolean isSuccess(){
		return this.statusCode == CODE_SUCCESS;
	}

	public JSONObject getResult() {
		return result;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}

	public JSONArray getResultList() {
		return resultList;
	}

	public void setResultList(JSONArray resultList) {
		this.resultList = resultList;
	}

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	@Override
	public String toString() {
		// Prefers result over resultList when both are set; when neither is set, only code and msg
		// are printed.
		if(this.result != null){
			return "【code:"+this.statusCode+"  msg:"+this.msg+"  result:" + this.result + "】";
		}else if(this.resultList != null){
			return "【code:"+this.statusCode+"  msg:"+this.msg+"  resultList:" + this.resultList + "】";
		}else{
			return "【code:"+this.statusCode+"  msg:"+this.msg;
		}
	}

}
