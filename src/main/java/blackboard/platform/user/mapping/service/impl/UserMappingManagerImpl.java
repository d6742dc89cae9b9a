/*
 * Carries out map and user-mapping operations by map name. Each call resolves the name to a
 * UserMap through getMap and passes its id to UserMappingDAO. Maps and their mapping-support
 * extensions are held in static caches shared by all instances and guarded by the lock on
 * mapNameToMap. getMappingSupport only reads the cache, so it finds a support only after getMap
 * has loaded that map. registerMap and unregisterMap go straight to UserMapDAO, and unregisterMap
 * also drops the cached entries.
 */
package blackboard.platform.user.mapping.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.user.mapping.service.MappingSupport;
import blackboard.platform.user.mapping.service.MappingSupportException;
import blackboard.platform.user.mapping.service.UserMap;
import blackboard.platform.user.mapping.service.UserMapException;
import blackboard.platform.user.mapping.service.UserMapping;
import blackboard.platform.user.mapping.service.UserMapping.MappingState;
import blackboard.platform.user.mapping.service.UserMapping.SynchStatus;
import blackboard.platform.user.mapping.service.UserMappingException;
import blackboard.platform.user.mapping.service.UserMappingManager;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every public method that takes a map name throws UserMapException from getMap when no map has
 * that name.
 */
public class UserMappingManagerImpl implements UserMappingManager
{
    /**
     * The DAOs and both caches are static and shared by every instance. Access to the HashMaps is
     * synchronized on mapNameToMap.
     */
    private static UserMapDAO mapDAO = new UserMapDAO();
    private static UserMappingDAO userMappingDAO = new UserMappingDAO();
    private final static HashMap<String, UserMap> mapNameToMap = new HashMap<String, UserMap>();
    private final static HashMap<String, MappingSupport> mapNameToMappingSupport = new HashMap<String, MappingSupport>();
    
	/**
	 * Per instance, unlike the static DAOs and caches.
	 */
	Log LOG = LogServiceFactory.getInstance().getDefaultLog();

    /* (non-Javadoc)
     * @see blackboard.platform.user.mapping.service.UserMappingManager#getUserMapping(java.lang.String, java.lang.String)
     */
    @Override
    public UserMapping getUserMapping(String key, String mapName) throws UserMapException
    {
        // Returns null when the key has no mapping in this map.
        return userMappingDAO.loadByMappingKey(key, getMap(mapName).getId());
    }

    @Override
     public void mapAllUsers(String mapName, SynchStatus initialSynchStatus)
    {
        // getMap runs first because it fills the support cache that getMappingSupport reads. The
        // false argument leaves unavailable users out.
        UserMap map = getMap(mapName);
        try
        {
            MappingSupport mappingSupport = getMappingSupport(map);
            userMappingDAO.createInitialMap(map.getId(), mappingSupport, false, initialSynchStatus);
            
        }
        catch (PersistenceException e)
        {
            LOG.logError("Error performing initial mapping of all users", e);
            // The checked PersistenceException is logged and then rethrown as an unchecked
            // UserMappingException.
            throw new UserMappingException("Error   performing initial mapping of all users", e);
        }
        
    }

    /* (non-Javadoc)
     * @see blackboard.platform.user.mapping.service.UserMappingManager#deleteMapping(blackboard.persist.Id, java.lang.String)
     */
    @Override
    public void deleteMapping(Id userId, String mapName)
    {
        userMappingDAO.deleteByUserId(userId, getMap(mapName).getId());
    }

    /* (non-Javadoc)
     * @see blackboard.platform.user.mapping.service.UserMappingManager#deleteMappingsByState(blackboard.platform.user.mapping.service.UserMapping.MappingState, blackboard.platform.user.mapping.service.UserMapping.SynchStatus, java.lang.String)
     */
    @Override
    public void deleteMappingsByState(MappingState state, SynchStatus synchStatus, String mapName) throws UserMapException
    {
        userMappingDAO.deleteByState(state, synchStatus, getMap(mapName).getId());
    }

    /* (non-Javadoc)
     * @see blackboard.platform.user.mapping.service.UserMappingManager#mapUser(blackboard.persist.Id, java.lang.String, java.lang.String)
     */
    @Override
    public void mapUser(Id userId, String key, String mapName)
    {
        // An existing mapping for this user and map is never overwritten; the call logs and throws
        // instead.
        if (userMappingDAO.loadByUserId(userId, getMap(mapName).getId()) == null) {
            UserMapping mapping = new UserMapping();
            mapping.setMapId(getMap(mapName).getId());
            mapping.setUserId(userId);
            mapping.setMappingKey(key);
            userMappingDAO.persist(mapping);
        } else {
            String msg = "Attempt to create an existing mapping for user [" + userId.toExternalString() + "] and map [" + mapName + "]";
            LOG.logError(msg);
            throw new UserMappingException(msg);
        }

    }
    
    @Override
    public void mapUser(Id userId, String mapName)
    {
        // Resolving the map first also caches its mapping support, if it has one, before it is
        // read on the next line.
        UserMap map = getMap(mapName);
        MappingSupport support = getMappingSupport(map);
        String key = null;
        try
        {
            key = support == null ? null : support.generateMappingKey(userId);
        }
        catch (MappingSupportException e)
        {
            String msg = "Could not generate key for user: " + userId.toString() + " and map: " + mapName; 
            LOG.logError(msg);
            throw new UserMapException(msg);
        }
        // With no support, or when the support returns null, the user's pk1 becomes the key.
        // Example: pk1 42 gives key "42". A userId that is not a PkId fails here with
        // ClassCastException.
        if (key == null) {
            key = String.valueOf(((PkId)userId).getPk1());
        }
        mapUser(userId, key, mapName);
        
    }

    /* (non-Javadoc)
     * @see blackboard.platform.user.mapping.service.UserMappingManager#unregisterMap(java.lang.String)
     */
    @Override
    public void unregisterMap(String mapName)
    {
        // The id comes from the database, not the cache. The cache is cleared even when no map has
        // this name.
        UserMap map = mapDAO.loadByName(mapName);
        clearMapCache(mapName);
        if (map != null) 
        {
            mapDAO.deleteById(map.getId());
        }
       
    }

    /* (non-Javadoc)
     * @see blackboard.platform.user.mapping.service.UserMappingManager#updateMappingState(blackboard.persist.Id, blackboard.platform.user.mapping.service.UserMapping.MappingState, java.lang.String)
     */
    @Override
    public void updateMappingState(Id userId, MappingState state, String mapName) throws UserMapException
    {
        // No synch-status filter, so the user's row in this map is updated whatever its current
        // status.
        userMappingDAO.updateMappingState(state, getMap(mapName).getId(), userId, null);
    }

    /* (non-Javadoc)
     * @see blackboard.platform.user.mapping.service.UserMappingManager#updateMappingStates(blackboard.platform.user.mapping.service.UserMapping.MappingState, blackboard.platform.user.mapping.service.UserMapping.SynchStatus, blackboard.platform.user.mapping.service.UserMapping.SynchStatus, java.lang.String)
     */
    @Override
    public void updateMappingStates(MappingState mappingState, SynchStatus synchStatus, SynchStatus currentSynchStatus, String mapName) throws UserMapException
    {
        // The order matters: the state update filters on currentSynchStatus, and running the
        // status update first would change that value. Example: with current Pending and new
        // status Done, updating the status first leaves no Pending rows for the state update to
        // match.
        if (mappingState != null) {
            userMappingDAO.updateMappingState(mappingState, getMap(mapName).getId(), null, currentSynchStatus);
        }
        if (synchStatus != null) {
            userMappingDAO.updateSynchStatus(synchStatus, getMap(mapName).getId(), null, currentSynchStatus);
        }
    }

    /* (non-Javadoc)
     * @see blackboard.platform.user.mapping.service.UserMappingManager#updateSynchStatus(java.util.List, blackboard.platform.user.mapping.service.UserMapping.SynchStatus)
     */
    @Override
    public void updateSynchStatus(List<UserMapping> mappings, SynchStatus status)
    {
        // A null or empty list does nothing, and a null status is stored as None.
        userMappingDAO.updateSyncStatus(mappings, status);
        
    }

    /* (non-Javadoc)
     * @see blackboard.platform.user.mapping.service.UserMappingManager#updateSynchStatus(blackboard.platform.user.mapping.service.UserMapping, blackboard.platform.user.mapping.service.UserMapping.SynchStatus)
     */
    @Override
    public void updateSynchStatus(UserMapping mapping, SynchStatus status)
    {
        // Filters on the mapping's in-memory synch status. If the row's status has changed in the
        // database since it was loaded, nothing is updated.
        userMappingDAO.updateSynchStatus(status, mapping.getMapId(), mapping.getUserId(), mapping.getSynchStatus());
        
    }
    
   
    /* (non-Javadoc)
     * @see blackboard.platform.user.mapping.service.UserMappingManager#getUserMappings(blackboard.platform.user.mapping.service.UserMapping.MappingState[], blackboard.platform.user.mapping.service.UserMapping.SynchStatus, java.lang.String)
     */
    @Override
    public List<UserMapping> getUserMappings(MappingState[] withState, SynchStatus synchStatus, String mapName) 
    {
        // A null synchStatus returns rows of any synch status.
        return userMappingDAO.loadByMappingState(withState, synchStatus, getMap(mapName).getId());
    }


    /* (non-Javadoc)
     * @see blackboard.platform.user.mapping.service.UserMappingManager#getUserMappingKeys(java.util.List, java.lang.String)
     */
    @Override
    public List<String> getUserMappingKeys(List<Id> userIds, String mapName) 
    {
        ArrayList<String> keys = new ArrayList<String>();
        // Users without a mapping are skipped, so the result can be shorter than userIds and
        // positions need not line up. Example: three ids with the middle one unmapped give two
        // keys.
        for (Id userId : userIds) {
            UserMapping mapping = userMappingDAO.loadByUserId(userId, getMap(mapName).getId());
            if (mapping != null) {
                keys.add(mapping.getMappingKey());
            }    
        }
        return keys;
    }


    /* (non-Javadoc)
     * @see blackboard.platform.user.mapping.service.UserMappingManager#registerMap(java.lang.String, boolean, java.lang.String)
     */
    @Override
    public void registerMap(String name, boolean automaticUpdate, String mappingSupportExtension)
    {
        // The check for an existing name runs before the insert. The extension name is only stored
        // here; getMap resolves it later.
        if (mapDAO.loadByName(name) != null) {
            throw new UserMapException("A map with name " + name + " already exists. All maps must have unique names.");
        }
        UserMap map = new UserMap();
        map.setName(name);
        map.setAutomaticUpdate(automaticUpdate);
        map.setMappingSupport(mappingSupportExtension);
        mapDAO.persist(map);
    }


    /* (non-Javadoc)
     * @see blackboard.platform.user.mapping.service.UserMappingManager#mapExists(java.lang.String)
     */
    @Override
    public boolean mapExists(String mapName)
    {
        return mapDAO.loadByName(mapName) != null;
    }
    
    
    /**
     * Returns null both for a map without support and for a map that getMap has not yet cached.
     */
    private MappingSupport getMappingSupport(UserMap map)
    {
        synchronized (mapNameToMap) {
        return mapNameToMappingSupport.get(map.getName());
        }
    }
    
    /**
     * Loads the map on a cache miss and caches it once its mapping support is resolved. If the
     * support lookup fails, the map is not cached, so later calls retry the lookup.
     */
    private UserMap getMap(String name) throws UserMapException
    {
        synchronized (mapNameToMap) {
        UserMap map = mapNameToMap.get(name);
        if (map == null) {
            map = mapDAO.loadByName(name);
            if (map == null) {
                throw new UserMapException("Could not find user map with name: " + name);
            } else {
                // An empty support name caches the map without a support entry, so
                // getMappingSupport then returns null and callers fall back to default keys.
                if (StringUtil.notEmpty(map.getMappingSupport())) {
                    try
                    {
                        // The map's stored support string is used as the extension name in the
                        // registry, and the result must implement MappingSupport.
                        MappingSupport support = (MappingSupport)ExtensionRegistryFactory.getInstance().getExtension(map.getMappingSupport());
                        if (support == null) {
                            throw new UserMapException("Nonexistent mapping support service: " + map.getMappingSupport());
                        } else {
                            mapNameToMappingSupport.put(map.getName(), support);
                        }
                    }
                    catch (Exception e)
                    {
                        // This also catches the UserMapException thrown for a missing support and
                        // rewraps it with this message. Because the map is not cached on failure,
                        // the next call retries the lookup.
                        throw new UserMapException("Error getting mapping support service: " + map.getMappingSupport(), e);
                    }
                }
                mapNameToMap.put(name, map);
            }
        }
        return map;
        }
    }

    @Override
    public UserMapping getUserMapping(Id userId, String mapName) throws UserMapException
    {
        return userMappingDAO.loadByUserId(userId, getMap(mapName).getId());
    }

    @Override
    public void saveMapping(UserMapping mapping)
    {
        // persist rejects the mapping when its user id cannot be loaded.
        userMappingDAO.persist(mapping);
    }
    
    private void clearMapCache(String mapName)
    {
        // Both entries are removed under the same lock getMap uses, so getMap never sees one cache
        // cleared and the other not.
        synchronized (mapNameToMap) {
        mapNameToMap.remove(mapName);
        mapNameToMappingSupport.remove(mapName);
        }
    }
}
