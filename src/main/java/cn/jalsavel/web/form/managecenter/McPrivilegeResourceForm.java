/*
 * Describes one privilege resource entry as a serializable bean: identifiers, name, module, parent
 * and order index. Each is read and written through plain accessors without checks.
 */
package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McPrivilegeResourceForm implements Serializable{
	
	private static final long serialVersionUID = -3804389380082525307L;
	
	private String resId;//资源ID
	
	private String resName;//资源名

	private String moduleId; //功能模块所属id
	
	/**
	 * resId, moduleId and pid are Strings, so comparing them needs equals rather than ==.
	 */
	private String pid;//父类id
	
	private Integer indexNo;//序号

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public Integer getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(Integer indexNo) {
		this.indexNo = indexNo;
	}


}
