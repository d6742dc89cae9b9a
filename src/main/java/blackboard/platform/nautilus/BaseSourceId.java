package blackboard.platform.nautilus;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.util.StringUtil;

/**
 * The BaseSourceId is used by the notification system to define the 1:M relationship between a source item and a notification item. It is an immutable
 * class defining how a notification item will be fetched. It is envisioned that this class will be extended to include additional, implementation
 * specific, information for real integrations. Notifications are gathered using a set of fields stored in this object: parent id - optional container
 * of the source item delimited Id and data type source item id/id set - delimited Id and data type source data type - type of the source i.e. Outcome,
 * Discussion etc.. content id - optional id of the content item associated with the source
 */
public class BaseSourceId
{

  protected String _parentIdString = null;
  protected String _sourceIdString = null;
  protected String _sourceType = null;

  public static final String SEPARATOR = "|";

  protected Id _contentId = null;

  /**
   * @param parentId
   *          Optional container of the source item.
   * @param sourceId
   *          The Id of the source that produced this notification item. As an example, in Grade Center, the sourceId would be the column Id.
   * @param sourceType
   *          The datatype of the source, used to distinguish across potentially duplicate Ids, and to standardize lookups. As an example, in Discussions,
   *          the sourceType would be the discussion board Id.
   */
  public BaseSourceId(Id parentId, Id sourceId, String sourceType)
  {
    // The source id must be set and the source type non-empty; the parent is optional and stays
    // null when absent or unset.
    if (sourceId == null || !sourceId.getIsSet() || !StringUtil.notEmpty(sourceType))
    {
      throw new IllegalArgumentException("Failed to create BaseSourceId due to invalid input parameters.");
    }

    setParentIdString(parentId);
    _sourceIdString = getIdAndDataType(sourceId);
    _sourceType = sourceType;
  }

  /**
   * @param parentId
   *          Optional container of the source item. This parameter must be a delimited Id and data type string created using the getIdAndDataType static
   *          method. See javadocs for that method for more information.
   * @param sourceId
   *          The Id of the source that produced this notification item. This parameter must be a delimited Id and data type string created using the
   *          getIdAndDataType static method. See javadocs for that method for more information.
   * @param sourceType
   *          The datatype of the source, used to distinguish across potentially duplicate Ids, and to standardize lookups. As an example, in Discussions,
   *          the sourceType would be the discussion board Id.
   */
  public BaseSourceId(String parentId, String sourceId, String sourceType)
  {
    // Strings are stored as given, so callers must pass values already in "externalId|DataType"
    // form, or lookups and equality will not match ids built from Id objects.
    if (!StringUtil.notEmpty(sourceId) || !StringUtil.notEmpty(sourceType))
    {
      throw new IllegalArgumentException("Failed to create BaseSourceId due to invalid input parameters.");
    }

    setParentIdString(parentId);
    _sourceIdString = sourceId;
    _sourceType = sourceType;
  }

  /**
   * @param parentId
   *          Optional container of the source item.
   * @param sourceId
   *          The Id of the source that produced this notification item. As an example, in Grade Center, the sourceId would be the column Id.
   * @param sourceType
   *          The datatype of the source, used to distinguish across potentially duplicate Ids, and to standardize lookups. As an example, in Discussions,
   *          the sourceType would be the discussion board Id.
   * @param contentId
   *          Optional Id of an item associated with the notification
   */
  public BaseSourceId(Id parentId, Id sourceId, String sourceType, Id contentId)
  {
    this(parentId, sourceId, sourceType);
    setContentId(contentId);
  }

  /**
   * @param parentId
   *          Optional container of the source item. This parameter must be a delimited Id and data type string created using the getIdAndDataType static
   *          method. See javadocs for that method for more information.
   * @param sourceId
   *          The Id of the source that produced this notification item. This parameter must be a delimited Id and data type string created using the
   *          getIdAndDataType static method. See javadocs for that method for more information.
   * @param sourceType
   *          The datatype of the source, used to distinguish across potentially duplicate Ids, and to standardize lookups. As an example, in Discussions,
   *          the sourceType would be the discussion board Id.
   * @param contentId
   *          Optional Id of an item associated with the notification
   */
  public BaseSourceId(String parentId, String sourceId, String sourceType, Id contentId)
  {
    this(parentId, sourceId, sourceType);
    setContentId(contentId);
  }

  /**
   * @return Returns the _sourceType.
   */
  public String getSourceType()
  {
    return _sourceType;
  }

  /**
   * @return Returns the source Id string, which is the combined Id and data type.
   */
  public String getSourceIdString()
  {
    return _sourceIdString;
  }

  /**
   * @return Returns the parent Id string, which is the combined Id and data type.
   */
  public String getParentIdString()
  {
    return _parentIdString;
  }

  /**
   * setParentIdString
   * 
   * @param parentId
   */
  public void setParentIdString(Id parentId)
  {
    _parentIdString = getIdAndDataType(parentId);
  }

  /**
   * setParentIdString
   * 
   * @param parentId
   *          which must be combined Id|DataType
   */
  public void setParentIdString(String parentId)
  {
    _parentIdString = parentId;
  }

  /**
   * @return Returns the contentId.
   */
  public Id getContentId()
  {
    return _contentId;
  }

  /**
   * @param id
   *          The content id to set.
   */
  public void setContentId(Id id)
  {
    this._contentId = id;
  }

  /**
   * Gets a delimited string out of an Id object. The delimiter is defined by the static string SEPARATOR, which is "|".
   * 
   * @param id
   * @return String which is the combined Id|DataType string
   */
  public static String getIdAndDataType(Id id)
  {
    String idString = null;
    if (id != null && id.getIsSet())
    {
      // Casts to PkId, so any other Id implementation throws ClassCastException here.
      idString = getIdAndDataType(((PkId) id).toExternalString(), id.getDataType());
    }
    return idString;
  }

  /**
   * Generates combined, come delimited, external string ids from the passed idString and dataType
   * 
   * @param idExternalString
   * @param dataType
   * @return a combined Id|DataType string
   */
  public static String getIdAndDataType(String idExternalString, DataType dataType)
  {
    // Produces e.g. "_123_1|SomeType" from external id "_123_1"; the data type part comes from its
    // toString.
    return idExternalString + SEPARATOR + dataType;
  }

  /**
   * Takes a delimited string external Id string and returns only the unique portion (eg. the PK_1 value)
   * 
   * @param delimitedId
   * @return String a string representing the unique Id of the parameter, delimited id string
   */
  public static String getPk1ExternalString(String delimitedId)
  {
    String pk1ExternalString = "";

    // Parse the string out and format the result
    if (StringUtil.notEmpty(delimitedId) && delimitedId.indexOf(SEPARATOR) > 0)
    {
      pk1ExternalString = delimitedId.substring(0, delimitedId.indexOf(SEPARATOR));
    }
    return pk1ExternalString;
  }

  /**
   * Takes a delimited string external Id string and returns only the unique portion (eg. the PK_1 value)
   * 
   * @return String a string representing the unique Id of the source, delimited id string
   */
  public String getSourcePk1ExternalString()
  {
    return getPk1ExternalString(_sourceIdString);
  }

  /**
   * Takes a delimited string external Id string and returns only the unique portion (eg. the PK_1 value)
   * 
   * @return String a string representing the unique Id of the parent, delimited id string
   */
  public String getParentPk1ExternalString()
  {
    return getPk1ExternalString(_parentIdString);
  }

  /**
   * hashCode
   * 
   * @return int
   */
  @Override
  public int hashCode()
  {
    // Uses the same four fields as equals, so equal instances always hash alike.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((_contentId == null) ? 0 : _contentId.hashCode());
    result = prime * result + ((_parentIdString == null) ? 0 : _parentIdString.hashCode());
    result = prime * result + ((_sourceIdString == null) ? 0 : _sourceIdString.hashCode());
    result = prime * result + ((_sourceType == null) ? 0 : _sourceType.hashCode());
    return result;
  }

  /**
   * equals
   * 
   * @param obj
   * @return boolean
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Exact class match: a subclass instance never equals a BaseSourceId even with identical
    // fields.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    BaseSourceId other = (BaseSourceId) obj;
    if (_contentId == null)
    {
      if (other._contentId != null)
      {
        return false;
      }
    }
    else if (!_contentId.equals(other._contentId))
    {
      return false;
    }
    if (_parentIdString == null)
    {
      if (other._parentIdString != null)
      {
        return false;
      }
    }
    else if (!_parentIdString.equals(other._parentIdString))
    {
      return false;
    }
    if (_sourceIdString == null)
    {
      if (other._sourceIdString != null)
      {
        return false;
      }
    }
    else if (!_sourceIdString.equals(other._sourceIdString))
    {
      return false;
    }
    if (_sourceType == null)
    {
      if (other._sourceType != null)
      {
        return false;
      }
    }
    else if (!_sourceType.equals(other._sourceType))
    {
      return false;
    }
    return true;
  }

}
