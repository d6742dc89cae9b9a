/*
 * Returns a ThemeManager from TransactionInterfaceFactory, wrapping a newly constructed
 * ThemeManagerImpl each call.
 */
package blackboard.platform.branding.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.branding.impl.ThemeManagerImpl;

public class ThemeManagerFactory {

	public static ThemeManager getInstance() {
		return TransactionInterfaceFactory.getInstance(ThemeManager.class, new ThemeManagerImpl());
	}

}
