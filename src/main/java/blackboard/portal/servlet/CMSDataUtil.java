package blackboard.portal.servlet;

import blackboard.base.FilteringIterator;
import blackboard.base.GenericFieldFilter;
import blackboard.base.ListFilter;
import blackboard.data.announcement.Announcement;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.task.Task;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.calendar.CalendarEntryDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.task.TaskDbLoader;
import blackboard.persist.user.observer.ObserverAssociationManagerFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.Entitlement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.PageContext;

/**
 * The CMSDataUtil is a utility class used to load all Course data needed.
 * The data is put to pageContext and it is made sure one DB call only happens
 * once in an JSP page.
 */
public class CMSDataUtil
{
  // Key stubs for the cached values, all kept in request scope.
  private static final String OBSERVED_USERS_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:ObservedUsers";
  private static final String COURSE_LIST_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:CourseList";
  private static final String COURSE_MEMBERSHIP_LIST_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:CourseMembershipList";
  private static final String SYS_ANNOUNCEMENTS_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:SysAnnouncements";
  private static final String COURSE_ANNOUNCEMENTS_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:CourseAnnouncements";
  private static final String TASKS_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:Tasks";
  private static final String CALENDAR_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:Calendar";
  private static final String INSTRUCTOR_TOKEN_STUB = "blackboard.webapps.portal.CMSDataUtil:Instructor";

  /**
   * Get all courses and organizations the portal user is a member of.
   *   The database call only needs to happen once per request. After that the list
   *   stored in a request variable is used.
   */
  public static List<Course> getCourseOrgList(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    // The key embeds the user's external id, so lists for different users in the same request
    // never share an entry.
    String requestToken = COURSE_LIST_TOKEN_STUB + userId.toExternalString();
    List<Course> lst = (List<Course>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    // A null attribute means nothing is cached yet for this user in this request; this load then
    // runs once and later calls reuse the list.
    if (lst == null)
    {
      lst = (List<Course>)CourseDbLoader.Default.getInstance().loadByUserId(userId);
      // The same list object is stored and returned, so any change a caller makes to it is seen by
      // every later caller in this request.
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }

    return lst;
  } //getCourseOrgList

  /**
   * @param userId The id to the user we wish to load the currently observed users for
   * @param pageContext A PageContext representing the current request to the server.
   * @return List A List of Users that the given user currently is observing.
   */
  public static List<User> getObservedUsers(Id userId, PageContext pageContext)
  {
    // The key is per observer, so each observer's observee list is loaded once per request.
    String requestToken = OBSERVED_USERS_TOKEN_STUB + userId.toExternalString();
    List<User> lst = (List<User>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      // load the observee user list using the ObserverAssociationManager
      lst = (List<User>)ObserverAssociationManagerFactory.getInstance().loadCurrentObserveeAsList(userId);
      // The stored reference is the one returned, so later callers in this request get this same
      // list object.
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }

    return lst;
  } //getObservedUsers

  /**
   *  Gets the CourseMembership in the collection of all CourseMemberships
   *   that is matched by courseId.
   *   Returns the CourseMembership if found.
   *   Returns null if the CourseMembership is not found.
   */
  public static CourseMembership getCourseMembership(Id userId, Id courseId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    // This reuses the request-cached membership list, so looking up many courses costs one load.
    List<CourseMembership> list = getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<CourseMembership> itr = new FilteringIterator<CourseMembership>(list.iterator());
    // Both course id and user id must match, so memberships of other users in the list can never
    // be returned.
    itr.addFilter(new GenericFieldFilter("getCourseId", CourseMembership.class, courseId, ListFilter.Comparison.EQUALS));
    itr.addFilter(new GenericFieldFilter("getUserId", CourseMembership.class, userId, ListFilter.Comparison.EQUALS));
    CourseMembership cm = null;
    // Only the first match is used; null is returned when the user has no membership in the
    // course.
    if (itr.hasNext())
    {
      cm = (CourseMembership)itr.next();
    }

    return cm;
  } //getCourseMembership

  /**
   * Get collection of all CourseMemberships belonging to the user
   */
  public static List<CourseMembership> getCourseOrgMembershipList(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    // The key is per user, matching the course list cache, so both lists describe the same user
    // within a request.
    String requestToken = COURSE_MEMBERSHIP_LIST_TOKEN_STUB + userId.toExternalString();
    List<CourseMembership> lst = (List<CourseMembership>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      lst = (List<CourseMembership>)CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId);
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }

    return lst;
  } //getCourseOrgMembershipList

  /**********Course methods************/

  /**
   * Return a list of the user's course enrollments.
   * *
   */
  public static Iterator<Course> getCoursesEnrolledIn(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    // Available-only defaults to true, so unavailable courses are hidden unless the four-argument
    // form is used.
    return getCoursesEnrolledIn(userId, true, pageContext);
  } //getCoursesEnrolledIn

  /**
   * Return a list of courses the observer is able to view associated with
   * the observee `userId`.
   * *
   */
  public static Iterator<Course> getCoursesEnrolledIn(Id userId, PageContext pageContext, boolean isObserver)
  throws KeyNotFoundException, PersistenceException
  {
    // Observers see the same available-only student view, limited further to courses that allow
    // observer access.
    return getCoursesEnrolledIn(userId, true, pageContext, isObserver);
  } //getCoursesEnrolledIn

  /**
   * Return a list of the user's course enrollments.
   * *
   */
  public static Iterator<Course> getCoursesEnrolledIn(Id userId, boolean availOnly, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    // Non-observer path; the observer access filter is not applied.
    return getCoursesEnrolledIn(userId, availOnly, pageContext, false);
  } //getCoursesEnrolledIn

  /**
   * Return a list of the user's course enrollments.
   * *
   */
  private static Iterator<Course> getCoursesEnrolledIn(Id userId, boolean availOnly, PageContext pageContext, boolean isObserver)
  throws KeyNotFoundException, PersistenceException
  {
    // Both lists come from the request cache, so building several filtered views in one page loads
    // each list only once.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    // Availability filtering is optional here, unlike the role-specific methods below, where the
    // role's entitlement decides it.
    if (availOnly)
    {
      itr.addFilter(Course.createAvailabilityFilter(true));
    }
    if (isObserver)
    {
      itr.addFilter(Course.createObserverAccessFilter(true));
    }
    // Full service level keeps only courses; organizations use the community level in the getOrgs
    // methods.
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    // The membership list is passed in because the role test checks the user's memberships, not
    // the course itself.
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.STUDENT, true));
    // The duration test uses the current time at the moment the filter is built.
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    // Only direct enrollments are kept.
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));

    return (Iterator<Course>)itr;
  } //getCoursesEnrolledIn

  /**
   * Get a list of the courses managed by this user.
   */
  public static Iterator<Course> getCoursesManaged(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    // Managed courses have no availability or duration filter, so instructors see their
    // unavailable and out-of-term courses too.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.INSTRUCTOR, true));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));

    return (Iterator<Course>)itr;
  } //getCoursesManaged

  /**
   * Get a list of the user's course designer enrollments.
   */
  public static Iterator<Course> getCoursesBuilt(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.COURSE_BUILDER, true));
    // A role holding the view-unavailable entitlement skips both the availability and the duration
    // filters below.
    Entitlement unavail = new Entitlement("course.unavailable-course.VIEW");
    // The check is on the role definition, not on the user, so every course builder gets the same
    // answer.
    if (!CourseMembership.Role.COURSE_BUILDER.getEntitlements().has(unavail))
    {
      // then if the Course Builder role doesn't have "View unavailable courses"
      itr.addFilter(Course.createAvailabilityFilter(true));
      // The duration filter sits inside the same branch, so roles allowed to see unavailable
      // courses also see courses outside their dates.
      itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    }
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));

    return (Iterator<Course>)itr;
  } //getCoursesBuilt

  /**
   * Get a list of the user's course TA this user has at least as a TA.
   * Members may have additional roles.
   */
  public static Iterator<Course> getCoursesTAed(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.TEACHING_ASSISTANT, true));
    // Same entitlement rule as the course builder list: it decides whether the availability and
    // duration filters apply.
    Entitlement unavail = new Entitlement("course.unavailable-course.VIEW");
    if (!CourseMembership.Role.TEACHING_ASSISTANT.getEntitlements().has(unavail))
    {
      // then if the TeachingAssistant role doesn't have "View unavailable courses"
      itr.addFilter(Course.createAvailabilityFilter(true));
      itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    }
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));

    return (Iterator<Course>)itr;
  } //getCoursesTAed

  /**
   * Get a list of the user's course grader enrollments.
   */
  public static Iterator<Course> getCoursesGraded(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.GRADER, true));
    // Same entitlement rule: graders with the view-unavailable entitlement see unavailable and
    // out-of-date courses.
    Entitlement unavail = new Entitlement("course.unavailable-course.VIEW");
    if (!CourseMembership.Role.GRADER.getEntitlements().has(unavail))
    {
      // then if the Grader role doesn't have "View unavailable courses"
      itr.addFilter(Course.createAvailabilityFilter(true));
      itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    }
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));

    return (Iterator<Course>)itr;
  } //getCoursesGraded

  /**
   * Get a list of the user's course guest enrollments.
   */
  public static Iterator<Course> getCoursesGuest(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.GUEST, true));
    // Same entitlement rule, applied to the guest role.
    Entitlement unavail = new Entitlement("course.unavailable-course.VIEW");
    if (!CourseMembership.Role.GUEST.getEntitlements().has(unavail))
    {
      // then if the Guest role doesn't have "View unavailable courses"
      itr.addFilter(Course.createAvailabilityFilter(true));
      itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    }
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));

    return (Iterator<Course>)itr;
  } //getCoursesGuest

  /**
   * Get a list of the user's course enrollments for a custom role that might mimic an
   * instructor, guest, TA, etc.
   * It checks whatever role is passed in.
   */
  public static Iterator<Course> getCoursesCustomRole(CourseMembership.Role role, Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    // Any role can be passed, so custom roles get the same entitlement-driven filtering as the
    // built-in ones.
    itr.addFilter(Course.createMembershipRoleFilter(memberships, role, true));
    Entitlement unavail = new Entitlement("course.unavailable-course.VIEW");
    // The passed role must not be null, since its entitlements are read here.
    if (!role.getEntitlements().has(unavail))
    {
      // then if the role doesn't have "View unavailable courses"
      itr.addFilter(Course.createAvailabilityFilter(true));
      itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    }
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));

    return (Iterator<Course>)itr;
  } //getCoursesCustomRole

  /**
   * Get all the Available Course Organizations
   * Restrict to service level of Full
   * Restrict to available only
   */
  public static Iterator<Course> getCoursesAvailable(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    // No role or direct-enrollment filter is applied, so every full-service course the user
    // belongs to in any role counts if available and current.
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createAvailabilityFilter(true));
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));

    return (Iterator<Course>)itr;
  } //getCoursesAvailable

  /**
   * Get all the Available Course Organizations for Student role based
   * on membership availability .
   * Restrict to service level of Full
   * Restrict to available only
   * Restrict to My Places Starts date
   * Restrict to whether the Student role has an active membership.
   * Restrict to current date based on the start and end date of the course/org.
   * Restrict to direct only (exclude cartridged).
   */
  public static Iterator<Course> getCoursesAvailableForStudentRole(int crsCutOffDays, List<Course> courses, List<CourseMembership> memberships)
  {
    // cutoff days
    Calendar startDate = Calendar.getInstance();
    // Both calendars start at the current time. They are only adjusted when filtering by cutoff
    // days is on; a negative value turns that filtering off.
    Calendar endDate = Calendar.getInstance();
    if (crsCutOffDays >= 0)
    {
      // If do-the-filtering is enabled.
      endDate.set(Calendar.HOUR_OF_DAY, 0);
      // Worked example: with 3 cutoff days and a current time of day 10, 14:25:37, the start moves
      // to day 7, 14:25:37.
      startDate.add(Calendar.DAY_OF_YEAR, -crsCutOffDays);
      // The end stays on today and becomes 23:59, keeping the current seconds. The maximums are
      // read from the other calendar, but hours and minutes have the same range there.
      endDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMaximum(Calendar.HOUR_OF_DAY));
      endDate.set(Calendar.MINUTE, startDate.getActualMaximum(Calendar.MINUTE));
      // The start becomes 00:00 on that earlier day, so the example window runs from day 7,
      // 00:00:37 to day 10, 23:59:37. Seconds and milliseconds keep their current values.
      startDate.set(Calendar.HOUR_OF_DAY, endDate.getActualMinimum(Calendar.HOUR_OF_DAY));
      startDate.set(Calendar.MINUTE, endDate.getActualMinimum(Calendar.MINUTE));
    }
    // The caller supplies the course and membership lists, so this method does no loading and
    // needs no page context.
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createAvailabilityFilter(true));
    // This role filter has no third argument, unlike the enrollment methods above.
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.STUDENT));
    // This checks that the user's own membership is available, separately from whether the course
    // is available.
    itr.addFilter(Course.createMembershipAvailabilityFilter(memberships));
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    // The window built above is only used when cutoff days is zero or more. With zero it covers
    // today from 00:00 to 23:59.
    if (crsCutOffDays >= 0)
    {
      // The window bounds are taken from the calendars at this point, so they do not move
      // afterwards.
      itr.addFilter(Course.createMyPlacesFilter(startDate.getTime(), endDate.getTime(), memberships));
    }

    return (Iterator<Course>)itr;
  } //getCoursesAvailableForStudentRole

  /**
   * Get all the Available Course Organizations for all roles except Student role
   * based on membership availability.
   * Restrict to service level of Full
   * Restrict to My Places Starts date
   * Restrict to whether the role has an active membership.
   * Restrict to direct only (exclude cartridged).
   */
  public static Iterator<Course> getCoursesAvailableForNonStudentRole(int crsCutOffDays, List<Course> courses, List<CourseMembership> memberships)
  {
    // cutoff days
    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    if (crsCutOffDays >= 0)
    {
      // If do-the-filtering is enabled.
      endDate.set(Calendar.HOUR_OF_DAY, 0);
      // Same window arithmetic as the student method: from 00:00 some days ago to 23:59 today.
      startDate.add(Calendar.DAY_OF_YEAR, -crsCutOffDays);
      endDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMaximum(Calendar.HOUR_OF_DAY));
      endDate.set(Calendar.MINUTE, startDate.getActualMaximum(Calendar.MINUTE));
      startDate.set(Calendar.HOUR_OF_DAY, endDate.getActualMinimum(Calendar.HOUR_OF_DAY));
      startDate.set(Calendar.MINUTE, endDate.getActualMinimum(Calendar.MINUTE));
    }
    // These roles are passed as a group, so the result covers the user's other roles, such as
    // instructor, TA, grader, builder and custom roles.
    CourseMembership.Role[] excRoles = {CourseMembership.Role.DEFAULT, CourseMembership.Role.NONE, CourseMembership.Role.STUDENT, CourseMembership.Role.GUEST};
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    // The array form of the role filter takes the listed roles, and they set the scope as
    // described above.
    itr.addFilter(Course.createMembershipRoleFilter(memberships, excRoles));
    // There is no course availability or duration filter here, so non-student roles keep courses
    // that are unavailable or out of date.
    itr.addFilter(Course.createMembershipAvailabilityFilter(memberships));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    if (crsCutOffDays >= 0)
    {
      itr.addFilter(Course.createMyPlacesFilter(startDate.getTime(), endDate.getTime(), memberships));
    }

    return (Iterator<Course>)itr;
  } //getCoursesAvailableForNonStudentRole

  /**
   * Get all the Available Organizations for Student role based
   * on membership availability.
   * Restrict to service level of Community
   * Restrict to available only
   * Restrict to My Places Starts date
   * Restrict to whether a role has an active membership.
   * Restrict to current date based on the start and end date of the course/org.
   * *
   */
  public static Iterator<Course> getOrgsAvailableForStudentRole(int orgCutOffDays, List<Course> courses, List<CourseMembership> memberships)
  {
    // cutoff days
    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    if (orgCutOffDays >= 0)
    {
      // If do-the-filtering is enabled.
      endDate.set(Calendar.HOUR_OF_DAY, 0);
      // Same window arithmetic as for courses, driven by the organization cutoff days.
      startDate.add(Calendar.DAY_OF_YEAR, -orgCutOffDays);
      endDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMaximum(Calendar.HOUR_OF_DAY));
      endDate.set(Calendar.MINUTE, startDate.getActualMaximum(Calendar.MINUTE));
      startDate.set(Calendar.HOUR_OF_DAY, endDate.getActualMinimum(Calendar.HOUR_OF_DAY));
      startDate.set(Calendar.MINUTE, endDate.getActualMinimum(Calendar.MINUTE));
    }
    // Unlike the course version, there is no direct-enrollment filter here.
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    // Community service level selects organizations rather than courses.
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createAvailabilityFilter(true));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.STUDENT));
    itr.addFilter(Course.createMembershipAvailabilityFilter(memberships));
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    if (orgCutOffDays >= 0)
    {
      itr.addFilter(Course.createMyPlacesFilter(startDate.getTime(), endDate.getTime(), memberships));
    }

    return (Iterator<Course>)itr;
  } //getOrgsAvailableForStudentRole

  /**
   * Get all the Available Organizations for all roles except Student role.
   * Restrict to service level of Community
   * Restrict to My Places Starts date
   * Restrict to whether the role has an active membership.
   * *
   */
  public static Iterator<Course> getOrgsAvailableForNonStudentRole(int orgCutOffDays, List<Course> courses, List<CourseMembership> memberships)
  {
    // cutoff days
    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    if (orgCutOffDays >= 0)
    {
      // If do-the-filtering is enabled.
      endDate.set(Calendar.HOUR_OF_DAY, 0);
      // Same window arithmetic as the other cutoff methods.
      startDate.add(Calendar.DAY_OF_YEAR, -orgCutOffDays);
      endDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMaximum(Calendar.HOUR_OF_DAY));
      endDate.set(Calendar.MINUTE, startDate.getActualMaximum(Calendar.MINUTE));
      startDate.set(Calendar.HOUR_OF_DAY, endDate.getActualMinimum(Calendar.HOUR_OF_DAY));
      startDate.set(Calendar.MINUTE, endDate.getActualMinimum(Calendar.MINUTE));
    }
    // Same role group as the non-student course method, applied to organizations.
    CourseMembership.Role[] excRoles = {CourseMembership.Role.DEFAULT, CourseMembership.Role.NONE, CourseMembership.Role.STUDENT, CourseMembership.Role.GUEST};
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, excRoles));
    itr.addFilter(Course.createMembershipAvailabilityFilter(memberships));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    if (orgCutOffDays >= 0)
    {
      itr.addFilter(Course.createMyPlacesFilter(startDate.getTime(), endDate.getTime(), memberships));
    }

    return (Iterator<Course>)itr;
  } //getOrgsAvailableForNonStudentRole

  /**
   * Get all the Available Organizations
   * Restrict to service level of Community
   * Restrict to available only
   */
  public static Iterator<Course> getOrgsAvailable(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    // Unlike the course version, this keeps community-level entries.
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createAvailabilityFilter(true));
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));

    return (Iterator<Course>)itr;
  } //getOrgsAvailable

  /**
   * Get a list of the courses.
   */
  public static Iterator<Course> getCourses(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    // Full service level only; no role, availability or date filtering, so all course enrollments
    // are returned.
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));

    return (Iterator<Course>)itr;
  } //getCourses

  /**
   * Get a list of the organizations.
   */
  public static Iterator<Course> getOrgs(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    // loads the membership list into the request cache
    CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    return (Iterator<Course>)itr;
  } //getOrgs

  /**
   * Return a list of the user's organization enrollments.
   * *
   */
  public static Iterator<Course> getOrgsEnrolledIn(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    return getOrgsEnrolledIn(userId, pageContext, false);
  } //getOrgsEnrolledIn

  /**
   * Return a list of the user's organization enrollments.
   * *
   */
  public static Iterator<Course> getOrgsEnrolledIn(Id userId, PageContext pageContext, boolean isObserver)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    // For organizations, availability is always filtered, unlike the course version where it is
    // optional.
    itr.addFilter(Course.createAvailabilityFilter(true));
    if (isObserver)
    {
      itr.addFilter(Course.createObserverAccessFilter(true));
    }
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.STUDENT, true));
    // There is no direct-enrollment filter here, unlike the course enrollment list.
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));

    return (Iterator<Course>)itr;
  } //getOrgsEnrolledIn

  /**
   * Get a list of the user's organization guest enrollments.
   */
  public static Iterator<Course> getOrgsGuest(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    // Organization role lists have no availability or duration filter, so they include unavailable
    // organizations.
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.GUEST, true));
    return (Iterator<Course>)itr;
  } //getOrgsGuest

  /**
   * Get a list of the organizations managed by this user.
   */
  public static Iterator<Course> getOrgsManaged(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.INSTRUCTOR, true));
    return (Iterator<Course>)itr;
  } //getOrgsManaged

  /**
   * Get a list of the user's designer enrollments.
   */
  public static Iterator<Course> getOrgsBuilt(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.COURSE_BUILDER, true));
    return (Iterator<Course>)itr;
  } //getOrgsBuilt

  /**
   * Get a list of the user's organization enrollments for a custom role that might mimic an
   * instructor, guest, etc.
   * It checks whatever role is passed in.
   */
  public static Iterator<Course> getOrgsCustomRole(CourseMembership.Role role, Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, role, true));
    Entitlement unavail = new Entitlement("course.unavailable-course.VIEW");
    // Only availability depends on the entitlement here; no duration filter is added for
    // organizations.
    if (!role.getEntitlements().has(unavail))
    {
      // then if the role doesn't have "View unavailable courses"
      itr.addFilter(Course.createAvailabilityFilter(true));
    }
    return (Iterator<Course>)itr;
  } //getOrgsCustomRole

  /**
   * Get a list of the user's TA enrollments.
   * This user has at least a TA enrollment.  Members may have 2 roles!
   */
  public static Iterator<Course> getOrgsTAed(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.TEACHING_ASSISTANT, true));
    return (Iterator<Course>)itr;
  } //getOrgsTAed

  /**
   * Get a list of the user's grader enrollments.
   */
  public static Iterator<Course> getOrgsGraded(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    List<Course> courses = CMSDataUtil.getCourseOrgList(userId, pageContext);
    List<CourseMembership> memberships = CMSDataUtil.getCourseOrgMembershipList(userId, pageContext);
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.GRADER, true));
    return (Iterator<Course>)itr;
  } //getOrgsGraded
  /**********End Course methods************/

  /**********Announcement methods**********/
  /**
   * Get a list of the system announcements sitting on the system.
   */
  public static List<Announcement> getSystemAnnouncements(PageContext pageContext, int intFilter)
  throws KeyNotFoundException, PersistenceException
  {
    // The key holds neither user nor filter, so the first call in a request decides the list every
    // later call receives.
    String requestToken = SYS_ANNOUNCEMENTS_TOKEN_STUB;
    List<Announcement> lst = (List<Announcement>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      lst = (List<Announcement>)AnnouncementDbLoader.Default.getInstance().loadAvailableByType(Announcement.Type.SYSTEM, intFilter);
      // If guest or anonymous personalize then filter for "Show on login".
      Context ctx = ContextManagerFactory.getInstance().getContext();
      // Anonymous requests and the user named guest see only announcements flagged to show on
      // login.
      if (!ctx.hasUserContext() || "guest".equals(ctx.getUser().getUserName()))
      {
        // A new list is built, so the loaded list is never changed; the filtered one is what gets
        // cached.
        List<Announcement> newlst = new ArrayList<Announcement>();
        Iterator<Announcement> itr = (Iterator<Announcement>)lst.iterator();
        Announcement a;
        while (itr.hasNext())
        {
          a = itr.next();
          if (a.getShowOnLogin())
          {
            newlst.add(a);
          }
        }
        lst = newlst;
      }
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }

    return lst;
  } //getSystemAnnouncements

  /**
   * Get a list of announcements either posted in the course or targeting the course.
   */
  public static Iterator<Announcement> getCourseAnnouncements(Id courseId, Id userId, int intFilter, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    FilteringIterator<Announcement> announcements = null;
    // The key holds user and filter but not the course, so one load per filter serves every course
    // shown in the request.
    String requestToken = COURSE_ANNOUNCEMENTS_TOKEN_STUB + userId.toExternalString() + ":" + intFilter;
    List<Announcement> lst = (List<Announcement>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      lst = (List<Announcement>)AnnouncementDbLoader.Default.getInstance().loadAvailableByUserId(userId, intFilter);
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }

    announcements = new FilteringIterator<Announcement>(lst.iterator());
    // The course filter runs on the cached list at iteration time, which keeps the cache
    // course-independent.
    announcements.addFilter(Announcement.createCourseIdFilter(courseId));

    return announcements;
  } //getCourseAnnouncements

  /**
   * Get a list of the unavailable announcements.
   * Get a list of announcements either posted in the course or targeting the course.
   */
  public static Iterator<Announcement> getCourseUnvailableAnnouncements(Id courseId, Id userId, int intFilter, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    FilteringIterator<Announcement> announcements = null;
    // kept apart from the available announcements cached under the same user and filter
    String requestToken = COURSE_ANNOUNCEMENTS_TOKEN_STUB + "Unavailable" + userId.toExternalString() + ":" + intFilter;
    List<Announcement> lst = (List<Announcement>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      lst = (List<Announcement>)AnnouncementDbLoader.Default.getInstance().loadUnavailableByUserId(userId, intFilter);
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }

    announcements = new FilteringIterator<Announcement>(lst.iterator());
    // The course filter is applied per call over the shared cached list, as for available
    // announcements.
    announcements.addFilter(Announcement.createCourseIdFilter(courseId));

    return announcements;
  } //getCourseUnvailableAnnouncements
  /**********End Announcement methods**********/

  /**********Tasks methods**********/
  /**
   * Get a list of those Tasks belonging to the user in the given course
   */
  public static Iterator<Task> getCourseTasks(Id courseId, Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    // This goes through the request cache, so tasks for many courses need one load.
    FilteringIterator<Task> tasks = new FilteringIterator<Task>(CMSDataUtil.getTasks(userId, pageContext).iterator());
    tasks.addFilter(Task.createCourseIdFilter(courseId));

    return tasks;
  } //getCourseTasks

  /**
   * Get a list of the user's activity/task management events across all courses.
   */
  public static List<Task> getTasks(Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    // The key is per user; the loader returns only active tasks, and those are what get cached.
    String requestToken = TASKS_TOKEN_STUB + userId.toExternalString();
    List<Task> lst = (List<Task>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      lst = (List<Task>)TaskDbLoader.Default.getInstance().loadActiveByUserId(userId);
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }

    return lst;
  } //getTasks
  /**********End Tasks methods**********/

  /**********CalendarEntry methods**********/
  /**
   * Get CalendarEntry objects for the particular course
   * *
   */
  public static Iterator<CalendarEntry> getCourseCalendar(Id courseId, Id userId, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    Calendar startDate = Calendar.getInstance();
    // Only the hour is reset; minutes, seconds and milliseconds keep the current time.
    startDate.set(Calendar.HOUR_OF_DAY, 0);
    Calendar endDate = Calendar.getInstance();
    // Example: called on day 10 at 14:25:37, the range is day 10, 00:25:37 to day 17, 14:25:37.
    endDate.add(Calendar.DAY_OF_YEAR, 7);

    // Each call builds new bounds from the current time, so the cache key changes whenever the
    // second changes.
    List<CalendarEntry> entries = CMSDataUtil.getCalendarEntries(userId, startDate, endDate, pageContext);

    // The loaded list covers all of the user's entries, and the course filter is applied over it.
    return CMSDataUtil.getCourseCalendarEntries(entries, courseId);
  } //getCourseCalendar

  /**
   * Get a list of the user's calendar events.
   */
  public static List<CalendarEntry> getCalendarEntries(Id userId, Calendar startDate, Calendar endDate, PageContext pageContext)
  throws KeyNotFoundException, PersistenceException
  {
    // A null bound adds an empty part to the key. Date.toString has one-second resolution, so
    // bounds in the same second share a cache entry.
    String strStartTime = (startDate != null) ? startDate.getTime().toString() : "";
    String strEndTime = (endDate != null) ? endDate.getTime().toString() : "";
    // The key covers user and both bounds, so different ranges are cached separately within a
    // request.
    String requestToken = CALENDAR_TOKEN_STUB + userId.toExternalString() + strStartTime + strEndTime;
    List<CalendarEntry> lst = (List<CalendarEntry>)pageContext.getAttribute(requestToken, PageContext.REQUEST_SCOPE);
    if (lst == null)
    {
      lst = (List<CalendarEntry>)
      CalendarEntryDbLoader.Default.getInstance().loadByUserId(userId, startDate, endDate);
      pageContext.setAttribute(requestToken, lst, PageContext.REQUEST_SCOPE);
    }

    return lst;
  } //getCalendarEntries

  /**
   * Get a list of System CalendarEntry objects
   * *
   */
  public static Iterator<CalendarEntry> getSystemCalendarEntries(List<CalendarEntry> entries)
  {
    // This filters only by type, so the list should already be limited to the wanted dates and
    // user.
    return new FilteringIterator<CalendarEntry>(entries.iterator(), CalendarEntry.createTypeFilter(CalendarEntry.Type.INSTITUTION));
  } //getSystemCalendarEntries

  /**
   * Get CalendarEntry objects for the user
   * *
   */
  public static Iterator<CalendarEntry> getPersonalCalendarEntries(List<CalendarEntry> entries)
  {
    return new FilteringIterator<CalendarEntry>(entries.iterator(), CalendarEntry.createTypeFilter(CalendarEntry.Type.PERSONAL));
  } //getPersonalCalendarEntries

  /**
   * Get CalendarEntry objects for the particular course
   * *
   */
  public static Iterator<CalendarEntry> getCourseCalendarEntries(List<CalendarEntry> entries, Id courseId)
  {
    // Entries from all courses are passed in; only those with this course id are returned.
    return new FilteringIterator<CalendarEntry>(entries.iterator(), CalendarEntry.createCourseIdFilter(courseId));
  } //getCourseCalendarEntries

  /**********End CalendarEntry methods**********/

  /**********Instructor methods**********/
  /**
   * Gets a list of instructors for a course
   * *
   */
  public static Iterator<User> getCourseInstructors(Id courseId, Id userId, PageContext pageContext)
  throws PersistenceException
  {
    // The map is stored in request scope, so it lasts one request despite the variable name.
    String sessionToken = INSTRUCTOR_TOKEN_STUB + userId.toExternalString();
    Map<Id, List<User>> instrMap = (Map<Id, List<User>>)pageContext.getAttribute(sessionToken, PageContext.REQUEST_SCOPE);
    if (instrMap == null)
    {
      // A single load returns the instructors for all of the user's courses, keyed by course id,
      // and it serves every course in the request.
      instrMap =
      CourseMembershipDbLoader.Default.getInstance().loadInstructorsByUser(userId);

      pageContext.setAttribute(sessionToken, instrMap, PageContext.REQUEST_SCOPE);
    }
    // A course missing from the map gives a null list here.
    List<User> instrList = instrMap.get(courseId);
    if (instrList != null)
    {
      return instrList.listIterator();
    }
    // Callers get null, not an empty iterator, when no instructors are recorded for the course,
    // and must check for it.
    return null;
  } //getCourseInstructors
  /**********End Instructor methods**********/
}
