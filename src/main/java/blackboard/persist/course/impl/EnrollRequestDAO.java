/*
 * Looks up and deletes EnrollRequest records that match a given course id and user id. Queries are
 * built from the mapping held by the DAO support, and the basic operations come from SimpleDAO
 * under the "EnrollRequest" name.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.EnrollRequest;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;

public class EnrollRequestDAO extends SimpleDAO<EnrollRequest> {
  public EnrollRequestDAO() {
    super(EnrollRequest.class, "EnrollRequest");
  }

  /**
   * Both ids are added as equality criteria on one select. When no record matches, the
   * KeyNotFoundException is caught and null is returned instead.
   */
  public EnrollRequest loadByCourseIdUserId(Id courseId, Id userId) throws PersistenceRuntimeException {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "ENROLL_REQUEST");
    q.getCriteria().add(q.getCriteria().equal("courseId", courseId));
    q.getCriteria().add(q.getCriteria().equal("userId", userId));
    try {
      return (EnrollRequest) getDAOSupport().load(q);
    } catch (KeyNotFoundException e) {
       return null;
    }
  }

  /**
   * Uses the same two equality criteria as the lookup, and deletes without first loading or
   * counting the matching records.
   */
  public void deleteByCourseIdUserId(Id courseId, Id userId) throws PersistenceRuntimeException {
    DeleteQuery q = new DeleteQuery(getDAOSupport().getMap());
    q.getCriteria().add(q.getCriteria().equal("courseId", courseId));
    q.getCriteria().add(q.getCriteria().equal("userId", userId));
    getDAOSupport().delete(q);
  }
}
