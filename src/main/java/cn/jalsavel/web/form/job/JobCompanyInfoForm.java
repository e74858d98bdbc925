package cn.jalsavel.web.form.job;

import java.io.Serializable;
import java.util.List;

public class JobCompanyInfoForm implements Serializable {

	private static final long serialVersionUID = 4471284605639340911L;

	private Long cid;
	private String cname;
	private List<JobExtendedColumnRecordForm> extendedColumns;

	public Long getCid() {
		return cid;
	}

	public void setCid(Long cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public List<JobExtendedColumnRecordForm> getExtendedColumns() {
		return extendedColumns;
	}

	public void setExtendedColumns(List<JobExtendedColumnRecordForm> extendedColumns) {
		this.extendedColumns = extendedColumns;
	}

}
