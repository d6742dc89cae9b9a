package blackboard.platform.rubric;

import java.sql.Connection;

import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.platform.rubric.common.RubricNoLongerExistsException;

/**
 * Checks that a rubric is still there to be used.
 */
public final class RubricDefinitionManager extends BaseRubricManager
{
  /**
   * Only static methods are offered, so no instance is ever made.
   */
  private RubricDefinitionManager()
  {
  }

  /**
   * Loads the rubric (deleted or not) on the given connection and checks it.
   * @throws RubricNoLongerExistsException when the rubric is gone or deleted
   */
  public static void checkRubricStatus( Id rubricId, Connection con ) throws RubricNoLongerExistsException,
    PersistenceException
  {
    Rubric rubric = null;
    try
    {
      // Loads deleted rubrics too, so a deleted rubric reaches the deleted check below instead of
      // reading as missing.
      rubric = RubricDbLoader.Default.getInstance().loadAnyStatusById( rubricId, con );
    }
    catch ( KeyNotFoundException knfe )
    {
      // A missing key is treated like a deleted rubric: both end in RubricNoLongerExistsException.
      // Other persistence failures propagate unchanged.
      rubric = null;
    }
    checkRubricStatus( rubric );
  }

  /**
   * @throws RubricNoLongerExistsException when the rubric is null or deleted
   */
  public static void checkRubricStatus( Rubric rubric ) throws RubricNoLongerExistsException
  {
    if ( rubric == null || rubric.getDeleted() )
    {
      throw new RubricNoLongerExistsException( "Rubric no longer exists.", "RubricNoLongerExists" );
    }
  }
}
