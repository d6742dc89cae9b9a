/*
 * Persisted link between one user and one user map, stored in user_mapping with the user id, the
 * map id, a mapping key and two status enums. The user and map columns refer to User and UserMap
 * records, and the key is the external id by which UserMappingManager finds a mapping. The mapping
 * state marks a user as new, modified or deleted, and the synch status tracks where a
 * synchronization stands; both are stored as two-letter codes. Equality and hashing cover all five
 * fields plus the inherited identity.
 */
package blackboard.platform.user.mapping.service;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("user_mapping")
public class UserMapping extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(UserMapping.class);
  
  /**
   * The four codes line up with the four constants in declaration order, for example None with NO
   * and Deleted with DE, so both lists must change together.
   */
  @EnumValueMapping(values = {"NO", "NW", "MD", "DE"})
  public enum MappingState
  {
    // A default state, or any other unknown state.
    None,
    // A new user that does not exist in the cross-ref table.
    New,
    // A user that has been modified since the last sync.
    Modified,
    // A user that has been deleted since the last sync.
    Deleted;
  }  
  
  
  
  /**
   * Five codes paired in order with the five constants, for example PendingFull with PF and Never
   * with NE.
   */
  @EnumValueMapping(values = {"NO", "PE", "PF", "FL", "NE"})
  public enum SynchStatus
  {
    // default state, on sync complete
    None,
    
    // pending member updates in non-final state
    Pending,
    
    // pending final individual and bulk groups synch
    PendingFull,
    
    // failure state
    Failed,
    
    // never synched
    Never;
  }
  
  
  /**
   * Column users_pk1 holding the id of the mapped user.
   */
  @Column(value="users_pk1", def=UserMappingDef.USER_ID)
  @RefersTo(User.class)
  private Id _userId;
  
  @Column(value="user_map_pk1", def=UserMappingDef.USER_MAP_ID)
  @RefersTo(UserMap.class)
  private Id _mapId;
  
  /**
   * External key looked up by UserMappingManager.getUserMapping; under the manager's contract one
   * key should lead back to a single user within a map.
   */
  @Column(value="mapping_key", def=UserMappingDef.MAPPING_KEY)
  private String _mappingKey;
  
  /**
   * Defaults to New, so a freshly built mapping counts as a user not yet in the cross-ref table.
   */
  @Column(value="mapping_state", def=UserMappingDef.MAPPING_STATE)
  private MappingState _mappingState = MappingState.New;
  
  /**
   * Defaults to None, the state after a completed synch.
   */
  @Column(value="synch_status", def=UserMappingDef.SYNCH_STATUS)
  private SynchStatus _synchStatus = SynchStatus.None;

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id id)
  {
    _userId = id;
  }

  public String getMappingKey()
  {
    return _mappingKey;
  }

  public void setMappingKey(String key)
  {
    _mappingKey = key;
  }

  public MappingState getMappingState()
  {
    return _mappingState;
  }

  /**
   * A null argument is replaced by New, so this setter never leaves the state null.
   */
  public void setMappingState(MappingState status)
  {
    _mappingState = (status == null) ? MappingState.New : status;
  }

  public SynchStatus getSynchStatus()
  {
    return _synchStatus;
  }

  /**
   * Unlike setMappingState, null is stored as given, so getSynchStatus can return null after this
   * call.
   */
  public void setSynchStatus(SynchStatus synchStatus)
  {
    _synchStatus = synchStatus;
  }

  public Id getMapId()
  {
    return _mapId;
  }

  public void setMapId(Id id)
  {
    _mapId = id;
  }

  /**
   * Combines the inherited hash with all five fields using multiplier 31, a null field counting as
   * 0, keeping it consistent with equals.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((_mapId == null) ? 0 : _mapId.hashCode());
    result = prime * result + ((_mappingKey == null) ? 0 : _mappingKey.hashCode());
    result = prime * result + ((_mappingState == null) ? 0 : _mappingState.hashCode());
    result = prime * result + ((_synchStatus == null) ? 0 : _synchStatus.hashCode());
    result = prime * result + ((_userId == null) ? 0 : _userId.hashCode());
    return result;
  }

  /**
   * Equal only when inherited equality holds, the runtime classes match exactly, and map id, key,
   * mapping state, synch status and user id are all equal, two nulls counting as equal.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!super.equals(obj))
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    UserMapping other = (UserMapping) obj;
    if (_mapId == null)
    {
      if (other._mapId != null)
      {
        return false;
      }
    }
    else if (!_mapId.equals(other._mapId))
    {
      return false;
    }
    if (_mappingKey == null)
    {
      if (other._mappingKey != null)
      {
        return false;
      }
    }
    else if (!_mappingKey.equals(other._mappingKey))
    {
      return false;
    }
    if (_mappingState == null)
    {
      if (other._mappingState != null)
      {
        return false;
      }
    }
    else if (!_mappingState.equals(other._mappingState))
    {
      return false;
    }
    if (_synchStatus == null)
    {
      if (other._synchStatus != null)
      {
        return false;
      }
    }
    else if (!_synchStatus.equals(other._synchStatus))
    {
      return false;
    }
    if (_userId == null)
    {
      if (other._userId != null)
      {
        return false;
      }
    }
    else if (!_userId.equals(other._userId))
    {
      return false;
    }
    return true;
  }
}
