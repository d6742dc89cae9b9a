package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;

/**
 * Class that represents a layout for a Portfolio Style
 */
public class PortfolioLayout implements Identifiable
{
  /**
   * DataType
   */
  public static final DataType DATA_TYPE = new DataType(PortfolioLayout.class);

  /**
   * Bundle name used to look up the localized title and description.
   */
  public static final String RESOURCE_BUNDLE = "portfolio";
  public static final String LAYOUT_DEFAULT   = "default";
  /**
   * PORTFOLIO1 has the same value as LAYOUT_DEFAULT, so the two constants compare equal.
   */
  public static final String LAYOUT_PORTFOLIO1 = "default";
  public static final String LAYOUT_PORTFOLIO2 = "portfolio2";
  public static final String LAYOUT_PORTFOLIO3 = "portfolio3";
  public static final String LAYOUT_PORTFOLIO4 = "portfolio4";

  /**
   * Every field starts as null, including the id.
   */
  private Id _id = null;
  private String _layoutId = null;
  private String _title = null;
  private String _description = null;
  private String _imageUrl = null;
  private String _cssUrl = null;
  
  /**
   * Get the id as an external string
   */
  public String getStringId()
  {
    // Throws NullPointerException if called before setId, because the id starts as null.
    return getId().getExternalString();
  }
  
  /**
   * {@inheritDoc}
   */
  public Id getId()
  {
    return _id;
  }

  /**
   * {@inheritDoc}
   */
  public void setId(Id id)
  {
    this._id = id;
  }

  /**
   * Gets the layout id
   */
  public String getLayoutId()
  {
    return _layoutId;
  }

  /**
   * Sets the layout id
   */
  public void setLayoutId(String layoutId)
  {
    this._layoutId = layoutId;
  }

  /**
   * Gets the title
   */
  public String getTitle()
  {
    // The stored title is a bundle key; the getter returns the localized text, not the raw value
    // passed to setTitle.
    return LocalizationUtil.getServiceBundleString(RESOURCE_BUNDLE, _title);
  }

  /**
   * Sets the title
   */
  public void setTitle(String title)
  {
    this._title = title;
  }

  /**
   * Get image URL
   */
  public String getImageUrl()
  {
    return _imageUrl;
  }

  /**
   * Sets image URL
   */
  public void setImageUrl(String image)
  {
    this._imageUrl = image;
  }
  
  /**
   * Get css URL
   */
  public String getCssUrl()
  {
    return _cssUrl;
  }

  /**
   * Sets css URL
   */
  public void setCssUrl(String css)
  {
    this._cssUrl = css;
  }
  
  /**
   * Gets the description
   */
  public String getDescription()
  {
    // The description is also resolved as a key in the portfolio bundle.
    return LocalizationUtil.getServiceBundleString(RESOURCE_BUNDLE, _description);
  }

  /**
   * Sets the description
   */
  public void setDescription(String description)
  {
    this._description = description;
  }

  /**
   * {@inheritDoc}
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
