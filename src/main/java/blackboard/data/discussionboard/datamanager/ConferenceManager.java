/*
 * Declares the conference operations. They map a course or group id to its conference id and load
 * conferences by id, by course or as system conferences. They save, delete and reposition
 * conferences, and load the course memberships of a course's or group's users. Most calls declare
 * PersistenceException. getConferenceOwnerType, getSystemOwnerId and checkForumName declare none,
 * so their failures cannot reach callers as checked exceptions.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import java.util.List;

/**
 * The discussion board conference service; ConferenceManagerImpl implements it.
 */
public interface ConferenceManager
{
  public Id getConferenceIdFromCourseId(Id course_id) throws PersistenceException, KeyNotFoundException;
  public Id getConferenceIdFromGroupId(Id group_id) throws PersistenceException, KeyNotFoundException;
  public ConferenceOwner.OwnerType getConferenceOwnerType(Conference conf);
  public Course getEnclosingCourse(Conference conf) throws PersistenceException;
  /**
   * Three overloads load system conferences: one takes an availability flag, one takes no
   * arguments, and one takes the flag plus a DbObjectMap supplied by the caller.
   */
  public List<Conference> loadSystemConferences(boolean isAvailable) throws KeyNotFoundException, PersistenceException;
  public List<Conference> loadSystemConferences() throws KeyNotFoundException, PersistenceException;
  public List<Conference> loadSystemConferences(boolean isAvailable, DbObjectMap map) throws KeyNotFoundException, PersistenceException;
  public List<Conference> loadAvailableSystemConferencesById(List<Id> confIds) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id) throws PersistenceException;
  public void resetPosition() throws PersistenceException, ValidationException;
  public void save(Conference conference) throws PersistenceException, ValidationException;
  public Conference loadById(Id id) throws PersistenceException;
  public List<CourseMembership> loadUsersByCourseId(Id id) throws PersistenceException;
  public List<CourseMembership> loadGradebookUsersByCourseId(Id id) throws PersistenceException;
  public List<CourseMembership> loadUsersByGroupId(Id id) throws PersistenceException;
  public void reposition(Id conf_id, int position) throws PersistenceException;
  public List<Conference> loadByCourseId(Id id) throws PersistenceException;
  /**
   * Unlike loadByCourseId, this load adds each conference's status.
   */
  public List<Conference> loadWithStatusByCourseId(Id id) throws PersistenceException;
  /**
   * Takes both a user id and a CourseMembership along with the course id, and returns forums
   * rather than conferences.
   */
  public List <Forum> loadDashboardDetails (Id course_id, Id user_id, CourseMembership cm) throws PersistenceException;
  public Id getSystemOwnerId();
  public boolean checkForumName(String forumName, Id conferenceId);
}
