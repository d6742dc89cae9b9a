package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Portfolio Folder Association
 * 
 */
public class PortfolioFolderAssociation implements Identifiable
{

  /**
   * Database id
   */
  private Id _id;
  
  /**
   * Database id
   */
  private Id _portfolioId;
  
  /**
   * Database id
   */
  private Id _portfolioFolderId;
  
  /**
   * Date object was created
   */
  private Calendar _createdDate;

  
  /**
   * datatype
   */
  public static final DataType DATA_TYPE =
      new DataType(PortfolioFolderAssociation.class);
  
  /**
   * Constructor
   */
  public PortfolioFolderAssociation()
  {
    // All three ids start as UNSET_ID, so a new association points to no portfolio and no folder
    // until both are set.
    _id = Id.UNSET_ID;
    _portfolioId = Id.UNSET_ID;
    _portfolioFolderId = Id.UNSET_ID;
    // The created date stays null until set.
    _createdDate = null;
  }
  
    /**
     * Values: Id value or Id.UNSET_ID
     *
     * @return this PortfolioFolderAssociation id
     * @see Identifiable#getId
     */
    public Id getId()
    {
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
     * Values: Id value or Id.UNSET_ID
     *
     * @return this PortfolioFolderAssociation PortfolioId id
     *
     */
    public Id getPortfolioId()
    {
      // Identifies the portfolio side of the link; together with the folder id it places one
      // portfolio in one folder.
      return _portfolioId;
    }

    /**
     * Values: Id value or Id.UNSET_ID
     *
     * @param id
     *
     */
    public void setPortfolioId(Id id)
    {
      _portfolioId = id;
    }

    /**
     * Values: Id value or Id.UNSET_ID
     *
     * @return this PortfolioFolderAssociation PortfolioFolderId id
     *
     */
    public Id getPortfolioFolderId()
    {
      // UNSET_ID until assigned; store it only after it is set.
      return _portfolioFolderId;
    }

    /**
     * Values: Id value or Id.UNSET_ID
     *
     * @param id 
     *
     */
    public void setPortfolioFolderId(Id id)
    {
      _portfolioFolderId = id;
    }

  /**
   * Values: Calendar value or null
   *
   * @return When this PortfolioFolderAssociation was created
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
   * @see blackboard.data.DataObject#getDataType
   */
  public DataType getDataType()
  {
    // One shared DATA_TYPE for every association instance.
    return DATA_TYPE;
  }
 
}
