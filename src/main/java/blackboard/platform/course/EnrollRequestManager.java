/*
 * Declares loading, saving and deleting of course enrollment requests, looked up either by course
 * and user ids or by request id.
 */
package blackboard.platform.course;

import blackboard.data.course.EnrollRequest;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;

/**
 * Manages requests for course enrollment
 *
 */
public interface EnrollRequestManager
{
  public EnrollRequest loadByCourseIdUserId(Id courseId, Id userId) throws PersistenceRuntimeException, KeyNotFoundException;
  
  public EnrollRequest loadById(Id enrollRequestId) throws PersistenceRuntimeException, KeyNotFoundException;
  
  public void save(EnrollRequest enrollRequest) throws PersistenceRuntimeException;
  
  /**
   * Deletion is keyed by course and user ids, not by request id as in loadById.
   */
  public void delete(Id courseId, Id userId) throws PersistenceRuntimeException;
}
