package cn.jalsavel.cs.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * fastjson 转换工具（方法名沿用 GsonUtils 的名字）
 */
public class FastjsonUtils {

	private static FastjsonUtils instance = new FastjsonUtils();

	public static FastjsonUtils newInstance() {
		return instance;
	}

	/**
	 * json 字符串转成对象
	 */
	public <T> T gsonToBean(String jsonString, Class<T> cls) {
		return JSON.parseObject(jsonString, cls);
	}

	/**
	 * json 数组字符串转成对象列表
	 */
	public <T> List<T> gsonToList(String jsonString, Class<T> cls) {
		return JSON.parseArray(jsonString, cls);
	}

	/**
	 * 把已解析的 json（Map、List 或 json 字符串）转成对象：json 对象转成 cls，json 数组转成 cls 的列表，其它返回 null
	 */
	public <T> Object gsonToObject(Object src, Class<T> cls) {
		if (src == null) {
			return null;
		}
		Object json = src instanceof String ? JSON.parse((String) src) : JSON.toJSON(src);
		if (json instanceof JSONObject) {
			// 调用者把Map的结果转成HashMap，fastjson给的是JSONObject
			return Map.class.equals(cls) ? new HashMap<String, Object>((JSONObject) json) : ((JSONObject) json).toJavaObject(cls);
		} else if (json instanceof JSONArray) {
			return ((JSONArray) json).toJavaList(cls);
		}
		return null;
	}
}
