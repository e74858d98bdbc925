package cn.jalsavel.frame.ktable;

import java.util.HashMap;
import java.util.Map;

/**
 * 表格的一行，保存该行对应的数据
 */
public class KsTableItem {

	private KSTable table;
	private Map<String, Object> data = new HashMap<String, Object>();

	public KsTableItem(KSTable table, int style) {
		this.table = table;
	}

	public KSTable getTable() {
		return table;
	}

	public void setData(String key, Object value) {
		data.put(key, value);
	}

	public Object getData(String key) {
		return data.get(key);
	}

}
