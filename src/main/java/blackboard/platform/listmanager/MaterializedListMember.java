/*
 * A member of a materialized list, exposing the owning list's id and an email address.
 */
package blackboard.platform.listmanager;

import blackboard.persist.Id;

public interface MaterializedListMember
{
  public Id getMLId();
	
  public String getEmail();

}
