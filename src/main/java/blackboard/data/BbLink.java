package blackboard.data;

/**
 * An object containing the attributes of a link. Besides containing a name and
 * a URL, a link has a description. The description attribute can be used to
 * store arbitrary information.
 */
public class BbLink
{
  /**
   * Bb(link) attribute points.
   */
  private final BbAttributes _bbAttributes = new BbAttributes();

  /**
   * Constructor.
   */
  public BbLink()
  {
    // All three attributes are set to null here; the getters read them with getSafeString rather
    // than returning them raw.
    this(null, null, null);
  }

  /**
   * Constructor.
   *
   * @param strName        Name of the link.
   * @param strUrl         URL to use for the link.
   * @param strDescription Description.
   */
  public BbLink(String strName, String strUrl, String strDescription)
  {
    // The attribute keys come from BbLinkDef, so code reading the attribute set directly must use
    // those same names.
    _bbAttributes.setString(BbLinkDef.NAME, strName);
    _bbAttributes.setString(BbLinkDef.URL, strUrl);
    _bbAttributes.setString(BbLinkDef.DESCRIPTION, strDescription);
  }

  /**
   * Returns the attributes for this object.
   *
   * @return all the attributes associated with this object
   */
  public BbAttributes getBbAttributes()
  {
    return _bbAttributes;
  }

  /**
   * Gets the name attribute for this link.
   *
   * @return Name for the link.
   */
  public String getName()
  {
    // Read through getSafeString, so a link built with null values goes through that call instead
    // of reading the raw attribute.
    return _bbAttributes.getSafeString(BbLinkDef.NAME);
  }

  /**
   * Sets the name attribute for this link.
   *
   * @param strName Name of the link.
   */
  public void setName(String strName)
  {
    _bbAttributes.setString(BbLinkDef.NAME, strName);
  }

  /**
   * Gets the URL to use for this link.
   *
   * @return URL to use for the link.
   */
  public String getUrl()
  {
    return _bbAttributes.getSafeString(BbLinkDef.URL);
  }

  /**
   * Sets the URL to use for this link.
   *
   * @param strUrl URL to use for the link.
   */
  public void setUrl(String strUrl)
  {
    _bbAttributes.setString(BbLinkDef.URL, strUrl);
  }

  /**
   * Gets the description for the link.
   *
   * @return Description for the link.
   */
  public String getDescription()
  {
    return _bbAttributes.getSafeString(BbLinkDef.DESCRIPTION);
  }

  /**
   * Sets the description for the link.
   *
   * @param strDescription Description for the link.
   */
  public void setDescription(String strDescription)
  {
    _bbAttributes.setString(BbLinkDef.DESCRIPTION, strDescription);
  }
  /**
   * Convert the object to a string.
   * @return a string representative of the object
   */
  @Override
  public String toString()
  {
    // Built from the getters, so it shows the same values those getters return.
    return "BbLink{" +
        "name=" + getName() +
        ", url=" + getUrl() +
        ", desc=" + getDescription() +
        '}';
  }
}
