/*
 * Picks the localized wording for a course's kind: the organization label when the service level
 * is COMMUNITY, the course label for any other level, read from the common bundle.
 */
package blackboard.util.resolver;

import blackboard.data.course.Course;
import blackboard.platform.intl.BundleManagerFactory;

/**
 * Resolves "report_label" variables: the wording (course or organization) of reports on a course.
 */
public class ReportLabelResolver implements ResolverComponent
{
  private final Course _course;

  public ReportLabelResolver(Course course)
  {
    _course = course;
  }

  public String[] getKeys()
  {
    return new String[] { "report_label" };
  }

  public String resolve(String method, String[] attributes)
  {
    // A null course, or any method but service_level_label, gives null, so other components or
    // blank replacement apply.
    if (_course == null || !method.equalsIgnoreCase("service_level_label"))
    {
      return null;
    }
    String key = _course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY ? "common.service_level_label.organization"
                                                                                  : "common.service_level_label.course";
    return BundleManagerFactory.getInstance().getBundle("common").getString(key);
  }
}
