/*
 * Loads all attempt rows of one course by joining each attempt to its grade detail and that detail
 * to its gradable item, keeping only items of that course that are not marked deleted. Instances
 * come from get(), since the constructor is private.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.Reference;

import java.util.List;

public final class FullAttemptDAO extends SimpleDAO<FullAttempt>{

  private FullAttemptDAO() {
    super(FullAttempt.class);
  }
  
  public static FullAttemptDAO get() {
    return new FullAttemptDAO();
  }
  
  public List<FullAttempt> getFullAttemptByCourse(Id courseId) {
    // A null or unset id skips the query entirely and reaches the IllegalArgumentException below.
    if (courseId != null && courseId.isSet()) {
      SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "a");
      q.setSingleObject(true);
      // attempt - grade detail
      q.addJoin(SimpleJoinQuery.JoinType.Inner, GradeDetailDAO.get().getMap(), "g", "id", "gradeId", false);
      // grade detail - gradable item
      Criteria c = q.addJoin(SimpleJoinQuery.JoinType.Inner, GradableItemDAO.get().getMap(), "m", false).getCriteria();
      
      CriterionBuilder m = c.createBuilder("m");
      c.add(m.equal("courseId", courseId));
      c.add(m.equal("deleted", false));
      // This criterion ties item alias m to detail alias g, because the item join was added
      // without join columns.
      c.add(m.equal("id", new Reference("g", "gradableItemId")));

      return getDAOSupport().loadList(q);
    }
    throw new IllegalArgumentException("courseId=" + courseId);
  }

}
