package blackboard.platform.reporting.service;

import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.ReportDefContextAssociation;

import java.sql.Connection;

/**
 * This interface is used to persist report definition and context association.
 */

public interface ReportDefContextAssociationDbPersister extends IdentifiableDbPersister<ReportDefContextAssociation>
{
  /**
   * No type key is passed here, so the factory resolves the persister from the class alone.
   */
  static final DbPersisterFactory<ReportDefContextAssociationDbPersister> Default = DbPersisterFactory.newInstance(ReportDefContextAssociationDbPersister.class);
  
  
  /**
   * This method removes ReportDefContextAssociation objects by report definition and context id.
   *
   * @param defId the def id
   * @param contextId the context id
   * @throws PersistenceException if can not delete
   */
  public void deleteByDefAndContext(Id defId, Id contextId) throws PersistenceException;

  /**
   * This method removes ReportDefContextAssociation objects by report definition and context id.
   *
   * @param defId the def id
   * @param contextId the context id
   * @param conn The database connection
   * @throws PersistenceException if can not delete
   */
  public void deleteByDefAndContext(Id defId, Id contextId, Connection conn) throws PersistenceException;

}
