/*
 * Declares read access to Score records in four ways: by the score's own Id, all scores of one
 * course membership, all scores of one line item, or the single score where a membership and a
 * line item meet. Each lookup has a twin that uses a Connection given by the caller. Default is
 * built by DbLoaderFactory from this interface and TYPE.
 */
package blackboard.persist.gradebook;

import blackboard.base.BbList;
import blackboard.data.gradebook.Score;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface ScoreDbLoader extends Loader
{
  /**
   * The type of this loader object.
   */
  public static final String TYPE = "ScoreDbLoader";

  /**
   * A singleton that can be used to load this loader.
   */
  public static final DbLoaderFactory<ScoreDbLoader> Default = DbLoaderFactory.newInstance(ScoreDbLoader.class,
                                                                                           TYPE);
  public Score loadById(Id id)  throws KeyNotFoundException,
                                       PersistenceException;
  public Score loadById(Id id, Connection con)  throws KeyNotFoundException,
                                                       PersistenceException;
  /**
   * Returns a BbList for one course membership; loadByLineitemId below slices the same records by
   * line item instead.
   */
  public BbList<Score> loadByCourseMembershipId(Id courseMembershipId)  throws KeyNotFoundException,
                                                                               PersistenceException;
  public BbList<Score> loadByCourseMembershipId(Id courseMembershipId, Connection con)  throws KeyNotFoundException,
                                                                                           PersistenceException;
  /**
   * Returns a BbList of scores for one line item.
   */
  public BbList<Score> loadByLineitemId(Id lineitemId)  throws KeyNotFoundException,
                                                              PersistenceException;
  public BbList<Score> loadByLineitemId(Id lineitemId, Connection con)  throws KeyNotFoundException,
                                                                               PersistenceException;
  /**
   * Combining both keys returns one Score rather than a list. Argument order matters: the
   * membership Id comes first and the line item Id second, and swapping two Id values still
   * compiles.
   */
  public Score loadByCourseMembershipIdAndLineitemId(Id courseMembershipId, Id lineitemId)
                                                                          throws KeyNotFoundException,
                                                                                 PersistenceException;
  public Score loadByCourseMembershipIdAndLineitemId(Id courseMembershipId, Id lineitemId, Connection con)
                                                                               throws KeyNotFoundException,
                                                                                      PersistenceException;
}
