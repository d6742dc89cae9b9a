/*
 * Declares the ways to fetch tab layouts, each in a light form or a heavy form. A layout is found
 * by its id, by the family it belongs to, by a user and tab pair, or as the tab's default. The
 * default can be narrowed by one portal role, by a list of roles, or by the roles of a given user.
 * Every query has a twin that runs on the caller's Connection, and Default.getInstance returns the
 * loader the manager gives for TYPE.
 */
package blackboard.portal.persist;

import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Layout;
import blackboard.portal.data.ModuleLayout;
import java.sql.Connection;
import java.util.List;

/**
 * Loads tab layouts, light (the row) or heavy (with their module layouts).
 */
public interface LayoutDbLoader extends Loader
{
  public static final String TYPE = "LayoutDbLoader";

  Layout loadById(Id id) throws KeyNotFoundException, PersistenceException;
  Layout loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a list because one family can hold several layouts; the argument is the family id, not
   * a layout id.
   */
  List<Layout> loadByFamilyLayoutId(Id id) throws KeyNotFoundException, PersistenceException;
  List<Layout> loadByFamilyLayoutId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  Layout heavyLoadById(Id id) throws KeyNotFoundException, PersistenceException;
  Layout heavyLoadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Finds the layout a given user has for a tab; the user id comes first and the tab id second,
   * while the default lookups below take only the tab id.
   */
  Layout loadByUserIdAndTabId(Id userId, Id tabId) throws KeyNotFoundException, PersistenceException;
  Layout loadByUserIdAndTabId(Id userId, Id tabId, Connection con) throws KeyNotFoundException, PersistenceException;
  Layout heavyLoadByUserIdAndTabId(Id userId, Id tabId) throws KeyNotFoundException, PersistenceException;
  Layout heavyLoadByUserIdAndTabId(Id userId, Id tabId, Connection con) throws KeyNotFoundException, PersistenceException;
  Layout loadDefaultByTabId(Id tabId) throws KeyNotFoundException, PersistenceException;
  Layout loadDefaultByTabId(Id tabId, Connection con) throws KeyNotFoundException, PersistenceException;
  Layout heavyLoadDefaultByTabId(Id tabId) throws KeyNotFoundException, PersistenceException;
  Layout heavyLoadDefaultByTabId(Id tabId, Connection con) throws KeyNotFoundException, PersistenceException;
  Layout heavyLoadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles) throws KeyNotFoundException, PersistenceException;
  Layout heavyLoadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles, Connection con) throws KeyNotFoundException, PersistenceException;
  Layout heavyLoadDefaultByTabIdAndPortalRole(Id tabId, PortalRole role) throws KeyNotFoundException, PersistenceException;
  Layout heavyLoadDefaultByTabIdAndPortalRole(Id tabId, PortalRole role, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes a user id instead of role objects and narrows the default by that user's roles, unlike
   * the two role-based variants above, which receive the roles directly.
   */
  Layout heavyLoadDefaultByTabIdAndUserRoles(Id tabId, Id userId) throws KeyNotFoundException, PersistenceException;
  Layout heavyLoadDefaultByTabIdAndUserRoles(Id tabId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static LayoutDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LayoutDbLoader) pm.getLoader(TYPE);
    }
  }
}
