package cn.jalsavel.web.form.n6.share;

import cn.jalsavel.web.form.base.BaseCsLoginForm2;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class N6CsLoginNewForm2 extends BaseCsLoginForm2 implements Serializable {

	private static final long serialVersionUID = -1656304545689447235L;

	private List<SdkAppCfgForm> sdkAppCfgs;
	private Set<String> customerGroup;

	public List<SdkAppCfgForm> getSdkAppCfgs() {
		return sdkAppCfgs;
	}

	public void setSdkAppCfgs(List<SdkAppCfgForm> sdkAppCfgs) {
		this.sdkAppCfgs = sdkAppCfgs;
	}

	public Set<String> getCustomerGroup() {
		return customerGroup;
	}

	public void setCustomerGroup(Set<String> customerGroup) {
		this.customerGroup = customerGroup;
	}

}
