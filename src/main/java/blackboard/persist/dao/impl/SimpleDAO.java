package blackboard.persist.dao.impl;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.DAO;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.List;

/**
 * Basic data access object each persistent object has. Contains methods
 * for basic CRUD operations supported by the data access objects.
 */

public class SimpleDAO<T extends Identifiable> implements DAO<T>
{
  /**
   * All operations delegate to this support object. It is set once, in the private constructor.
   */
  private DAOSupport<T> _support;

  /**
   * Creates a DAO whose data map is built from the annotations on the given class.
   */
  public SimpleDAO(Class<T> cls)
  {
    this(cls,null);
  }

  public SimpleDAO(Class<T> cls,String permissionTarget)
  {
    this(new DAOSupport<T>(cls));
    // A null target leaves the support's default in place, meaning no permission checks. A
    // non-null target makes every create, modify and delete check that target.
    if (permissionTarget!=null)
    {
      _support.setPermissionTarget(permissionTarget);
    }
  }

  public SimpleDAO(DbObjectMap map)
  {
    this(new DAOSupport<T>(map));
  }

  /**
   * Every public constructor funnels through here, so the support field is never null after
   * construction.
   */
  private SimpleDAO(DAOSupport<T> support)
  {
    _support=support;
  }

  protected DAOSupport<T> getDAOSupport()
  {
    return _support;
  }

  /**
   * Load object by id.
   * @see blackboard.persist.dao.DAO#loadById(blackboard.persist.Id)
   * @throws PersistenceRuntimeException
   * @throws KeyNotFoundException
   */
  public T loadById(Id id) throws PersistenceRuntimeException, KeyNotFoundException
  {
    return getDAOSupport().loadById(id);
  }


  /**
   * Loads all objects in the data base
   * @see blackboard.persist.dao.DAO#loadAll()
   * @throws PersistenceRuntimeException
   */
  public List<T> loadAll() throws PersistenceRuntimeException
  {
    return getDAOSupport().loadAll();
  }

  /**
   * Persist the object to the data base. If the object requires an insert then this
   * operation will result in an insert, otherwise an update will be triggered.
   * @see blackboard.persist.dao.DAO#persist(blackboard.data.Identifiable)
   * @throws PersistenceRuntimeException
   */
  public void persist(T t) throws PersistenceRuntimeException
  {
    getDAOSupport().persist(t);
  }

  /**
   * Remove the object from the data base
   * @throws PersistenceRuntimeException
   */
  public void deleteById(Id id) throws PersistenceRuntimeException
  {
    getDAOSupport().deleteById(id);
  }
}
