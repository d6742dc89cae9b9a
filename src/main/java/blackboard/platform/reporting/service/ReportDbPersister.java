/*
 * Declares how Report objects are stored in the database. It adds no methods beyond the generic
 * identifiable persister it extends.
 */
package blackboard.platform.reporting.service;

import blackboard.persist.DbPersisterFactory;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.platform.reporting.Report;

/**
 * Use this class to store a Report object to Database.
 */

public interface ReportDbPersister extends IdentifiableDbPersister<Report>
{
  public static final String TYPE = "blackboard.platform.reporting.service.ReportDbPersister";

  /**
   * The shared factory is built from this interface and TYPE, and callers get the report persister
   * through it.
   */
  public static final DbPersisterFactory<ReportDbPersister> Default = DbPersisterFactory.newInstance(ReportDbPersister.class, ReportDbPersister.TYPE);
}
