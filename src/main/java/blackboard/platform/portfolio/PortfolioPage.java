package blackboard.platform.portfolio;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Portfolio Page Model Object.
 * 
 */
public class PortfolioPage implements Identifiable
{

  /**
   * The id of this PortfolioPage
   */
  private Id _id;

  /**
   * Date portfolio page was created
   */
  private Calendar _createdDate;

  /**
   * Date portfolio page was modified
   */
  private Calendar _modifiedDate;

  /**
   * id of parent portfolio
   */
  private Id _portfolioId;
  
  /**
   * id of page template for this page
   */
  private Id _portfolioPageTemplateId;

  /**
   * Title
   */
  private String _title;

  /**
   * Description
   */
  private String _description;

  /**
   * Display Order
   */
  private Integer _displayOrder;
  
  /**
   * Header Indicator
   */
  private boolean _headerInd;
  
  /**
   * Footer Indicator
   */
  private boolean _footerInd;
  
  /**
   * Header
   */
  private FormattedText _header;
  
  /**
   * Footer
   */
  private FormattedText _footer;
  
  /**
   * The DataType for persistence
   */
  public static final DataType DATA_TYPE = new DataType(PortfolioPage.class);

  /**
   * Constructor
   */
  public PortfolioPage()
  {
    // The id starts as UNSET_ID and the other fields are cleared; the two calls below then replace
    // the portfolio and template ids with UNSET_ID.
    _id = Id.UNSET_ID;
    _createdDate = null;
    _modifiedDate = null;
    _portfolioId = null;
    _portfolioPageTemplateId = null;
    _title = null;
    _description = null;
    // The display order starts at 0, as on the other portfolio records, until an order is set.
    _displayOrder = 0;
    _headerInd = false;
    _footerInd = false;
    _header = null;
    _footer = null;
    // These go through the setters, so a new page has UNSET_ID for both, as it does for _id.
    setPortfolioId(Id.UNSET_ID);
    setPortfolioPageTemplateId(Id.UNSET_ID);
  }

  /**
   * Get the id of this PortfolioPage Values: Id value or Id.UNSET_ID
   * 
   * @return this PortfolioPage id
   * @see Identifiable#getId
   */
  public Id getId()
  {
    // Returns UNSET_ID on a new page, since the constructor sets the id to it.
    return _id;
  }

  /**
   * Values: Id value or Id.UNSET_ID or Id.INVALID
   * 
   * @see Identifiable#setId
   */
  public void setId(Id id)
  {
    _id = id;
  }

  /**
   * Set the Display Order
   * @param displayOrder - the ordering of this page within a given Portfolio
   */
  public void setDisplayOrder(Integer displayOrder)
  {
    // Boxed overload; passing null here makes a later getDisplayOrder call throw.
    this._displayOrder = displayOrder;
  }

  /**
   * @return Calendar value of when this PortfolioPage was created. If an
   *         PortfolioPage has not been persisted to the database its createdDate
   *         value may be null.
   * @see java.util.Calendar
   * @see java.util.GregorianCalendar
   */
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  /**
   * Set the created date
   */
  public void setCreatedDate(Calendar dtcreated)
  {
    _createdDate = dtcreated;
  }

  /**
   * @return Calendar value of when this PortfolioPage was last modified. If
   *         a PortfolioPage has not been persisted to the database its
   *         modifiedDate value may be null.
   * @see java.util.Calendar
   * @see java.util.GregorianCalendar
   */
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  /**
   * Set the modified date
   */
  public void setModifiedDate(Calendar dtmodified)
  {
    _modifiedDate = dtmodified;
  }


  /**
   * Get the portfolio page template id
   */
  public Id getPortfolioPageTemplateId()
  {
    // UNSET_ID when the page was not created from a template.
    return _portfolioPageTemplateId;
  }

 /**
   * Set the portfolio page template id
   */
  public void setPortfolioPageTemplateId(Id portfolioPageTemplateId)
  {
    _portfolioPageTemplateId = portfolioPageTemplateId;
  }
    
  /**
   * Values:PortfolioId value or UNSET_ID
   * 
   * @return portfolioId of this Portfolio
   */
  public Id getPortfolioId()
  {
    return _portfolioId;
  }

  /**
   * Values: PortfolioId value or UNSET_ID
   * 
   * @param portfolioId The portfolioId of this Portfolio
   */
  public void setPortfolioId(Id portfolioId)
  {
    _portfolioId = portfolioId;
  }

  /**
   * Values: String value or null
   * 
   * @return The title for this PortfolioPage
   */
  public String getTitle()
  {
    return _title;
  }

  /**
   * Values: String value or null
   * 
   * @param title The title of this PortfolioPage
   */
  public void setTitle(String title)
  {
    _title = title;
  }

  /**
   * Values: String value or null
   * 
   * @return the description for this PortfolioPage
   */
  public String getDescription()
  {
    return _description;
  }

  /**
   * Values: String value or null
   * 
   * @param description The description of this PortfolioPage
   */
  public void setDescription(String description)
  {
    _description = description;
  }

  /**
   * Get the order of this page in the portfolio
   * @return this PortfolioPage display order
   */
  public int getDisplayOrder()
  {
    // Unboxes _displayOrder, so a page given a null order through the boxed setter throws
    // NullPointerException here.
    return _displayOrder;
  }

  /**
   * Sets the order of this page in the portfolio
   */
  public void setDisplayOrder(int displayOrder)
  {
    // Primitive overload; autoboxing stores the value, so it is safe to read back afterwards.
    this._displayOrder = displayOrder;
  }
  
  /**
   * Gets the footer indicator
   * 
   * @return this portfolio page footer indicator
   */
  public boolean getFooterInd()
  {
    // The indicator is kept apart from the footer text; the footer may be set while the indicator
    // is false.
    return _footerInd;
  }
  
  /**
   * Set the footer indicator
   * 
   * @param ind
   */
  public void setFooterInd(boolean ind)
  {
    this._footerInd = ind;
  }
  
  /**
   * Gets the footer
   * @return This portfolio page footer
   */
  public FormattedText getFooter()
  {
    return _footer;
  }
  
  /**
   * Set the footer
   * @param footer
   */
  public void setFooter(FormattedText footer)
  {
    this._footer = footer;
  }
  
  /**
   * Gets the header indicator
   * 
   * @return this portfolio page header indicator
   */
  public boolean getHeaderInd()
  {
    // Stored apart from the header text, the same way as the footer indicator.
    return _headerInd;
  }
  
  /**
   * Set the header indicator
   * 
   * @param ind
   */
  public void setHeaderInd(boolean ind)
  {
    this._headerInd = ind;
  }
  
  /**
   * gets the header
   * @return This portfolio page header
   */
  public FormattedText getHeader()
  {
    return _header;
  }
  
  /**
   * Sets the header
   * @param header
   */
  public void setHeader(FormattedText header)
  {
    this._header = header;
  }

  /**
   * @see blackboard.data.DataObject#getDataType
   */
  public DataType getDataType()
  {
    // Shared static DATA_TYPE for every page.
    return DATA_TYPE;
  }

}
