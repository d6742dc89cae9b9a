/*
 * Loads, creates, checks and deletes links between rubrics and gradebook columns, handing each
 * call to the default association loader or persister instance. The list loads turn a
 * KeyNotFoundException into an empty list, and the existence check turns it into false. The delete
 * methods and the single-association load let that exception reach the caller. No state is held
 * between calls; each method fetches the loader or persister singleton itself.
 */
package blackboard.platform.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.CourseRubricAssociationDbLoader;
import blackboard.persist.rubric.CourseRubricAssociationDbPersister;
import blackboard.platform.rubric.CourseRubricManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for CourseRubric associations. Performs CRUD operations.
 */
public class CourseRubricManagerImpl implements CourseRubricManager
{
  /**
   * @see blackboard.platform.rubric.CourseRubricManager#loadAllAssociationsByGbColumnId(Id)
   */
  @Override
  public List<CourseRubricAssociation> loadAllAssociationsByGbColumnId(Id gBColumnId) throws PersistenceException
  {
    // The list created here is always replaced, either by the loader's result or by a fresh empty
    // list in the catch block. The catch block runs when the loader throws KeyNotFoundException
    // for the column.
    List<CourseRubricAssociation> cras = new ArrayList<CourseRubricAssociation>();
    try
    {
    cras = CourseRubricAssociationDbLoader.Default.getInstance().loadAllAssociationsByGradebookId(gBColumnId);
    }
    catch(KeyNotFoundException knfe)
    {
      cras = new ArrayList<CourseRubricAssociation>();
    }
    return cras;
  }

  /**
   * @see blackboard.platform.rubric.CourseRubricManager#deleteAssociationsByGbColumnId(Id)
   */
  @Override
  public void deleteAssociationsByGbColumnId(Id gBColumnId) throws KeyNotFoundException, PersistenceException
  {
    // Unlike the loads, a KeyNotFoundException from the persister is not caught here and is
    // declared to callers.
    CourseRubricAssociationDbPersister.Default.getInstance().deleteByGradebookId(gBColumnId);
  }

  /**
   * @see blackboard.platform.rubric.CourseRubricManager#loadAllAssociationsByRubricId(Id)
   */
  @Override
  public List<CourseRubricAssociation> loadAllAssociationsByRubricId(Id rubricId) throws PersistenceException
  {
    List<CourseRubricAssociation> cras = new ArrayList<CourseRubricAssociation>();
    try
    {
      // Same pattern as the column lookup: a missing rubric key yields an empty, mutable list
      // instead of an exception. Any other PersistenceException still propagates.
      cras = CourseRubricAssociationDbLoader.Default.getInstance().loadAllAssociationsByRubicId(rubricId);
    }
    catch(KeyNotFoundException knfe)
    {
      cras = new ArrayList<CourseRubricAssociation>();
    }
    return cras;
  }

  /**
   * @see blackboard.platform.rubric.CourseRubricManager#deleteAssociationsByRubricId(Id)
   */
  @Override
  public void deleteAssociationsByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException
  {
    CourseRubricAssociationDbPersister.Default.getInstance().deleteByRubricId(rubricId);
  }

  /**
   * @see blackboard.platform.rubric.CourseRubricManager#addAssociation(blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public void addAssociation(Id rubricId, Id gBColumnId) throws ValidationException, PersistenceException
  {
    // The association is built from the two ids alone and handed to the persister, which may
    // reject it with a ValidationException. No existence check is made here; doesAssociationExist
    // answers that question separately.
    CourseRubricAssociation courseRubricAssociation = new CourseRubricAssociation(rubricId, gBColumnId);
    CourseRubricAssociationDbPersister.Default.getInstance().persist(courseRubricAssociation);
  }

  /**
   * @see blackboard.platform.rubric.CourseRubricManager#loadAssociationByRubricAndGbColumnId(blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public CourseRubricAssociation loadAssociationByRubricAndGbColumnId(Id rubricId, Id columnId) throws PersistenceException
  {
  // this may throw an exception with no data to return.
    CourseRubricAssociation cRA = CourseRubricAssociationDbLoader.Default.getInstance().loadByRubricAndGradebookId(rubricId, columnId);
    return cRA;
  }

  /**
   * @see blackboard.platform.rubric.CourseRubricManager#doesAssociationExist(blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public boolean doesAssociationExist(Id rubricId, Id gBColumnId) throws PersistenceException
  {
    CourseRubricAssociation cRA;
    try
    {
      CourseRubricAssociationDbLoader dd = CourseRubricAssociationDbLoader.Default.getInstance();
      dd.getClass();
      // Both a KeyNotFoundException and a null result count as no association, so the method
      // answers false in either case. Other persistence errors propagate to the caller.
      cRA = CourseRubricAssociationDbLoader.Default.getInstance().loadByRubricAndGradebookId(rubricId, gBColumnId);
    }
    catch (KeyNotFoundException e)
    {
      return false;
    }

    if (cRA != null)
    {
      return true;
    }
    return false;
  }

  /**
   * @see blackboard.platform.rubric.CourseRubricManager#deleteAssociation(blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public void deleteAssociation(Id rubricId, Id gBColumnId) throws KeyNotFoundException, PersistenceException
  {
    // Removes the single rubric and column pair; the two broader deletes above remove every
    // association for one column or one rubric.
    CourseRubricAssociationDbPersister.Default.getInstance().deleteByRubricAndGradebookId(rubricId, gBColumnId);
  }

}
