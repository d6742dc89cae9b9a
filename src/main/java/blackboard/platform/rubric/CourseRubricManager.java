/*
 * Declares the operations for linking rubrics to gb columns: loading, checking, adding and
 * deleting associations looked up by rubric id, gb column id or both. The methods that change data
 * carry @Transaction, and the read methods do not.
 */
package blackboard.platform.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface CourseRubricManager {

  /**
   * Declared to throw KeyNotFoundException, so callers should be ready for it when no association
   * matches the pair.
   */
  CourseRubricAssociation loadAssociationByRubricAndGbColumnId(Id rubricId, Id gbColumnId) throws KeyNotFoundException,  PersistenceException;

  @Transaction
  void deleteAssociationsByGbColumnId(Id gbColumnId) throws KeyNotFoundException,  PersistenceException;

  List<CourseRubricAssociation> loadAllAssociationsByGbColumnId(Id gbColumnId) throws  PersistenceException;

  @Transaction
  void deleteAssociationsByRubricId(Id rubricId) throws KeyNotFoundException,  PersistenceException;

  List<CourseRubricAssociation> loadAllAssociationsByRubricId(Id rubricId) throws  PersistenceException;

  @Transaction
  void addAssociation(Id rubricId, Id gbColumnId) throws PersistenceException,  ValidationException;

  /**
   * Reports whether the pair is linked as a boolean, where the load by the same pair declares
   * KeyNotFoundException.
   */
  boolean doesAssociationExist(Id rubricId, Id gbColumnId) throws  PersistenceException;

  @Transaction
  void deleteAssociation(Id rubricId, Id gbColumnId) throws KeyNotFoundException,  PersistenceException;


}
