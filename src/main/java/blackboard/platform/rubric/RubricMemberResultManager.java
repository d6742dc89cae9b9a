package blackboard.platform.rubric;

import java.sql.Connection;

import blackboard.persist.PersistenceException;
import blackboard.platform.rubric.common.RubricMemberResult;

/**
 * Saves rubric gradings (evaluation and chosen cells) for the portfolio and evidence area reviews.
 */
public final class RubricMemberResultManager extends BaseRubricManager
{
  /**
   * Holds no state, so one shared instance serves every caller.
   */
  private static RubricMemberResultManager _theInstance = new RubricMemberResultManager();

  private RubricMemberResultManager()
  {
  }

  public static RubricMemberResultManager getInstance()
  {
    return _theInstance;
  }

  /**
   * Checks and saves the result within the caller's transaction on con (or its own when null).
   */
  public void saveRubricMemberResult( RubricMemberResult rmr, Connection con ) throws PersistenceException
  {
    // A new helper is built for each call, so no state passes between saves through the singleton.
    runTransaction( new RubricMemberResultHelper().getSaveRubricMemberResultTxn( rmr ), con );
  }
}
