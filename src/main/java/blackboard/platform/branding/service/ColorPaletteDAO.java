/*
 * Declares the persistence operations for ColorPalette records. They cover listing, lookup by
 * palette id, external reference or branding id, and create, update and delete. Lookups and writes
 * declare KeyNotFoundException and PersistenceRuntimeException, while the list method declares
 * none. Unlike ColorPaletteManager, none of these methods carries @Transaction.
 */
package blackboard.platform.branding.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.branding.common.ColorPalette;
import blackboard.platform.branding.impl.ColorPaletteDAOImpl;

import java.util.List;

public interface ColorPaletteDAO {
	 public List<ColorPalette> getAllColorPalettes();
	 
	 public ColorPalette getColorPaletteByColorPaletteId(Id colorPaletteId) throws KeyNotFoundException, PersistenceRuntimeException;
	 
	 public void deleteColorPaletteByColorPaletteId(Id colorPaletteId) throws KeyNotFoundException, PersistenceRuntimeException;
	 
	 public void createColorPalette(ColorPalette theme) throws KeyNotFoundException, PersistenceRuntimeException;
	 
	 public void updateColorPalette(ColorPalette theme) throws KeyNotFoundException, PersistenceRuntimeException;

	 public ColorPalette getColorPaletteByExtRef(String extRef) throws KeyNotFoundException, PersistenceRuntimeException;

	 /**
	  * Finds a palette through a branding's id rather than the palette's own id.
	  */
	 public ColorPalette getColorPaletteByBrandingId(Id brandingId) throws KeyNotFoundException, PersistenceRuntimeException;
	 
	 /**
	  * Holds one ColorPaletteDAOImpl, created when this nested class is first initialized. Every
	  * getInstance call returns that same shared object, so it must not depend on per-caller
	  * state.
	  */
	 public static class DEFAULT {
			private static ColorPaletteDAO _colorPaletteDAO = new ColorPaletteDAOImpl();
			
			public static ColorPaletteDAO getInstance() {
				return _colorPaletteDAO;
			}

		}

	
}
