package blackboard.platform.reporting.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.ReportDefContextAssociation;
import blackboard.platform.workctx.WorkContextInfo;

import java.sql.Connection;
import java.util.List;

/**
 * This interface is used to load report definition and context association.
 */

public interface ReportDefContextAssociationDbLoader extends IdentifiableDbLoader<ReportDefContextAssociation>
{
  /**
   * No type key is passed here, unlike the report loaders, so the factory resolves the instance
   * from the class alone.
   */
  static final DbLoaderFactory<ReportDefContextAssociationDbLoader> Default = DbLoaderFactory.newInstance(ReportDefContextAssociationDbLoader.class);

  /**
   * This method loads context info objects for a report definition.
   *
   * @param id report definition id
   * @param sharedOnly if shared only
   * @return list of context info
   * @throws PersistenceException If an error occurs fetching the context information.
   */
  public List<WorkContextInfo> loadAssociationsByReportDef(Id id, boolean sharedOnly) throws PersistenceException;

  /**
   * This method loads context info objects for a report definition.
   *
   * @param id report definition id
   * @param sharedOnly if shared only
   * @param conn The database connection
   * @return list of context info
   * @throws PersistenceException If an error occurs fetching the context information.
   */
  public List<WorkContextInfo> loadAssociationsByReportDef(Id id, boolean sharedOnly, Connection conn) throws PersistenceException;
}
