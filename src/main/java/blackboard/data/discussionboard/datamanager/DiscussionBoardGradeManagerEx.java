/*
 * Declares gradebook work keyed by a forum or thread id. It loads, creates and deletes the
 * OutcomeDefinition behind a graded forum or thread, and reads its grade handle and possible
 * points. It also creates or deletes one member's outcome, and deletes all of a forum's outcomes.
 * Every method declares PersistenceException, and the three create methods also declare
 * ValidationException.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import java.util.List;
import java.util.Map;

/**
 * Gradebook support of graded forums and threads; DiscussionBoardGradeManagerImpl implements it.
 */
public interface DiscussionBoardGradeManagerEx
{
  public OutcomeDefinition loadOutcomeDefinitionByForumId(Id forum_id) throws PersistenceException;
  public OutcomeDefinition loadOutcomeDefinitionByForumIdAndCourseId(Id forum_id, Id course_id) throws PersistenceException;
  public OutcomeDefinition loadOutcomeDefinitionByThreadId(Id thread_id) throws PersistenceException;
  public String getForumGradeHandle(Id forum_id) throws PersistenceException;
  public String getThreadGradeHandle(Id thread_id) throws PersistenceException;
  public float getForumPointsPossible(Id forum_id) throws PersistenceException;
  public float getThreadPointsPossible(Id thread_id) throws PersistenceException;
  public void createOutcomeDefinition(Id course_id, String title, String uuid, float points) throws PersistenceException, ValidationException;
  /**
   * The overload without isForumGrade leaves that choice to the implementing class.
   */
  public void createOutcomeDefinition(Id course_id, String title, String uuid, float points, boolean isForumGrade) throws PersistenceException, ValidationException;
  public void deleteOutcomeDefinitionByForumId(Id forum_id) throws PersistenceException;
  public void deleteOutcomeDefinitionByThreadId(Id thread_id) throws PersistenceException;
  public Map<Integer, List<String>> loadGradeHashByForumId(Id forum_id) throws PersistenceException;
  /**
   * Like loadOutcomeDefinitionByForumIdAndCourseId, this form takes the course id explicitly. The
   * result maps an Integer key to a list of strings.
   */
  public Map<Integer, List<String>> loadGradeHashByForumId(Id forum_id, Id course_id) throws PersistenceException;
  public Map<Integer, List<String>> loadGradeHashByThreadId(Id thread_id) throws PersistenceException;
  /**
   * Points arrive as a String here but as a float in createOutcomeDefinition.
   */
  public void createOutcome(OutcomeDefinition ocd, CourseMembership cm, String points) throws PersistenceException, ValidationException;
  public void deleteOutcome(OutcomeDefinition ocd, CourseMembership cm, Id messageId, Id userId) throws PersistenceException;
  public void deleteAllOutcomes(Id forum_id) throws PersistenceException;
}
