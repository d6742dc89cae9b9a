/*
 * Builds and serves a course's gradebook, and forwards grade changes to GradeEventManager.
 * getBookData loads a BookData snapshot for one item, one student or the whole course, in that
 * order of precedence. The course load is incremental against the caller's book version. A version
 * of zero, or any item changed after that version, forces a full reload. Otherwise only grades
 * changed since that version are loaded, widened to each affected student's full set,
 * recalculated, then trimmed back. Most public methods first require the "course.gradebook.MODIFY"
 * entitlement when securityCheck is set. The notification handlers log persistence failures
 * instead of throwing them.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.base.Metadata;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;
import blackboard.persist.registry.CourseRegistryEntryDbPersister;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.BookDataRequest;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.CsvGradableItem;
import blackboard.platform.gradebook2.CsvGrade;
import blackboard.platform.gradebook2.CsvGradebookData;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.gradebook2.GradeManager;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradebookCustomView;
import blackboard.platform.gradebook2.GradebookException;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GroupMembershipView;
import blackboard.platform.gradebook2.GroupView;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GradebookManagerImpl
{
  /**
   * The DAOs are fetched once per manager instance and shared by every method. Some paths call the
   * static get() again instead of using these fields.
   */
  CourseUserInformationDAO memberDAO = CourseUserInformationDAO.get();
  GradableItemDAO gradableItemDAO = GradableItemDAO.get();
  DefaultGradingSchemaDAO defaultGradingSchemaDAO = new DefaultGradingSchemaDAO();
  DefaultGradingSchemeSymbolDAO defaultGradebookSymDAO = new DefaultGradingSchemeSymbolDAO();
  GradebookTypeDAO gradeTypeDAO = new GradebookTypeDAO();
  GradingPeriodDAO gradingPeriodDAO = new GradingPeriodDAO();
  GradebookStudentInfoLayoutDAO gradebookStudentInfoLayoutDAO = new GradebookStudentInfoLayoutDAO();
  GradebookSettingsDAO gradebookSettingsDAO = new GradebookSettingsDAO();
  GradebookCustomViewDAO customViewDAO = new GradebookCustomViewDAO();
  GroupViewDAO groupDAO = GroupViewDAO.get();
  GroupMembershipViewDAO groupMembershipDAO = GroupMembershipViewDAO.get();
  CumulativeGradingFormulaDAO cumulativeGradingFormulaDAO = CumulativeGradingFormulaDAO.get();
  GradeDAO gradeDAO = GradeDAO.get();

  GradeDetailDAO gradeDetailDAO = GradeDetailDAO.get();
  GradeHistoryDAO gradeHistoryDAO = GradeHistoryDAO.get();
  AttemptDAO attemptDAO = AttemptDAO.get();

  LogService logger = LogServiceFactory.getInstance();

  /**
   * When true, the guarded methods run SecurityUtil entitlement checks before any data access.
   * When false, they skip those checks entirely.
   */
  protected boolean securityCheck;

  /**
   * The same flag is handed to each helper manager built inside this class, such as the grading
   * schema, student info, grading period, item and grade managers. Their checks therefore follow
   * this instance's setting.
   */
  public GradebookManagerImpl(final boolean securityCheck)
  {
    this.securityCheck = securityCheck;
  }

  /**
   * An item id takes precedence over a student id, even when both are set, and the course path is
   * the fallback. RuntimeExceptions are logged and rethrown unchanged. KeyNotFoundException is
   * logged and wrapped in GradebookException.
   */
  public BookData getBookData(final BookDataRequest req) throws GradebookException, BbSecurityException
  {
    try
    {
      if (null != req.getItemId())
      {
        return getBookDataForItem(req);
      }
      if (null != req.getStudentId())
      {
        return getBookDataForStudent(req);
      }

      return getBookDataForCourse(req);
    }
    catch (final RuntimeException e)
    {
      LogServiceFactory.getInstance().logError("Could not log book data for course for req " + req, e);
      throw e;
    }
    catch (final KeyNotFoundException e)
    {
      LogServiceFactory.getInstance().logError("Could not log book data for course for req " + req, e);
      throw new GradebookException(e);
    }

  }

  /**
   * Loads the course book. It sets the version stamp, the student list and then the grades, either
   * all of them or only those changed since req.getBookVersionNumber(). It loads items, formulas,
   * schemas, types, attempt status, layouts, periods, custom views and group memberships, and runs
   * cumulative grading when needed. On an incremental refresh it trims the result down to what
   * changed.
   */
  private BookData getBookDataForCourse(final BookDataRequest req)
      throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    // On databases other than SQL Server, run the reads in a read-only transaction.
    if (!BbDatabase.getDefaultInstance().isSqlServer())
    {
      // A failure to switch to read-only is only logged at info level. The load then carries on in
      // whatever transaction mode is active.
      try
      {
        final JdbcQueryHelper setReadOnly = new JdbcQueryHelper("SET TRANSACTION READ ONLY");
        setReadOnly.execute();
      }
      catch (final Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Tansaction isolation level could not be set to READ ONLY. " +
            "That is expected in the rare case where the transaction boundaries are wider than the call to this " +
            "method (known case: unit testing).", e);
      }
    }
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    // needsRecalculation decides whether formulas are loaded and cumulative grading runs.
    // fullRecalculation decides whether every grade is reloaded and whether the result claims to
    // hold all grades.
    boolean needsRecalculation = false;
    boolean fullRecalculation = false;

    final Id courseId = req.getCourseId();
    final BookData bookData = new BookData(courseId);

    final long bookVersion = req.getBookVersionNumber();
    final boolean withGrade = req.isIncludeGrades();

    bookData.setVersion(BookVersionDAO.get().getBookVersion(courseId));

    bookData.setCourseUserInformation(memberDAO.getStudentList(courseId));

    if (withGrade)
    {
      // First request for grades.
      if (bookVersion == 0)
      {
        fullRecalculation = true;
      }
      else                  // Look for partial results loaded.
      {
        // Example: the caller holds version 40 and the newest item version is 45. An item changed
        // after the caller's snapshot, so the whole book is reloaded. If the newest item version
        // were 40 or lower, the load would stay incremental.
        final long lastItemUpdate = GradableItemDAO.get().getMaxItemVersion(courseId).getValue();
        if (lastItemUpdate > bookVersion)
        {
          fullRecalculation = true;
        }
      }
    }

    // This is false whenever grades were not requested, because fullRecalculation can only become
    // true inside the withGrade branches.
    bookData.setContainsAllGrades(fullRecalculation);

    if (withGrade)
    {
      // A since-version of 0 returns every grade in the course. Otherwise only grades changed
      // after bookVersion are returned.
      final List<GradeWithAttemptScore> grades = gradeDAO.getAllGradesForGradeBook(courseId,
          fullRecalculation ? 0 : bookVersion);
      bookData.setGradeWithAttemptScore(grades);

      // An incremental request with no changed grades leaves needsRecalculation false. Formulas
      // and cumulative grading are then skipped, and items are loaded only as a delta.
      if (!grades.isEmpty() || fullRecalculation)
      {
        needsRecalculation = true;
        // We are refreshing a course book after a grade modification so extra grades must be loaded.
        if (bookVersion > 0 && !fullRecalculation)
        {
          // The changed grades are replaced by each affected student's complete grade list.
          // Cumulative grading for those students then works from all their grades, not just the
          // changed ones.
          bookData.setGradeWithAttemptScore(loadMissingStudentGrades(grades));
        }
      }
    }
    // This stays an empty list when no recalculation is needed, so BookData always receives a
    // non-null formula list.
    List<CumulativeGradingFormula> formulas = Collections.emptyList();

    if (needsRecalculation)
    {
      formulas = CumulativeGradingFormulaDAO.get().loadByCourseId(courseId);
    }
    // When recalculating, all items are loaded (version 0) so cumulative columns can see every
    // column. The list is cut back to changed items later on an incremental refresh.
    bookData.setGradableItems(GradableItemDAO.get().loadCourseGradebook(courseId, needsRecalculation ? 0 : bookVersion));
    bookData.setGradebookSettings(getGradebookSettings(courseId));

    bookData.setCumulativeGradingFormulas(formulas);
    final GradingSchemaManagerImpl schemaMgr = new GradingSchemaManagerImpl(securityCheck);
    // Schemas are always fetched relative to the caller's bookVersion, whether or not the grades
    // were fully reloaded.
    bookData.setGradingSchemas(schemaMgr.getGradingSchemasWithSymbols(courseId, bookVersion));

    bookData.setHiddenStudentIds(memberDAO.getHiddenUserIds(courseId));
    bookData.setGradebookTypes(getGradebookTypeForCourse(courseId));
    // Attempt status follows the same rule as grades: the whole course on a full reload, otherwise
    // only changes since bookVersion.
    bookData.setAttemptStatus(gradeDAO.getAttemptStatus(courseId, fullRecalculation ? 0 : bookVersion));
    final GCStudentInfoManagerImpl studentInfoMgr = new GCStudentInfoManagerImpl(securityCheck);
    bookData.setStudentInfoLayout(studentInfoMgr.getStudentInfoLayouts(courseId, true, false));
    final GradingPeriodManagerImpl gradingPeriodMgr = new GradingPeriodManagerImpl(securityCheck);
    bookData.setGradingPeriods(gradingPeriodMgr.getGradingPeriods(courseId));
    // Only views changed since bookVersion are returned here. The next call lists every view id
    // the course has.
    final List<GradebookCustomView> customViews = customViewDAO.getCustomViews(courseId, bookVersion);
    bookData.setCustomViews(customViews);
    bookData.setCustomViewIds(customViewDAO.getIdsForCourse(courseId));
    final Map<Id, List<GroupMembershipView>> groupMembershipMap = new HashMap<Id, List<GroupMembershipView>>();
    // Fills the map with memberships for groups referenced by the aliases of the views just
    // loaded.
    getGroupMemberships(groupMembershipMap, customViews);

    // A requested view that is not among the changed views is loaded separately, so its groups are
    // still in the map.
    if (null != req.getCustomViewId())
    {
      addCustomViewGroups(groupMembershipMap, customViews, req.getCustomViewId());
    }
    bookData.setGroupMemberships(groupMembershipMap);
    // createGB1Formula runs before runCumulativeGrading, as in the student path, so the grading
    // pass can use what it sets up.
    if (needsRecalculation)
    {
      bookData.createGB1Formula();
      bookData.runCumulativeGrading();
      // Incremental refresh only: after grading over the full item set, the items are narrowed to
      // those changed since bookVersion. Any cumulative items the run reported as corrupted are
      // added to them.
      if (bookVersion > 0 && !fullRecalculation)
      {
        final List<GradableItem> deltaItems =
            GradableItemDAO.get().loadCourseGradebook(courseId, bookVersion);

        // Example: bookVersion is 40, item A changed at version 42, and grading flags cumulative
        // item C. The returned items are {A, C}, and C is added only if the delta list does not
        // already contain it.
        for (final Id corruptedItemId : bookData.getCorruptedCumulativeItems())
        {
          final GradableItem item = bookData.getItem(corruptedItemId);
          if (!deltaItems.contains(item))
          {
            deltaItems.add(item);
          }
        }

        bookData.setGradableItems(deltaItems);

        // Drops grades that did not change since bookVersion, including those pulled in by
        // loadMissingStudentGrades.
        bookData.trimUnchangedGrades(bookVersion);
      }
    }
    // The request object is updated so the caller can see whether a full reload took place.
    req.setHasRequiredFullCalculation(fullRecalculation);

    return bookData;
  }

  /**
   * Collects the visible gradebook menu items from the "cp_gradebook" navigation family that are
   * also available and accessible to the current user. Each one becomes a Metadata entry with the
   * label as its name and the URL as its value. A null loader result yields an empty list.
   * PersistenceException is rethrown unchecked. No entitlement check is made here.
   */
  public List<Metadata> setAllB2navItems()
  {
    try
    {
      List<Metadata> b2ExtensionList = new ArrayList<Metadata>();
      List<NavigationItem> navItems = NavigationItemDbLoader.Default.getInstance().loadByFamilyAndComponentType("cp_gradebook", NavigationItem.ComponentType.MENU_ITEM);
      if (navItems != null)
      {
        for (NavigationItem ni : navItems)
        {
          if (ni.getIsVisible())
          {
            NavigationItemControl nic = NavigationItemControl.createInstance(ni);
            if (nic.isAvailable() && nic.userHasAccess())
            {
              Metadata dataBean = new Metadata();
              dataBean.setName(nic.getLabel());
              dataBean.setValue(nic.getUrl());
              b2ExtensionList.add(dataBean);
            }
          }
        }

      }
      return b2ExtensionList;
    }
    catch(PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns at once if the requested view is already in the list, since getGroupMemberships has
   * already covered its groups. Otherwise it loads that single view by id and adds its groups.
   * KeyNotFoundException from the load propagates.
   */
  private void addCustomViewGroups(final Map<Id, List<GroupMembershipView>> groupMembershipMap, final List<GradebookCustomView> customViews,
      final Id customViewId) throws KeyNotFoundException
  {
    for (final GradebookCustomView view : customViews)
    {
      if (view.getId().equals(customViewId))
      {
        return;
      }
    }
    final List<GradebookCustomView> tempList = new ArrayList<GradebookCustomView>();
    tempList.add(customViewDAO.loadById(customViewId));
    getGroupMemberships(groupMembershipMap, tempList);
  }

  /**
   *
   * @param grades - grades might spans on assignments updated but are
   * missing for some students.
   *
   */
  private List<GradeWithAttemptScore> loadMissingStudentGrades(final List<GradeWithAttemptScore> grades)
  {
    final Set<Id> loadedStudentIds = new HashSet<Id>();
    final List<GradeWithAttemptScore> allGrades = new ArrayList<GradeWithAttemptScore>();
    for (final GradeWithAttemptScore grade : grades)
    {
      if (loadedStudentIds.add(grade.getCourseUserId()))
      {
        final List<GradeWithAttemptScore> studentGrades = gradeDAO.getStudentGrades(grade.getCourseUserId(), false);
        allGrades.addAll(studentGrades);
      }
    }
    return allGrades;
  }

  /**
   * Only alias keys beginning with "gr" are treated as group references, and their values are used
   * as group ids. A group already in the map is not reloaded, so groups shared across views cost
   * one query. The map passed in is mutated and also returned.
   */
  private Map<Id, List<GroupMembershipView>> getGroupMemberships(final Map<Id, List<GroupMembershipView>> groupMembershipMap,
      final List<GradebookCustomView> customViews)
  {
    for (final GradebookCustomView view : customViews)
    {
      final Map<String, Id> aliases = view.getAliases();
      for (final String key : aliases.keySet())
      {
        if (key.startsWith("gr"))
        {
          final Id groupId = aliases.get(key);
          if (null == groupMembershipMap.get(groupId))
          {
            groupMembershipMap.put(groupId, groupMembershipDAO.getMembershipByGroupId(groupId));
          }
        }
      }
    }
    return groupMembershipMap;
  }

  /**
   * Either a student's own grade-view entitlement or the modify entitlement is enough here. This
   * differs from the course and item loads, which accept only modify.
   */
  BookData getBookDataForStudent(final BookDataRequest req) throws GradebookException, BbSecurityException,
       PersistenceRuntimeException
  {

    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.user.grades.VIEW") &&
          !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }

    final Id courseId = req.getCourseId();
    final Id studentId = req.getStudentId();
    final boolean forGradesOnly = req.isForGradesOnly();
    // Statistics are wanted only when the request asks for them and the DAO says the course
    // includes statistics. Otherwise needsStat starts false.
    boolean needsStat = req.isIncludeItemStat() ?
        CachedItemStatDAO.get().includesStatistics(req.getCourseId()) : false;
    final BookData bookData = new BookData(courseId);

    // Cached statistics are used when any exist, and needsStat is then cleared so the costly
    // course-wide load below is skipped. An empty cache leaves needsStat true, so stats are
    // computed from every student's grades.
    if (needsStat)
    {
      final Collection<CachedItemStat> stats = CachedItemStatDAO.get().getItemStats(courseId);
      if (!stats.isEmpty())
      {
        bookData.setItemStats(stats);
        needsStat = false;
      }
    }
    // Every item in the course is loaded (version 0), whichever branch follows.
    bookData.setGradableItems(GradableItemDAO.get().loadCourseGradebook(courseId, 0l));

    // This student's grades are fetched in both branches. In stats mode they serve only as the
    // source of comments copied onto the course-wide grades.
    final List<GradeWithAttemptScore> studentGradesWithComments = gradeDAO.getStudentGrades(studentId, !forGradesOnly);

    if (needsStat)
    {
      // Stats mode loads every student, attempt status and grade in the course, so the grading run
      // covers the whole class.
      bookData.setCourseUserInformation(memberDAO.getStudentList(courseId));
      bookData.setAttemptStatus(gradeDAO.getAttemptStatus(courseId, 0l));
      final List<GradeWithAttemptScore> grades = gradeDAO.getAllGradesForGradeBook(courseId, 0l);
      bookData.setGradeWithAttemptScore(grades);
    }
    else
    {
      // Outside stats mode the book holds a single CourseUserInformation built from the student
      // id, plus only that student's grades and attempt status.
      final List<CourseUserInformation> studentList = new ArrayList<CourseUserInformation>();
      studentList.add(new CourseUserInformation(studentId));
      bookData.setCourseUserInformation(studentList);
      bookData.setGradeWithAttemptScore(studentGradesWithComments);
      bookData.setAttemptStatus(gradeDAO.getStudentAttemptStatus(studentId));
    }
    bookData.setGradebookSettings(gradebookSettingsDAO.getSettingsForCourse(courseId));

    bookData.setCumulativeGradingFormulas(CumulativeGradingFormulaDAO.get().loadByCourseId(courseId));
    // Types are loaded for full views, and also for grades-only requests when weighting is by
    // category. Either way they are in place before cumulative grading runs below.
    if (!forGradesOnly
        || bookData.getGradebookSettings().getWeightType() == GradebookSettings.WeightType.CATEGORY)
    {
      bookData.setGradebookTypes(gradeTypeDAO.getGradebookTypeForCourse(courseId));
    }
    bookData.createGB1Formula();
    bookData.runCumulativeGrading();

    if (needsStat)
    {
      // Runs after cumulative grading, so the statistics it persists come from the BookData after
      // that pass.
      computeAndCacheStats(bookData);

      // Copy comments and feedback from the student's own grades onto the course-wide grades.
      for (final GradeWithAttemptScore withComments : studentGradesWithComments)
      {
        // The lookup is by student and item. A comment-bearing grade with no match in the
        // course-wide set is skipped.
        final GradeWithAttemptScore gradeWithout = bookData.get(withComments.getCourseUserId(),
            withComments.getGradableItemId());
        if (gradeWithout != null)
        {
          gradeWithout.setStudentFeedbackComment(withComments.getStudentFeedbackComment());
          gradeWithout.setAttemptFeedback(withComments.getAttemptFeedback());
          gradeWithout.setAttemptFeedbackPublic(withComments.getAttemptFeedbackPublic());

          gradeWithout.setInstructorComments(withComments.getInstructorComments());
        }
      }
    }

    // Grades-only requests stop here, without schemas, grading periods or parent references.
    if (forGradesOnly)
    {
      return bookData;
    }
    final GradingSchemaManagerImpl schemaMgr = new GradingSchemaManagerImpl(securityCheck);
    bookData.setGradingSchemas(schemaMgr.getGradingSchemasWithSymbols(courseId, 0l));
    bookData.setGradingPeriods(gradingPeriodDAO.getGradingPeriodsByCourse(courseId));
    // Replaces any course-wide attempt status loaded in stats mode with this student's alone.
    bookData.setAttemptStatus(gradeDAO.getStudentAttemptStatus(studentId));
    bookData.addParentReferences();
    return bookData;
  }

  /**
   * Deletes every cached stat for the book's course, then persists each stat from bookData. An
   * empty stat collection therefore just clears the cache.
   */
  private void computeAndCacheStats(final BookData bookData)
  {
    final Collection<CachedItemStat> itemStats = bookData.getItemStats();
    final CachedItemStatDAO statDAO = CachedItemStatDAO.get();
    statDAO.deleteByCourseId(bookData.getBookId());
    for (final CachedItemStat itemStat : itemStats)
    {
      statDAO.persist(itemStat);
    }
  }

  /**
   * Calculated items go through the full course load, because their values depend on other
   * columns, and the item list is then narrowed to that item. Other items load only their own
   * grades. The entitlement check sits outside the try, but every exception inside it is wrapped
   * in GradebookException, including a BbSecurityException from the course load.
   */
  private BookData getBookDataForItem(final BookDataRequest req) throws GradebookException, BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    final BbDatabase db = BbDatabase.getDefaultInstance();

    final Id courseId = req.getCourseId();
    final Id itemId = req.getItemId();
    final long bookVersionNumber = req.getBookVersionNumber();
    final boolean showComments = req.isShowComments();
    try
    {

    final GradableItem gradebookItem = gradableItemDAO.loadById(itemId);
    if (gradebookItem.isCalculated())
    {
        BookData bd = getBookDataForCourse(req);
        bd.setGradableItems(Collections.singletonList(gradebookItem));
        return bd;
    }

    final BookData bookData = new BookData(courseId);
    // Unlike the course path, a failure to set read-only here is not caught locally. It ends up
    // wrapped in GradebookException.
    if (!db.isSqlServer())
    {
      final JdbcQueryHelper setReadOnly = new JdbcQueryHelper("SET TRANSACTION READ ONLY");
      setReadOnly.execute();
    }

    bookData.setVersion(BookVersionDAO.get().getBookVersion(courseId));

    final List<CourseUserInformation> studentLst = memberDAO.getStudentList(courseId);
    final GradingSchemaManagerImpl schemaMgr = new GradingSchemaManagerImpl(securityCheck);
    final List<GradingSchema> gradingSchemaList = schemaMgr.getGradingSchemasWithSymbols(courseId, bookVersionNumber);
    final List<Id> hiddenStudentIds = memberDAO.getHiddenUserIds(courseId);
    // Only this item's grades changed since bookVersionNumber are fetched, with comments when
    // showComments is set.
    final List<GradeWithAttemptScore> gradebookLst = gradeDAO.getGradeBookGradesForItem(itemId, showComments,
        bookVersionNumber);
    final List<GradebookType> gradebookTypeLst = getGradebookTypeForCourse(courseId);
    final Map<Id, AttemptStatus> attemptStatus = gradeDAO.getAttemptStatus(courseId, bookVersionNumber);
    final GCStudentInfoManagerImpl studentInfoMgr = new GCStudentInfoManagerImpl(securityCheck);
    final List<GradebookStudentInfoLayout> studentInfoLayout = studentInfoMgr
        .getStudentInfoLayouts(courseId, true, false);
    final GradebookSettings gradebookSettings = getGradebookSettings(courseId);

    bookData.setCourseUserInformation(studentLst);
    final List<GradableItem> gradebookItemLst = new ArrayList<GradableItem>();
    // The book carries exactly one item, at index 0.
    gradebookItemLst.add(0, gradebookItem);
    bookData.setStudentInfoLayout(studentInfoLayout);
    bookData.setGradableItems(gradebookItemLst);
    bookData.setGradeWithAttemptScore(gradebookLst);
    bookData.setHiddenStudentIds(hiddenStudentIds);
    bookData.setGradingSchemas(gradingSchemaList);
    bookData.setGradebookTypes(gradebookTypeLst);
    bookData.setAttemptStatus(attemptStatus);
    bookData.setGradebookSettings(gradebookSettings);

    return bookData;
    }
    catch (final Exception e)
    {
      throw new GradebookException(e);
    }
  }

  /**
   * Also called internally by the course and item loads, so its entitlement check applies there
   * too.
   */
  public List<GradebookType> getGradebookTypeForCourse(final Id courseId)
      throws PersistenceRuntimeException, BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    return gradeTypeDAO.getGradebookTypeForCourse(courseId);
  }

  public GradebookType getGradebookType(final Id id) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    return gradeTypeDAO.loadById(id);
  }

  public void removeUserDefinedGradebookType(final Id id, final Id courseId) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    gradeTypeDAO.deleteUserDefinedCategory(id, courseId);
  }

  /**
   * Whenever anything is saved, call this method to register that change with the
   * gradebook notification system.
   *
   * @param gradeItem
   * @param isNewItem
   * @param oldGradeItem
   */
  public void handlesNotification(final GradableItem gradeItem, final boolean isNewItem,
                                  final GradableItem oldGradeItem)
  {
    if (gradeItem != null && gradeItem.getId() != null && gradeItem.getId().getIsSet())
    {
      GradeEventManager.registerGradeableItemSaved(gradeItem, isNewItem, oldGradeItem);
    }
  }

  /**
   * Passes every layout value straight to the DAO after the entitlement check. Position and ids
   * are not validated here.
   */
  public void updateGradebookItemLayout(final Id itemId, final Id gradingPeriodId, final int position, final Id categoryId,
      final boolean visibleInBook, final boolean visibleInAllGradingPeriods) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    gradableItemDAO.updateLayout(itemId, gradingPeriodId, position, categoryId, visibleInBook, visibleInAllGradingPeriods);
  }

  /**
   * Returns history entries for the course recorded since the given time.
   */
  public List<GradeHistoryEntry> getCourseGradeHistory(final Id courseId, final Calendar since) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    return gradeHistoryDAO.getCourseGradeHistorySince(courseId, since);
  }

  public int getNumCourseGradeHistory(final Id courseId) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    return gradeHistoryDAO.getNumCourseGradeHistory(courseId);
  }

  /**
   * For each CSV item, it optionally creates the item, optionally renames it, then imports its
   * grades. Only items with a non-null id that is either UNSET_ID or has a resolved item are
   * processed. A failure logs the error, appends the title to errorItem and moves on to the next
   * item. The result map holds comma-terminated title lists plus the count of grades updated.
   */
  public Map<String, Object> importGradebook(final CsvGradebookData gradebookData,
                                             final List<CsvGradableItem> gradableItems, final Id courseId, final Set<SimpleGradeInfo> gradeChangeSet)
    throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    // The lists grow as title plus comma. Example: new items "Quiz 1" and "Quiz 2" give newItem
    // "Quiz 1,Quiz 2,". An import with no new items leaves it "".
    String newItem = "";
    String titleMod = "";
    int gradeupdate = 0;
    String errorItem = "";
    final GradableItemManagerImpl itemMgr = new GradableItemManagerImpl(securityCheck);
    final GradeManager gradeMgr = new GradeManagerImpl(securityCheck);
    for (final CsvGradableItem gradableItem : gradableItems)
    {
      if ( gradableItem.getId() != null
          && (gradableItem.getId().equals(Id.UNSET_ID) || gradableItem.getItem() != null))
      {
        GradableItem t = gradableItem.getItem();
        try {

          if (gradableItem.getId().equals(Id.UNSET_ID))
          {
            // A new item gets defaults: no due date, zero points, scorable, visible to students,
            // non-calculated, no category and the CSV's text grading schema.
            t = new GradableItem();
            t.setTitle(gradableItem.getTitle());
            t.setCourseId(courseId);
            t.setDateAdded(Calendar.getInstance());
            t.setDueDate(null);
            t.setPoints(0.0);
            t.setScorable(true);
            t.setVisibleToStudents(true);
            t.setCalculatedInd(GradableItem.CalculationType.NON_CALCULATED);
            t.setCategoryId(null);
            t.setGradingSchemaId(gradebookData.getTextGradingSchema().getId());
            t.setHideAttempt(false);
            t.setId(Id.UNSET_ID);
            itemMgr.persistGradebookItem(t);
            newItem = newItem + gradableItem.getTitle() + ",";
          }
          // A new item whose title is also flagged modified is persisted twice, once on creation
          // and once with its display title.
          if (gradableItem.isTitleModified())
          {
            t.setDisplayTitle(gradableItem.getTitle());
            itemMgr.persistGradebookItem(t);
            titleMod = titleMod + gradableItem.getTitle() + ",";
          }

          gradeupdate = gradeupdate + importItemGrades(gradeChangeSet, gradeMgr, gradableItem, t);
        }
        catch (Exception e)
        {
          errorItem = errorItem + gradableItem.getTitle() + ",";
          LogServiceFactory.getInstance().logError("Error occured while processing upload ", e);
        }
      }
    }
    final HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("newItem", newItem);
    map.put("titleMod", titleMod);
    map.put("gradeupdate", gradeupdate);
    map.put("errorItem", errorItem);
    return map;
  }

  /**
   * Grades with neither a score nor text are skipped without being counted. A text-only grade is
   * saved with a score of 0. The override path runs unless the grade is null-with-attempts and the
   * item's rule is not OVERRIDE. In that case NEEDS_GRADING and DELETE clear the grade, and any
   * other rule skips it.
   */
  private int importItemGrades(final Set<SimpleGradeInfo> gradeChangeSet, final GradeManager gradeMgr,
                               final CsvGradableItem csvItem, final GradableItem item)
    throws BbSecurityException {
    int gradeUpdated = 0;
    for (final CsvGrade grade : csvItem.getGrades())
    {
      if (grade.getAttemptScore() != null || grade.getTextInput() != null)
      {
        double score = 0;
        if (grade.getAttemptScore() != null)
        {
          score = grade.getAttemptScore();
        }
        Id gradeDetailId = null;
        if (!grade.isNullWithAttempts() || CsvGradableItem.NullHandlingRule.OVERRIDE.equals(csvItem.getNullHandlingRule()))
        {
          // The overload is picked by which comments are present. When only one comment exists,
          // the call passes false alongside instructor comments and true alongside student
          // feedback.
          if (grade.getInstructorComments() != null && grade.getStudentFeedbackComment() != null)
          {
            gradeDetailId = gradeMgr.updateOverride(grade.getCourseUserId(), item.getId(), score,
                grade.getTextInput(), grade.getInstructorComments(), grade.getStudentFeedbackComment());
          }
          else if (grade.getInstructorComments() != null)
          {
            gradeDetailId = gradeMgr.updateOverride(grade.getCourseUserId(), item.getId(), score,
                grade.getTextInput(), grade.getInstructorComments(), false);
          }
          else if (grade.getStudentFeedbackComment() != null)
          {
            gradeDetailId = gradeMgr.updateOverride(grade.getCourseUserId(), item.getId(),
                score, grade.getTextInput(), grade.getStudentFeedbackComment(), true);
          }
          else
          {
            gradeDetailId = gradeMgr.updateOverride(grade.getCourseUserId(), item.getId(),
                score, grade.getTextInput());
          }
        } else {
          switch (csvItem.getNullHandlingRule())
          {
            case NEEDS_GRADING:
              gradeMgr.clearAll(false, grade.getCourseUserId(), item.getId());
              break;

            case DELETE:
              gradeMgr.clearAll(true, grade.getCourseUserId(), item.getId());
              break;

            default:
              // Skips both the count and the change-set step for this grade.
              continue;
          }
        }
        // Both overrides and clears are counted. Only overrides can add to the change set, because
        // clears leave gradeDetailId null.
        gradeUpdated++;
        if (gradeDetailId != null && grade.getCourseUserId() != null && item.getId() != null)
        {
          final SimpleGradeInfo gradeInfo = new SimpleGradeInfo(item.getId(), gradeDetailId,
              grade.getCourseUserId());
          // A null gradeChangeSet is allowed, and changes are then simply not collected.
          if (gradeChangeSet != null)
          {
            gradeChangeSet.add(gradeInfo);
          }
        }
      }
    }

    return gradeUpdated;
  }

  /**
   * Persist a user-defined GradebookType in the database
   *
   * @param category GradebookType with data for persistance
   * @throws BbSecurityException
   */

  public void persist(final GradebookType category) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    GradebookTypeDAO.get().persist(category);
  }

  public GradebookSettings getGradebookSettings(final Id courseId) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    return gradebookSettingsDAO.getSettingsForCourse(courseId);
  }

  public void updateNumFrozenColumnsSetting(final Id courseId, final int numFrozenColumns) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    gradebookSettingsDAO.updateNumFrozenColumnsSetting(courseId, numFrozenColumns);
  }

  public void clearHistory(final Id courseId) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }

    gradeHistoryDAO.clearHistory(courseId);
  }

  /**
   * itemId is either a student-info column id, recognised when columnIdToAttributeName returns
   * non-null, or a gradable item id string. The first hides that layout column for the course
   * built from coursePk1. The second marks the item not visible in the book. PersistenceException
   * is rethrown unchecked.
   */
  public void hideItem(final long coursePk1, final String itemId) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    try {
    if (null != GradebookStudentInfoLayout.columnIdToAttributeName(itemId))
    {
        gradebookStudentInfoLayoutDAO.updateVisible(Id.generateId(Course.DATA_TYPE, coursePk1 +""), false,
            itemId);
    }
    else
    {
      gradableItemDAO.updateVisibleInBook(Id.generateId(GradableItem.DATA_TYPE, itemId), false);
    }
    }
    catch(PersistenceException e) {
        throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * No entitlement check is made. The flag only chooses whether members are loaded with each
   * group.
   */
  public List<GroupView> getGroups(final Id courseId, final boolean includeMemberships)
  {
    if (includeMemberships)
    {
      return groupDAO.getGroupsByCourseWithMembers(courseId);
    }
    return groupDAO.getGroupsByCourse(courseId);
  }

  /**
   * Builds report data with the "insName" value and teaching-role users grouped by role name. The
   * role name is the org role when isOrg is set, otherwise the course role. Users with an empty
   * role name are dropped. Example: two TAs and one instructor give {"TA": [u1, u3], "Instructor":
   * [u2]}, each list keeping the DAO's order. "groupList" is added only when the course has at
   * least one group.
   */
  public Map<String, Object> getInfoForReport(final Id courseId, final boolean isOrg) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    final Map<String, Object> map = new HashMap<String, Object>();
    map.put("insName", memberDAO.getInsName());
    final List<CourseUserInformation> lst = memberDAO.getTeachingRoleList(courseId);
    final HashMap<String, List<CourseUserInformation>> teachingCourseRoles = new HashMap<String, List<CourseUserInformation>>();
    for (final CourseUserInformation user : lst)
    {
      String roleName;
      if ( isOrg)
      {
         roleName = user.getOrgRoleName();
      }
      else
      {
         roleName = user.getCourseRoleName();
      }
      if( StringUtil.notEmpty( roleName))
      {
          if(!teachingCourseRoles.containsKey(roleName))
          {
              final List<CourseUserInformation> users = new ArrayList<CourseUserInformation>();
              users.add(user);
              teachingCourseRoles.put(roleName, users);
          }
          else
          {
              teachingCourseRoles.get( roleName).add(user);

          }
      }
    }
    map.put("usersByTeachingRoleName", teachingCourseRoles);

    final List<Group> groupList = GroupDAO.get().loadByCourseId(courseId, false);
    if (groupList != null && !groupList.isEmpty())
    {
      map.put("groupList", groupList);
    }
    return map;
  }

  public boolean isLoggingControlAvailable(final Course.ServiceLevel sl) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    if (sl == null)
    {
      throw new IllegalArgumentException();
    }
    // Community-level courses use the org_ registry keys, and every other service level uses the
    // course_ keys. isLoggingEnabledForCourse, isLoggingEnabledForSystem and
    // setGradebookCourseAvailability follow the same rule.
    final String overrideKey = (sl == Course.ServiceLevel.COMMUNITY) ? "org_gb_history_setting_override"
        : "course_gb_history_setting_override";
    try
    {
      return DbUtil.ynToBoolean(SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(overrideKey).getValue());
    }
    catch (final KeyNotFoundException e)
    {
      // A missing system registry entry means the control is available.
      return true;
    }
    catch (final PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  public boolean isLoggingEnabledForCourse(final Id courseId, final Course.ServiceLevel sl) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    // An unset course id or a null level is rejected before any registry lookup.
    if (courseId == null || !courseId.isSet() || sl == null)
    {
      throw new IllegalArgumentException();
    }
    // When per-course control is available, the course entry wins, and a missing course entry
    // falls back to the system setting. Example: control available, course "N" and system "Y" give
    // false. With control unavailable, only the system setting counts. Each nested call repeats
    // the entitlement check.
    if (isLoggingControlAvailable(sl))
    {
      final String settingKey = (sl == Course.ServiceLevel.COMMUNITY) ? "org_gb_history_setting" : "course_gb_history_setting";
      try
      {
        return DbUtil.ynToBoolean(CourseRegistryEntryDbLoader.Default.getInstance().loadByKeyAndCourseId(settingKey, courseId)
            .getValue());
      }
      catch (final KeyNotFoundException e)
      {
        return isLoggingEnabledForSystem(sl);
      }
      catch (final PersistenceException e)
      {
        throw new PersistenceRuntimeException(e);
      }
    }
    else
    {
      return isLoggingEnabledForSystem(sl);
    }
  }

  public boolean isLoggingEnabledForSystem(final Course.ServiceLevel sl) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    if (sl == null)
    {
      throw new IllegalArgumentException();
    }
    final String settingKey = (sl == Course.ServiceLevel.COMMUNITY) ? "org_gb_history_setting" : "course_gb_history_setting";
    try
    {
      return DbUtil.ynToBoolean(SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(settingKey).getValue());
    }
    catch (final KeyNotFoundException e)
    {
      // A missing system entry means logging is on.
      return true;
    }
    catch (final PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Creates the course registry entry if it is missing, or updates its Y/N value. It reaches the
   * final IllegalArgumentException only when the course id is null or unset, or the level is null.
   */
  public void setGradebookCourseAvailability(final Id courseId, final Course.ServiceLevel sl, final boolean availability) throws BbSecurityException
  {
    if (securityCheck)
    {
      if (!SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      {
        throw new BbSecurityException();
      }
    }
    if (courseId != null && courseId.isSet() && sl != null)
    {
      final String settingKey = (sl == Course.ServiceLevel.COMMUNITY) ? "org_gb_history_setting" : "course_gb_history_setting";
      try
      {
        CourseRegistryEntry cre;
        try
        {
          cre = CourseRegistryEntryDbLoader.Default.getInstance().loadByKeyAndCourseId(settingKey, courseId);
        }
        catch (final KeyNotFoundException e)
        {
          cre = new CourseRegistryEntry();
          cre.setCourseId(courseId);
          cre.setKey(settingKey);
        }
        cre.setValue(DbUtil.booleanToYN(availability));
        try
        {
          CourseRegistryEntryDbPersister.Default.getInstance().persist(cre);
          // This return is required, since falling through would reach the
          // IllegalArgumentException meant for bad arguments.
          return; // No errors. Succeeded.
        }
        catch (final ValidationException e)
        {
          // ValidationException is rethrown unchecked. The PersistenceException catch around it
          // does not see it, because RuntimeException is unrelated to that checked type.
          throw new RuntimeException(e);
        }
      }
      catch (final PersistenceException e)
      {
        throw new PersistenceRuntimeException(e);
      }
    }
    throw new IllegalArgumentException();
  }

  public void handleGradeAttemptNotification(
      final Id gradeItemId,
      final Id attemptId,
      final Id courseUserId,
      final boolean autoGrade)
  {
    AttemptDetail attempt = null;
    // A null or unset attempt id, or a failed load that is only logged, leaves attempt null. The
    // call then falls back to a grade-detail notification for the user's existing grade, and does
    // nothing if there is no grade.
    if (attemptId != null && attemptId.getIsSet())
    {
      try {
        attempt = AttemptDAO.get().loadById(attemptId);
      }
      catch (final PersistenceException pe)
      {
        LogServiceFactory.getInstance().log("Error finding attempt with id:  " +
            attemptId.toExternalString() +
            ". Exception: " +
            pe.getMessage(),
            LogService.Verbosity.ERROR);
      }
    }

    if (attempt != null)
    {
      handleGradeAttemptNotification(gradeItemId, attempt, courseUserId, autoGrade);
    }
    else
    {
      final GradeDetail grade = gradeDetailDAO.getGradeDetail(gradeItemId, courseUserId);
      if (grade != null)
      {
        handleGradeDetailNotification(gradeItemId, grade, courseUserId);
      }
    }
  }

  /**
   * Raises an attempt-changed event when both the item and the attempt are present. courseUser
   * stays null when courseUserId is null or unset. With no attempt but an existing grade, it sends
   * a grade-detail notification instead. Persistence failures are logged, not thrown.
   */
  public void handleGradeAttemptNotification(
    final Id gradeItemId,
    final AttemptDetail attempt,
    final Id courseUserId,
    final boolean autoGrade)
  {
    try
    {
      final GradeDetail grade = gradeDetailDAO.getGradeDetail(gradeItemId, courseUserId);
      final GradableItem gradableItem = gradableItemDAO.loadById(gradeItemId);

      if (gradableItem != null && attempt != null)
      {
        CourseMembership courseUser = null;
        if (courseUserId != null && courseUserId.getIsSet())
        {
          courseUser = CourseMembershipDbLoader.Default.getInstance().loadById(courseUserId);
        }
        GradeEventManager.registerGradeAttemptChanged(gradableItem, attempt, courseUser, grade, autoGrade);
      }
      else if (attempt == null && grade != null)
      {
        handleGradeDetailNotification(gradeItemId, grade, courseUserId);
      }
    }
    catch (final PersistenceException pe)
    {
      LogServiceFactory.getInstance().log("Error handling Grade Attempt notification for grade column id:  " +
          gradeItemId.toExternalString() +
          ", and course user: " +
          courseUserId.toExternalString() +
          ", and attempt id: " +
          attempt.getId().toExternalString() +
          ". Exception: " +
          pe.getMessage(),
          LogService.Verbosity.ERROR);
    }
  }

  public void handleClearAttemptNotification(
    final Id gradeItemId,
    final Id attemptId,
    final Id courseUserId)
  {
    try
    {
      final GradeDetail grade = gradeDetailDAO.getGradeDetail(gradeItemId, courseUserId);
      final GradableItem gradableItem = gradableItemDAO.loadById(gradeItemId);

      // Nothing is raised unless the item loaded and attemptId is valid.
      if (gradableItem != null && Id.isValid(attemptId))
      {
        CourseMembership courseUser = null;
        boolean hasAttemptsRemaining = false;
        if (courseUserId != null && courseUserId.getIsSet())
        {
          courseUser = CourseMembershipDbLoader.Default.getInstance().loadById(courseUserId);
        }
        try
        {
          // Find all other attempts for this grade.
          final List<AttemptDetail> attemptsRemaining = attemptDAO.getAttemptsOrderedByDate(grade.getId());
          // This is true only when at least one attempt remains for the grade. A null or empty
          // list gives false.
          hasAttemptsRemaining = (attemptsRemaining != null && attemptsRemaining.size() > 0);
        }
        catch (final PersistenceRuntimeException pre)
        {
          // A failed lookup counts as no attempts remaining.
          hasAttemptsRemaining = false;
        }

        GradeEventManager.registerAttemptCleared(gradableItem, attemptId, courseUser, hasAttemptsRemaining);
      }
    }
    catch (final PersistenceException pe)
    {
      LogServiceFactory.getInstance().log("Error handling Grade Attempt notification for grade column id:  " +
          gradeItemId.toExternalString() +
          ", and course user: " +
          courseUserId.toExternalString() +
          ", and attempt id: " +
          attemptId.toExternalString() +
          ". Exception: " +
          pe.getMessage(),
          LogService.Verbosity.ERROR);
    }
  }

  /**
   * Loads the grade detail by id, then hands it to the overload that takes the detail object. A
   * load failure is logged, and no event is raised.
   */
  public void handleGradeDetailNotification(
    final Id gradeItemId,
    final Id gradeDetailId,
    final Id courseUserId)
  {
    try {
      final GradeDetail gradeDetail = gradeDetailDAO.loadById(gradeDetailId);
      handleGradeDetailNotification(gradeItemId, gradeDetail, courseUserId);
    }
    catch (final PersistenceException pe)
    {
      LogServiceFactory.getInstance().log("Error handling Grade Detailed notification for grade column id:  " +
          gradeItemId.toExternalString() +
          ", and course user: " +
          courseUserId.toExternalString() +
          ", and grade detail id: " +
          gradeDetailId.toExternalString() +
          ". Exception: " +
          pe.getMessage(),
      LogService.Verbosity.ERROR);
    }
  }

  public void handleGradeDetailNotification(
    final Id gradeItemId,
    final GradeDetail gradeDetail,
    final Id courseUserId)
  {
    try
    {
      final GradableItem gradableItem = gradableItemDAO.loadById(gradeItemId);
      // Events are raised only for items visible to students. Hidden items change silently.
      if (gradableItem != null && gradableItem.isVisibleToStudents())
      {
        final CourseMembership courseUser = CourseMembershipDbLoader.Default.getInstance().loadById(courseUserId);
        GradeEventManager.registerGradeDetailChanged(gradableItem, gradeDetail, courseUser);
      }
    }
    catch (final PersistenceException pe)
    {
      LogServiceFactory.getInstance().log("Error handling Grade Detailed notification for grade column id:  " +
          gradeItemId.toExternalString() +
          ", and course user: " +
          courseUserId.toExternalString() +
          ", and grade detail id: " +
          gradeDetail.getId().toExternalString() +
          ". Exception: " +
          pe.getMessage(),
          LogService.Verbosity.ERROR);
    }
  }

  /**
   * Forwards the removal to GradeEventManager with no checks, including no null check on
   * gradeItem.
   */
  public void handleGradeItemDeleteNotification(final GradableItem gradeItem)
  {
    GradeEventManager.registerGradeColumnRemoved(gradeItem);
  }

  public void handleClearAttemptGradeNotification(
      final Id gradeItemId,
      final Id attemptDetailId,
      final Id courseUserId)
  {
    try
    {
      final GradableItem gradableItem = gradableItemDAO.loadById(gradeItemId);
      // Both the attempt id and the course user id must be valid, and the item must have loaded.
      // Otherwise no event is raised.
      if (gradableItem != null && Id.isValid(attemptDetailId) && Id.isValid(courseUserId))
      {
        final CourseMembership courseUser = CourseMembershipDbLoader.Default.getInstance().loadById(courseUserId);
        final GradeDetail grade = gradeDetailDAO.getGradeDetail(gradeItemId, courseUserId);

        GradeEventManager.registerGradeAttemptCleared(gradableItem, attemptDetailId, grade.getId(), courseUser);
      }
    }
    catch (final PersistenceException pe)
    {
      LogServiceFactory.getInstance().log("Error handling Clear Attempt Grade notification for grade column id:  " +
          gradeItemId.toExternalString() +
          ", and course user: " +
          courseUserId.toExternalString() +
          ", and attempt id: " +
          attemptDetailId.toExternalString() +
          ". Exception: " +
          pe.getMessage(),
          LogService.Verbosity.ERROR);
    }
  }
}
