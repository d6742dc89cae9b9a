package blackboard.persist;

import blackboard.platform.intl.BundleManagerFactory;

/**
 * An identifier for objects in an xml container.
 * 
 */
public class XmlId extends Id
{
  /**
   * The string key.
   */
  private String _strKey = null;

  /**
   * Constructor. If key is null, an IllegalArgumentException is thrown.
   *
   * @param container the container for this id
   * @param dataType the datatype of this id
   * @param strKey the string key of this id
   */
  public XmlId(Container container, DataType dataType, String strKey)
    throws IllegalArgumentException
  {
    super(container, dataType);
    _strKey = strKey;
    // A null key is rejected so that equals, hashCode and compareTo can use _strKey directly. An
    // empty string is accepted.
    if(_strKey == null)
    {
      String errMsg =
        BundleManagerFactory.getInstance().getBundle("platform").getString("db.container.err.id.null");
      throw new IllegalArgumentException(errMsg);
    }
  }

  /**
   * Generate an Id for the given data type and key from the default xml container.
   *
   * @param dataType the data type of the id
   * @param strKey string key of this id
   * @return an Id for the given data type and key.
   */
  public static Id generateId(DataType dataType, String strKey) throws PersistenceException
  {
    // Ids made this way always belong to the 6.x container returned by getDefaultInstance.
    return XmlContainer.getDefaultInstance().generateId(dataType, strKey);
  }

  /**
   * Test if an xml id is valid.
   *
   * @return true if the Id is valid, false otherwise
   */
  @Override
  public boolean isSet()
  {
    // Construction refuses a null key, so every XmlId counts as set.
    return true;
  }

  /**
   * Key accessor method.
   *
   * @return String the key value
   */
  public String getKey()
  {
    return _strKey;
  }

  /**
   * @see blackboard.persist.Id#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if(this == obj)
    {
      return true;
    }
    else if(obj instanceof XmlId)
    {
      XmlId target = (XmlId)obj;
      // Data type and container take part in equality but not in hashCode. Ids that differ only in
      // those still hash alike, which keeps the contract.
      return (hasSameDataType(target) &&
        hasSameContainer(target) &&
        _strKey.equals(target.getKey()));
    }
    else
    {
      return false;
    }

  }

  /**
   * @see blackboard.persist.Id#compareTo(blackboard.persist.Id)
   */
  @Override
  public int compareTo(Id obj) throws ClassCastException
  {
    XmlId anId = (XmlId)obj;
    // Ordering uses only the string key, in lexical order. For example, "_10_1" sorts before
    // "_2_1". Any other Id type throws ClassCastException at the cast.
    return _strKey.compareTo(anId.getKey());
  }

  /**
   * @see blackboard.persist.Id#hashCode()
   */
  @Override
  public int hashCode()
  {
    return _strKey.hashCode();
  }

  /**
   * @see blackboard.persist.Id#toExternalString()
   */
  @Override
  public String toExternalString()
  {
    return _strKey;
  }

  /**
   * @see blackboard.persist.Id#toString()
   */
  @Override
  public String toString()
  {
    return "XmlId{key=" + toExternalString() + ", dataType="
    + getDataType() + ", container=" + getContainer() + "}";
  }
}
