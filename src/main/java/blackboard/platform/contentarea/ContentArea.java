/*
 * Holds one content area's data (title, description, formatted text, owner, parent, timestamps,
 * frozen flag and four tag status strings) and fits it to the portfolio page content base class.
 * isLive derives from the parent id alone. createPortfolioPageContentLink builds a
 * PortfolioContentArea that joins this area to a portfolio page at a given display order. The two
 * mapping methods return static database maps, one for portfolio links and one for area
 * attachments.
 */
package blackboard.platform.contentarea;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.service.impl.ContentAreaDbMap;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.portfolio.PortfolioContentArea;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.service.impl.AbstractPortfolioPageContent;
import blackboard.platform.portfolio.service.impl.PortfolioContentAreaDbMap;

import java.util.Calendar;

public class ContentArea extends AbstractPortfolioPageContent implements Identifiable
{
  public static final DataType DATA_TYPE = new DataType(ContentArea.class);
  
  /** CONSTRUCTOR */
  public ContentArea()
  {
  }

  public FormattedText getText()
  {
    return _text;
  }

  public void setText(FormattedText txt)
  {
    _text = txt;
  }
 
  /**
   * @see blackboard.data.Identifiable#getDataType()
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Get the createdDate
   * @return createdDate
   */
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  /**
   * Set the createdDate
   * @param createdDate
   */
  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }
  
  public String getDescription()
  {
    return _description;
  }
  
  public void setDescription(String description)
  {
    _description = description;
  }
 
  public boolean isFrozen()
  {
    return _frozen;
  }
 
  public void setFrozen(boolean frozen)
  {
    _frozen = frozen;
  }
  
  /**
   * True when _parentId is null or unset: a new area keeps Id.UNSET_ID as parent and is live,
   * while any set parent id makes it not live. Null is tested first, so setParentId(null) gives
   * true instead of a NullPointerException.
   */
  public boolean isLive()
  {
      return ((_parentId == null) || !_parentId.isSet());
  }
  
  
  /**
   * Returns the id of the parent object
   * @return Id    the id of the parent object
   */
  public Id getParentId()
  {
    return _parentId;
  }
  
  
  /**
   * set the id of the parent object
   * @param id    the id of the parent object
   */
  public void setParentId(Id id)
  {
    _parentId = id;
  }
  
  /**
   * Get the id
   * @return id
   */
  public Id getId()
  {
    return _id;
  }

  /**
   * Set the id
   * @param id
   */
  public void setId(Id id)
  {
    _id = id;
  }

  /**
   * Get the modifiedDate
   * @return modifiedDate
   */
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  /**
   * Set the modifiedDate
   * @param modifiedDate
   */
  public void setModifiedDate(Calendar modifiedDate)
  {
    _modifiedDate = modifiedDate;
  }
  
  //
  //AbstractPortfolioPageContent stuff
  //
  public Calendar getVersionDate()
  {
    //there's no version, so the created date is used.
    return getCreatedDate();
  }
  
  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id ownerId)
  {
    _userId = ownerId;
  }
  
  public String getTitle()
  {
    return _title;
  }
  
  public void setTitle(String title)
  {
    _title = title;
  }
  
  /**
   * Reads the label from the portfolio resource bundle under key ca.type_label on every call; no
   * field or setter backs it.
   */
  public String getTypeLabel()
  {
    return BundleManagerFactory.getInstance().getBundle("portfolio").getString("ca.type_label");
  }

  /**
   * The four tag status getters and setters store plain strings that default to null; nothing in
   * this class parses or validates them.
   */
  public String getTagStatusStyle()
  {
      return _tagstatusstyle;
  }

  public void setTagStatusStyle(String tagstatusstyle)
  {
      _tagstatusstyle = tagstatusstyle;
  }

  public String getTagStatusBuild()
  {
      return _tagstatusbuild;
  }

  public void setTagStatusBuild(String tagstatusbuild)
  {
      _tagstatusbuild = tagstatusbuild;
  }

  public String getTagStatusReflect()
  {
      return _tagstatusreflect;
  }

  public void setTagStatusReflect(String tagstatusreflect)
  {
      _tagstatusreflect = tagstatusreflect;
  }

  public String getTagStatusSettings()
  {
      return _tagstatussettings;
  }

  public void setTagStatusSettings(String tagstatussettings)
  {
      _tagstatussettings = tagstatussettings;
  }

  /**
   * Each call returns a new link holding both this object and its id. The id is read once here, so
   * a call made before setId stores Id.UNSET_ID.
   */
  public PortfolioPageContentLink createPortfolioPageContentLink(Id portfolioPageId, int displayOrder)
  {
    PortfolioContentArea pca = new PortfolioContentArea();
    pca.setPortfolioPageId(portfolioPageId);
    pca.setDisplayOrder(displayOrder);
    pca.setContentArea(this);
    pca.setContentAreaId(getId());
    return pca;
  }
  
  //
  //overrides from AbstractPortfolioPageContent
  //
  public DbObjectMap getPortfolioPageContentMapping()
  {
    // Returns the shared static PortfolioContentAreaDbMap.MAP, not a map built for this object.
    return PortfolioContentAreaDbMap.MAP;
  }
  
  
  //
  //overrides from AbstractPortfolioPageContent
  //
  protected DbObjectMap getAreaAttachmentMap()
  {
    // Attachment mapping comes from the static ContentAreaDbMap.CONTENT_AREA_FILE_MAP; being
    // protected, it is reachable only from subclasses and this package.
    return ContentAreaDbMap.CONTENT_AREA_FILE_MAP;
  }

  
  /** DATA MEMBERS */
  private Id _id = Id.UNSET_ID;
  /**
   * Owner and parent ids default to Id.UNSET_ID, so isLive is true until a parent is set.
   */
  private Id _userId = Id.UNSET_ID;
  private Id _parentId = Id.UNSET_ID;
  private Calendar _createdDate;
  private Calendar _modifiedDate;
  private String _title;
  private String _description;
  private FormattedText _text;
  /**
   * Starts false, and no setter in this class checks it before changing a field.
   */
  private boolean _frozen = false;
  private String _tagstatusstyle = null;
  private String _tagstatusbuild = null;
  private String _tagstatusreflect = null;
  private String _tagstatussettings = null;
}
