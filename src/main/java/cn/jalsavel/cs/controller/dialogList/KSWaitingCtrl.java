/*
 * Holds references to the local micro database and micro controller singletons, taken when an
 * instance is created.
 */
package cn.jalsavel.cs.controller.dialogList;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.dao.localImpl.LocalDBMicroImpl;

public class KSWaitingCtrl {

	public LocalDBMicroImpl localDB = LocalDBMicroImpl.getInstance();

	private KSMicroCtrl microCtrl = KSMicroCtrl.getInstance();

}
