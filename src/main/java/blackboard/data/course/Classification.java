package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.data.Immutable;
import blackboard.data.ImmutableException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;

/**
 * Affords some high level categorization of course entities.
 * <P>
 * This class represents a single classification. This object could represent
 * any node in the classification hierarchy.
 * 
 * <P>
 * The classification root nodes must have their parentId set to
 * Id.UNSET_ID.
 */
 
public class Classification extends BbObject implements Immutable
{
  public static final DataType DATA_TYPE = new DataType(Classification.class);
  
  /** The classification resource bundle. */
  public static final String RESOURCE_BUNDLE = "classifications";

  /**
   * Set by setComplete(). After that, every setter throws ImmutableException.
   */
  boolean _bIsComplete = false;

  public Classification()
  {
    _bbAttributes.setId(ClassificationDef.DATA_SOURCE_ID, Id.UNSET_ID);
    _bbAttributes.setString(ClassificationDef.TITLE, null);
    _bbAttributes.setString(ClassificationDef.BATCH_UID, null);
    _bbAttributes.setInteger(ClassificationDef.ROW_STATUS, 0);
    // A new classification is a root node, because its parent id is UNSET_ID.
    _bbAttributes.setId(ClassificationDef.PARENT_ID, Id.UNSET_ID);
    _bbAttributes.setBbObject(ClassificationDef.PARENT);
  }

  // --------------------------------------------------------------------------
  // Property get/set methods
  // --------------------------------------------------------------------------
  /**
   * Gets the batch uid property
   * 
   * @return The batch uid property
   */
  public String getBatchUid()
  {
    return (_bbAttributes.getSafeString(ClassificationDef.BATCH_UID));
  }

  /**
   * Associate the specified batch uid to this entity
   * 
   * @param strBatchUid
   */
  public void setBatchUid(String strBatchUid)
  {
    assertIsNotComplete();
    _bbAttributes.setString(ClassificationDef.BATCH_UID, strBatchUid);
  }

  /**
   * Gets the value of the DataSourceId property.
   * 
   * @return the value of the DataSourceId property
   */
  public Id getDataSourceId()
  {
    return _bbAttributes.getSafeId(ClassificationDef.DATA_SOURCE_ID);
  }

  /**
   * Sets the value of the DataSourceId property, which is the instance
   * internal identifier for the DataSource with which this entity is associated.
   * 
   * @param iDataSourceId the dataSource internal identifier
   */
  public void setDataSourceId(Id iDataSourceId)
  {
    assertIsNotComplete();
    _bbAttributes.setId(ClassificationDef.DATA_SOURCE_ID, iDataSourceId);
  }

  /**
   * Gets the parent id. A classification doesn't necessarilly have a parent.
   * 
   * @return the id of the parent classification
   */
  public Id getParentId()
  {
    return _bbAttributes.getSafeId(ClassificationDef.PARENT_ID);
  }

  /**
   * Sets the id of the parent classification.
   * 
   * @param iParentId the id of the parent classification
   */
  public void setParentId(Id iParentId)
  {
    assertIsNotComplete();
    _bbAttributes.setId(ClassificationDef.PARENT_ID, iParentId);
  }
  
  /**
   * Gets the value of the Title property in it's persistent format.
   * 
   * @return The value of the Title property in it's persistent format.
   */
  public String getPersistentTitle()
  {
    return _bbAttributes.getSafeString(ClassificationDef.TITLE);
  }

  /**
   * Gets the value of the Title property in it's localized format.
   * 
   * @return the title of the classification
   */
  public String getTitle()
  {
    // The stored title is a resource key, resolved against the classifications bundle on each
    // call.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentTitle());
  }

  /**
   * Sets the value of the Title property.
   * 
   * @param strTitle the title of the classification
   */
  public void setTitle(String strTitle)
  {
    assertIsNotComplete();
    _bbAttributes.setString(ClassificationDef.TITLE, strTitle);
  }

  /**
   * Gets the parent classification, or null if none is set.
   * 
   * @return the parent classification
   * @see #getParentId()
   */
  public Classification getParent()
  {
    return (Classification)_bbAttributes.getBbObject(ClassificationDef.PARENT);
  }
  
  /**
   * Sets the parent classification. The Id of the parent classification is also set internally.
   * 
   * @param parent the parent classification
   */
  public void setParent(Classification parent)
  {
    // This runs before any change, so a completed object keeps both parent fields as they were.
    assertIsNotComplete();
    // Keeps ParentId in step with the parent object. Passing null turns the node back into a root,
    // with UNSET_ID.
    if (parent != null)
    {
      setParentId(parent.getId());
    }
    else
    {
      setParentId(Id.UNSET_ID);
    }
    
    // The parent object is stored only after its id has been written, so the two fields always
    // describe the same parent.
    _bbAttributes.setBbObject(ClassificationDef.PARENT, parent);
  }
 
  // --------------------------------------------------------------------------
  // Overridden Template Methods
  // --------------------------------------------------------------------------

  /*
   * (non-Javadoc)
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return (DATA_TYPE);
  }


  // --------------------------------------------------------------------------
  // Constructs
  // --------------------------------------------------------------------------

  /**
   * Sets this classification as completed, fixing its mutable state.
   * <P>
   * Once this object is complete, no attempts should be made to modify it. These attempts
   * will result in an ImmutableException being thrown.
   * 
   */
  @Override
  public void setComplete()
  {
    // This cannot be undone. No method clears the flag.
    _bIsComplete = true;
  }

  /**
   * Helper to assert if this classification is complete or not.
   * 
   * @throws ImmutableException
   */
  private final void assertIsNotComplete() throws ImmutableException
  {
    if (_bIsComplete)
      throw new ImmutableException();
  }
}
