package blackboard.persist;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class is a container for primary keys that are integers. On some tables, the key is actually
 * a combination of two integers. Use the second pk otherwise. Because of that, any methods that set
 * only one parameter will use the default value of 1 for the second pk.
 */
public class PkId extends Id
{
  private int _nPk1 = ID_NOT_SET;
  private int _nPk2 = ID_NOT_SET;

  private static final int ID_NOT_SET = -1;
  public final static int DEFAULT_PK2 = 1;

  /**
   * Construct a PkId
   *
   * @param container Container that the PK applies to
   * @param dataType  Id's data type
   * @param nPk1      Pk value 1
   * @param nPk2      Pk value 2
   * @throws IllegalArgumentException if the parameters are invalid
   */
  public PkId(final Container container, final DataType dataType, final int nPk1,
              final int nPk2)
      throws IllegalArgumentException
  {
    super(container, dataType);
    _nPk1 = nPk1;
    _nPk2 = nPk2;

    validateKeyValues();
  }

  /**
   * Construct a PkId using String versions of the primary keys.  This is
   * mostly useful when reconstructing PkId when the PkId is stored on disk as
   * a string.
   *
   * @param container Container that the PK applies to
   * @param dataType  Id's data type
   * @param strPk1    Pk value 1
   * @param strPk2    Pk value 2
   * @throws IllegalArgumentException if the parameters are invalid
   */
  public PkId(final Container container, final DataType dataType,
              final String strPk1, final String strPk2)
      throws IllegalArgumentException
  {
    super(container, dataType);

    try
    {
      // A null string leaves that key at ID_NOT_SET (-1), which validateKeyValues then rejects, so
      // both strings are effectively required.
      if (strPk1 != null)
      {
        _nPk1 = Integer.parseInt(strPk1);
      }
      if (strPk2 != null)
      {
        _nPk2 = Integer.parseInt(strPk2);
      }
    }
    catch (final NumberFormatException nfe)
    {
      throw new IllegalArgumentException(nfe.toString());
    }

    validateKeyValues();
  }

  /**
   * Construct a PKId by parsing the first integer value that is found within a String or set
   * pk2 to the DEFAULT_PK2.
   *
   * @param container Container that the PK applies to.
   * @param dataType
   * @param strPk     A String representation of the pk to be set.  If the string contains more
   *                  than pk value, only the first one is set while the second pk value will be
   *                  set to DEFAULT_PK2
   * @throws IllegalArgumentException
   */
  public PkId(final Container container, final DataType dataType, final String strPk)
      throws IllegalArgumentException
  {
    super(container, dataType);
    try
    {
      // Matches the first run of digits anywhere in the string, so "_123_7" yields pk1 123 and pk2
      // DEFAULT_PK2, not 7.
      final Pattern patIntegerSearch = Pattern.compile("\\d+");
      final Matcher m = patIntegerSearch.matcher(strPk);
      // The find method is optional, in this case, though, we want it to
      // run.  It scans the string looking for the first match to the
      // regex.

      if (m.find())
      {
        _nPk1 = Integer.parseInt(m.group(0));
        _nPk2 = DEFAULT_PK2;
      }
      else
      {
        throw new IllegalArgumentException("Invalid PkId string provided [" + strPk + "].");
      }
    }
    catch (final PatternSyntaxException pse)
    {
      // Should never happen, as this regular expression is hand specified
    }
    catch (final Exception e)
    {
      // Also catches the IllegalArgumentException thrown above, a null strPk, and a digit run too
      // long for an int, all reported with this one message.
      throw new IllegalArgumentException("Unable to parse provided PkId string [" + strPk + "].");
    }

    validateKeyValues();
  }

  // The validateKeyValues method assumes that the _nPk1 < 0 means it is not
  // set.
  private void validateKeyValues()
      throws IllegalArgumentException
  {
    // both Pk's must not be negative.
    if (_nPk1 >= 0 && _nPk2 >= 0)
    {
      return;
    }

    throw new IllegalArgumentException("PkId key values must be non-negative.");
  }


  /**
   * @see blackboard.persist.Id#isSet()
   */
  @Override
  public boolean isSet()
  {
    // Always true because every constructor ends in validateKeyValues, so no instance can hold an
    // unset key.
    return true;
  }

  /**
   * Get the first primary key value
   *
   * @return First primary key value
   */
  public int getPk1()
  {
    return _nPk1;
  }

  /**
   * Get the second primary key value
   *
   * @return Second primary key value
   */
  public int getPk2()
  {
    return _nPk2;
  }

  /**
   * @see blackboard.persist.Id#equals(Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof PkId)
    {
      PkId target = (PkId) obj;
      // Equality also requires the same data type and container, so equal key pairs from different
      // containers are not equal.
      return hasSameDataType(target) &&
             hasSameContainer(target) &&
             _nPk1 == target.getPk1() &&
             _nPk2 == target.getPk2();
    }
    return false;
  }

  /**
   * @see blackboard.persist.Id#compareTo(Id)
   */
  @Override
  public int compareTo(Id obj)
      throws ClassCastException
  {
    // Only the keys are compared, so ids of different data types or containers with the same pair
    // compare as 0 while equals returns false; a non-PkId argument throws ClassCastException.
    PkId anId = (PkId) obj;

    // compare primary keys first
    if (_nPk1 < anId._nPk1)
    {
      return -1;
    }
    else if (_nPk1 > anId._nPk1)
    {
      return 1;
    }
    else if (_nPk2 < anId._nPk2)
    {
      return -1;
    }
    else if (_nPk2 > anId._nPk2)
    {
      return 1;
    }

    // the primary keys are equal
    return 0;
  }

  /**
   * @see blackboard.persist.Id#hashCode
   */
  @Override
  public int hashCode()
  {
    // Uses pk1 alone; ids differing only in pk2 collide but stay consistent with equals.
    return _nPk1;
  }

  /**
   * @see blackboard.persist.Id#toExternalString()
   */
  @Override
  public String toExternalString()
  {
    // Example: pk1 42 and pk2 1 give "_42_1", which the single-string constructor reads back as 42
    // with pk2 DEFAULT_PK2.
    return "_" + Integer.toString(_nPk1) + "_" + Integer.toString(_nPk2);
  }

  @Override
  public String toString()
  {
    return "PkId{" +
           "key=" + toExternalString() +
           ", dataType=" + getDataType() +
           ", container=" + getContainer() +
           "}";
  }

  /**
   * @see blackboard.persist.Id#loadObject()
   */
  @Override
  public Object loadObject()
      throws PersistenceException
  {
    try
    {
      BbPersistenceManager bbPm = BbPersistenceManager.getInstance(getContainer());
      String strLoaderType = DataType.toDbLoaderType(getDataType());
      Loader loader = bbPm.getLoader(strLoaderType);

      Class<?> loaderClass = loader.getClass();
      // The loader is looked up by name through reflection, so it needs a public loadById(Id)
      // method; any failure, including one thrown inside loadById, is wrapped below.
      Method method = loaderClass.getMethod("loadById", Id.class);
      return method.invoke(loader, this);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to invoke \"loadById\" method on loader.", e);
    }
  }
}
