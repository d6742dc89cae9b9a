package blackboard.platform.portfolio;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Portfolio Page Template Model Object
 * 
 * 
 */
public class PortfolioPageTemplate implements Identifiable
{

  /**
   * The id of this PortfolioPageTemplate
   */
  private Id _id;
  
  /**
   * Date page template was created 
   */
  private Calendar _createdDate;

  /**
   * Description
   */
  private String _description;
  
  /**
   * Footer
   */
  private FormattedText _footer;
  
  /**
   * Footer Indicator
   */
  private boolean _footerInd;
  
  /**
   * Header
   */
  private FormattedText _header;
    
  /**
   * Footer Type
   */
  private String _footerType;
  
  /**
   * Header Type 
   */
  private String _headerType;
  
  /**
   * Header Indicator
   */
  private boolean _headerInd;
  
  /**
   * Instructions
   */
  private String _instructions;
  
  /**
   * Date page template was modified
   */
  private Calendar _modifiedDate;

  /**
   * Display Order
   */
  private int _displayOrder;
  
  /**
   * Id of the portfolio template this page template belongs to
   */
  private Id _portfolioTemplateId;

  /**
   * Title
   */
  private String _title;
  
  /**
   * removable
   */
  private boolean _removable;

  /**
   * The DataType for persistence
   */
  public static final DataType DATA_TYPE = new DataType(
      PortfolioPageTemplate.class);

  /**
   * Constructor
   */
  public PortfolioPageTemplate()
  {
    // Every field starts null, false or zero, and the two calls below replace the ids with
    // UNSET_ID.
    _id = null;
    _createdDate = null;
    _modifiedDate = null;
    _description = null;
    _footer = null;
    _footerInd = false;
    _footerType = null;
    _header = null;
    _headerInd = false;
    _headerType = null;
    _instructions = null;
    // New page templates have display order zero; they are not placed after existing pages.
    _displayOrder = 0;
    _title = null;
    // New page templates are not removable unless setRemovable(true) is called.
    _removable = false;
    // Set through the setter, unlike PortfolioPage, so the id starts as UNSET_ID and not null.
    setId(Id.UNSET_ID);
    // The owning portfolio template id starts as UNSET_ID until it is assigned.
    setPortfolioTemplateId(Id.UNSET_ID);
   
  }
  
    /**
   * Get the id of this PortfolioPageTemplate
   * Values: Id value or Id.UNSET_ID
   *
   * @return this PortfolioPageTemplate id
   * @see Identifiable#getId
   */
  public Id getId()
  {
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
   * @return the type of the footer.
   */
  public String getFooterType()
  {
    // A free-form String; no set of valid values is checked here.
    return _footerType;
  }

  /**
   * @param footerType the type of footer
   */
  public void setFooterType(String footerType)
  {
    this._footerType = footerType;
  }

  /**
   * @return the type of the header.
   */
  public String getHeaderType()
  {
    // Same as the footer type: unchecked and null by default.
    return _headerType;
  }

  /**
   * @param headerType the type of the header
   */
  public void setHeaderType(String headerType)
  {
    this._headerType = headerType;
  }

  /**
   * @return Calendar value of when this PortfolioPageTemplate was created.  If an
   * PortfolioPageTemplate has not been persisted to the database its createdDate value may
   * be null.
   *
   * @see java.util.Calendar
   * @see java.util.GregorianCalendar
   */
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  /**
   * @param date the date this PortfolioPageTemplate was created.
   * @see java.util.Calendar
   * @see java.util.GregorianCalendar
   */
  public void setCreatedDate(Calendar date)
  {
    this._createdDate = date;
  }
   
  /**
   * @return the description for this PortfolioPageTemplate
   */
  public String getDescription()
  {
    return _description;
  }

  /**
   * @param description the description of this PortfolioPageTemplate
   */
  public void setDescription(String description)
  {
    this._description = description;
  }
  
  /**
   * Get the footer section
   * @return this PortfolioPageTemplate footer
   */
  public FormattedText getFooter()
  {
    return _footer;
  }
  
  /**
   * Sets the footer section
   * @param footer the portfolio page footer
   */
  public void setFooter(FormattedText footer)
  {
    this._footer = footer;
  }
  
  /**
   * Get the footer indicator
   * @return this PortfolioPageTemplate footer indicator
   */
  public boolean isFooterInd()
  {
    // Stored apart from the footer text, so the footer may be present while the indicator is
    // false.
    return _footerInd;
  }
  
  /**
   * Sets the footer indicator
   * @param ind the portfolio page footer indicator
   */
  public void setFooterInd(boolean ind)
  {
    this._footerInd = ind;
  }
  
   /**
   * Get the header section
   * @return this PortfolioPageTemplate header
   */
  public FormattedText getHeader()
  {
    return _header;
  }
  
  /**
   * Sets the header section
   * @param header the portfolio page header
   */
  public void setHeader(FormattedText header)
  {
    this._header = header;
  }
  
  /**
   * Get the header indicator
   * @return this PortfolioPageTemplate header indicator
   */
  public boolean isHeaderInd()
  {
    // Stored apart from the header text.
    return _headerInd;
  }
  
  /**
   * Sets the header indicator
   * @param ind the portfolio page header indicator
   */
  public void setHeaderInd(boolean ind)
  {
    this._headerInd = ind;
  }
  
  /**
   * @return the instructions for this PortfolioPageTemplate
   */
  public String getInstructions()
  {
    // Plain String, unlike the FormattedText header and footer.
    return _instructions;
  }

  /**
   * Sets the instructions for this PortfolioPageTemplate
   * @param instructions the instructions for this PortfolioPageTemplate
   */
  public void setInstructions(String instructions)
  {
    this._instructions = instructions;
  }

  /**
   * @return Calendar value of when this PortfolioPageTemplate was last modified.  If an
   * PortfolioPageTemplate has not been persisted to the database its modifiedDate value may
   * be null.
   *
   * @see java.util.Calendar
   * @see java.util.GregorianCalendar
   */
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  /**
   * @param date The date that this PortfolioPageTemplate was last modified.
   * @see java.util.Calendar
   * @see java.util.GregorianCalendar
   */
  public void setModifiedDate(Calendar date)
  {
    this._modifiedDate = date;
  }

  /**
   * @return this PortfolioPageTemplate display order
   */
  public int getDisplayOrder()
  {
    // A primitive int, so it cannot be null, unlike PortfolioPage.
    return _displayOrder;
  }

  /**
   * Set the display order of this page template
   * @param displayOrder the portfolio page display order
   */
  public void setDisplayOrder(int displayOrder)
  {
    this._displayOrder = displayOrder;
  }
  
   /**
   * Gets the id of the template  this page belongs to.
   * @return this PortfolioTemplate id
   */
  public Id getPortfolioTemplateId()
  {
    // UNSET_ID until the page template is attached to a portfolio template.
    return _portfolioTemplateId;
  }

  /**
   * Set the id of the Portfolio Template this page belongs to
   * @param templateId the portfolio template id
   */
  public void setPortfolioTemplateId(Id templateId)
  {
    this._portfolioTemplateId = templateId;
  }

  /**
   * @return the title of this PortfolioPageTemplate
   */
  public String getTitle()
  {
    return _title;
  }

  /**
   * @param title the title of this PortfolioPageTemplate
   */
  public void setTitle(String title)
  {
    this._title = title;
  }

  /**
   * Gets the <code>blackboard.persist.DataType</code> for this object type.
   * <p/>
   * <code>DataType</code> is used by the persistence framework for type resolution.
   *
   * @return the <code>blackboard.persist.DataType</code> corresponding to this object type
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  /**
   * Return if this page is removable or not
   * 
   * @return whether this page is removable
   */
  public boolean isRemovable(){
    // Defaults to false from the constructor.
    return _removable;
  }
  
  /**
   * Sets the page as removable
   * 
   * @param ind
   */
  public void setRemovable(boolean ind){
    _removable = ind;
  }
  
}
