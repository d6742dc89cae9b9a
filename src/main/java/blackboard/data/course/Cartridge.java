package blackboard.data.course;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.service.ValidatorFactory;

/**
 * The Cartridge class defines the properties of a Cartridge.
 */
public class Cartridge extends BbObject
{
  /** The data type for an cartridge. */
  public static final DataType DATA_TYPE = new DataType(Cartridge.class);

  ////////////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////////////

  /**
   * Constructor which initializes property map with empty values
   */
  public Cartridge()
  {
    // Every field starts unset except TYPE, which is CARTRIDGE, and the two ids, which are 0.
    _bbAttributes.setString(CartridgeDef.IDENTIFIER, null);
    _bbAttributes.setString(CartridgeDef.PUBLISHER_NAME, null);
    _bbAttributes.setString(CartridgeDef.TITLE, null);
    _bbAttributes.setString(CartridgeDef.DESCRIPTION, null);
    _bbAttributes.setBbEnum(CartridgeDef.TYPE, Type.DEFAULT);
    _bbAttributes.setString(CartridgeDef.LICENSE_TEXT, null);
    _bbAttributes.setLong(CartridgeDef.INSTID, 0L);
    _bbAttributes.setLong(CartridgeDef.ORGID, 0L);
    _bbAttributes.setString(CartridgeDef.REQUESTURL, null);
    _bbAttributes.setString(CartridgeDef.SECRET, null);
    _bbAttributes.setString(CartridgeDef.SERIALNO, null);
  }

  ////////////////////////////////////////////////////////////////////////
  // getter/setter methods
  ////////////////////////////////////////////////////////////////////////

  /**
   * Gets the value of the Identifer property.
   * 
   * @return the Identifier string
   */
  @Length(max = 50, message = "course.cartridge.validation.column.identifier.length")
  public String getIdentifier()
  {
    return _bbAttributes.getSafeString(CartridgeDef.IDENTIFIER);
  }

  /**
   * Specify a unique identifier (relative to it's PublisherName) for the
   * cartridge being defined. This value must be set for the cartridge to
   * validate.
   * 
   * @param strIdentifier A unique identifier relative to PublisherName for the
   *          course
   */
  public void setIdentifier(String strIdentifier)
  {
    // validate() rejects a cartridge whose identifier is null or empty.
    _bbAttributes.setString(CartridgeDef.IDENTIFIER, strIdentifier);
  }

  /**
   * Gets the value of the Cartridge Publisher name property.
   * 
   * @return the PublisherName of the cartridge
   */
  @Length(max = 333, message = "course.cartridge.validation.column.publishername.length")
  public String getPublisherName()
  {
    return _bbAttributes.getSafeString(CartridgeDef.PUBLISHER_NAME);
  }

  /**
   * Sets the value of the PublisherName property.
   * 
   * You shouldn't leave this blank.
   * 
   * @param strPublisherName The PublisherName String
   */
  public void setPublisherName(String strPublisherName)
  {
    // validate() also rejects a null or empty publisher name.
    _bbAttributes.setString(CartridgeDef.PUBLISHER_NAME, strPublisherName);
  }

  /**
   * Gets the value of the cartridge title property
   * 
   * @return the Title of the cartridge
   */
  @Length(max = 255, message = "course.cartridge.validation.column.title.length")
  public String getTitle()
  {
    return _bbAttributes.getSafeString(CartridgeDef.TITLE);
  }

  /**
   * Sets the Title of the cartridge.
   * 
   * @param strTitle
   */
  public void setTitle(String strTitle)
  {
    _bbAttributes.setString(CartridgeDef.TITLE, strTitle);
  }

  /**
   * Gets the value of the Description property.
   * 
   * @return the description string
   */
  public String getDescription()
  {
    return _bbAttributes.getSafeString(CartridgeDef.DESCRIPTION);
  }

  /**
   * Sets the value of the description property.
   * 
   * @param strDescription The string value
   */
  public void setDescription(String strDescription)
  {
    _bbAttributes.setString(CartridgeDef.DESCRIPTION, strDescription);
  }

  /**
   * Gets the value of the license text.
   * 
   * @return the license text
   */
  public String getLicenseText()
  {
    return _bbAttributes.getSafeString(CartridgeDef.LICENSE_TEXT);
  }

  /**
   * Sets the license text.
   * 
   * @param oLicense Text describing the terms of distribution
   */
  public void setLicenseText(String oLicense)
  {
    _bbAttributes.setString(CartridgeDef.LICENSE_TEXT, oLicense);
  }

  /**
   * Gets the value of the Installation ID property.
   * 
   * @return the Installation ID
   */
  public long getInstId()
  {
    // Returns 0 for a cartridge whose installation id was never set, because the constructor
    // stores 0L.
    return _bbAttributes.getSafeLong(CartridgeDef.INSTID);
  }

  /**
   * Sets the Installation ID.
   * 
   * @param longInstId the Installation ID
   */
  public void setInstId(long longInstId)
  {
    _bbAttributes.setLong(CartridgeDef.INSTID, longInstId);
  }

  /**
   * Gets the value of the Organization ID property.
   * 
   * @return the Org ID
   */
  public long getOrgId()
  {
    return _bbAttributes.getSafeLong(CartridgeDef.ORGID);
  }

  /**
   * Sets the Org ID.
   * 
   * @param longOrgId the Org ID
   */
  public void setOrgId(long longOrgId)
  {
    _bbAttributes.setLong(CartridgeDef.ORGID, longOrgId);
  }

  /**
   * Gets the address to launch a tool with this cartridge.
   * 
   * @return The URL address
   */
  @Length(max = 1000, message = "course.cartridge.validation.column.requesturl.length")
  public String getRequestUrl()
  {
    return _bbAttributes.getSafeString(CartridgeDef.REQUESTURL);
  }

  /**
   * Sets the request URL to launch a tool.
   * 
   * @param strRequestUrl
   */
  public void setRequestUrl(String strRequestUrl)
  {
    _bbAttributes.setString(CartridgeDef.REQUESTURL, strRequestUrl);
  }

  /**
   * Gets the secret used for this cartridge
   * 
   * @return the value of the 'secret' field
   */
  @Length(max = 333, message = "course.cartridge.validation.column.secret.length")
  public String getSecret()
  {
    return _bbAttributes.getSafeString(CartridgeDef.SECRET);
  }

  /**
   * Sets the secret
   * 
   * @param strSecret
   */
  public void setSecret(String strSecret)
  {
    _bbAttributes.setString(CartridgeDef.SECRET, strSecret);
  }

  /**
   * Gets the serialNo of the cartridge
   * 
   * @return the SerialNo
   */
  @Length(max = 40, message = "course.cartridge.validation.column.serialno.length")
  public String getSerialNo()
  {
    return _bbAttributes.getSafeString(CartridgeDef.SERIALNO);
  }

  /**
   * Sets the serialNo of the cartridge
   * 
   * @param strSerialNo
   * 
   */
  public void setSerialNo(String strSerialNo)
  {
    _bbAttributes.setString(CartridgeDef.SERIALNO, strSerialNo);
  }

  /**
   * Gets the value of the Cartridge Type property. Valid values are:
   * EPACK CARTRIDGE
   * 
   * @return the CartridgeType or null
   */
  public Type getType()
  {
    return (Type) _bbAttributes.getBbEnum(CartridgeDef.TYPE);
  }

  /**
   * Sets the value of the Cartridge Type.
   * 
   * @param eType
   */
  public void setType(Type eType)
  {
    _bbAttributes.setBbEnum(CartridgeDef.TYPE, eType);
  }

  ////////////////////////////////////////////////////////////////////////
  // Overridden Template methods
  ////////////////////////////////////////////////////////////////////////

  @Override
  public DataType getDataType()
  {
    return (DATA_TYPE);
  }

  /**
   * Validation includes:
   * <ul>
   * <li> if the publisher name is not set.</li>
   * <li> if the cartridge id is not set.</li>
   * <li> if the data lengths are within their maximum values.</li>
   * </ul>
   */

  @Override
  public void validate() throws ValidationException
  {
    // All problems are gathered into one exception, so a caller sees every failed field at once,
    // not just the first.
    ValidationException ve = new ValidationException();
    String strCartridgeId = getIdentifier();
    String strPublisherName = getPublisherName();

    // Both null and the empty string count as missing. A value of only spaces passes this check.
    if(strCartridgeId == null || strCartridgeId.length() == 0)
    {
      ve.addWarning(new ValidationWarning("Required field not set", "Cartridge Identifier value must be set."));
    }

    if(strPublisherName == null || strPublisherName.length() == 0)
    {
      ve.addWarning(new ValidationWarning("Required field not set", "Publisher Name value must be set."));
    }

    // This checks the @Length limits on the getters, for example 50 for the identifier and 40 for
    // the serial number. The violations are added under "maxlength", with messages from the
    // data_validation bundle.
    ConstraintViolation[] violations = ValidatorFactory.getInstance().validate(this);
    ve.addConstraintViolations("maxlength", violations,
        BundleManagerFactory.getInstance().getBundle("data_validation"));

    // The method throws only when at least one warning was recorded. Otherwise it returns
    // normally.
    if(ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }

  // --------------------------------------------------------------------------
  // Inner classes
  // --------------------------------------------------------------------------

  /**
   * The Type is a subclass of BbEnum. You should not instantiate this
   * class directly. The only valid values for the Type enum are defined
   * as constants of this class.
   * 
   * Use the Type methods to dump the contents of the Enum and
   * to match {@link String} objects to the appropriate enum type.
   */
  public static final class Type extends BbEnum
  {
    /**
     * Keep this value stable so that serialized Type instances can still be read.
     */
    private static final long serialVersionUID = -3674114633026805923L;
    /**
     * "E" and "C" are the external names used by fromExternalString. Renaming them breaks matching
     * of stored values.
     */
    public static final Type EPACK = new Type("E");
    public static final Type CARTRIDGE = new Type("C");

    /**
     * New Cartridge objects start with this type.
     */
    public static final Type DEFAULT = (Type) defineDefault(CARTRIDGE);

    private Type(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static Type[] getValues()
    {
      return (Type[]) BbEnum.getValues(Type.class);
    }

    public static Type fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Type) BbEnum.fromExternalString(externalString, Type.class);
    }
  }
}
