package blackboard.platform.listmanager.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.listmanager.MaterializedListMember;

import java.sql.Connection;
import java.util.List;

/**
 * Provides access to MaterializedListMember objects regardless of the list member type
 */
public interface MaterializedListMemberManager
{
  /**
   * Returns all members of the specified materialized list
   * 
   * @param mlId
   *          Materialized list id
   * @return all members of the specified materialized list
   */
  public List<? extends MaterializedListMember> loadByMLId(Id mlId, Connection connection);

  /**
   *  Get recipients for sending.
   *
   * @param mlId list id
   * @param courseTolerance enum for handling duplicates
   * @param options options
   * @return recipients for the specified list
   * @throws PersistenceException
   */
  List<MaterializedListMember> getMembers(Id mlId, DeployableInstrument.DuplicationTolerance courseTolerance, DeployableInstrument.DeploymentOptions[] options) throws PersistenceException;

}
