/*
 * Supplies only pk_string under the enrollment key, giving the membership id in external form. A
 * null membership yields null rather than an exception, and so does every other method name.
 */
package blackboard.util.resolver;

import blackboard.data.course.CourseMembership;

public class CourseMembershipResolver implements ResolverComponent
{
  private CourseMembership _cm = null;

  public CourseMembershipResolver(CourseMembership cm)
  {
    _cm = cm;
  }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
  {
    return new String[]
    { "enrollment" };
  }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  @Override
  public String resolve(String method, String[] attributes)
  {
    if (method.equalsIgnoreCase("pk_string"))
    {
      return ( _cm != null ? _cm.getId().toExternalString() : null );
    }
    return null;
  }

}
