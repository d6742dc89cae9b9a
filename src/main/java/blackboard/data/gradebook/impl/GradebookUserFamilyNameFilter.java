/*
 * Keeps course memberships whose user's family name starts with a target prefix, compared
 * case-insensitively in the current locale. A null or empty target keeps every membership, and any
 * other object is dropped.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.ListFilter;
import blackboard.data.course.CourseMembership;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

public class GradebookUserFamilyNameFilter extends ListFilter
{

  public GradebookUserFamilyNameFilter(String familyNameTarget)
  {
    _familyNameTarget = null;
    _familyNameTarget = familyNameTarget;
  }

  protected boolean passesFilter(Object object)
  {
    if (object instanceof CourseMembership)
    {
      if (_familyNameTarget == null || _familyNameTarget.length() == 0)
      {
        return true;
      } else
      {
        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
        // Lower-cases and stores the target on each call, in the locale current at that call,
        // before the prefix match; e.g. target Sm matches Smith.
        _familyNameTarget = _familyNameTarget.toLowerCase(locale.getLocaleObject());
        String familyNameSource = ((CourseMembership)object).getUser().getFamilyName().toLowerCase(locale.getLocaleObject());
        return familyNameSource.startsWith(_familyNameTarget);
      }
    } else
    {
      return false;
    }
  }

  private String _familyNameTarget;
  public static final boolean INCLUDE_IF_UNKNOWN = false;
}
