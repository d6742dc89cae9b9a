package blackboard.platform.security;

import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@code Entitlement} is a named container for a capability/right.
 * 
 */
public class Entitlement
{
  /**
   * This enumeration identifies the type of constraint for which this Entitlement can be used. 
   */
  public enum Type
  {
    /**
     * Course constraint 
     */
    Course,
  
    /**
     * Personal information constraint
     */
    Personal,
  
    /**
     * System wide constraint
     */
    System;

    /**
     * Returns an array containing the string name of all the Type values.
     * @return String[]
     */
    public static String[] stringValues()
    {
      List<String> strValues = new ArrayList<String>();
      for(Type type : Type.values())
        strValues.add(type.name());
      
      // Names follow declaration order: "Course", "Personal", "System".
      return strValues.toArray(new String[0]);
    }
  };
  
  /**
   * DATA_TYPE
   */
  public static final DataType DATA_TYPE = new DataType(Entitlement.class);
  
  /**
   * RESOURCE_BUNDLE
   */
  public static final String RESOURCE_BUNDLE = "navigation_item";
  
  private String _entitlementUid;
  private Type _type;

  private String _label;
  private Id _plugInId;

  private Id _id;

  /**
   * Constructor
   */
  public Entitlement()
  {
    // Only the no-argument constructor sets the id to unset; the uid constructor leaves it null.
    _id = Id.UNSET_ID;
  }
  
  /**
   * Constructor
   * @param entitlementUid
   */
  public Entitlement(String entitlementUid)
  {
    _entitlementUid = entitlementUid;
  }

  /**
   * Get entitlement unique identifier
   * @return String
   */
  public String getEntitlementUid()
  {
    return _entitlementUid;
  }

  /**
   * Set entitlement unique identifier
   * @param entitlementUid
   */
  public void setEntitlementUid(String entitlementUid)
  {
    _entitlementUid = entitlementUid;
  }

  /**
   * Get the entitlement id.
   * 
   * @return Id
   */
  public Id getId()
  {
    return _id;
  }
  
  /**
   * Set the entitlement id.
   * 
   * @param id Id
   */
  public void setId(Id id)
  {
    _id = id;
  }
  
  /**
   * Get the plug-in id for this entitlement
   * 
   * @return Id
   */
  public Id getPlugInId()
  {
    return _plugInId;
  }

  /**
   * Set the plug-in id for this entitlement
   * 
   * @param plugInId
   */
  public void setPlugInId(Id plugInId)
  {
    _plugInId = plugInId;
  }

  /**
   * Get the entitlement type
   * @return Type
   */
  public Type getType()
  {
    return _type;
  }

  /**
   * Set entitlement type
   * @param type
   */
  public void setType(Type type)
  {
    _type = type;
  }

  /**
   * Get the persistent label for this entitlement
   * @return String
   */
  public String getPersistentLabel()
  {
    return _label;
  }
  
  /**
   * Get the label for this entitlement
   * @return String
   */
  public String getLabel()
  {
    return getLocalizedString(getPersistentLabel());
  }

  /**
   * Set entitlement label
   * @param label
   */
  public void setLabel(String label)
  {
    _label = label;
  }

  @Override
  public int hashCode()
  {
    // Hashing and equality go only by uid, so two entitlements with the same uid count as one in a
    // set whatever their label, type or plug-in. A null uid makes both methods throw.
    return getEntitlementUid().hashCode();
  }

  @Override
  public boolean equals(Object o)
  {
    return  (o instanceof Entitlement) &&
            (this._entitlementUid.equals(((Entitlement)o)._entitlementUid));
  }
  
  /**
   * Validate this entitlement object
   * 
   * @throws ValidationException
   */
  public void validate() 
    throws ValidationException
  {
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  @Override
  public String toString()
  {
    return getEntitlementUid();
  }

  /**
   * Looks up the key in the plug-in's bundle when the plug-in is localized, otherwise in the navigation item bundle.
   */
  private String getLocalizedString(String key)
  {    
    // Plug-in lookup is tried only with a valid plug-in id that is localized; otherwise the key is
    // looked up in the navigation item bundle.
    if(Id.isValid(_plugInId))
    {
      final PlugInManager plgMgr = PlugInManagerFactory.getInstance();
      
      if(plgMgr.isPlugInLocalized(_plugInId))
        return LocalizationUtil.getBundleString(null, key, _plugInId);
    }
    
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, key);
  }
}
