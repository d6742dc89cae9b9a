package blackboard.platform.reporting.service;

import blackboard.persist.DbPersisterFactory;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.platform.reporting.ReportDefinition;

/**
 * This interface is used to store the ReportDefinition objects in the database.
 */
public interface ReportDefinitionDbPersister extends IdentifiableDbPersister<ReportDefinition>
{
  /**
   * This is a short lookup key used by the default persister factory.
   */
  public static final String TYPE = "ReportDefinitionDbPersister";

  /**
   * The shared persister factory, keyed by TYPE.
   */
  public static final DbPersisterFactory<ReportDefinitionDbPersister> Default = DbPersisterFactory.newInstance(ReportDefinitionDbPersister.class, ReportDefinitionDbPersister.TYPE);
}
