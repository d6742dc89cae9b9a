package blackboard.platform.forms;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.EnumValueMappingHelper;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.StringUtil;

/**
 * Defines a field associated with a ProcessStep.
 */
public abstract class Field extends StepElement
{
  public static final DataType DATA_TYPE = new DataType(Field.class);
  public static final String RESOURCE_BUNDLE = "field";

  private final static int DEFAULT_WIDTH = 30;
  /** Row height for a normal field */
  private final static int DEFAULT_HEIGHT = 1;

  public static final int TINY_STRING_MAX = 50;
  public static final int SHORT_STRING_MAX = 100;
  public static final int UNIQUE_ID_MAX = 256;

  public static final int MEDIUM_STRING_MAX = 255;

  public static final int LONG_STRING_MAX = 1000;

  private AttributeDefinition _attribute;

  /**
   * Constructor.
   */
  public Field()
  {
    // Every attribute key is seeded so that reads before any setter find a defined value.
    _bbAttributes.setString(FieldDef.ATTRIBUTE_ENTITY_TYPE, null);
    _bbAttributes.setString(FieldDef.ATTRIBUTE_NAME, null);
    
    // Width is no longer applicable so force it to the default value.
    _bbAttributes.setInteger(FieldDef.COLS, DEFAULT_WIDTH);
    _bbAttributes.setString(FieldDef.HELP, null);
    _bbAttributes.setBoolean(FieldDef.IS_BB_REQUIRED, false);
    _bbAttributes.setBoolean(FieldDef.IS_HIDDEN, false);
    _bbAttributes.setBoolean(FieldDef.IS_REQUIRED, false);
    _bbAttributes.setBoolean(FieldDef.IS_WRITABLE, false);
    _bbAttributes.setString(FieldDef.LABEL, null);
    _bbAttributes.setString(FieldDef.DEFAULT_VALUE, null);

    _bbAttributes.setInteger(FieldDef.ROWS, DEFAULT_HEIGHT);
    // This calls the abstract getFieldType() during construction, so a subclass implementation
    // must not depend on its own fields.
    _bbAttributes.setObject(FieldDef.FIELD_TYPE_VALUE, getFieldType());
  }

  /**
   * Gets the name of the attribute. This is the name of the java method, without the "get" prefix,
   * on the entity's bb object. For example, the name of the Name attribute of the Announcement
   * entity would be "Name".
   * @return String
   */
  public String getAttributeName()
  {
    return (_bbAttributes.getSafeString(FieldDef.ATTRIBUTE_NAME));
  }

  /**
   * Sets the attribute name.
   * @param attributeName
   */
  public void setAttributeName(String attributeName)
  {
    _bbAttributes.setString(FieldDef.ATTRIBUTE_NAME, attributeName);
  }
  
  /**
   * Gets the default value. Only an available value of an enumerated attribute is returned,
   * otherwise null.
   * @return String
   */
  public String getDefaultValue()
  {
    String def = _bbAttributes.getSafeString(FieldDef.DEFAULT_VALUE);
    
    // A default is returned only for enumerated attributes and only when the stored value maps to
    // an available enum value; in every other case the result is null.
    if(StringUtil.notEmpty(def) && getAttribute() instanceof EnumeratedAttributeDefinition)
    {
      EnumeratedAttributeDefinition.EnumeratedValue enumValue = ((EnumeratedAttributeDefinition)getAttribute()).fromEnumValue(def);
      if(null != enumValue && enumValue.isAvailable())
      {
        return enumValue.getExternalString();
      }
      
      return null;
    }
    
    return null;
  }

  /**
   * Sets the default value.
   * @param defaultVal
   */
  public void setDefaultValue(String defaultVal)
  {
    _bbAttributes.setString(FieldDef.DEFAULT_VALUE, defaultVal);
  }
 /**
  * Returns the entity type that owns the attribute being specified.  Field types that define
  * related entities, fields of type related, will return the data type being related to this entity.  Examples
  * of entity types are post, thread, forum.
  *
  * @return String
  */
  public String getAttributeEntityType()
  {
    return(_bbAttributes.getSafeString(FieldDef.ATTRIBUTE_ENTITY_TYPE));
  }

  /**
  * Sets the attribute entity type.
  * @param attributeEntityType
  */
  public void setAttributeEntityType(String attributeEntityType)
  {
    _bbAttributes.setString(FieldDef.ATTRIBUTE_ENTITY_TYPE, attributeEntityType);
  }

    
  /**
   * Returns whether or not the attribute contains secured data
   */
  public boolean getIsSecured()
  {    
    // The attribute is loaded lazily from the name and entity type if it was not set.
    return getAttribute().isSecure();
  }
  
  /*
   * The override setting is kept separately from the effective writability so that it can be
   * persisted back as read.
   */
  /**
   * Is the user allowed to write to it?
   * 
   * @return the writable
   */
  public boolean getIsWritable()
  {
    // The stored override is ANDed with the attribute metadata, so external or read-only
    // attributes are never writable.
    return _bbAttributes.getSafeBoolean(FieldDef.IS_WRITABLE) && !getAttribute().isExternal() && getAttribute().isWritable();
  }

  /**
   * Gets the IsWritable attribute to support attribute override.
   * @return boolean
   */
  public boolean getIsWritableOverride()
  {
    return _bbAttributes.getSafeBoolean(FieldDef.IS_WRITABLE);
  }

  /**
   * Specify if user is allowed to write into it.  False by default.
   * @param isWritable
   */
  public void setIsWritableOverride(boolean isWritable)
  {
    _bbAttributes.setBoolean(FieldDef.IS_WRITABLE, isWritable);
  }

  /**
   * Gets the IsBbRequired attribute. IsBbRequired is set to true by code to prevent a field from
   * being deleted.
   * @return boolean
   */
  public boolean getIsBbRequired()
  {
    return _bbAttributes.getSafeBoolean(FieldDef.IS_BB_REQUIRED);
  }

  /**
   * Set to true prevent the end user from removing this field from the steps. The end user can
   * move the field and set other attributes of it.
   * @param isBbRequired
   */
  public void setIsBbRequired(boolean isBbRequired)
  {
    _bbAttributes.setBoolean(FieldDef.IS_BB_REQUIRED, isBbRequired);
  }

  /**
   * Gets the string to be used as the label for the field. The label is the string that is by
   * default shown to the left of an input element.
   * @return String
   */
  public String getLabel()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentLabel());
  }

  /**
   * Returns the persisted form of the label.
   * @return String
   */
  public String getPersistentLabel()
  {
    return (_bbAttributes.getSafeString(FieldDef.LABEL));
  }

  /**
   * Sets the label for the field.
   * @param label
   */
  public void setLabel(String label)
  {
    // If the caller passes back the localized label unchanged, the persisted bundle key is kept
    // instead of the translated text.
    String p = getLabel();
    
    if( (p != null) && (p.equals(label)) )
    {
      _bbAttributes.setString(FieldDef.LABEL, getPersistentLabel());
    }
    else
    {
      _bbAttributes.setString(FieldDef.LABEL, label);
    }
  }

  /**
   * Gets the IsRequired attribute of a field. The IsRequired attribute designates if it is required
   * to have a value in the field when the form is submitted.
   * @return boolean
   */
  public boolean getIsRequired()
  {
    return _bbAttributes.getSafeBoolean(FieldDef.IS_REQUIRED);
  }
  
  /**
   * True if the field is hidden.
   * @return boolean
   */
  public boolean getIsHidden()
  {
    return _bbAttributes.getSafeBoolean(FieldDef.IS_HIDDEN);
  }

  /**
   * Set the field to be hidden or not.
   * @param isHidden
   */
  public void setIsHidden(boolean isHidden)
  {
    _bbAttributes.setBoolean(FieldDef.IS_HIDDEN, isHidden);
  }

  /**
   * Specifies whether the field is required to have a value. False by default.
   * @param isRequired
   */
  public void setIsRequired(boolean isRequired)
  {
    _bbAttributes.setBoolean(FieldDef.IS_REQUIRED, isRequired);
  }

  /**
   * Gets the help text associated with the field. This text is meant to be rendered in such a
   * manner that users can become aware of its presence.
   * @return String
   */
  public String getHelp()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentHelp());
  }
  
  /**
   * Returns the persisted form of the help.
   * @return String
   */
  public String getPersistentHelp()
  {
    String help = _bbAttributes.getSafeString(FieldDef.HELP);
    return help;
  }

  /**
   * Sets the help text for the field.
   * @param help
   */
  public void setHelp(String help)
  {
    String p = getHelp();
    
    // Same rule as setLabel: echoing the localized help back keeps the stored key.
    if( (p != null) && (p.equals(help)) )
    {
      _bbAttributes.setString(FieldDef.HELP, getPersistentHelp());
    }
    else
    {
      _bbAttributes.setString(FieldDef.HELP, help);
    }
  }

  /**
   * Gets the cols attribute of the field. The cols attribute is meant to provide a hint, to
   * whatever is processing the step, to what the width, relative to other fields of the same step,
   * the field should be.
   * @return int
   */
  public int getCols()
  {
    // getInteger is used rather than a safe getter; the constructor seeds COLS and ROWS so these
    // have values.
    return (_bbAttributes.getInteger(FieldDef.COLS));
  }

  /**
   *  Sets the cols attribute of the field.
   *  @param cols
   */
  public void setCols(int cols)
  {
    _bbAttributes.setInteger(FieldDef.COLS, cols);
  }

  /**
   * Gets the rows attribute of the field. The rows attribute is meant to provide a hint, to
   * whatever is processing the step, to the a number of rows the field should take up, relative to
   * other fields of the same step,.
   * @return int
   */
  public int getRows()
  {
    return (_bbAttributes.getInteger(FieldDef.ROWS));
  }

  /**
   * Sets the rows attribute of the field.
   * @param rows
   */
  public void setRows(int rows)
  {
    _bbAttributes.setInteger(FieldDef.ROWS, rows);
  }

  /**
   * Returns the attribute metadata for this field. Note that it is necessary to set the name
   * and entity type of the field before using this method.
   * @return AttributeDefinition
   */
  public AttributeDefinition getAttribute()
  {
    // The attribute is loaded lazily from the name and entity type and cached; changing either
    // later does not refresh it.
    if (null == _attribute)
    {
      DataType d = EntityTypeRegistryFactory.getInstance().getDataType(getAttributeEntityType());
      _attribute = AttributeDefinitionManagerFactory.getInstance().getDefinition(d, getAttributeName());  
    }
    
    return _attribute;
  }

  /**
   * Sets the attribute metadata for this field, along with the matching attribute name and
   * entity type.
   * @param attribute
   */
  public void setAttribute(AttributeDefinition attribute)
  {
    // A null attribute throws here, because getName is called on it.
    _attribute = attribute;
    setAttributeName(_attribute.getName());
    setAttributeEntityType(EntityTypeRegistryFactory.getInstance().getKey(_attribute.getEntityDataType()));      
  }
  
  /**
   * A field is treated as related when it is a display field.
   * 
   * @return The boolean
   */
  public boolean isRelated() {
    // Only DisplayField counts as related; other relationship fields such as FilePicker return
    // false.
    return getFieldType().equals(FieldType.DisplayField);
  }
  
  /**
   * Returns a displayable, user-friendly label for the AttributeEntityLabel or AttributeLabel
   * 
   * @return the label
   */
  public String getAttributeEntityLabel() {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_forms");
    if (isRelated()) {
      // The entity type key doubles as the bundle key for its display name.
      String typeLabel = bundle.getString(getAttributeEntityType());
      return bundle.getString("fieldprop.field.attrlabel", typeLabel, getAttributeName());
    }
    return getAttributeName(); 
  }

  /*
   * (non-Javadoc)
   * @see blackboard.persist.Persistable#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Defines the type of field.
   */
  @EnumValueMapping(values = { "InputText", "Select", "SelectBox", "SpellcheckedText", "TextArea", "InputHidden","Date", "Boolean",
      "Integer", "Float", "Long", "DisplayField", "RadioGroup", "Picker", "MultiTypedPicker", "Time", "FilePicker", "DateTime", "SelectCourse", "SelectUser", "StringPicker"
      })
  public static enum FieldType
  {
    InputText("blackboard.platform.forms.InputText"),
    Select("blackboard.platform.forms.Select"),
    SelectBox("blackboard.platform.forms.SelectBox"),
    SpellcheckedText("blackboard.platform.forms.SpellcheckedText"),
    TextArea("blackboard.platform.forms.TextArea"),
    InputHidden("blackboard.platform.forms.InputHidden"),
    Date("blackboard.platform.forms.InputDate"),
    Boolean("blackboard.platform.forms.InputBoolean"),
    Integer("blackboard.platform.forms.InputInteger"),
    Float("blackboard.platform.forms.InputFloat"),
    Long("blackboard.platform.forms.InputLong"),
    DisplayField("blackboard.platform.forms.DisplayField"),
    RadioGroup("blackboard.platform.forms.RadioGroup"),
    Picker("blackboard.platform.forms.Picker"),
    MultiTypedPicker("blackboard.platform.forms.MultiTypedPicker"),
    Time("blackboard.platform.forms.InputTime"),
    FilePicker("blackboard.platform.forms.FilePicker"),
    DateTime("blackboard.platform.forms.InputDateTime"),
    SelectCourse("blackboard.platform.forms.SelectCourse"),
    SelectUser("blackboard.platform.forms.SelectUser"),
    StringPicker("blackboard.platform.forms.StringPicker");

    private String _fieldClass;

    FieldType(String fieldClass)
    {
      _fieldClass = fieldClass;
    };

    public String getFieldClass()
    {
      return _fieldClass;
    }
    
    public String getTypeString() {
      // Returns the persisted string from the @EnumValueMapping list; that list must stay in the
      // same order as the constants.
      return EnumValueMappingHelper.getMapping(this);
    }
  }

  /**
   * Clones the field and re-applies the attribute metadata to the copy.
   */
  @Override
  public Object clone()
  {
    // The copy receives the same attribute instance. If _attribute is null, the copy loads it
    // lazily.
    Field obj = (Field) super.clone();
    
    /*
     * _attribute will be null if setAttribute is not explicitly called.
     */
    if (null != _attribute)
    {
      obj.setAttribute(_attribute);
    }
    return obj;
  }

  /**
   * Returns a static string indicating the step type associated with the element, "FIELD" for
   * fields.
   */
  @Override
  public String getType()
  {
    return "FIELD";
  }

  /**
   * Returns this field's type.
   */
  public abstract FieldType getFieldType();
}
