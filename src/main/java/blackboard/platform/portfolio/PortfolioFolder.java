package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * PortfolioFolder value object
 * 
 */
public class PortfolioFolder implements Identifiable
{
  
  /**
   * Starts as null, not UNSET_ID, so callers must check for null before calling methods on it.
   */
  private Id _id;
  private Id _parentId;
  private Id _userId;

  private String _title;
  
  private Calendar _createdDate;
  
  private Calendar _modifiedDate;

  
  /**
   * DataType for persistence
   */
  public static final DataType DATA_TYPE = new DataType(
      PortfolioFolder.class);
  
  /**
   * Constructor
   */
  public PortfolioFolder()
  {
    _id = null;
    // The parent starts as UNSET_ID; the getter also allows Id.INVALID.
    _parentId = Id.UNSET_ID;
    _userId = Id.UNSET_ID;
    // Title and both dates stay null until set; nothing here fills them in.
    _title = null;
    _createdDate = null;
    _modifiedDate = null;
  }
  
    /**
     * Values: Id value or Id.UNSET_ID
     *
     * @return this PortfolioFolder id
     * @see Identifiable#getId
     */
    public Id getId()
    {
      // Returns null on a new folder, since the constructor sets the id to null rather than
      // UNSET_ID.
      return _id;
    }
    
    /**
     * Values: Id value or Id.UNSET_ID
     *
     * @see Identifiable#setId
     */
    public void setId(Id id)
    {
      _id = id;
    }
    
    /**
     * Values: Id value or Id.UNSET_ID or Id.INVALID
     *
     * @return this PortfolioFolder Parent id
     *
     */
    public Id getParentId()
    {
     // UNSET_ID and Id.INVALID are both allowed, so code reading the parent must handle each one.
     return _parentId;
    }

    /**
     * Values: Id value or Id.UNSET_ID or Id.INVALID
     *
     * @param parentId
     *
     */
    public void setParentId(Id parentId)
    {
      _parentId = parentId;
    }



    /**
     * Values: Id value or Id.UNSET_ID
     *
     * @return this portfolio user id 
     *
     */
    public Id getUserId()
    {
      return _userId;
    }

    /**
     * Values: Id value or Id.UNSET_ID
     *
     * @param userId of this PortfolioFolder
     *
     */
    public void setUserId(Id userId)
    {
      _userId = userId;
    }

    /**
     * Values: String value or null
     *
     * @return this portfolio folder title
     *
     */
    public String getTitle()
    {
      return _title;
    }

    /**
     * Values: String value or null
     *
     * @param title
     *
     */
    public void setTitle(String title)
    {
      _title = title;
    }
  /**
   * Values: Calendar value or null
   *
   * @return When this PortfolioFolder was created
   *
   */
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  /**
   * Values: Calendar value or null
   *
   * @param createdDate
   *
   */
  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }
  /**
   * Values: Calendar value or null
   *
   * @return When this PortfolioFolder was modified
   *
   */
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  /**
   * Values: Calendar value or null
   *
   * @param modifiedDate
   *
   */
  public void setModifiedDate(Calendar modifiedDate)
  {
    _modifiedDate = modifiedDate;
  }
  
  
  /**
   * DataType for persistence
   * <p/>
   * Values: PortfolioFolder DataType
   *
   * @return the DataType for persistence
   *
   */
  public DataType getDataType()
  {
    // The same static DATA_TYPE is shared by every folder instance.
    return DATA_TYPE;
  }
 
}
