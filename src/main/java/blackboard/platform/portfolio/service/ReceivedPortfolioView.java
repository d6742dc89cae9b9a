package blackboard.platform.portfolio.service;

import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Calendar;

/**
 * View object for a Received Portfolio.
 */
public class ReceivedPortfolioView 
{
  
  /**
   * Constructor
   */
  public ReceivedPortfolioView()
  {
    super();
  }
  
  /**
   * Enum describing portfolio or folder
   */
  public enum Type
  {
    /**
     * The sort order ranks types from FOLDER at 1 to OUTCOMES_PORTFOLIO at 4. It is independent of
     * declaration order, so ordinal() is not a substitute for it.
     */
    OUTCOMES_PORTFOLIO(4), PERSONAL_PORTFOLIO(3), BASIC_PORTFOLIO(2), FOLDER(1);
    
    private final Integer _sortOrder;

    Type(Integer sortOrder)
    {
      _sortOrder = sortOrder;
    }

    public Integer getSortOrder()
    {
      return _sortOrder;
    }
  }
  /**
   * True if the receive portfolio is a personal portfolio.
   * @return 
   */
  public boolean isPersonalPortfolio()
  {
    // All the isX checks return false while the type is unset.
    return _type == Type.PERSONAL_PORTFOLIO;
  }
  
  /**
   * True if the receive portfolio is an outcomes portfolio.
   * @return 
   */
  public boolean isOutcomesPortfolio()
  {
    return _type == Type.OUTCOMES_PORTFOLIO;
  }
  
  /**
   * True if the receive portfolio is a basic portfolio.
   * @return 
   */
  public boolean isBasicPortfolio()
  {
    return _type == Type.BASIC_PORTFOLIO;
  }
  
  /**
   * True if the receive portfolio is a folder.
   * @return 
   */
  public boolean isFolder()
  {
    return _type == Type.FOLDER;
  }
  
  /**
   * The type of the portfolio or folder.
   * @return type
   */
  public Type getType()
  {
    return _type;
  }
  
  /**
   * Sets the type of the portfolio or folder.
   * @param type 
   */
  public void setType(Type type)
  {
    _type = type;
  }

  /**
   * Gets the first name for creator of the Portfolio.
   * @return name
   */
  public String getFirstName()
  {
    // The name and text getters return "" instead of null, so callers can render them directly.
    return _firstName == null ? "" : _firstName;    
  }

  /**
   * Sets the first name for creator of the Portfolio.
   * @param name 
   */
  public void setFirstName(String name)
  {
    _firstName = name;
  }
  
  /**
   * Gets the Last name for creator of the Portfolio.
   * @return name
   */
  public String getLastName()
  {
    return _lastName == null ? "" : _lastName;    
  }
  
  
  /**
   * Sets the Last name for creator of the Portfolio.
   * @param name 
   */
  public void setLastName(String name)
  {
    _lastName = name;
  } 
  
  
  /**
   * Gets the user name for creator of the Portfolio.
   * @return
   */
  public String getUserName()
  {
    return _userName == null ? "" : _userName;    
  }
  
  /**
   * Sets the user name for creator of the Portfolio.
   * @param name 
   */
  public void setUserName(String name)
  {
    _userName = name;
  }   
  
  
  /**
   * Gets the title of the Portfolio.
   * @return title
   */
  public String getTitle()
  {
    return _title == null ? "" : _title;
  }
  
  /**
   * Sets the title of the Portfolio.
   * @param name 
   */
  public void setTitle(String name)
  {
    _title = name;
  }
  
  /**
   * Gets the description of the Portfolio.
   * @return description
   */
  public String getDescription()
  {
    return _description == null ? "" : _description;
  }
  
  /**
   * Sets the description of the Portfolio.
   * @param description 
   */
  public void setDescription(String description)
  {
    _description = description;
  } 
  
  /**
   * Gets the id of the portfolio.
   * @return id
   */
  public Number getId()
  {
    // The id is required. Reading it before setId throws rather than returning null.
    if( _id == null )
      throw new IllegalStateException();
    
    return _id;
  }
  
  /**
   * sets the id of the portfolio.
   * @param id 
   */
  public void setId(Number id)
  {
    _id = id;
  }
  
  /**
   * Retreives the association id for a portfolio in folder.
   * @return the id or null if in root folder
   */
  public Number getAssociationId() 
  {
    // This is null for items at the root level and for folders. Only portfolio rows inside a
    // folder carry an association id.
    return _associationId;
  }
  
  /**
   * Sets the association id.
   * @param id
   */
  public void setAssociationId(Number id)
  {
    _associationId = id;
  }
  /**
   * Sets the mnodified date.
   * @param date
   */
  public void setModifiedDate(Calendar date)
  {
    _modifiedDate = date;
  }
  
  /**
   * Gets the modified date.
   * 
   * @return date
   */
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }
  
  /**
   * Gets the modified date formatted for the current locale.
   * 
   * @return date
   */
  public String getFormattedModifiedDate()
  {
    // A null date gives "", as happens for basic portfolios, whose query returns NULL for the
    // date.
    if (_modifiedDate == null)
    {
      return "";
    }
    
    // The date is formatted with the current locale and medium date and time styles.
    return LocaleManagerFactory.getInstance().getLocale().formatDateTime(
                                                                         _modifiedDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
  }

  private String _firstName;
  private String _lastName;
  private String _userName;
  private String _title;
  private Number _id; // id for folder or portfolio
  private String _description;
  private Number _associationId;
  private Calendar _modifiedDate;
  private Type _type;
}
