package blackboard.platform.announcement.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.data.content.Link;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.persist.announcement.impl.AnnouncementEventManager;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.content.LinkDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.announcement.AnnouncementUtil;
import blackboard.platform.announcement.service.AnnouncementManager;
import blackboard.platform.announcement.service.AnnouncementManagerExFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.nautilus.NotificationException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This class manages the announcement
 */
public class AnnouncementManagerImpl implements AnnouncementManager
{
  /**
   * @param courseId
   * @param dtSince - only announcements since this date are returned; null for all
   * @return a list of ExtendedAnnouncements based on the courseId
   * @throws NotificationException
   */
  @Override
  public List<ExtendedAnnouncement> getAnnouncementsList(Id courseId, Calendar dtSince)
    throws NotificationException
  {
    List<ExtendedAnnouncement> lstAnnouncements = null;
    // Without a date, course announcements are loaded with system announcements included (true).
    // With a date, only the date-since loader is used.
    if (dtSince != null)
    {
      lstAnnouncements = AnnouncementManagerExFactory.getInstance()
      .loadExtendedByCourseAndDateSince(courseId, dtSince);
    }
    else
    {
      lstAnnouncements = AnnouncementManagerExFactory.getInstance().loadExtendedByCourse(courseId, true);
    }
    return lstAnnouncements;
  }

  /**
   * return a list of extended announcements based on course id, including unavailable ones.
   *
   * @param courseId - The id of the course that the announcement that should be grabbed is in.
   * @return the List of announcements of course
   * @throws NotificationException
   */
  @Override
  public List<ExtendedAnnouncement> getAnnouncementsListWithUnavailable(Id courseId)
  throws NotificationException
  {
    List<ExtendedAnnouncement> lstAnnouncements = null;
    lstAnnouncements = AnnouncementManagerExFactory.getInstance().loadExtendedByCourseWithUnavailable(courseId);
    return lstAnnouncements;
  }

  /**
   * return a list of extended announcements based on course id.
   *
   * @param courseId - The id of the course that the announcement that should be grabbed is in.
   * @param dtSince - only announcements since this date are returned; null for all
   * @param includeSystemAnnouncements - true to include system announcements (used only when dtSince is null)
   * @return the List of announcements of course
   * @throws NotificationException
   */
  @Override
  public List<ExtendedAnnouncement> getAnnouncementsList(Id courseId, Calendar dtSince,
      boolean includeSystemAnnouncements)
    throws NotificationException
  {
    List<ExtendedAnnouncement> lstAnnouncements = null;
    if (dtSince != null)
    {
      lstAnnouncements = AnnouncementManagerExFactory.getInstance()
      .loadExtendedByCourseAndDateSince(courseId, dtSince);

    }
    else
    {
      // includeSystemAnnouncements only reaches the loader when dtSince is null. With a date the
      // flag has no effect.
      lstAnnouncements = AnnouncementManagerExFactory.getInstance()
      .loadExtendedByCourse(courseId, includeSystemAnnouncements);
    }
    return lstAnnouncements;
  }

  /**
   * Get a collection of Extended Announcements based on Type. If null is passed in as the type then the method will
   * return announcements based on user roles. Without a user context, or for the guest user, only announcements
   * shown on login are returned.
   *
   * @param userId the id of the user that the announcement should be grabbed from.
   * @param announceType - the announcement type, or null
   * @param dtSince - only announcements since this date are returned; null for all
   * @return the list of announcements
   * @throws NotificationException
   */
  @Override
  public List<ExtendedAnnouncement> getAnnouncementsList(Id userId, Character announceType, Calendar dtSince)
    throws NotificationException
  {
    List<ExtendedAnnouncement> lstAnnouncements = null;
    // The current user's system role from the context decides which role-targeted announcements
    // are loaded in every branch below; without a user context there is no role.
    Context ctx = ContextManagerFactory.getInstance().getContext();
    User.SystemRole systemRole = ctx.hasUserContext() ? ctx.getUser().getSystemRole() : null;
    if (announceType == null)
    {
      if (dtSince != null)
      {
        lstAnnouncements = AnnouncementManagerExFactory.getInstance().
                        loadExtendedByUserAndDateSince(userId, dtSince, systemRole);
      }
      else
      {
        lstAnnouncements = AnnouncementManagerExFactory.getInstance().
                                                        loadExtendedByUser(userId, systemRole);
      }
    }
    else
    {
      // A given type takes this path whether or not dtSince is set. dtSince is passed through as
      // is and may be null.
      lstAnnouncements = AnnouncementManagerExFactory.getInstance().
          loadExtendedByUserAndType(announceType,userId, systemRole, dtSince);
    }
    // With no user context, or for the user named "guest", the result is narrowed to show-on-login
    // announcements. A new list is built, so the loader's list is never modified.
    if (!ctx.hasUserContext() || "guest".equals(ctx.getUser().getUserName()))
    {
      List<ExtendedAnnouncement> newlst = new ArrayList<ExtendedAnnouncement>();
      for (ExtendedAnnouncement extAnnouncement : lstAnnouncements)
      {
        if (extAnnouncement.getAnnouncement().getShowOnLogin())
        {
          newlst.add(extAnnouncement);
        }
      }
      lstAnnouncements = newlst;
    }
    return lstAnnouncements;
  }

  /**
   * Method that deletes the row in the database for the given announcement
   *
   * @param announcementId - The ID of the announcement to delete
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Override
  public void deleteAnnouncement(Id announcementId)
    throws PersistenceException, ValidationException
  {
    // A null course id skips the ownership check, so this overload deletes regardless of course.
    deleteAnnouncement(announcementId, null);
  }

  /**
   * Method that deletes the row in the database for the given announcement.  It will only delete the announcement if
   * the courseId passed in matches the courseId of the announemnt.
   *
   * @param announcementId - The ID of the announcement to delete
   * @param courseId - the ID of the course that must be the course attached to the announcement.  Otherwise, you
   *          shouldn't delete it!
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Override
  public void deleteAnnouncement(Id announcementId, Id courseId)
    throws PersistenceException, ValidationException
  {
    // Lets get the current announcement
    //
    ExtendedAnnouncement extAnnouncement = getAnnouncement(announcementId);
    // The announcement is loaded before deletion because its course id and position are still
    // needed after its row is gone.
    Announcement announcement = extAnnouncement.getAnnouncement();

    // The course check applies only to a non-null, valid course id. Otherwise the delete proceeds
    // without it.
    if (null != courseId && Id.isValid(courseId)
        && !announcement.getCourseId().equals(courseId))
    {
      throw new ValidationException("Cannot delete announcement id: "
          + announcementId.toExternalString()
          + " of course id: "
          + announcement.getCourseId().toExternalString()
          + " that doesn't belong to specified course id: "
          + courseId.toExternalString());
    }

    // DELETE THE LINK OBJECT IF THERE IS ONE
    if (extAnnouncement.getLink() != null)
    {
      // The link refers to the announcement by referrer id, so it is removed first. Left behind,
      // it would point at a deleted row.
      LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();
      linkPersister.deleteById(extAnnouncement.getLink().getId());
    }

    // THEN DELETE THE ANNOUNCEMENT
    AnnouncementDbPersister persister = AnnouncementDbPersister.Default.getInstance();
    // After the delete, resetPosition shifts every remaining course announcement at or after the
    // removed position up by one. Example: removing position 3 turns 4,5 into 3,4.
    persister.deleteById(announcementId);

    // RESET POSITION
    resetPosition(announcement.getCourseId(), announcement.getPosition(), -1);

    // The removal event is registered only after the link, the row and the positions have all been
    // updated.
    AnnouncementEventManager.registerAnnouncementRemoved(announcementId);

  }

  /**
   * A private method to handle positioning of an announcement that is being deleted or saved.
   *
   * @param courseId The Course the announcements belong to
   * @param position the position that was removed/added
   * @param down -1 if the announcement was removed or 1 if added
   * @throws PersistenceException
   * @throws ValidationException
   * @throws NotificationException
   */
  private void resetPosition(Id courseId, int position, int down)
    throws PersistenceException, ValidationException, NotificationException
  {
    // System announcements are excluded, so only course announcements, unavailable ones included,
    // are renumbered.
    // Every one at or after position moves by down and is saved individually. Example: position 1
    // with down 1 turns 1,2,3 into 2,3,4.
    AnnouncementDbPersister persister = AnnouncementDbPersister.Default.getInstance();

    List<ExtendedAnnouncement> announcements = AnnouncementManagerExFactory.getInstance().loadExtendedByCourseWithUnavailable(
      courseId);
    for (ExtendedAnnouncement extAnnouncement : announcements)
    {
      Announcement announcement = extAnnouncement.getAnnouncement();
      if (announcement.getPosition() >= position)
      {
        announcement.setPosition(announcement.getPosition() + down);
        persister.persistSimple(announcement, null);
      }
    }
  }

  /**
   * This will register an event if the announcement belongs to a course. This will detect if an announcement is an
   * insert and update and do the correct registration of the event.
   *
   * @param announcement - The announcement to be saved.
   * @param link - an optional link to save with the announcement
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Override
  public void saveAnnouncement(Announcement announcement, Link link)
    throws PersistenceException, ValidationException
  {

    AnnouncementDbPersister persister = AnnouncementDbPersister.Default.getInstance();

    Id announcementId = announcement.getId();
    // A new announcement has no valid primary key. The others are shifted down before it is
    // persisted, so it is not shifted itself and can take position 1.
    if (!Id.isValidPkId(announcementId))
    { // A new announcement, set the position and reposition all other
      // announcements
      //
      final int TOP = 1;
      resetPosition(announcement.getCourseId(), TOP, 1);
      announcement.setPosition(TOP);
    }

    // Permanent announcements get their restriction start date reset to now on every save,
    // including updates.
    if (announcement.getIsPermanent())
    {
      announcement.setRestrictionStartDate(Calendar.getInstance());
    }

    persister.persistSimple(announcement, null);

    if (announcement.getType().equals(Announcement.Type.COURSE))
    {
      // announcementId was read before persisting, so it reflects the id the caller passed in.
      // Events are raised only for course announcements.
      if (Id.isValidPkId(announcementId))
      { // update event
        AnnouncementEventManager.registerAnnouncementUpdated(announcement);
      }
      else
      { // add event
        AnnouncementEventManager.registerAnnouncementAdded(announcement);
      }
    }

    // IF LINK PRESENT, SET REFERRER ID AND SAVE
    if (link != null)
    {
      // The referrer id is read after the announcement is persisted, so the link uses the id it
      // was stored under.
      link.setReferrerId(announcement.getId());
      LinkDbPersister.Default.getInstance().persist(link);
    }

    // REGISTER EMBEDDED RESOURCE LINKS IN THE ANNOUNCEMENT BODY
    ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()
    .registerEmbeddedResourceLink(announcement.getCourseId(), announcement.getId(), announcement.getBody());
  }

  /**
   * @param announcementId
   * @return the announcement with its course name, creator name and link
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  @Override
  public ExtendedAnnouncement getAnnouncement(Id announcementId)
    throws KeyNotFoundException, PersistenceException
  {

    // The course and the creator are both loaded so that their names can be copied into the
    // result.
    Announcement announcement = AnnouncementDbLoader.Default.getInstance().loadById(announcementId);
    Course course = CourseDbLoader.Default.getInstance().loadById(announcement.getCourseId());
    User user = UserDbLoader.Default.getInstance().loadById(announcement.getCreatorUserId());
    ExtendedAnnouncement extAnnouncement = new ExtendedAnnouncement(announcement);
    extAnnouncement.setFirstName(user.getGivenName());
    extAnnouncement.setLastName(user.getFamilyName());
    extAnnouncement.setCourseName(course.getTitle());
    extAnnouncement.setAvailable(AnnouncementUtil.isAnnouncementAvailable(announcement));

    // RETRIEVE ANNOUNCEMENT LINK USING THE ANNOUNCEMENT ID
    Link link = null;
    try
    {
      // The loader signals a missing link with KeyNotFoundException. That case leaves the result
      // without a link or link title.
      link = LinkDbLoader.Default.getInstance().loadByReferrerIdAndType(
        announcement.getId(),
        Link.ReferrerType.ANNOUNCEMENT);
    }
    catch (KeyNotFoundException knfe)
    {
      // no link attached
    }
    if (link != null)
    {
      extAnnouncement.setLink(link);

      // SET THE LOCATION INFO AND THE LINK TITLE
      String strLocation = new AnnouncementUtil().getLocation(link);
      // When the link has no location text, the announcement title is used as the link title.
      if ("".equals(strLocation))
      {
        strLocation = extAnnouncement.getAnnouncement().getTitle();
      }
      extAnnouncement.setLinkTitle(strLocation);
    }

    return extAnnouncement;
  }

  public List<Course> getEnrolledCourses(Id userId)
    throws KeyNotFoundException, PersistenceException
  {
    List<Course> lstCourses = CourseDbLoader.Default.getInstance().loadByUserId(userId);
    return lstCourses;
  }

  @Override
  public List<Announcement> getSystemLoginAnnouncements(int numberOfAnnouncement) throws PersistenceException
  {
    return AnnouncementDbLoader.Default.getInstance().getSystemLoginAnnouncements(numberOfAnnouncement);
  }

  /**
   * Moves the given announcement to the given position.
   *
   * @param announcementId - the announcement to move
   * @param position - the new position
   */
  public void reposition(Id announcementId, int position)
    throws PersistenceException, KeyNotFoundException
  {
    // Only the given announcement is moved here. Unlike save and delete, no other positions are
    // shifted by this class.
    AnnouncementDbPersister.Default.getInstance().reposition(announcementId, position);
  }
}
