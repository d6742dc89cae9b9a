package blackboard.data;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.PlatformUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.List;

/**
 * Base class for persistable objects. The attributes of the object are held in a
 * BbAttributes set; cloning shares that set through copy-on-write wrappers.
 *
 */
public abstract class BbObject implements IBbObject, Cloneable
{
  /// Instance variables
  /**
   * Bb attribute points.
   */
  protected BbAttributes _bbAttributes = new BbAttributes();

  /**
   * Constructor that will set the ID attribute to a new ID based on the
   * dataType of the BbObject.
   */
  public BbObject()
  {
    // Set ID to a new ID based on the dataType of this BbObject.
    _bbAttributes.setId(BbObjectDef.ID, Id.newId(getDataType()));
    // Both dates are set as null attributes so the keys exist in the set from construction on.
    _bbAttributes.setCalendar(BbObjectDef.CREATED_DATE, null);
    _bbAttributes.setCalendar(BbObjectDef.MODIFIED_DATE, null);
  }

  /**
   * Returns the attributes for this object. There may be other attributes
   * defined in the base framework that are not explicitly included in this
   * class.
   *
   * @return All the attributes associated with this object.
   */
  @Override
public BbAttributes getBbAttributes()
  {
    return _bbAttributes;
  }

  /**
   * Returns the unique identifier for this object.
   *
   * @return The ID of this object.
   */
  @Override
public Id getId()
  {
    return _bbAttributes.getId(BbObjectDef.ID);
  }

  /**
   * Sets the ID for this object, which must be a new ID.
   *
   * @param iId The new ID for this object.
   */
  @Override
public void setId(Id iId)
  {
    _bbAttributes.setId(BbObjectDef.ID, iId);
  }

  /**
   * Returns the date and time that this object was created.
   *
   * @return The date that this object was created.
   * @deprecated this getter and setter should be considered unreliable.
   */
  @Override
  @Deprecated
  public Calendar getCreatedDate()
  {
    return _bbAttributes.getCalendar(BbObjectDef.CREATED_DATE);
  }

  /**
   * Sets the date and time that this object was created.
   *
   * @param cCreatedDate When the object was created.
   * @deprecated this getter and setter should be considered unreliable.
   */
  @Override
  @Deprecated
  public void setCreatedDate(Calendar cCreatedDate)
  {
    _bbAttributes.setCalendar(BbObjectDef.CREATED_DATE, cCreatedDate);
  }

  /**
   * Returns the date and time that this object was last persisted.
   *
   * @return The date that this object was last persisted.
   */
  @Override
public Calendar getModifiedDate()
  {
    return _bbAttributes.getCalendar(BbObjectDef.MODIFIED_DATE);
  }

  /**
   * Sets the date and time that this object was last persisted.
   *
   * @param cModifiedDate Updated modification time.
   */
  @Override
public void setModifiedDate(Calendar cModifiedDate)
  {
    _bbAttributes.setCalendar(BbObjectDef.MODIFIED_DATE, cModifiedDate);
  }

  /**
   * Gets the DataType for this object. This is set at the lower level
   * implementation classes and cannot be changed on the fly.
   *
   * @return The data type for this object.
   */
  @Override
  public abstract DataType getDataType();

  /**
   * Returns a string representation of this object.
   * The string created consists of the object type and all the attributes.
   *
   * @return A string representation of this object.
   */
  @Override
  public String toString()
  {
    StringBuilder strMessage = new StringBuilder();
    String strLineSep = PlatformUtil.EOL();
    List<BbAttribute> attList = _bbAttributes.getBbAttributeList();

    strMessage.append(
        "---------------------------------------------------------------------" +
        strLineSep);
    strMessage.append(" Object Type: " + getDataType().getName() + strLineSep);
    strMessage.append(
        "---------------------------------------------------------------------" +
        strLineSep);
    // One line per attribute in set order, each followed by the platform line separator.
    for (int i = 0; i < attList.size(); ++i)
    {
      strMessage.append(((BbAttribute) attList.get(i)) + strLineSep);
    }

    strMessage.append(strLineSep);

    return strMessage.toString();
  } // toString()

  /**
   * Validation before persisting the object.
   *
   * @throws ValidationException Contains a listing of every problem it came
   *                             across.
   */
  @Override
  public void validate() throws ValidationException
  {
  }

  /**
   * Object cloning.
   *
   * @return A clone of this object.
   */
  @Override
  public Object clone()
  {
    BbObject obj = null;

    try
    {
      // Needs an accessible no-argument constructor; if reflection fails, both exceptions are
      // swallowed, clone returns null and the original's attributes are left unchanged.
      obj = (BbObject) getClass().newInstance();
      
      // Keep our old attributes in the clone to preserve values, but set up
      // so that changes to the attributes force clones of the attribute data.
      obj._bbAttributes = new CopyOnWriteAttributes(_bbAttributes);
      
      // In the original, climb down to the same underlying attributes, but set
      // the copy-on-write behavior so that changes in the attributes don't
      // change the original.
      _bbAttributes = new CopyOnWriteAttributes(_bbAttributes);
    }
    catch (IllegalAccessException iae)
    {
    }
    catch (InstantiationException ie)
    {
    }

    return obj;
  }

  /**
   * Convenience method that performs a save/persist on the specified BbObject.
   * It relies on the information obtained from the ID object for knowing which
   * Persister object to use to save the specified BbObject on.
   *
   * @throws ValidationException  If a problem arises during validation.
   * @throws PersistenceException If a problem occurs during object
   *                              persistence.
   */
  public void persist()
      throws ValidationException, PersistenceException
  {
    // Try to validate this object.
    this.validate();

    BbPersistenceManager bbPm = null;

    // Obtain the appropriate persistence map, then the appropriate persister,
    // and finally invoke the persist() method on the appropriate persister.
    try
    {

      // Use the persistence manager of the ID's database container if there is
      // one; otherwise fall back to the default database persistence manager.
      Container con = this.getId().getContainer();
      // Without a database container the default database persistence manager is used.
      if ((con == null) || !(con instanceof DatabaseContainer))
      {
        bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      }
      else
      {
        bbPm = BbPersistenceManager.getInstance(con);
      }
      // The persister is chosen by the object's data type, not its concrete class.
      String strPersisterType = DataType.toDbPersisterType(this.getDataType());

      Persister persister = bbPm.getPersister(strPersisterType);

      // Get a Class object for the Persister object.
      Class<?> persisterClass = persister.getClass();

      // Get the declared methods of this Persister object.
      Method[] methods = persisterClass.getDeclaredMethods();

      // Look for the "persist" method that has only one parameter. Once we
      // find it, we will be done in this method.
      int i = 0;
      // Uses the first public one-argument "persist" declared on the persister's own class;
      // inherited methods are not seen, and declaration order is not fixed, so with overloads the
      // choice is arbitrary.
      while (i < methods.length)
      {
        Method method = methods[i];
        if (method.getName().equals("persist"))
        {
          int modifiers = method.getModifiers();
          if (Modifier.isPublic(modifiers))
          {
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length == 1)
            {
              // Any failure here, including an exception thrown by persist itself, is rewrapped
              // below as a PersistenceException.
              method.invoke(persister, (Object[]) new BbObject[]{this});

              // We have found and called the persist method, so we are done.
              return;
            }
          }
        }
        i++;
      }

    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to invoke \"persist\" method on persister.",e);
    }

    // At this point we have been unable to invoke the appropriate persist
    // method, so throw an exception.
    throw new PersistenceException("Unable to locate \"persist\" method on persister.");

  }

} // BbObject
