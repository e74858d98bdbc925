/*
 * Converts between objects and JSON through one shared Gson instance that is built once with fixed
 * settings. Those settings are a date format, whole-valued Doubles written as integers, longs
 * written as strings, and Map<String,Object> values kept as JsonElement. The bean, list and map
 * helpers all parse through that instance, and gsonToObject converts any object to another class
 * by writing it out and reading it back.
 */
package cn.jalsavel.cs.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GsonUtils {
	
	/**
	 * Built by createGron on first use and shared by every method below.
	 */
	private static Gson gson;
	

	/**
	 * Returns null for null input, and also when the JSON form is neither an object nor an array,
	 * such as a plain string or number.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Object gsonToObject(Object src,Class<T> classOfT){
		if(src==null){
			return null;
		}
		// Writing out and reading back converts between shapes, for example a Map into an instance
		// of classOfT, with the custom settings applied in both directions.
		String jsons=createGron().toJson(src);
		JsonElement je = new JsonParser().parse(jsons);
		if(je.isJsonObject()){
			return (T)gsonToBean(jsons, classOfT);	
		}else if(je.isJsonArray()){
			return gsonToList(jsons,classOfT);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T gsonToBean(String gsonString, Class<T> cls) {
		return (T) createGron().fromJson(gsonString, cls);
	}

	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> gsonToList(String gsonString,Class<T> classOfT) {
		// The list is first parsed into raw JsonObjects and each one is then converted to
		// classOfT, because a TypeToken cannot be built from the runtime class. Every element of
		// the array must be a JSON object.
		java.lang.reflect.Type type = new TypeToken<ArrayList<JsonObject>>() {}.getType();
		Gson gson=createGron();
		ArrayList<JsonObject> jsonObjs=gson.fromJson(gsonString, type);
		ArrayList<T> objs=new ArrayList<T>();
		for (JsonObject jsonObj : jsonObjs) {
			objs.add(gson.fromJson(jsonObj, classOfT));
		}
		return objs;
	}

	@SuppressWarnings({ "unchecked", "hiding" })
	public static <T> List<Map<String, T>> gsonToListMaps(String gsonString) {
		List<Map<String, T>> list = null;
		java.lang.reflect.Type type = new TypeToken<List<Map<String, T>>>() {}.getType();
		list = createGron().fromJson(gsonString, type);
		return list;
	}

	@SuppressWarnings({ "hiding", "unchecked" })
	public static <T> Map<String, T> gsonToMaps(String gsonString) {
		Map<String, T> map = null;
		java.lang.reflect.Type type = new TypeToken<Map<String, T>>() {}.getType();
		map = createGron().fromJson(gsonString, type);
		return map;
	}

	/**
	 * 创建并缓存共用的 Gson 实例
	 * @return
	 */
	private static Gson createGron() {
		if (gson == null) {
			GsonBuilder builder = new GsonBuilder();
			// Pretty printing only changes the text produced by toJson. It does not affect
			// parsing.
			builder.setPrettyPrinting();
			builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
			builder.registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
				@Override
				public JsonElement serialize(Double src, Type typeOfSrc,
						JsonSerializationContext context) {
					// 整数值的 Double 按整数输出
					if(src==src.longValue()){
						return new JsonPrimitive(src.longValue());
					}
					if(src==src.intValue()){
						return new JsonPrimitive(src.intValue());
					}
					return new JsonPrimitive(src);
				}
			});
			/** long 按字符串序列化**/
			builder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
			// Map values are kept as JsonElement objects rather than converted to Java numbers or
			// strings. {"a":1} gives a map entry a holding JsonPrimitive 1.
			JsonDeserializer<Map<String, Object>> intDeserializer = new JsonDeserializer<Map<String, Object>>() {
				@Override
				public Map<String, Object> deserialize(JsonElement json,
						Type type, JsonDeserializationContext context)
						throws JsonParseException {
					Map<String, Object> map = new HashMap<String, Object>();
					JsonObject json_object = json.getAsJsonObject();
					Set<Map.Entry<String, JsonElement>> map_json = json_object.entrySet();
					for (Iterator<Map.Entry<String, JsonElement>> iterator = map_json.iterator(); iterator.hasNext();) {
						Map.Entry<String, JsonElement> element = iterator.next();
						map.put(element.getKey(), element.getValue());
					}
					return map;
				}
			};
			builder.registerTypeAdapter(new TypeToken<Map<String, Object>>() {}.getType(), intDeserializer);
			gson = builder.create();
		}
		return gson;
	}
}
