package blackboard.persist.system;

import blackboard.data.system.PersonalInformationAccess;
import blackboard.persist.CachingLoader;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Manages the retrieval of PersonalInformationAccess objects from the database.
 * 
 * @see blackboard.persist.Loader
 * @see blackboard.data.system.PersonalInformationAccess
 */
public interface PersonalInformationAccessDbLoader extends CachingLoader
{
  /**
   * Key under which this loader is registered with its factory; the implementation also uses it to
   * build cache keys and to filter the cache on refresh.
   */
  public static final String TYPE = "PersonalInformationAccessDbLoader";

  /**
   * Factory for the registered implementation. It passes the same string as TYPE as a literal, so
   * both must change together.
   */
  public static final DbLoaderFactory<PersonalInformationAccessDbLoader> Default = DbLoaderFactory.newInstance(
      PersonalInformationAccessDbLoader.class, "PersonalInformationAccessDbLoader");

  /**
   * Loads a PersonalInformationAccess object by its column name.
   * 
   * @param colName
   *          the name of the column
   * @return PersonalInformationAccess object
   */
  public PersonalInformationAccess loadByColumnName(String colName)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load PersonalInformationAccess object by its column name from an open
   * connection
   * 
   * @param colName
   *          the name of the column
   * @param con
   *          database connection
   * @return PersonalInformationAccess object
   */
  public PersonalInformationAccess loadByColumnName(String colName, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a list of all PersonalInformationAccess objects.
   * 
   * @return List of PersonalInformationAccess objects
   */
  public List<PersonalInformationAccess> loadAll() throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a list of all PersonalInformationAccess objects.
   * 
   * @param con
   *          database connection
   * @return List of PersonalInformationAccess objects
   */
  public List<PersonalInformationAccess> loadAll(Connection con) throws KeyNotFoundException,
      PersistenceException;

}
