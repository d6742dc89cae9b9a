package blackboard.platform.user.mapping.service;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.user.mapping.service.UserMapping.MappingState;
import blackboard.platform.user.mapping.service.UserMapping.SynchStatus;

import java.util.List;

/**
 * This service is the only valid point for adding/editing user maps. A user map is intended to supply 
 * functionality that you expect to use in a plugin, it basically links a userId to an external id.
 * <p>
 * Not all user ids need be in the user-mapping table. If there is no valid external id then there will be no
 * entry in the user-mapping table.
 * <p>
 * In general, the id should map 1:1 in both directions. A given external id should only map back to a single user id
 * and vice-versa.
 * <p>
 * The class related to the user map is the UserMap table. This table specifies the 'name' of the map and whether it
 * updates automatically.
 */
public interface UserMappingManager
{
  /**
   * Add a user map for synchronization.
   * 
   * @param name The name of the map
   * @param automaticUpdate whether an added user should automatically be mapped by this map
   * @param mappingSupportClass the MappingSupport class used by this map
   */
  public void registerMap(String name, boolean automaticUpdate, String mappingSupportClass);
  
  
  /**
   * Remove a user map from synchronization.
   * 
   * @param name The name of the map
   */
  public void unregisterMap(String name);
  
  
  /**
   * Returns whether the map exists
   */
  public boolean mapExists(String mapName);
  
  
  /**
   * Update all mappings with the specified synch status
   * 
   * @param mapName The map to be updated. Specify null to modify for all maps.
   * @param synchStatus The new synch status
   */
  @Transaction
  public void mapAllUsers(String mapName, UserMapping.SynchStatus synchStatus);
  
  
  /**
   * Map the user to the map. This will automatically be performed when UserManager.addUser is called, if the map is
   * flagged for auto update. The mappingKey is generated via the plugins MappingSupport class.
   * 
   * <em>Note: the exception should not be thrown needlessly. That means, it should only be thrown when the user 
   * genuinely does not exist</em>
   *  
   * @param userId The unique id of the user to be updated
   * @param mapName The name of the map to be updated
   */
  public void mapUser(Id userId, String mapName) throws UserMapException;
  
  
  /**
   * Map the user to the map. This will automatically be performed when UserManager.addUser is called, if the map is
   * flagged for auto update.
   * 
   * <em>Note: the exception should not be thrown needlessly. That means, it should only be thrown when the user 
   * genuinely does not exist</em>
   * 
   * @param userId The unique id of the user to be updated
   * @param mapName The name of the map to be updated
   * @param mappingKey the key value by which to map the user; use the MappingSupport to make this key for you.
   */
  public void mapUser(Id userId, String mapName, String mappingKey) throws UserMapException;
  
  
  /**
   * Update a user map
   * 
   * @param userId The unique id of the user to be updated
   * @param mappingState The state of the mapping.
   * @param mapName The name of the map to be updated
   */
  public void updateMappingState(Id userId, MappingState mappingState, String mapName) throws UserMapException;
  
  
  /**
   * Update a user map
   * 
   * @param mappingState The state of the mapping.
   * @param oldSynchStatus old synch status, expected for all users you want to be updated
   * @param newSynchStatus new synch status to be applied to all specified mappings
   * @param mapName The name of the map to be updated. Specify null to apply to all maps.
   */
  @Transaction
  public void updateMappingStates(MappingState mappingState, SynchStatus oldSynchStatus, 
                                  SynchStatus newSynchStatus, String mapName) throws UserMapException;
  
  
  /**
   * Update the synch status on a set of user mappings
   * 
   * @note You can only update the synch status based on a UserMapping that came back from getUserMappings.
   * @param mappings Previously loaded mappings
   * @param synchStatus The new synch status
   */
  public void updateSynchStatus(List<UserMapping> mappings, SynchStatus synchStatus);
  
  
  /**
   * Update the synch status on a user mapping
   * 
   * @note You can only update the synch status based on a UserMapping that came back from getUserMappings.
   * @param mapping A previously loaded mapping
   * @param synchStatus The new synch status
   */
  public void updateSynchStatus(UserMapping mapping, SynchStatus synchStatus);
  
  
  /**
   * Get all the user mappings for the specified mapping state and synch status.
   * 
   * @param mappingState Get mappings with this state. Specify NULL to select all.
   * @param synchStatus Get mappings with this synch status. Specify NULL to select all.
   * @param mapName Select all mappings under mapName. Specify NULL to select all.
   * 
   * @return A list of user mappings for the specified criteria
   */
  public List<UserMapping> getUserMappings(UserMapping.MappingState[] mappingState, SynchStatus synchStatus, String mapName);
  
  
  /**
   * Delete a user map
   * 
   * @param userId The unique id of the user to be updated
   * @param mapName The name of the map to be updated
   */
  public void deleteMapping(Id userId, String mapName) throws UserMapException;
  
  
  /**
   * Delete mappings in bulk
   * 
   * @param mappingState The mapping state of the entry.
   * @param synchStatus The synch status of the entry.
   * @param mapName The name of the map to be updated. Specify null to apply to all maps.
   */
  public void deleteMappingsByState(MappingState mappingState, SynchStatus synchStatus, String mapName) throws UserMapException;
  
  
  /**
   * Get a user mapping for an external id
   * 
   * @note This call does not specify a synch status or mappingState
   * @param mappingKey
   * @param mapName
   * @return The mapping for the specified external id and map name, null if not found.
   */
  public UserMapping getUserMapping(String mappingKey, String mapName) throws UserMapException;
  
  
  /**
   * Get mapping keys for the specified users
   * @param userIds
   * @param mapName
   */
  public List<String> getUserMappingKeys(List<Id>userIds, String mapName);
  
  
  /**
   * Get a UserMapping for a specified user
   * 
   * @note This call does not specify a synch status or mappingState
   * @param userId
   * @param mapName
   * @return The mapping for the specified user id and map name, null if not found.
   */
  public UserMapping getUserMapping(Id userId, String mapName) throws UserMapException;
  
  
  /**
   * Save the user mapping.
   * 
   * @param mapping
   */
  public void saveMapping(UserMapping mapping);
}
