package cn.jalsavel.web.form.query;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OcContactQueryForm extends BaseQueryForm implements Serializable {

	private static final long serialVersionUID = 3114336890488497185L;

	private String visitorId;

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	/**
	 * 查询参数，只放非空的值
	 */
	public Map<String,Object> getMap() {
		Map<String,Object> map = new HashMap<String,Object>();
		if(this.getCurPage()!=null) map.put("curPage", this.getCurPage());
		if(this.getPageSize()!=null) map.put("pageSize", this.getPageSize());
		if(this.getOrderName()!=null) map.put("orderName", this.getOrderName());
		if(this.getOrderDesc()!=null) map.put("orderDesc", this.getOrderDesc());
		if(visitorId!=null) map.put("visitorId", visitorId);
		return map;
	}

}
