/*
 * Declares the database lookups for portal roles: by id, by handle, by name, by user (primary,
 * secondary or all), all roles, removable roles, available roles and the default role. Each lookup
 * comes in a pair, with and without a caller-supplied Connection. As a CachingLoader it is reached
 * through the persistence manager. The nested Default class fetches the implementation registered
 * under TYPE.
 */
package blackboard.persist.role;

import blackboard.base.BbList;
import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface PortalRoleDbLoader extends CachingLoader
{
    /**
     * Registration name that Default.getInstance uses to fetch the implementation. It must match
     * the name the loader is registered under.
     */
    final static String TYPE = "PortalRoleDbLoader";

    PortalRole loadById(Id id) throws KeyNotFoundException, PersistenceException;

    PortalRole loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    /**
     * loadByRoleId takes a string handle, not an Id.
     */
    PortalRole loadByRoleId(String handle) throws KeyNotFoundException, PersistenceException;

    PortalRole loadByRoleId(String handle, Connection con) throws KeyNotFoundException, PersistenceException;

    PortalRole loadByRoleName(String name) throws KeyNotFoundException, PersistenceException;

    PortalRole loadByRoleName(String name, Connection con) throws KeyNotFoundException, PersistenceException;

    BbList<PortalRole> loadRemovable() throws PersistenceException;

    BbList<PortalRole> loadRemovable(Connection con) throws PersistenceException;

    /**
     * Unlike the id, handle and name lookups, the per-user lookups declare no
     * KeyNotFoundException.
     */
    PortalRole loadPrimaryRoleByUserId(Id userId) throws PersistenceException;

    PortalRole loadPrimaryRoleByUserId(Id userId, Connection con) throws PersistenceException;

    BbList<PortalRole> loadSecondaryRolesByUserId(Id userId) throws PersistenceException;

    BbList<PortalRole> loadSecondaryRolesByUserId(Id userId, Connection con) throws PersistenceException;

    /**
     * includeInvalid is the one option the other secondary-role overloads lack.
     */
    BbList<PortalRole> loadSecondaryRolesByUserId(Id userId, boolean includeInvalid, Connection con) throws PersistenceException;

    BbList<PortalRole> loadSecondaryRolesByUserId(Id userId, boolean includeInvalid) throws PersistenceException;

    BbList<PortalRole> loadAllByUserId(Id userId) throws PersistenceException;

    BbList<PortalRole> loadAllByUserId(Id userId, Connection con) throws PersistenceException;

    BbList<PortalRole> loadAll() throws PersistenceException;

    BbList<PortalRole> loadAll(Connection connection) throws PersistenceException;

    /**
     * A separate listing from loadAll, declared alongside it.
     */
    BbList<PortalRole> loadAvailableRolesAll() throws PersistenceException;

    BbList<PortalRole> loadAvailableRolesAll(Connection connection) throws PersistenceException;

    PortalRole loadDefault() throws PersistenceException;

    PortalRole loadDefault(Connection connection) throws PersistenceException;

    public static final class Default {
        /**
         * Each call asks the persistence manager again and casts the result. If the object
         * registered under TYPE is not a PortalRoleDbLoader, the cast throws ClassCastException.
         */
        public static PortalRoleDbLoader getInstance()
            throws PersistenceException
        {
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            return (PortalRoleDbLoader) pm.getLoader(PortalRoleDbLoader.TYPE);
        }
    }
}
