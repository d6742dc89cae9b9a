/*
 * Contract for a membership mapping that supplies its DbObjectMap plus the names of the attributes
 * holding the user id and the work-context id.
 */
package blackboard.platform.workctx;

import blackboard.persist.impl.mapping.DbObjectMap;

public interface WorkContextMembershipConfiguration
{
  public static final String EXTENSION_POINT = "blackboard.platform.workContextMembershipConfig";

  public DbObjectMap getWorkContextMembershipDbMap(); 
  
  public String getMembershipDefUserIdValue();

  public String getMembershipDefWorkContextIdValue();
  
  public String getExtensionPointId();
  
}
