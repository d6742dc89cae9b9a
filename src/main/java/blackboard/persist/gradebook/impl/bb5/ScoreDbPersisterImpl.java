package blackboard.persist.gradebook.impl.bb5;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.Score;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ScoreDbPersister;
import blackboard.persist.gradebook.ext.OutcomeDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;
import java.util.List;

public class ScoreDbPersisterImpl extends NewBaseDbPersister<Score> implements ScoreDbPersister
{
  /** Persists a score to the database. */
  @Override
  public void persist(Score score) throws ValidationException, PersistenceException
  {
    persist(score, null);
  }

  /** Persists a score to the database. */
  @Override
  public void persist(Score score, Connection con)
      throws ValidationException, PersistenceException
  {
    // Validation comes before the write, so an invalid score never reaches the outcome persister.
    score.validate();
    getOutcomeDbPersister().persist(score.getOutcome(), con);
  }

  /** Calls a persister to persist a list of scores to the database. */
  @Override
  public void persist(List<Score> scores) throws ValidationException, PersistenceException
  {
    persist(scores, null);
  }

  /** Calls a persister to persist a list of scores to the database. */
  @Override
  public void persist(List<Score> scores, Connection con)
      throws ValidationException, PersistenceException
  {
    OutcomeDbPersister persister = getOutcomeDbPersister();
    // Each score is validated just before its own write, so a failure partway leaves the earlier
    // scores persisted.
    for (Score score : scores)
    {
      score.validate();
      persister.persist(score.getOutcome(), con);
    }
  }

  /** Calls a persister to delete a score from the database. */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /** Calls a persister to delete a score from the database. */
  @Override
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The score id is the outcome id, so this deletes the underlying outcome.
    getOutcomeDbPersister().deleteById(id, con);
  }

  /** Convenience method for getting the outcome persister. */
  private OutcomeDbPersister getOutcomeDbPersister() throws PersistenceException
  {
    return (OutcomeDbPersister)_pm.getPersister("OutcomeDbPersister");
  }
}
