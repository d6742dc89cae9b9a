/*
 * Runs named external modification queries for one gradable item and one group, through the single
 * shared instance returned by get(). syncAttendanceWithGroup runs its own query and then calls
 * addAllAsAttendee, which runs two more queries in a fixed order, all bound to the same item_id
 * and group_id.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

public class GradeAttendanceDAO
{

  /**
   * Created eagerly; the class keeps no other state, so one instance serves every caller.
   */
  private static final GradeAttendanceDAO gradeAttendanceDAO = new GradeAttendanceDAO();

  public static final GradeAttendanceDAO get()
  {
    return gradeAttendanceDAO;
  }

  public void addAllAsAttendee(Id gradableItemId, Id groupId) throws PersistenceException
  {
    // The removeExclusion query runs first, in its own runDbQuery call; a PersistenceException
    // here stops the addAllAsAttendee query from running.
    ExternalModificationQuery removeExclusionQuery = ExternalQueryFactory.getInstance().loadModify("gradebook2/gradebook/gradebook.removeExclusion");
    removeExclusionQuery.setValue("item_id", gradableItemId);
    removeExclusionQuery.setValue("group_id", groupId);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(removeExclusionQuery);

    ExternalModificationQuery query = ExternalQueryFactory.getInstance().loadModify("gradebook2/gradebook/gradebook.addAllAsAttendee");
    query.setValue("item_id", gradableItemId);
    query.setValue("group_id", groupId);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
  }

  public void syncAttendanceWithGroup(Id gradableItemId, Id groupId) throws PersistenceException
  {
    ExternalModificationQuery query = ExternalQueryFactory.getInstance().loadModify("gradebook2/gradebook/gradebook.excludeNullGradeNotFromGroup");
    query.setValue("item_id", gradableItemId);
    query.setValue("group_id", groupId);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
    // Runs last, after the exclusion query above.
    addAllAsAttendee(gradableItemId, groupId);
  }
}
