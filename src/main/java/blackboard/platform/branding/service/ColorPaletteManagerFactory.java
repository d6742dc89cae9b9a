/*
 * Returns a ColorPaletteManager built by TransactionInterfaceFactory from the interface type and a
 * new ColorPaletteManagerImpl on every call.
 */
package blackboard.platform.branding.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.branding.impl.ColorPaletteManagerImpl;

public class ColorPaletteManagerFactory {

	public static ColorPaletteManager getInstance() {
		return TransactionInterfaceFactory.getInstance(ColorPaletteManager.class, new ColorPaletteManagerImpl());
	}

}
