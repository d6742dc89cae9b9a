package blackboard.persist.gradebook.impl.bb5;

import blackboard.base.BbList;
import blackboard.data.gradebook.Score;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ScoreDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;

import java.sql.Connection;
import java.util.List;

public class ScoreDbLoaderImpl extends NewBaseDbLoader<Score> implements ScoreDbLoader
{
  /** Calls a loader to load by outcome id and converts the result. */
  @Override
  public Score loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /** Calls a loader to load by outcome id and converts the result. */
  @Override
  public Score loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // A score wraps the outcome stored under the same id, so score ids and outcome ids are
    // interchangeable.
    return new Score(getOutcomeDbLoader().loadById(id, con));
  }

  /** Calls a loader to load by course user id and converts the result. */
  @Override
  public BbList<Score> loadByCourseMembershipId(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseMembershipId(id, null);
  }

  /** Calls a loader to load by course user id and converts the result. */
  @Override
  public BbList<Score> loadByCourseMembershipId(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The course membership id is passed as the course user id of the outcome.
    return outcomesToScores(getOutcomeDbLoader().loadByCourseUserId(id, con));
  }

  /** Calls a loader to load by outcome definition id and converts the result. */
  @Override
  public BbList<Score> loadByLineitemId(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByLineitemId(id, null);
  }

  /** Calls a loader to load by outcome definition id and converts the result. */
  @Override
  public BbList<Score> loadByLineitemId(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The lineitem id is passed as the outcome definition id.
    return outcomesToScores(getOutcomeDbLoader().loadByOutcomeDefinitionId(id, con));
  }

  /** Calls a loader to load by outcome definition id and course user id and converts the result. */
  @Override
  public Score loadByCourseMembershipIdAndLineitemId(Id cmId, Id liId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseMembershipIdAndLineitemId(cmId, liId, null);
  }

  /** Calls a loader to load by outcome definition id and course user id and converts the result. */
  @Override
  public Score loadByCourseMembershipIdAndLineitemId(Id cmId, Id liId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The outcome loader takes the ids in the reverse order (definition, then user), hence the
    // swap.
    return new Score(getOutcomeDbLoader().loadByOutcomeDefinitionIdAndCourseUserId(liId, cmId, con));
  }

  /** Convenience method for getting the outcome loader. */
  private OutcomeDbLoader getOutcomeDbLoader() throws PersistenceException
  {
    return (OutcomeDbLoader)_pm.getLoader("OutcomeDbLoader");
  }

  /** Convenience method for converting data. */
  private BbList<Score> outcomesToScores(List<Outcome> outcomes)
  {
    // An empty outcome list gives an empty, non-null score list.
    BbList<Score> scores = new BbList<Score>();
    for (Outcome outcome : outcomes)
    {
      scores.add(new Score(outcome));
    }
    return scores;
  }
}
