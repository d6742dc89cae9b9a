/*
 * Persisted record for a named user map, stored in the user_map table through column annotations
 * whose def names come from UserMapDef. It holds the map's name, a flag for adding mappings
 * automatically, and a string for the map's mapping support. Equality and hashing combine the
 * inherited identity with all three fields.
 */
package blackboard.platform.user.mapping.service;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.IdentifiableUtil;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("user_map")
public class UserMap extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(UserMap.class);
  
  /**
   * A descriptive name for the user map.
   */
  @Column(value="name", def=UserMapDef.NAME)
  private String _name;
  
  /**
   * Newly added users will automatically have a mapping added to this table.
   */
  @Column(value="auto_update_ind", def=UserMapDef.AUTOMATIC_UPDATE)
  private Boolean _automaticUpdate = false;
  
  /**
   * Column mapping_support, kept as a plain string that this class never interprets.
   */
  @Column(value="mapping_support", def=UserMapDef.MAPPING_SUPPORT)
  private String _mappingSupport;

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  /**
   * The field is a nullable Boolean while this getter returns a primitive, so the value goes
   * through IdentifiableUtil.getSafeValue instead of being unboxed directly.
   */
  public boolean isAutomaticUpdate()
  {
    return IdentifiableUtil.getSafeValue(_automaticUpdate, Boolean.class);
  }

  public void setAutomaticUpdate(boolean automaticUpdate)
  {
    _automaticUpdate = automaticUpdate;
  }
  
  public String getMappingSupport() {
    return _mappingSupport;
  }

  public void setMappingSupport(String mappingSupport) {
    _mappingSupport = mappingSupport;
  }

  /**
   * Folds flag, mapping support and name into the inherited hash with multiplier 31, a null field
   * counting as 0, so maps that are equal under equals give the same hash.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((_automaticUpdate == null) ? 0 : _automaticUpdate.hashCode());
    result = prime * result + ((_mappingSupport == null) ? 0 : _mappingSupport.hashCode());
    result = prime * result + ((_name == null) ? 0 : _name.hashCode());
    return result;
  }

  /**
   * Requires inherited equality first, then the exact same runtime class, then null-aware equality
   * of the flag, mapping support and name; because of the getClass check a subclass instance is
   * never equal to a plain UserMap.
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
    UserMap other = (UserMap) obj;
    if (_automaticUpdate == null)
    {
      if (other._automaticUpdate != null)
      {
        return false;
      }
    }
    else if (!_automaticUpdate.equals(other._automaticUpdate))
    {
      return false;
    }
    if (_mappingSupport == null)
    {
      if (other._mappingSupport != null)
      {
        return false;
      }
    }
    else if (!_mappingSupport.equals(other._mappingSupport))
    {
      return false;
    }
    if (_name == null)
    {
      if (other._name != null)
      {
        return false;
      }
    }
    else if (!_name.equals(other._name))
    {
      return false;
    }
    return true;
  }
}
