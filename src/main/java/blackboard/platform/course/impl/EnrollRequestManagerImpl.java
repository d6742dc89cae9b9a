/*
 * Loads, saves and deletes enroll requests by passing each call straight to one DAO held in a
 * static field, so every instance of this manager shares that DAO.
 */
package blackboard.platform.course.impl;

import blackboard.data.course.EnrollRequest;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.impl.EnrollRequestDAO;
import blackboard.platform.course.EnrollRequestManager;

public class EnrollRequestManagerImpl implements EnrollRequestManager
{       
  /**
   * Created once when the class loads; each method below reads from or writes through this same
   * object.
   */
  private static EnrollRequestDAO enrollRequestDAO = new EnrollRequestDAO();
  
  public EnrollRequest loadByCourseIdUserId(Id courseId, Id userId) throws PersistenceRuntimeException
  {
    return enrollRequestDAO.loadByCourseIdUserId(courseId, userId);
  }
  
  public EnrollRequest loadById(Id enrollRequestId) throws PersistenceRuntimeException, KeyNotFoundException
  {
    return enrollRequestDAO.loadById(enrollRequestId);
  }

  public void save(EnrollRequest enrollRequest) throws PersistenceRuntimeException
  {
    enrollRequestDAO.persist(enrollRequest);
  }
  
  /**
   * Deletion is keyed by the course and user pair, not by a request id.
   */
  public void delete(Id courseId, Id userId) throws PersistenceRuntimeException
  {
    enrollRequestDAO.deleteByCourseIdUserId(courseId, userId);
  }

}
