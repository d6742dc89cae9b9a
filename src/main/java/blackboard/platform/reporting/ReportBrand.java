package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.util.StringUtil;

/**
 * A ReportBrand is a simple data structure that contains image names, alt
 * texts, and other elements related to branding reports. A ReportBrand contains
 * <em>references</em> to resources on the file system
 * (e.g. images stored on the filesystem). Additionally, a ReportBrand is 
 * associated with a particular Unit to which it belongs.
 * 
 */
public class ReportBrand
    extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType( ReportBrand.class );

  /**
   * Creates a new ReportBrand object.
   */
  public ReportBrand()
  {
    this.setUnitId( Id.UNSET_ID );
    this.setWorkCtxId( Id.UNSET_ID );
  }

  /** 
   * Returns whether this is the default brand
   * @return boolean
   */
  public boolean getDefault()
  {
    return _default;
  }

  /**
   * @param oDefault
   *          The default to set.
   */
  public void setDefault( boolean oDefault )
  {
    this._default = oDefault;
  }

  /**
   * Returns a description
   * @return String
   */
  public String getDescription()
  {
    return _description;
  }

  /**
   * @param oDescription
   */
  public void setDescription( String oDescription )
  {
    this._description = oDescription;
  }

  /**
   * Returns a name
   * @return String
   */
  public String getName()
  {
    return _name;
  }

  /**
   * @param oName
   */
  public void setName( String oName )
  {
    this._name = oName;
  }

  public String getFooterAltText()
  {
    return _footerAltText;
  }

  public void setFooterAltText( String footerAltText )
  {
    this._footerAltText = footerAltText;
  }

  public String getFooterImgName()
  {
    return _footerImgName;
  }

  public void setFooterImgName( String footerImgName )
  {
    this._footerImgName = footerImgName;
  }

  public String getHeaderAltText()
  {
    return _headerAltText;
  }

  public void setHeaderAltText( String headerAltText )
  {
    this._headerAltText = headerAltText;
  }

  public String getHeaderImgName()
  {
    return _headerImgName;
  }

  public void setHeaderImgName( String headerImgName )
  {
    this._headerImgName = headerImgName;
  }

  public Id getWorkCtxId()
  {
    return _workCtxId;
  }

  /**
   * @param oWorkCtxId
   */
  public void setWorkCtxId( Id oWorkCtxId )
  {
    this._workCtxId = oWorkCtxId;
  }

  /**
   * @return Unit's id.
   */
  public Id getUnitId()
  {
    return _unitId;
  }

  /**
   * @param oUnitId
   *          The Unit id to set.
   */
  public void setUnitId( Id oUnitId )
  {
    this._unitId = oUnitId;
  }

  /**
   * @return int
   */
  public int hashCode()
  {
    // Hash and equality use only the Id, so the Id should be set before the brand goes into a hash
    // collection.
    return getId().hashCode();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals( Object o )
  {
    return ( this == o )
        || ( ( o instanceof ReportBrand ) && ( this.getId().equals( ( ( ReportBrand ) o ).getId() ) ) );
  }

  public boolean isFooterLocal()
  {
    return _footerLocal;
  }

  public void setFooterLocal( boolean footerCS )
  {
    this._footerLocal = footerCS;
  }

  public boolean isHeaderLocal()
  {
    return _headerLocal;
  }

  public void setHeaderLocal( boolean headerCS )
  {
    this._headerLocal = headerCS;
  }

  private String getLocalImageURI(String name)
  {
    // For example a local image "a.png" becomes "/reportbranding/" plus the brand's external id,
    // then "/a.png".
    return new StringBuilder("/reportbranding/").append(getId().getExternalString()).append('/').append(name).toString();
  }

  private String getCSImageURI(String name)
  {
    // Non-local images resolve to a relative WebDAV URI through the content system.
    return ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getRelativeWebDAVURI(name);
  }

  public String getHeaderImageURI()
  {
    // Null or empty image names give a null URI, which setBrand passes on as the header parameter.
    if (StringUtil.isEmpty(this.getHeaderImgName())) return null;

    if (this.isHeaderLocal())
    {
      // return the path which is a const + the brand id + filename
      return getLocalImageURI(this.getHeaderImgName());
    }
    else
    {
      // return the relative WebDAV URI of the document in the content system
      return getCSImageURI(this.getHeaderImgName());
    }
  }

  public String getFooterImageURI()
  {
    // Same rule as the header: no footer image name means a null URI.
    if (StringUtil.isEmpty(this.getFooterImgName())) return null;

    if (this.isFooterLocal())
    {
      // return the path which is a const + the brand id + filename
      return getLocalImageURI(this.getFooterImgName());
    }
    else
    {
      // return the relative WebDAV URI of the document in the content system
      return getCSImageURI(this.getFooterImgName());
    }
  }

  //private
  private String _description;
  private String _name;
  private String _headerAltText;
  private String _headerImgName;
  private boolean _headerLocal;
  private String _footerAltText;
  private String _footerImgName;
  private boolean _footerLocal;
  private Id _unitId;
  private Id _workCtxId;
  private boolean _default;
}
