/*
 * Returns a BrandingManager built by TransactionInterfaceFactory from the interface type and a new
 * BrandingManagerImpl, created on each call.
 */
package blackboard.platform.branding.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.branding.impl.BrandingManagerImpl;

public class BrandingManagerFactory {

	public static BrandingManager getInstance() {
		return TransactionInterfaceFactory.getInstance(BrandingManager.class, new BrandingManagerImpl());
	}

}
