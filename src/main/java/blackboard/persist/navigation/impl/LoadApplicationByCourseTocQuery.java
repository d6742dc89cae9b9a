/*
 * Builds a join that finds a course's navigation application for a table-of-contents entry,
 * joining on Application and matching the entry's internal handle and course id.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.impl.SimpleJoinQuery;

public class LoadApplicationByCourseTocQuery
    extends SimpleJoinQuery
{
  public LoadApplicationByCourseTocQuery(CourseToc toc)
  {
    super(CourseNavigationApplicationDbMap.MAP, "ca");

    addJoin(JoinType.Inner,
        NavigationApplicationDbMap.MAP, "na", "Application", "Application", true);
    Join niJoin = addJoin(JoinType.Inner,
        NavigationItemDbMap.MAP, "ni", "Application", "Application", false);
    // The handle condition goes on the item join's criteria, while the course condition below goes
    // on the main query.
    niJoin.getCriteria().add(niJoin.getCriteria().equal("InternalHandle", toc.getInternalHandle()));

    getCriteria().add(getCriteria().equal("CourseId", toc.getCourseId()));
  }
}
