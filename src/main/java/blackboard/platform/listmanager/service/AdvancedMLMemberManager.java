package blackboard.platform.listmanager.service;

import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.listmanager.AdvancedListDefinition;
import blackboard.platform.listmanager.MaterializedListMember;

import java.sql.Connection;
import java.util.List;

/**
 * Provides access to database Advanced List members
 */
public interface AdvancedMLMemberManager extends MaterializedListMemberManager
{
  /**
   * Creates advanced list members from the specified advanced list and persists them to the DB
   *
   * @param listDef Advanced List definition
   * @param connection Connection object.
   */
  public void createMembers(AdvancedListDefinition listDef, Connection connection);

  /**
   * Counts the members the list would yield under the given duplicate handling and deployment
   * options, without persisting any member rows.
   */
  public int countMembers(AdvancedListDefinition list,
                          DeployableInstrument.DuplicationTolerance tolerance, DeployableInstrument.DeploymentOptions[] options);

  /**
   * Builds the member list in memory for the given tolerance and options; nothing is written to
   * the database here.
   */
  public List<MaterializedListMember> getPrematerializedMembers(AdvancedListDefinition list,
                                                         DeployableInstrument.DuplicationTolerance tolerance, DeployableInstrument.DeploymentOptions[] options);

}
