/*
 * Narrows the subsystem's response manager to InternalResponseManager; otherwise the cast fails
 * with ClassCastException.
 */
package blackboard.platform.deployment.service;

public class InternalResponseManagerFactory
{
  public static final String CALIPER_SUBSYSTEM = "Caliper";
  
  public static InternalResponseManager getInstance(String subsystem)
  {
    return (InternalResponseManager)ResponseManagerFactory.getInstance(subsystem);
  }
}
