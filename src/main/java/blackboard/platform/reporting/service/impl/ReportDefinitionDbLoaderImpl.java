package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultLoadAllIdentifiableDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.plugin.impl.PlugInDbMap;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * Loader for ReportDefinition beans; the overloads without a Connection pass null so the base
 * loader supplies its own connection.
 */
public class ReportDefinitionDbLoaderImpl extends DefaultLoadAllIdentifiableDbLoader<ReportDefinition>
    implements ReportDefinitionDbLoader
{
  /**
   * Initialize with mappings.
   */
  public ReportDefinitionDbLoaderImpl()
  {
    super(AnnotationMappingFactory.getMap(ReportDefinition.class));
  }

  /**
   * Load all report definitions that are of the specified type.
   *
   * @param type
   *          The report type.
   * @return The list of definitions.
   * @throws blackboard.persist.PersistenceException
   *           Thrown if an error occurs querying the database.
   */
  public List<ReportDefinition> loadByReportType(ReportType type) throws PersistenceException
  {
    // A null connection lets loadList obtain and release a connection itself.
    return loadByReportType(type, null);
  }

  /**
   * Load all report definitions that are of the specified type.
   *
   * @param type
   *          The report type.
   * @param conn
   *          The DB connection to load the data with.
   * @return The list of definitions.
   * @throws blackboard.persist.PersistenceException
   *           Thrown if an error occurs querying the database.
   */
  public List<ReportDefinition> loadByReportType(ReportType type, Connection conn) throws PersistenceException
  {
    // The report type is matched by its name, so type must not be null or getName throws.
    ExternalSelectQuery extQuery =
        ExternalQueryFactory.getInstance().loadSelect("report/loader/load.by.report.type");
    extQuery.addMap(AnnotationMappingFactory.getMap(ReportDefinition.class));
    // The type mapping is added because the external query joins the definition-to-type table.
    extQuery.addMap(ReportDefinitionTypeMappingFactory.getMap());
    extQuery.setValue("name", type.getName());

    return loadList(extQuery, conn);
  }

  /**
   * Load the list of report definitions that are part of a plug-in
   *
   * @param plugInId
   *          The Id of the plug-in.
   * @param conn
   *          The DB connection to load the data with.
   * @return The list of report definitions for the plug-in.
   * @throws PersistenceException
   *           Generated when an error occurs loading the definitions.
   */
  public List<ReportDefinition> loadByPlugIn(Id plugInId, Connection conn) throws PersistenceException
  {
    // Uses only the definition map, so rows are built from report definition columns alone.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("report/loader/load.by.plug.in");
    query.addMap(AnnotationMappingFactory.getMap(ReportDefinition.class));
    query.setValue("plugInId", plugInId);

    return loadList(query, conn);
  }

  /**
   * Load the report types of the specified report definition.
   *
   * @param def
   *          The report definition.
   * @return The list of report types.
   * @throws blackboard.persist.PersistenceException
   *           Thrown if an error occurs querying the database.
   */
  public List<ReportDefinitionType> loadReportTypeByReportDefinition(ReportDefinition def) throws PersistenceException
  {
    // Results are ReportDefinitionType rows, so the type map is added first; def must not be null.
    ExternalSelectQuery query =
        ExternalQueryFactory.getInstance().loadSelect("report/loader/load.report.type.by.report.definition");
    query.addMap(ReportDefinitionTypeMappingFactory.getMap());
    query.addMap(AnnotationMappingFactory.getMap(ReportDefinition.class));
    query.setValue("id", def.getId());
    // Loads with a null connection, so this call cannot join a caller's transaction.
    return new QueryLoader<ReportDefinitionType>().loadList(this, query, null);
  }

  /**
   * Load the definitions that are of the specified type and available for use within the specified work context.
   *
   * @param type
   *          The report type.
   * @param workContextId
   *          The work context.
   * @return The list of available definitions.
   * @throws blackboard.persist.PersistenceException
   *           Thrown if an error occurs querying the database.
   */
  public List<ReportDefinition> loadAvailableDefinitions(ReportType type, Id workContextId) throws PersistenceException
  {
    return loadAvailableDefinitions(type, workContextId, null);
  }

  /**
   * Load the definitions that are of the specified type and available for use within the specified work context.
   *
   * @param type
   *          The report type.
   * @param workContextId
   *          The work context.
   * @param con
   *          The DB connection to load the data with.
   * @return The list of available definitions.
   * @throws blackboard.persist.PersistenceException
   *           Thrown if an error occurs querying the database.
   */
  public List<ReportDefinition> loadAvailableDefinitions(ReportType type, Id workContextId, Connection con)
      throws PersistenceException
  {
    // Filtering by type and work context is done inside LoadAvailableQuery.
    return super.loadList(new LoadAvailableQuery(type, workContextId), con);
  }

  /**
   * Load the definitions associated with a package.
   *
   * @param packageName
   *          The package name (can include '%')
   * @param con
   *          The DB connection to load the data with.
   * @return The list of definitions in the package.
   * @throws blackboard.persist.PersistenceException
   *           Thrown if an error occurs querying the database.
   */
  public Collection<ReportDefinition> loadPackageDefinitions(String packageName, Connection con)
      throws PersistenceException
  {
    // LIKE matching: packageName may hold '%' wildcards, e.g. "core%" matches every package
    // starting with "core".
    SimpleSelectQuery select = new SimpleSelectQuery(AnnotationMappingFactory.getMap(ReportDefinition.class));
    select.addLikeWhere("packageName", packageName);
    return super.loadList(select, con);
  }

  /**
   * Load all definitions.
   *
   * @return The full list of report definitions.
   * @throws blackboard.persist.PersistenceException
   *           Thrown if an error occurs querying the database.
   */
  public List<ReportDefinition> loadAll() throws PersistenceException
  {
    return loadAll(null);
  }

  /**
   * Load all definitions.
   *
   * @param conn
   *          The DB connection to load the data with.
   * @return The full list of report definitions.
   * @throws blackboard.persist.PersistenceException
   *           Thrown if an error occurs querying the database.
   */
  public List<ReportDefinition> loadAll(Connection conn) throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("report/loader/load.all");
    query.addMap(AnnotationMappingFactory.getMap(ReportDefinition.class));
    // The plug-in map is added because the load-all query also reads plug-in columns.
    query.addMap(PlugInDbMap.MAP);
    return loadList(query, conn);
  }

  /**
   * Load the first report definition matching the specified name.
   *
   * @param name
   *          The definition name.
   * @param conn
   *          The DB connection to load the data with.
   * @return The first definition with the specified name.
   * @throws blackboard.persist.PersistenceException
   *           Thrown if an error occurs querying the database, or a KeyNotFoundException if no definition matches.
   */
  public ReportDefinition loadByName(String name, Connection conn) throws PersistenceException
  {
    // LIKE matching, so a name containing '%' or '_' can match several definitions; only the first
    // is returned.
    SimpleSelectQuery select = new SimpleSelectQuery(AnnotationMappingFactory.getMap(ReportDefinition.class));
    select.addLikeWhere("name", name);
    List<ReportDefinition> rd = super.loadList(select, conn);
    // An empty result throws KeyNotFoundException with a localized message instead of returning
    // null.
    if (rd.size() == 0)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("platform");
      throw new KeyNotFoundException(bundle.getString("db.persist.err.not.found"));
    }

    return rd.get(0);
  }

}
