/*
 * Keeps an outcome only if its course membership and that membership's user both load from the
 * database. A null membership, any load exception, or an object that is not an outcome drops it.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.ListFilter;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;

public class IsCourseUserEnabledFilter extends ListFilter
{

  public IsCourseUserEnabledFilter()
  {
  }

  protected boolean passesFilter(Object object)
  {
    if (object instanceof Outcome)
    {
      if (null != object)
      {
        Outcome o = (Outcome)object;
        CourseMembership cm = null;
        Id cmId = o.getCourseMembershipId();
        try
        {
          // Each call runs a database load, so filtering a list costs one or two queries per
          // outcome.
          cm = CourseMembershipDbLoader.Default.getInstance().loadById(cmId);
          if (cm == null)
            return false;
          Id userId = cm.getUserId();
          try
          {
            // The loaded user is discarded; only whether loadById returns without throwing
            // matters.
            UserDbLoader.Default.getInstance().loadById(userId);
            return true;
          }
          catch (Exception ex)
          {
            return false;
          }
        }
        catch (Exception e)
        {
          return false;
        }
      } else
      {
        return false;
      }
    } else
    {
      return false;
    }
  }

  public static final boolean IS_ENABLED = true;
  public static final boolean IS_NOT_ENABLED = false;
}
