/*
 * Declares how announcements are fetched, saved, deleted and listed. The three methods that change
 * data are marked @Transaction. The factories in this package pass an implementation to
 * TransactionInterfaceFactory and return it typed as this interface.
 */
package blackboard.platform.announcement.service;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.data.content.Link;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.nautilus.NotificationException;

import java.util.Calendar;
import java.util.List;

public interface AnnouncementManager
{
    public ExtendedAnnouncement getAnnouncement(Id announcementId) throws
            KeyNotFoundException, PersistenceException;

    /**
     * Takes a Link along with the announcement.
     */
    @Transaction
    public void saveAnnouncement(Announcement announcement, Link link) throws
            PersistenceException, ValidationException;

    @Transaction
    public void deleteAnnouncement(Id announcementId) throws PersistenceException,
            ValidationException;

    /**
     * This overload also receives the course id.
     */
    @Transaction
    public void deleteAnnouncement(Id announcementId, Id courseId) throws PersistenceException,
            ValidationException;

    public List<ExtendedAnnouncement> getAnnouncementsList(Id courseId,
            Character cType, Calendar dtSince) throws KeyNotFoundException,
            PersistenceException;

    public List<ExtendedAnnouncement> getAnnouncementsList(Id courseId,
            Calendar dtSince) throws KeyNotFoundException,
            PersistenceException;

    /**
     * Unlike the other two overloads, it declares NotificationException instead of the persistence
     * exceptions, and takes a flag for administrator announcements.
     */
    public List<ExtendedAnnouncement> getAnnouncementsList(Id courseId,
            Calendar dtSince, boolean needAdminAnnouncements) throws NotificationException;
    
    /**
     * Takes only a course id, with no since-date filter.
     */
    public List<ExtendedAnnouncement> getAnnouncementsListWithUnavailable(Id courseId)
    		throws KeyNotFoundException, PersistenceException;
    
    public List<Announcement> getSystemLoginAnnouncements(int countToRetrieve) throws PersistenceException;

}
