/*
 * Declares how published report information is stored, adding nothing beyond the generic
 * identifiable persister.
 */
package blackboard.platform.reporting.service;

import blackboard.persist.DbPersisterFactory;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.platform.reporting.ReportPublication;

/**
 * This interface is used to store published report information to the database.
 */

public interface ReportPublicationDbPersister extends IdentifiableDbPersister<ReportPublication>
{
  public static final String TYPE = "blackboard.platform.reporting.service.ReportPublicationDbPersister";

  /**
   * The shared factory is created from this interface and the TYPE string above, so both feed the
   * lookup that gives callers their persister.
   */
  public static final DbPersisterFactory<ReportPublicationDbPersister> Default = DbPersisterFactory.newInstance(ReportPublicationDbPersister.class, ReportPublicationDbPersister.TYPE);
}
