/*
 * Builds a DbSchemaUpdater for the default virtual installation. It combines the given schema
 * directories, a schema from DbSchemaFactory, the configuration properties, the installation's
 * uid, and a file suffix chosen by database type.
 */
package blackboard.db.schema;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.io.File;
import java.util.List;
import java.util.Properties;

public class DbSchemaUpdaterFactory
{
  private static final String ORACLE = "oracle";
  
  private static final String MSSQL_SUFFIX = ".db-mssql";
  private static final String ORACLE_SUFFIX = ".db-oracle";
  
  /**
   * Gets a new instance of a DbSchemaUpdater.
   * 
   * @param schemaDirs
   * @return
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws ClassNotFoundException
   */
  public static DbSchemaUpdater getInstance(List<File> schemaDirs) throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    Properties props = ConfigurationServiceFactory.getInstance().getBbProperties();
    VirtualInstallation vi = VirtualInstallationManagerFactory.getInstance().getDefaultVirtualInstallation();
    // A new schema object is created on each call, so callers do not share one.
    DbSchema viSchema = DbSchemaFactory.getSchema(vi);

    String fileSuffix;
    // Any database type other than oracle, compared without regard to case, gets the MSSQL suffix.
    // This is the same test DbSchemaFactory uses, so the schema and the suffix always agree.
    if(vi.getDbType().equalsIgnoreCase(ORACLE))
    {
      fileSuffix = ORACLE_SUFFIX;
    }
    else
    {
      fileSuffix = MSSQL_SUFFIX;
    }

    // The uid is passed as the schema owner here, as DbSchemaFactory does for the user argument.
    DbSchemaUpdater viUpdater = new DbSchemaUpdater(schemaDirs, 
                                                    viSchema, 
                                                    props, 
                                                    vi.getBbUid(),
                                                    fileSuffix);
    return viUpdater;
  }
}
