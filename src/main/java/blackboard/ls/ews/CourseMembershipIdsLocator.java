/*
 * A single shared map from course id to that course's membership ids, backed by a
 * ConcurrentHashMap so several threads can cache at once.
 */
package blackboard.ls.ews;

import blackboard.persist.Id;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the student membership ids of courses, by course id.
 */
public final class CourseMembershipIdsLocator
{
  private static final CourseMembershipIdsLocator INSTANCE = new CourseMembershipIdsLocator();

  private final ConcurrentHashMap<Id, List<Id>> _membershipIds = new ConcurrentHashMap<Id, List<Id>>();

  private CourseMembershipIdsLocator()
  {
  }

  public static CourseMembershipIdsLocator getInstance()
  {
    return INSTANCE;
  }

  public void cache(Id courseId, List<Id> membershipIds)
  {
    // Caching again for a course replaces its earlier list. A null id or list throws
    // NullPointerException, since ConcurrentHashMap holds no nulls.
    _membershipIds.put(courseId, membershipIds);
  }
}
