package blackboard.platform.listmanager.service;

import blackboard.persist.Id;

import java.sql.Connection;
import java.util.List;

/**
 * Member manager for email lists, whose members are plain address strings rather than users.
 */
public interface EMailMLMemberManager extends MaterializedListMemberManager
{
  /**
   * Creates email materialized list members.
   * 
   * @param mlId
   *          the materialized list id
   * @param emails
   *          list of email addresses to be added as list members
   * @param connection
   */
  void createMembers(Id mlId, List<String> emails, Connection connection);

}
