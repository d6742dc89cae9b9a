/*
 * Deletes courses and moves their files into the recycle directory. It also loads and saves
 * courses and copies settings from one course to another. Every deletion follows the same order:
 * load the course, start a thread for each available proxy tool to announce the deletion, delete
 * the record by Id, then recycle its directory by course id string. Bulk removal also skips
 * courses owned by an integration or lacking the delete entitlement, and returns those to the
 * caller.
 */
package blackboard.data.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerEx;
import blackboard.persist.CourseTypes;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.integration.service.CourseIntegrationManager;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CourseManagerImpl
  implements CourseManagerEx
{
  public void remove(Id id)
    throws PersistenceException, IOException, FileSystemException
  {
    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
    CourseDbPersister persister = CourseDbPersister.Default.getInstance();

    // The course is loaded before deletion because the notification needs its Id and recycling
    // needs its course id string.
    Course course = courseLoader.loadById(id);

    // Notification threads are started but never joined, so the delete goes ahead whether or not
    // the proxy tools received the message.
    notifyProxyTools(course);

    persister.deleteById(id);

    recycle(course.getCourseId());
  }

  /**
   * Returns the courses left in place. Ids that cannot be loaded are logged and skipped, so they
   * appear in neither result. A persistence failure on one delete stops the loop, and courses
   * already deleted stay deleted.
   */
  public List<Course> remove(List<Id> ids, String courseType)
    throws PersistenceException, IOException, FileSystemException
  {
    List unremovedCourses = new ArrayList();

    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
    String entitlementUid = "";

    // For example, "COURSES" needs system.course.DELETE, and any other type name needs
    // system.org.DELETE. A null courseType throws NullPointerException.
    if (courseType.equals(CourseTypes.COURSES.name()))
      entitlementUid = "system.course.DELETE";
    else {
      entitlementUid = "system.org.DELETE";
    }
    CourseDbPersister persister = CourseDbPersister.Default.getInstance();

    CourseIntegrationManager mgr = CourseIntegrationManagerFactory.getInstance();
    for (Id id : ids) {
      Course course = null;
      try {
        course = courseLoader.loadById(id);
      } catch (KeyNotFoundException e) {
        LogServiceFactory.getInstance().logError("Unable to load course " + id.toExternalString(), e);
        continue;
      }
      // Integration ownership is checked before the entitlement, so such courses stay in place
      // even for a user who has the entitlement.
      if (mgr.isCourseOwnedByIntegration(id)) {
        unremovedCourses.add(course);
      }
      else
      {
        // The entitlement is checked against each course on its own, so one call can remove some
        // courses and keep others.
        if (SecurityUtil.userHasEntitlement(new Entitlement(entitlementUid), course))
        {
          this.notifyProxyTools(course);

          persister.deleteById(id);

          this.recycle(course.getCourseId());
        }
        else
        {
          unremovedCourses.add(course);
        }
      }
    }
    return unremovedCourses;
  }

  /**
   * Each notification runs on its own thread so that a slow proxy tool cannot hold up the
   * deletion. The thread name includes the course, base URL and tool id to help diagnosis.
   */
  private static class ProxyToolNotifierThread extends Thread
  {
    private final ProxyTool proxyTool;
    private final String courseId;

    public ProxyToolNotifierThread(ProxyTool pt, String course_id)
    {
      super("ProxyToolNotifierThread: Deleting " + course_id + " on " + pt.get_baseurl() + "("
        + pt.getId().toExternalString() + ")");

      this.proxyTool = pt;
      this.courseId = course_id;
    }

    public void run()
    {
      // An exception thrown here ends only this notifier thread; the deletion that started it is
      // unaffected.
      ProxyToolUtil.getInstance().sendCourseDeleted(this.proxyTool, this.courseId);
    }
  }

  private void notifyProxyTools(Course course)
  {
    // A null tool list skips notification entirely, and tools that fail the availability check are
    // not told.
    List allTools = ProxyToolManagerFactory.getInstance().getAllRawTools();
    if (allTools != null) {
      Iterator i = allTools.iterator();
      while (i.hasNext()) {
        ProxyTool pt = (ProxyTool)i.next();
        if (ProxyToolUtil.getInstance().proxyToolAvailable(pt)) {
          // Passes the external form of the course's primary key, not the course id string that
          // recycle uses.
          ProxyToolNotifierThread ptnt = new ProxyToolNotifierThread(pt, course.getId().toExternalString());
          ptnt.start();
        }
      }
    }
  }

  /**
   * Moves the course directory to the recycle directory, under the subdirectory "1", then the
   * course id. An older copy at that path is deleted first so the move does not collide. The move
   * happens only if the directory exists. The content system purge always runs and receives the
   * archive path. A PersistenceException from the purge is rethrown as FileSystemException.
   */
  public void recycle(String courseId)
    throws FileSystemException, IOException
  {
    FileSystemService fss = FileSystemServiceFactory.getInstance();

    CourseFileManager fMgr = (CourseFileManager)fss
      .getFileManager(Course.DATA_TYPE);

    File fCourseDir = fMgr.getRootDirectory(courseId);

    // A new Course with only its course id set is passed to the purge, since the stored record may
    // already be deleted when remove calls this.
    Course deleted = new Course();
    deleted.setCourseId(courseId);
    try
    {
      File archiveDir = new File(fss.getRecycleDirectory(), "1");
      File absArchiveDir = new File(archiveDir, courseId);
      if (absArchiveDir.exists()) {
        FileUtil.delete(absArchiveDir);
      }
      if (fCourseDir.exists()) {
        FileUtil.moveDirectory(fCourseDir, absArchiveDir);
      }
      ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager()
        .purgeCourseResources(deleted, absArchiveDir);
    }
    catch (PersistenceException pe) {
      throw new FileSystemException("ContentSystem processing failed.", pe);
    }
  }

  /**
   * A missing course surfaces as whatever exception CourseDbLoader.loadById throws; it is not
   * caught here.
   */
  public Course getCourse(Id id) throws PersistenceException
  {
    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();

    Course course = courseLoader.loadById(id);

    return course;
  }

  public void persist(Course course) throws PersistenceException, ValidationException
  {
    CourseDbPersister coursePersister = CourseDbPersister.Default.getInstance();

    coursePersister.persist(course);
  }

  public boolean isSystemCourse(Course course) {
    // The match ignores case, so "system" also counts, and a null course gives false.
    return (course != null) && ("SYSTEM".equalsIgnoreCase(course.getCourseId()));
  }

  /**
   * Copies the listed fields from the source course onto the target and then persists the target.
   * Any field not listed, such as Id or course id, keeps the target's own value.
   */
  public void duplicateSettings(Course srcSite, Course tgtSite) throws PersistenceException, ValidationException
  {
    // The batch uid is taken from the target's own course id, not from the source. For example, a
    // target with course id "X" gets batch uid "X".
    tgtSite.setBatchUid(tgtSite.getCourseId());
    tgtSite.setAbsoluteLimit(srcSite.getAbsoluteLimit());
    tgtSite.setAllowGuests(srcSite.getAllowGuests());
    tgtSite.setAllowObservers(srcSite.getAllowObservers());
    tgtSite.setClassificationId(srcSite.getClassificationId());
    tgtSite.setDescription(srcSite.getDescription());
    tgtSite.setDurationType(srcSite.getDurationType());
    tgtSite.setEndDate(srcSite.getEndDate());
    tgtSite.setEnrollmentAccessCode(srcSite.getEnrollmentAccessCode());
    tgtSite.setEnrollmentEndDate(srcSite.getEnrollmentEndDate());
    tgtSite.setEnrollmentStartDate(srcSite.getEnrollmentStartDate());
    tgtSite.setEnrollmentType(srcSite.getEnrollmentType());
    tgtSite.setFee(srcSite.getFee());
    tgtSite.setHasDescriptionPage(srcSite.getHasDescriptionPage());
    tgtSite.setInstitutionName(srcSite.getInstitutionName());
    tgtSite.setIsAvailable(srcSite.getIsAvailable());
    tgtSite.setIsLockedOut(srcSite.getIsLockedOut());
    tgtSite.setNumDaysOfUse(srcSite.getNumDaysOfUse());
    tgtSite.setPaceType(srcSite.getPaceType());
    tgtSite.setServiceLevelType(srcSite.getServiceLevelType());
    tgtSite.setSoftLimit(srcSite.getSoftLimit());
    tgtSite.setStartDate(srcSite.getStartDate());
    tgtSite.setTitle(srcSite.getTitle());
    tgtSite.setUploadLimit(srcSite.getUploadLimit());
    tgtSite.setDefaultViewContent(srcSite.getDefaultViewContent());
    tgtSite.setAssessmentUpgradeVersion(srcSite.getAssessmentUpgradeVersion());
    CourseDbPersister.Default.getInstance().persist(tgtSite);
  }
}
