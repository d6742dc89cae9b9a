package blackboard.platform.announcement.service;

import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.nautilus.NotificationException;

import java.util.Calendar;
import java.util.List;

/*
 * Adds loading of extended announcements by course and by user.
 */
public interface AnnouncementManagerEx extends AnnouncementManager
{
    /**
	* Retrieve a list of ExtendedAnnouncement for the given user.
	* @param userId - user
	* @return list of ExtendedAnnouncements
	*/
    public List<ExtendedAnnouncement> loadExtendedByUser(Id userId, User.SystemRole systemRole) throws
            NotificationException;

    /**
	* Retrieve a list of ExtendedAnnouncement for the given course.
	* @param courseId - course id
    * @param needAdminAnnouncements - whether need announcements posted by administrators
	* @return list of ExtendedAnnouncements
	*/
    public List<ExtendedAnnouncement> loadExtendedByCourse(Id courseId, boolean needAdminAnnouncements) throws
            NotificationException;
    
    // Includes announcements of the course that are not currently available
    public List<ExtendedAnnouncement> loadExtendedByCourseWithUnavailable(Id courseId) throws
			NotificationException;
    
    /**
	* Retrieve a list of ExtendedAnnouncement for the course since the given date.
	*
    * @param courseId id of the course
    * @param sinceDate calendar containing the beginning date
	* @return list of ExtendedAnnouncements
	*/
    public List<ExtendedAnnouncement> loadExtendedByCourseAndDateSince(
            Id courseId, Calendar sinceDate) throws NotificationException;

    /**
		* list of annoucements for a user created after the 'since' date.
		* @param userId - user
		* @param sinceDate - calendar containing the beginning date
		* @param systemRole - the user's SystemRole.
		* @return list of ExtendedAnnoucement
		*/
    public List<ExtendedAnnouncement> loadExtendedByUserAndDateSince(Id userId,
            Calendar sinceDate,
            User.SystemRole systemRole) throws NotificationException;


    /**
	* list of ExtendedAnnouncements for a user
	* each of type 'announceType'
	*
	* @param announceType - character type of announce type
	* @param user - user id
	* @param systemRole - the user's SystemRole.
	* @param sinceDate - if supplied, only announcements after this date
	* @return list of ExtendedAnnouncements
	*/
    public List<ExtendedAnnouncement> loadExtendedByUserAndType(char announceType, Id user, User.SystemRole systemRole, Calendar sinceDate) throws
            NotificationException;

    /**
	 * Provide the list of courses a user is enrolled in
	 * 
	 * @param userId - user
	 * @return		list of course's
	 * @exception	KeyNotFoundException
	 * @exception	PersistenceException	whenever an unexpected error occurs when referencing the persistence subsystem
	 */

    public List<Course> getEnrolledCourses(Id userId) throws KeyNotFoundException, PersistenceException;

    /**
     * The implementation derives this from how many non-admin announcements the course has, not
     * from the largest stored order number. With 3 loaded it returns 4; if the load fails it
     * returns 1.
     */
    int getNextOrderNum(Id courseId);
}
