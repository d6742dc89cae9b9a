package blackboard.persist.dao.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationExceptionViolationListener;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UpdateQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.validation.service.ValidatorFactory;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.List;

/**
 * Basic support class for data access operations. Extend this class for
 * Strongly-typed loading of serializable data objects.
 */

public class DAOSupport<T extends Identifiable>
{
  /** Platform persist permission grant for creating objects. */
  public static final String CREATE_PERMISSION = "create";
  /** Platform persist permission grant for editing objects. */
  public static final String MODIFY_PERMISSION = "modify";
  /** Platform persist permission grant for deleting objects. */
  public static final String DELETE_PERMISSION = "delete";

  private DbObjectMap _map;
  private String _permissionTarget = null;

  /**
   * Creates Map by parsing annotations on class.
   */
  public DAOSupport(Class<T> cls)
  {
    this(AnnotationMappingFactory.getMap(cls));
  }

  /**
   * Constructor expects the db map used for mapping db queries.
   *
   * @param map Map to use for db queries.
   */
  public DAOSupport(DbObjectMap map)
  {
    _map = map;
  }

  /**
   * Returns the data map defined by this object.
   *
   * @return The data map defined by this abstract persist object.
   */
  public DbObjectMap getMap()
  {
    return _map;
  }

  /**
   * Returns the system persistence manager.
   *
   * @return The DB persistence manager.
   */
  public BbPersistenceManager getPersistenceManager()
  {
    return PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  /**
   * Load object by id.
   * @throws PersistenceRuntimeException
   * @throws KeyNotFoundException
   */
  public T loadById(Id id) throws PersistenceRuntimeException, KeyNotFoundException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), "o");
    q.getCriteria().add(q.getCriteria().equal("id", id));
    return load(q);
  }

  /**
   * Loads all objects in the data base
   * @throws PersistenceRuntimeException
   */
  public List<T> loadAll() throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), "a");
    return loadList(q);
  }

  /**
   * Persist the object to the data base. If the object requires an insert then this
   * operation will result in an insert, otherwise an update will be triggered.
   * Will perform validation.
   * @throws PersistenceRuntimeException
   */
  public void persist(T t) throws PersistenceRuntimeException
  {
    ValidationExceptionViolationListener listener = new ValidationExceptionViolationListener();
    ValidatorFactory.getInstance(listener).validate(t);
    listener.handleViolations();
    // Validation runs first, and handleViolations must run before any write. Insert or update is
    // then chosen from the object's state against the map.
    if (PersistUtil.willRequireInsert(t, getMap()))
    {
      insert(t);
    }
    else
    {
      update(t);
    }
  }

  /**
   * Use this method to create a new persistable item in the data base.
   * @throws PersistenceRuntimeException
   */
  public void insert(T t) throws PersistenceRuntimeException
  {
    checkPermission(CREATE_PERMISSION);
    Query query = new InsertQuery(getMap(), t);
    execute(query);
    // After an insert, the mapping must have assigned a valid id to the object. Otherwise the
    // insert counts as failed even though the query ran.
    if (!getPersistenceManager().getContainer().isValidId(t.getId()))
    {
      String errorMsg = buildMessage("db.persist.err.id.unset");
      throw new PersistenceRuntimeException(errorMsg);
    }
  }

  /**
   * Persist the object to the data base in the form of an Update query.
   * Use this method to update objects in the data base.
   * @throws PersistenceRuntimeException
   */
  public void update(T t) throws PersistenceRuntimeException
  {
    checkPermission(MODIFY_PERMISSION);
    Query query = new UpdateQuery(getMap(), t);
    execute(query);
  }

  /**
   * Remove all the records referenced by id
   * @throws PersistenceRuntimeException
   */
  public void deleteById(Id id) throws PersistenceRuntimeException
  {
    // The delete goes through delete(Query), so it takes the delete permission check. It removes
    // every row whose id column matches.
    delete(new DeleteByIdQuery(getMap(), "id", id));
  }

  /**
   * Remove the object from the data base
   * @throws PersistenceRuntimeException
   */
  public void delete(T t) throws PersistenceRuntimeException
  {
    deleteById(t.getId());
  }

  /**
   * Delete all the records specified by the query
   * @throws PersistenceRuntimeException
   * */
  public void delete(Query q) throws PersistenceRuntimeException
  {
    checkPermission(DELETE_PERMISSION);
    execute(q);
  }

  private void checkPermission(String permission)
  {
    String target = getPermissionTarget();
    // A null target, which is the default, skips the permission check entirely for create, modify
    // and delete.
    if (target != null)
    {
      SecurityUtil.checkPermission(new PersistPermission(target, permission));
    }
  }

  /**
   * Returns the String representing the base permission target
   * which is checked for all CRUD operations (create, modify, delete).
   * If this target is null then no permissions will be checked.
   * @return String permission target.
   */
  public String getPermissionTarget()
  {
    return _permissionTarget;
  }

  /**
   * Sets the String representing the base permission target
   * which is checked for all CRUD operations. If set to null
   * then no permissions will be checked (default).
   * @param permissionTarget
   */
  public void setPermissionTarget(String permissionTarget)
  {
    _permissionTarget = permissionTarget;
  }

  /**
   * Runs a query as a privileged action and always closes it afterwards.
   * @throws PersistenceRuntimeException
   */
  public void execute(Query query) throws PersistenceRuntimeException
  {
    try
    {
      // The query runs inside doPrivileged. Security checks therefore stop at this code's
      // protection domain rather than the callers'.
      AccessController.doPrivileged(new DAOPrivilegedAction(query));
    }
    catch (PrivilegedActionException pae)
    {
      Exception pException = pae.getException();
      // KeyNotFoundException keeps itself as the cause so that load can rethrow it unwrapped.
      // Unrecognised exceptions are wrapped with the PrivilegedActionException itself as the
      // cause, not its inner exception.
      if (pException instanceof KeyNotFoundException)
      {
        // wrapped as the cause of a PersistenceRuntimeException so that load can unwrap it
        String errorMsg = buildMessage("db.persist.err.database");
        throw new PersistenceRuntimeException(errorMsg, pException);
      }
      if (pException instanceof SQLException)
      {
        String errorMsg = buildMessage("db.persist.err.database");
        throw new PersistenceRuntimeException(errorMsg, pException);
      }
      if (pException instanceof ConnectionNotAvailableException)
      {
        String errorMsg = buildMessage("db.persist.err.no.connection");
        throw new PersistenceRuntimeException(errorMsg, pException);
      }
      String msg = buildMessage("db.persist.err.unknown");
      throw new PersistenceRuntimeException(msg, pae);
    }
    finally
    {
      // The query is closed on success and on every failure path. Results must therefore be read
      // from the query object after execute, not from a live connection.
      query.close();
    }
  }

  /**
   * Loads a single item from the data base, based on the criteria defined in the query.
   * Throws a KeyNotFoundException if no query result is found, and will rethrow a
   * KeyNotFoundException wrapped in a PersistenceRuntimeException by the data access
   * infrastructure.
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException
   */
  public T load(SelectQuery query) throws KeyNotFoundException, PersistenceRuntimeException
  {
    try
    {
      execute(query);
    }
    catch (PersistenceRuntimeException err)
    {
      // This restores the checked KeyNotFoundException that execute had to wrap. All other
      // persistence errors propagate unchanged.
      if (err.getCause() instanceof KeyNotFoundException)
      {
        throw (KeyNotFoundException) err.getCause();
      }
      throw err;
    }
    // This is an unchecked cast, so the map must describe type T. A null result means no row
    // matched, which is reported as KeyNotFoundException rather than returned.
    T obj = (T) query.getResult();
    if (obj == null)
    {
      String msg = buildMessage("db.persist.err.not.found");
      throw new KeyNotFoundException(msg);
    }
    return obj;
  }

  /**
   * Load a list of items from the database via a select query. Use this method if you need
   * to load more than one row from the data base.
   * @throws PersistenceRuntimeException
   */
  public List<T> loadList(SelectQuery query) throws PersistenceRuntimeException
  {
    execute(query);
    return query.getResults();
  }

  private String buildMessage(String key)
  {
    return buildMessage(key, new Object[] {});
  }

  private String buildMessage(String key, Object[] args)
  {
    // Messages are always looked up in the platform bundle, whichever DAO raised them.
    String msg = BundleManagerFactory.getInstance().getBundle("platform").getString(key, args);
    return msg;
  }

  /**
   * Privileged action class.
   */
  private class DAOPrivilegedAction implements PrivilegedExceptionAction<Object>
  {

    private final Query _query;

    public DAOPrivilegedAction(Query query)
    {
      this._query = query;
    }

    @Override
    public Object run() throws Exception
    {
      getPersistenceManager().runDbQuery(_query);
      return null;
    }

  }

}
