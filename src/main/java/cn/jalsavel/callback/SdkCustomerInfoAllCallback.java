/*
 * Adds an onSuccess overload receiving a customer list; the inherited no-argument onSuccess
 * remains.
 */
package cn.jalsavel.callback;

import cn.jalsavel.web.form.sdk.SdkCustomer;

import java.util.List;

/**
 * 客户详情 - 客户下所有设备
 *
 */
public interface SdkCustomerInfoAllCallback extends Callback {
	
	public void onSuccess(List<SdkCustomer> sdkCustomerList);

}
