package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.Id;
import blackboard.platform.validation.constraints.Length;

/**
 * Base for file records attached to content. Every field lives in _bbAttributes under a string
 * key, and the constructor seeds each key so the getters read defaults before anything is set.
 */
public abstract class AbstractContentFile extends BbObject
{
  /**
   * Default constructor
   */
  public AbstractContentFile()
  {
    // A new file starts not recycled with size 0 and local storage. It has no name or link name
    // and an unset content ID rather than null.
    _bbAttributes.setBoolean("IsRecycled", false);
    _bbAttributes.setLong("Size", 0);
    _bbAttributes.setBbEnum("StorageType", StorageType.DEFAULT);
    _bbAttributes.setBbEnum("Action", ContentFile.Action.DEFAULT);
    _bbAttributes.setString("Name", null);
    _bbAttributes.setString("LinkName", null);
    _bbAttributes.setId("ContentId", Id.UNSET_ID);
  }

  /**
   * Returns the type of storage for the file.  One of the enumerated
   * BbEnums from StorageType.
   *
   * @return a value of the enumerated type StorageType
   */
  public StorageType getStorageType()
  { return (StorageType)_bbAttributes.getBbEnum("StorageType"); }
  /** Set the storage type for this file */
  public void setStorageType(StorageType storageType)
  { _bbAttributes.setBbEnum("StorageType",storageType); }

  /** Get the filesize */
  public long getSize()
  { return _bbAttributes.getSafeLong("Size"); }
  /** Set the filesize */
  public void setSize(long size)
  { _bbAttributes.setLong("Size",size); }

  /**
   * The 500-character limit is declared on the getter. Any validator that checks it reads the
   * value that getName returns.
   */
  @Length(
    max = 500,
    message = "content.file.filename.length")
  /** Returns the File name */
  public String getName()
  { return _bbAttributes.getSafeString("Name"); }
  /** Set the file name */
  public void setName(String strName)
  { _bbAttributes.setString("Name",strName); }

  /**
   * Link names have a tighter limit (255) than file names (500).
   */
  @Length(
    max = 255,
    message = "content.file.linkname.length")
  /** Returns the Link name */
  public String getLinkName()
  { return _bbAttributes.getSafeString("LinkName"); }
  /** Set the link name */
  public void setLinkName(String strLinkName)
  { _bbAttributes.setString("LinkName",strLinkName); }

  /**
   * Storage kinds for a file. LOCAL is the default and is what a new file gets.
   */
  public static final class StorageType extends BbEnum
  {
    // Constructors
    private StorageType(String enumFieldName)
    { super(enumFieldName); }

    /**
     * Storage on the local drive
     */
    public static final StorageType LOCAL = new StorageType("LOCAL");

    public static final StorageType CS = new StorageType("CS");

    /**
     * The default value
     */
    public static final StorageType DEFAULT = (StorageType)defineDefault(LOCAL);

    public static StorageType[] getValues()
    { return (StorageType[])BbEnum.getValues(StorageType.class); }

    /**
     * Declared to throw IllegalArgumentException, so callers parsing stored or user strings should
     * be ready for it.
     */
    public static StorageType fromExternalString(String externalString)
        throws IllegalArgumentException
    { return (StorageType)BbEnum.fromExternalString(externalString,StorageType.class); }

    public static StorageType fromFieldName(String fieldName)
    { return (StorageType)BbEnum.fromFieldName(fieldName,StorageType.class); }
  }
}
