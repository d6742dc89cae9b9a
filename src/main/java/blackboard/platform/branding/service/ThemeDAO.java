/*
 * Declares the persistence operations for Theme records: list all, find by theme id, branding id
 * or external reference, and create, update and delete. All but the list method declare
 * KeyNotFoundException and PersistenceRuntimeException, and none carries @Transaction.
 */
package blackboard.platform.branding.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.branding.common.Theme;
import blackboard.platform.branding.impl.ThemeDAOImpl;

import java.util.List;

public interface ThemeDAO {
	
	public List<Theme> getAllThemes();
	 
	public Theme getThemeByThemeId(Id themeId) throws KeyNotFoundException, PersistenceRuntimeException;
	 
	public void deleteThemeByThemeId(Id themeId) throws KeyNotFoundException, PersistenceRuntimeException;
	 
	public void createTheme(Theme theme) throws KeyNotFoundException, PersistenceRuntimeException;
	 
	public void updateTheme(Theme theme) throws KeyNotFoundException, PersistenceRuntimeException;

	public Theme getThemeByBrandingId(Id brandingId) throws KeyNotFoundException, PersistenceRuntimeException;

	public Theme getThemeByExtRef(String extRef) throws KeyNotFoundException, PersistenceRuntimeException;
	
	/**
	 * Keeps a single ThemeDAOImpl made at class initialization. Every getInstance call hands back
	 * that one shared instance.
	 */
	public static class DEFAULT {
		private static ThemeDAO _themeDAO = new ThemeDAOImpl();
		
		public static ThemeDAO getInstance() {
			return _themeDAO;
		}

	}

}
