/*
 * Holds one list definition together with its current materialized list, either loaded from the
 * list definition view or built from a ListDefinition. Definition values are plain fields, while
 * every ML-prefixed accessor reads or writes the embedded MaterializedList; this is how the view
 * map fills the materialized list columns into that object. Setting the id also stamps it on the
 * materialized list as its parent definition id, so the two stay linked. The list type decides
 * both the display label and, for email lists, the type key that is returned.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.listmanager.ListDefinition;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.util.BundleUtil;

import java.util.Calendar;

/**
 * The data container for List Definition management APIs. This object contains
 * information from a list definition as well as the current MaterializedList
 * associated with the List Definition.
 */
public class ListDefRecord implements Identifiable
{
  /**
   * Shared data type, also passed to the id mappings of both database maps so that loaded pk1
   * values become ids of this type.
   */
  public static final DataType DATA_TYPE = new DataType(ListDefRecord.class);

  private Id _id;

  private String _name;
  private String _description;
  private ListType _type;
  private String _typeKey;
  private String _pointOfContact;
  private boolean _isAvailable;
  private boolean _isRefreshable;

  protected Calendar _modifiedDate;
  protected Calendar _createdDate;

  /**
   * Version count, filled from the view's versions column; the constructor resets it to 0.
   */
  private int _versions;

  // Where the list is available; stored as "A", "S" or "C".
  @EnumValueMapping(values = { "A", "S", "C" })
  public static enum Availability
  {
    All, Selected, SelectedWithChildren;

    // Returns the constant's Java name, such as "SelectedWithChildren", not its stored letter.
    public String getName()
    {
      return name();
    }
  }

  // Discrete types of lists; stored as "E" or "A".
  @EnumValueMapping(values = { "E", "A" })
  public static enum ListType
  {
    EMAIL, ADVANCED;

    public String getName()
    {
      return name();
    }
  }

  /**
   * Defaults to All, so a record built by the no-argument constructor is available in all contexts
   * until set otherwise.
   */
  private Availability _contextAvailability = Availability.All;

  /**
   * Starts as an empty MaterializedList so the ML getters and setters work right after
   * construction, before any list is attached.
   */
  private MaterializedList _currentMaterializedList = new MaterializedList();

  /**
   * Default constructor used by the persistence layer.
   */
  public ListDefRecord()
  {
  }

  /**
   * Constructs a record object from the given definition.
   * 
   * @param listDefinition
   * @param type
   */
  public ListDefRecord(ListDefinition listDefinition, ListType type)
  {
    // The id is copied first because the next line needs it to set the materialized list's parent
    // definition id.
    _id = listDefinition.getId();
    _currentMaterializedList.setParentListDefinitionId(_id);
    _name = listDefinition.getName();
    _description = listDefinition.getDescription();
    _type = type;
    _typeKey = listDefinition.getTypeKey();
    _isAvailable = listDefinition.getIsAvailable();
    _isRefreshable = listDefinition.getIsRefreshable();
    // Dates and the version count start unset; they are not taken from the definition but come
    // from the database mappings.
    _modifiedDate = null;
    _createdDate = null;
    _pointOfContact = listDefinition.getPointOfContact();
    _contextAvailability = listDefinition.getContextAvailability();
    _versions = 0;
  }

  @Override
  public void setId(Id id)
  {
    _id = id;
    // Keeps the materialized list pointing at this definition whenever an id is assigned or
    // loaded.
    _currentMaterializedList.setParentListDefinitionId(_id);
  }

  public void setName(String name)
  {
    _name = name;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public void setType(ListType type)
  {
    _type = type;
  }

  public void setTypeKey(String type)
  {
    _typeKey = type;
  }
  
  public void setVersions(int _versions)
  {
    this._versions = _versions;
  }

  public void setIsAvailable(boolean value)
  {
    _isAvailable = value;
  }
  
  public void setIsRefreshable(boolean isRefreshable)
  {
    _isRefreshable = isRefreshable;
  }

  /**
   * The ML setters write straight into the current MaterializedList, which is how the view map's
   * MLId, MLName, MLDescription and MLTimestamp columns end up in that object.
   */
  public void setMLId(Id id)
  {
    _currentMaterializedList.setId(id);
  }

  public void setMLName(String name)
  {
    _currentMaterializedList.setName(name);
  }

  public void setMLDescription(String description)
  {
    _currentMaterializedList.setDescription(description);
  }

  public void setMLTimestamp(Calendar timestamp)
  {
    _currentMaterializedList.setTimestamp(timestamp);
  }

  /**
   * Replaces the embedded list outright; later ML accessors read and write the new object.
   */
  public void setCurrentMaterializedList(MaterializedList materializedList)
  {
    _currentMaterializedList = materializedList;
  }

  @Override
  public Id getId()
  {
    return _id;
  }

  public String getName()
  {
    return _name;
  }

  public String getDescription()
  {
    return _description;
  }

  public ListType getType()
  {
    return _type;
  }
  
  public String getTypeLabel()
  {
    // Any type other than ADVANCED, null included, gets the email label.
    if(ListType.ADVANCED.equals(_type))
    {
      return BundleUtil.getMessage("instrument_core", "list_def.label.advanced");
    }
    return BundleUtil.getMessage("instrument_core", "list_def.label.email");
  }

  public String getTypeKey()
  {
    // Email lists always report the email member manager key, whatever _typeKey holds; other
    // types, null included, return the stored key.
    if (ListType.EMAIL.equals(_type))
    {
      return "blackboard.platform.EMailMLMemberManager";
    }
    return _typeKey;
  }

  public boolean getIsAvailable()
  {
    return _isAvailable;
  }

  public boolean getIsRefreshable()
  {
    return _isRefreshable;
  }

  public int getVersions()
  {
    return _versions;
  }

  public Id getMLId()
  {
    return _currentMaterializedList.getId();
  }

  public String getMLName()
  {
    return _currentMaterializedList.getName();
  }

  public String getMLDescription()
  {
    return _currentMaterializedList.getDescription();
  }

  public Calendar getMLTimestamp()
  {
    return _currentMaterializedList.getTimestamp();
  }

  public MaterializedList getCurrentMaterializedList()
  {
    return _currentMaterializedList;
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * @return the createdDate
   */
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  /**
   * @param date
   *          the createdDate to set
   */
  public void setCreatedDate(Calendar date)
  {
    this._createdDate = date;
  }

  /**
   * @return the modifiedDate
   */
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  /**
   * @param date
   *          the modifiedDate to set
   */
  public void setModifiedDate(Calendar date)
  {
    _modifiedDate = date;
  }

  public String getPointOfContact()
  {
    return _pointOfContact;
  }

  public void setPointOfContact(String value)
  {
    _pointOfContact = value;
  }

  public Availability getContextAvailability()
  {
    return _contextAvailability;
  }

  public void setContextAvailability(Availability availability)
  {
    _contextAvailability = availability;
  }
}
