package cn.jalsavel.frame;

import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.resource.KSRName;
import cn.jalsavel.resource.KSSkinRName;
import cn.jalsavel.resource.SWTResourceManager;

/**
 * The shared singletons that the controllers and widgets use unqualified: resources, resource
 * names, skin names, the frame helpers and the user's settings.
 */
public interface ResourceInterface {

	SWTResourceManager swtResources = SWTResourceManager.getInstance();
	KSRName R = KSRName.getInstance();
	KSSkinRName SKINR = KSSkinRName.getInstance();
	SystemFrame frameUtil = SystemFrame.getInstance();
	MySetupDao myDao = MySetupDao.newInstance();

}
