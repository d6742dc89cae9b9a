/*
 * One column of an attribute list: it names an attribute, by name and owning entity key, on either
 * the list's own entity or a referenced entity, plus display settings such as position, lock type,
 * sort and permanent flags and a label key. Data types and the PropertyAttributeDefinition are
 * looked up lazily through the shared registry and attribute manager, then cached in fields.
 * getLabel tries two resource bundles before falling back to the raw label, and getColumnName
 * prefixes reference columns with the matching reference attribute's name. Equality and hashing go
 * only by id, which each instance receives fresh when created.
 */
package blackboard.platform.attributelist;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.ReferenceAttribute;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.intl.LocalizationUtil;

public class AttributeListColumnDefinitionImpl implements AttributeColumnDefinition
{
  public static final DataType DATA_TYPE = new DataType(AttributeListColumnDefinitionImpl.class);
  private static final String COLUMN_BUNDLE_NAME = "attribute_list_column";
  private static final String ATTRIBUTE_BUNDLE_NAME = "attribute_definition";

  /**
   * A new id is generated for every instance, clones included.
   */
  private Id _id = Id.newId(DATA_TYPE);
  private DataType _entityDataType;
  private String _entityKey;
  private AttributeListTypes.ColumnType _columnType = null;
  private int _position;
  private AttributeListTypes.LockType _lockType;
  private boolean _isPermanent;
  private boolean _isSortable;
  private boolean _initialSort;

  private String _customLabel;

  private Id _parentCollectionId = null;

  private String _attributeName;
  private String _attributeEntityKey;
  private DataType _attributeEntityDataType;
  private boolean _reference;

  private PropertyAttributeDefinition _attribute;

  /**
   * Both services are fetched once when the class loads and are shared by all instances.
   */
  private static AttributeDefinitionManager _attributeManager = AttributeDefinitionManagerFactory.getInstance();
  private static EntityTypeRegistry _entityRegistry = EntityTypeRegistryFactory.getInstance();
  
  public AttributeListColumnDefinitionImpl()
  {
    
  }
  
  /**
   * The column type is not a parameter and stays null until setColumnType is called.
   */
  public AttributeListColumnDefinitionImpl(String listEntityKey,
      String attributeName, String attributeEntityKey,
      boolean isReference, boolean isSortable,
      boolean isPermanent, boolean isInitialSort, 
      int position, AttributeListTypes.LockType lockType, String label,
      Id parentListId)
  {
    setParentColumnSetId(parentListId);
    setEntityKey(listEntityKey);
    setAttributeName(attributeName);
    setAttributeEntityKey(attributeEntityKey);
    setReference(isReference);
    setSortable(isSortable);
    setPermanent(isPermanent);
    setPosition(position);
    setLockType(lockType);
    setCustomLabel(label);
    setInitialSort(isInitialSort);
  }

  public String getEntityKey()
  {
    return _entityKey;
  }

  @Override
  public DataType getListDataType()
  {
    // Resolved once and cached; a later setEntityKey does not clear the cached type.
    if (_entityDataType == null)
      _entityDataType = _entityRegistry.getDataType(getEntityKey());
    
    return _entityDataType;
  }

  public Id getParentColumnSetId()
  {
    return _parentCollectionId;
  }

  public void setParentColumnSetId(Id parentId)
  {
    _parentCollectionId = parentId;
  }

  public void setEntityKey(String key)
  {
    _entityKey = key;
  }


  @Override
  public boolean isPermanent()
  {
    return _isPermanent;
  }

  public void setPermanent(boolean permanent)
  {
    _isPermanent = permanent;
  }

  @Override
  public boolean isSortable()
  {
    return _isSortable;
  }

  public void setSortable(boolean sortable)
  {
    _isSortable = sortable;
  }

  public void setInitialSort(boolean initial)
  {
    _initialSort = initial;
  }

  @Override
  public boolean isInitialSort()
  {
    return _initialSort;
  }

  @Override
  public AttributeListTypes.LockType getLockType()
  {
    return _lockType;
  }

  public void setLockType(AttributeListTypes.LockType type)
  {
    _lockType = type;
  }

  @Override
  public int getPosition()
  {
    return _position;
  }

  public void setPosition(int _position)
  {
    this._position = _position;
  }

  public String getCustomLabel()
  {
    return _customLabel;
  }

  public void setCustomLabel(String _label)
  {
    this._customLabel = _label;
  }
  
  @Override
  public String getLabel()
  {
    String label = null;
    
    try
    {
      // The custom label is used as the bundle key. A missing result, or one equal to the key
      // itself, is treated as untranslated, so the attribute bundle is tried next; for example,
      // key "name" returned as "name" leads to the second lookup.
      label = LocalizationUtil.getBundleString(COLUMN_BUNDLE_NAME, getCustomLabel());
      if (label == null || label.equals(getCustomLabel()))
        label = LocalizationUtil.getBundleString(ATTRIBUTE_BUNDLE_NAME, getCustomLabel());
    }
    catch (Exception e) { }
    
    // Any exception from either lookup is swallowed, and the custom label is then shown as is.
    if (label == null)
      label = getCustomLabel();
    
    return label;
  }

  public String getAttributeName()
  {
    return _attributeName;
  }

  public void setAttributeName(String name)
  {
    this._attributeName = name;
  }

  @Override
  public PropertyAttributeDefinition getAttribute()
  {
    // Looked up once from the attribute's entity type and name, then cached even if a setter
    // changes those values later.
    if (_attribute == null)
      _attribute = _attributeManager.getPropertyDefinition(getAttributeEntityDataType(), _attributeName);
    
    return _attribute;
  }

  public String getAttributeEntityKey()
  {
    return _attributeEntityKey;
  }

  public void setAttributeEntityKey(String key)
  {
    _attributeEntityKey = key;
  }
  
  public DataType getAttributeEntityDataType()
  {
    // Cached like the list data type; setAttributeEntityKey afterwards has no effect on it.
    if (_attributeEntityDataType == null)
      _attributeEntityDataType = _entityRegistry.getDataType(getAttributeEntityKey());
    return _attributeEntityDataType;
  }

  @Override
  public boolean isReference()
  {
    return _reference;
  }

  public void setReference(boolean reference)
  {
    _reference = reference;
  }


  @Override
  public String getColumnName()
  {
    // Primary columns use the bare attribute name.
    if (!isReference())
      return getAttributeName();
    
    // The first reference attribute of the list's entity whose type is the attribute entity's
    // class gives the prefix; reference "course" and attribute "title" yield "course.title".
    for (ReferenceAttribute refAtt : _attributeManager.getReferenceAttributes(getListDataType()))
    {// we only do one level of join so this will work
      if (refAtt.type().equals(getAttributeEntityDataType().getTypeClass()))
        return refAtt.name() + "." + getAttributeName();
    }
    
    // Reaching here means no reference attribute matched; toString calls getColumnName, so it
    // throws as well in this case.
    throw new RuntimeException("Unable to find reference attribute");
  }
  
  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }


  @Override
  public AttributeListTypes.ColumnType getColumnType()
  {
    return _columnType;
  }

  public void setColumnType(AttributeListTypes.ColumnType type)
  {
    _columnType = type;
  }

  public String getStringImage()
  {
    return "";
  }

  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append("[AttributeListColumnDefinitionImpl [");
    buf.append("id: " + getId() + "; ");
    buf.append("entityKey: " + getEntityKey() + "; ");
    buf.append("attributeName: " + getAttributeName() + "; ");
    buf.append("attributeEntityKey: " + getAttributeEntityKey() + "; ");
    buf.append("isReference: " + isReference() + "; ");
    buf.append("columnName: " + getColumnName() + "; ");
    buf.append("columnType: " + getColumnType() + "; ");
    buf.append("position: " + getPosition() + "; ");
    buf.append("lockType: " + getLockType() + "; ");
    buf.append("isPermanent: " + isPermanent() + "; ");
    buf.append("isSortable: " + isSortable() + "; ");
    buf.append("isInitialSort: " + isInitialSort() + "; ");
    buf.append("label: " + getLabel() + "; ");
    buf.append("]");
    
    return buf.toString();
  }
  
  @Override
  public Object clone()
  {
    // Copies the settings but not the id, column type or cached lookups, so the clone gets a new
    // id and is never equal to this column.
    return  new AttributeListColumnDefinitionImpl(_entityKey,
        _attributeName, _attributeEntityKey,
        _reference, _isSortable,
        _isPermanent, _initialSort, 
        _position, _lockType, _customLabel,
        _parentCollectionId);
  }
  @Override
  public boolean equals(Object obj)
  {
    // Only ids are compared, so two columns with identical settings but different ids differ.
    if (!(obj instanceof AttributeListColumnDefinitionImpl))
      return false;
    
    return ((AttributeListColumnDefinitionImpl)obj).getId().equals(getId());
  }
  
  @Override
  public int hashCode()
  {
    // Derived from the id alone, matching equals.
    return 37 * getId().hashCode();
  }
}
