package blackboard.persist.impl.external;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.velocity.app.VelocityEngine;

/**
 * Produces ExternalQuery (SelectQuery and ModificationQuery) implementations that have been
 * given their query text by loading the content of an external sql file.
 *
 */
public final class ExternalQueryFactory
{
  private static ExternalQueryFactory _factory = null;
  private static VelocityEngine _engine = null;

  private ExternalQueryFactory()
  {
    try
    {
      //Initialize the Velocity engine.  This will be used by all ExternalQuery implementations.
      Properties props = new Properties();

      ConfigurationService service = ConfigurationServiceFactory.getInstance();
      // The engine configuration is read from config/external-sql.properties under the Blackboard
      // directory. A missing or unreadable file makes construction fail.
      File propFile = new File(service.getBlackboardDir(), "config/external-sql.properties");

      FileInputStream fis = new FileInputStream(propFile);
      props.load(fis);
      // The stream is closed only when load succeeds. An exception thrown by load leaves it open.
      fis.close();

      //Redirect Velocity's logging to Blackboard's logger.
      props.setProperty("runtime.log.logsystem.class", BbLogChute.class.getName());

      _engine = new VelocityEngine();
      _engine.init(props);
    }
    catch(Exception e)
    {
      // Every failure, including I/O and Velocity init, surfaces as an unchecked exception from
      // the first getInstance call.
      throw new RuntimeException("Velocity failed to initialize", e);
    }
  }

  /**
   * Synchronized together with the second null check, so only one factory and engine are ever
   * built, even when several threads race past the unsynchronized check in getInstance.
   */
  private static synchronized void initInstance()
  {
    if(_factory == null)
      _factory = new ExternalQueryFactory();
  }

  public static final ExternalQueryFactory getInstance()
  {
    // Unsynchronized fast path. _factory is not volatile, so visibility to other threads rests on
    // the synchronized initInstance.
    if(_factory == null)
      initInstance();
    return _factory;
  }

  /**
   * Load an external select query by specifying a "name" used to locate the initial Velocity template.
   * A properly formatted sql file must be located based upon the supplied sql name if the ExternalQuery
   * is to function as expected.
   *
   * @param queryName The name of the sql used to load the initial Velocity template (i.e. root template).
   * @return An ExternalSelectQuery.
   */
  public ExternalSelectQuery loadSelect(String queryName)
  {
    // Each query gets a new helper but shares the single engine. No template is loaded until
    // getSql runs.
    return new ExternalSelectQuery(queryName, _engine);
  }

  /**
   * Load an external select query by specifying a "name" used to locate the initial Velocity template
   * while adding a map to supply values for the Velocity template.  A properly formatted sql file must
   * be located based upon the supplied sql name if the ExternalQuery  is to function as expected.
   *
   * @param queryName The name of the sql used to load the initial Velocity template (i.e. root template).
   * @param map The map to add to the newly created query.
   * @return An ExternalSelectQuery.
   */
  public ExternalSelectQuery loadSelect(String queryName, DbObjectMap map)
  {
    ExternalSelectQuery query = loadSelect(queryName);
    query.addMap(map);
    return query;
  }

  /**
   * Load an external select query by specifying a "name" used to locate the initial Velocity template
   * while adding a map to supply values for the Velocity template.  A properly formatted sql file must
   * be located based upon the supplied sql name if the ExternalQuery  is to function as expected.
   *
   * @param queryName The name of the sql used to load the initial Velocity template (i.e. root template).
   * @param map The map to add to the newly created query.
   * @param obj The object from which to pull values.
   * @return An ExternalSelectQuery.
   */
  public ExternalSelectQuery loadSelect(String queryName, DbObjectMap map, Object obj)
  {
    ExternalSelectQuery query = loadSelect(queryName);
    query.addMap(map, obj);
    return query;
  }

  /**
   * Load an external modification query by specifying a "name" used to locate the initial Velocity
   * template.  A properly formatted sql file must be located based upon the supplied sql name if
   * the query is to function as expected.
   *
   * @param queryName The name of the sql used to load the initial Velocity template (i.e. root template).
   * @return An ExternalModificationQuery.
   */
  public ExternalModificationQuery loadModify(String queryName)
  {
    return new ExternalModificationQuery(queryName, _engine);
  }

  /**
   * Helper method for creating a modification query.  It will load the initial velocity template
   * based upon from the supplied name while adding a map to enhance the Velocity context.
   *
   * @param queryName The name of the sql used to load the initial Velocity template (i.e. root template).
   * @param map The map to add to the newly created query.
   * @return An ExternalModificationQuery.
   */
  public ExternalModificationQuery loadModify(String queryName, DbObjectMap map)
  {
    ExternalModificationQuery query = loadModify(queryName);
    query.addMap(map);
    return query;
  }

  /**
   * Helper method for creating a modification query.  It will load the initial velocity template
   * based upon from the supplied name while adding a map to enhance the Velocity context.
   *
   * @param queryName The name of the sql used to load the initial Velocity template (i.e. root template).
   * @param map The map to add to the newly created query.
   * @param obj The object from which to pull values.
   * @return An ExternalModificationQuery.
   */
  public ExternalModificationQuery loadModify(String queryName, DbObjectMap map, Object obj)
  {
    ExternalModificationQuery query = loadModify(queryName);
    query.addMap(map, obj);
    return query;
  }
}
