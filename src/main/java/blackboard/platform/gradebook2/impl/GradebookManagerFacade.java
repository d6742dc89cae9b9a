/*
 * Implements the gradebook manager interface as a facade over seven specialised managers: grades
 * and attempts, gradable items, book-wide operations, student info layout, grading schemas,
 * grading periods, and custom views. Each interface method forwards to exactly one of them,
 * passing its arguments in the order received. The constructor builds all seven up front with the
 * same security-check flag. No method here keeps state, changes a result or catches an exception,
 * so return values and declared exceptions pass straight through from the chosen manager.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.base.Metadata;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.AttemptDTO;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.BookDataRequest;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.CsvGradableItem;
import blackboard.platform.gradebook2.CsvGradebookData;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.DefaultGradingSchema;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDTO;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.gradebook2.GradeManager;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradebookCustomView;
import blackboard.platform.gradebook2.GradebookException;
import blackboard.platform.gradebook2.GradebookManager;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GroupView;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every public method below is a one-line forwarding call, so changing which component handles an
 * operation means editing that single call.
 */
public class GradebookManagerFacade implements GradebookManager
{
  /**
   * All seven managers receive the same securityCheck value, so the setting cannot differ between
   * areas within one instance; mixing settings requires separate facades.
   */
  public GradebookManagerFacade(boolean securityCheck)
  {
    // The grade manager is held through the GradeManager interface type, while the other six
    // fields use their concrete classes, so only this delegate can be swapped for another
    // implementation without changing the field's type.
    gradeMgr = new GradeManagerImpl(securityCheck);
    itemMgr = new GradableItemManagerImpl(securityCheck);
    bookMgr = new GradebookManagerImpl(securityCheck);
    studentInfoMgr = new GCStudentInfoManagerImpl(securityCheck);
    schemaMgr = new GradingSchemaManagerImpl(securityCheck);
    gradingPeriodMgr = new GradingPeriodManagerImpl(securityCheck);
    customViewMgr = new CustomViewManagerImpl(securityCheck);
  }

  /**
   * Returns the grade manager's boolean for the bonus attempt unchanged; the facade does not
   * interpret it.
   */
  @Override
  public boolean addBonusAttempt(Id gradeId)
  {
    return gradeMgr.addBonusAttempt(gradeId);
  }

  /**
   * History clearing goes to the book manager, which also serves getCourseGradeHistory and
   * getNumCourseGradeHistory, so every history operation shares one delegate.
   */
  @Override
  public void clearHistory(Id courseId) throws BbSecurityException
  {
    bookMgr.clearHistory(courseId);
  }

  /**
   * Returns nothing, so the copied schema's Id is not available from this call; lookups such as
   * getGradingSchemaForCourse go through the same schema manager.
   */
  @Override
  public void copyGradingSchema(Id srcSchemaId, String newTitle) throws PersistenceRuntimeException,
      KeyNotFoundException, BbSecurityException
  {
    schemaMgr.copyGradingSchema(srcSchemaId, newTitle);
  }

  /**
   * Creating attempts and the attempt queries, getAttempts and getLatestAttemptTaken, all use the
   * grade manager rather than the item manager.
   */
  @Override
  public AttemptDetail createAttempt(Id gradeId, Id courseMembershipId)
  {
    return gradeMgr.createAttempt(gradeId, courseMembershipId);
  }

  /**
   * The formula text and alias map are forwarded untouched; the matching read,
   * getCumulativeFormulaForItem, uses the same item manager.
   */
  @Override
  public void createCumulativeFormulaItem(GradableItem item, String formula, Map<String, Id> aliasMap)
      throws PersistenceRuntimeException, KeyNotFoundException, BbSecurityException
  {
    itemMgr.createCumulativeFormulaItem(item, formula, aliasMap);
  }

  @Override
  public void createCustomView(GradebookCustomView g) throws BbSecurityException
  {
    customViewMgr.createCustomView(g);
  }

  /**
   * Unlike most creators here, this one returns the new item and declares no checked exception;
   * the category and schema are named by title, not by Id.
   */
  @Override
  public GradableItem createGradableItem(String title, Id courseId, double points, String linkId,
      String scoreProviderHandle, String categoryTitle, String schemaTitle, boolean isLimitedAttendance)
  {
    return itemMgr.createGradableItem(title, courseId, points, linkId, scoreProviderHandle, categoryTitle, schemaTitle,
        isLimitedAttendance);
  }

  /**
   * Despite its name, this forwards to createGradingPeriod, so the object created is a
   * GradingPeriod; the associate flag is passed on as given.
   */
  @Override
  public void createGradingPoint(GradingPeriod g, boolean associate) throws BbSecurityException
  {
    gradingPeriodMgr.createGradingPeriod(g, associate);
  }

  @Override
  public void createGradingSchema(GradingSchema s) throws BbSecurityException
  {
    schemaMgr.createGradingSchema(s);
  }

  @Override
  public void createStudentInfoLayout(GradebookStudentInfoLayout l) throws BbSecurityException
  {
    studentInfoMgr.createStudentInfoLayout(l);
  }

  /**
   * Deletion here does not itself call handleGradeItemDeleteNotification, which lives on the book
   * manager; the two are separate calls on different managers.
   */
  @Override
  public void deleteGradebookItem(Id itemId) throws PersistenceRuntimeException, BbSecurityException
  {
    itemMgr.deleteGradebookItem(itemId);
  }

  /**
   * Returns nothing, so this facade hands no derived score back; the caller sees only what the
   * grade manager does with the passed GradeDetail and item.
   */
  @Override
  public void deriveGradeScore(GradeDetail detail, GradableItem item)
  {
    gradeMgr.deriveGradeScore(detail, item);
  }

  @Override
  public Id getAttemptId(GradableItem item, GradeDetail detail)
  {
    return gradeMgr.getAttemptId(item, detail);
  }

  /**
   * The type string and both dates are forwarded without checks, so any handling of null dates or
   * a reversed range is left to the grade manager.
   */
  @Override
  public List<Id> getAttemptIds(Id itemId, String type, Calendar startDate, Calendar endDate)
      throws BbSecurityException
  {
    return gradeMgr.getAttemptIds(itemId, type, startDate, endDate);
  }

  @Override
  public List<AttemptDetail> getAttempts(Id gradableItemId, Id courseMembershipId)
  {
    return gradeMgr.getAttempts(gradableItemId, courseMembershipId);
  }

  /**
   * Takes a user Id plus a course Id, whereas getAttempts identifies the learner by a course
   * membership Id.
   */
  @Override
  public List<AttemptDTO> getAttemptsByStatusItemIdAndUserId(AttemptStatus status, Id itemId, Id userId, Id courseId)
  {
    return gradeMgr.getAttemptsByStatusItemIdAndUserId(status, itemId, userId, courseId);
  }

  /**
   * The only method here that declares GradebookException; it reaches the caller from the book
   * manager unchanged.
   */
  @Override
  public BookData getBookData(BookDataRequest req) throws GradebookException, BbSecurityException
  {
    return bookMgr.getBookData(req);
  }

  /**
   * setComments writes through the same grade manager, so reading and writing comments share one
   * delegate.
   */
  @Override
  public Map<String, String> getComments(Id userId, Id itemId) throws BbSecurityException
  {
    return gradeMgr.getComments(userId, itemId);
  }

  @Override
  public GradeWithAttemptScore getCourseGrade(Id courseId, Id studentId) throws BbSecurityException
  {
    return gradeMgr.getCourseGrade(courseId, studentId);
  }

  @Override
  public List<GradeHistoryEntry> getCourseGradeHistory(Id courseId, Calendar since) throws BbSecurityException
  {
    return bookMgr.getCourseGradeHistory(courseId, since);
  }

  /**
   * Student-facing course user details come from the student info manager, not from the book or
   * grade managers.
   */
  @Override
  public CourseUserInformation getCourseUserInfo(Id courseUserId) throws KeyNotFoundException, BbSecurityException
  {
    return studentInfoMgr.getCourseUserInfo(courseUserId);
  }

  @Override
  public CumulativeGradingFormula getCumulativeFormulaForItem(Id itemId) throws PersistenceRuntimeException,
      KeyNotFoundException, BbSecurityException
  {
    return itemMgr.getCumulativeFormulaForItem(itemId);
  }

  @Override
  public GradebookCustomView getCustomView(Id customViewId) throws KeyNotFoundException, PersistenceRuntimeException,
      BbSecurityException
  {
    return customViewMgr.getCustomView(customViewId);
  }

  /**
   * bookVersion is forwarded as a long with no range check.
   */
  @Override
  public List<GradebookCustomView> getCustomViews(Id courseId, long bookVersion) throws BbSecurityException
  {
    return customViewMgr.getCustomViews(courseId, bookVersion);
  }

  @Override
  public DefaultGradingSchema getDefaultGradingSchema() throws KeyNotFoundException, PersistenceRuntimeException,
      BbSecurityException
  {
    return schemaMgr.getDefaultGradingSchema();
  }

  /**
   * Forwards to the custom view manager's getFavorites; setSmartViewFavorite is the paired write
   * and goes to setFavorite on the same manager.
   */
  @Override
  public List<GradebookCustomView> getFavoriteSmartViews(Id courseId) throws BbSecurityException
  {
    return customViewMgr.getFavorites(courseId);
  }

  /**
   * Declares KeyNotFoundException, whereas getOrCreateGradeId below declares no checked exception;
   * both use the grade manager.
   */
  @Override
  public GradeWithAttemptScore getGrade(Id gradeableItemId, Id courseUserId) throws KeyNotFoundException,
      BbSecurityException
  {
    return gradeMgr.getGrade(gradeableItemId, courseUserId);
  }

  /**
   * Argument order here is courseUserId then itemId, the reverse of getGradeDetail's itemId then
   * userId; each is forwarded exactly as received, so a swapped call is not caught at compile
   * time.
   */
  @Override
  public Id getOrCreateGradeId(Id courseUserId, Id itemId)
  {
    return gradeMgr.getOrCreateGradeId(courseUserId, itemId);
  }

  @Override
  public GradeDetail getGradeDetail(Id itemId, Id userId) throws BbSecurityException
  {
    return gradeMgr.getGradeDetail(itemId, userId);
  }

  /**
   * Looks up by attempt Id alone, where getGradeDetail needs an item Id and a user Id.
   */
  @Override
  public GradeDetail getGradeDetailForAttempt(Id attemptId) throws BbSecurityException
  {
    return gradeMgr.getGradeDetailForAttempt(attemptId);
  }

  @Override
  public GradableItem getGradebookItem(Id gradeableItemId) throws KeyNotFoundException, PersistenceRuntimeException,
      BbSecurityException
  {
    return itemMgr.getGradebookItem(gradeableItemId);
  }

  /**
   * Lookup by assessment Id and lookup by content Id both go to the item manager and declare no
   * KeyNotFoundException, unlike getGradebookItem, which looks up by item Id.
   */
  @Override
  public GradableItem getGradebookItemByAssessmentId(Id assessmentId) throws PersistenceRuntimeException,
      BbSecurityException
  {
    return itemMgr.getGradebookItemByAssessmentId(assessmentId);
  }

  @Override
  public GradableItem getGradebookItemByContentId(Id contentId) throws PersistenceRuntimeException, BbSecurityException
  {
    return itemMgr.getGradebookItemByContentId(contentId);
  }

  @Override
  public List<GradableItem> getGradebookItems(Id courseId) throws KeyNotFoundException, PersistenceRuntimeException,
      BbSecurityException
  {
    return itemMgr.getGradebookItems(courseId);
  }

  /**
   * Scoped by grading period and book version; both are forwarded without validation.
   */
  @Override
  public List<GradableItem> getGradebookItemsByGradingPeriod(Id gradingPeriodId, long bookVersionNumber)
      throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    return itemMgr.getGradebookItemsByGradingPeriod(gradingPeriodId, bookVersionNumber);
  }

  /**
   * Course settings come from the book manager, which also handles updateNumFrozenColumnsSetting.
   */
  @Override
  public GradebookSettings getGradebookSettings(Id courseId) throws BbSecurityException
  {
    return bookMgr.getGradebookSettings(courseId);
  }

  @Override
  public GradebookType getGradebookType(Id typeId) throws KeyNotFoundException, PersistenceRuntimeException,
      BbSecurityException
  {
    return bookMgr.getGradebookType(typeId);
  }

  /**
   * Returns a list of types for the course even though the name is singular.
   */
  @Override
  public List<GradebookType> getGradebookTypeForCourse(Id courseId) throws KeyNotFoundException,
      PersistenceRuntimeException, BbSecurityException
  {
    return bookMgr.getGradebookTypeForCourse(courseId);
  }

  @Override
  public List<GradingPeriod> getGradingPeriods(Id courseId) throws BbSecurityException
  {
    return gradingPeriodMgr.getGradingPeriods(courseId);
  }

  /**
   * Forwards to getGradingPeriod, mirroring createGradingPoint, so grading points and grading
   * periods are the same objects here.
   */
  @Override
  public GradingPeriod getGradingPoint(Id gradingPointId) throws KeyNotFoundException, PersistenceRuntimeException,
      BbSecurityException
  {
    return gradingPeriodMgr.getGradingPeriod(gradingPointId);
  }

  @Override
  public GradingSchema getGradingSchema(Id id) throws KeyNotFoundException, PersistenceRuntimeException,
      BbSecurityException
  {
    return schemaMgr.getGradingSchema(id);
  }

  @Override
  public List<GradingSchema> getGradingSchemaForCourse(Id courseId) throws KeyNotFoundException,
      PersistenceRuntimeException, BbSecurityException
  {
    return schemaMgr.getGradingSchemaForCourse(courseId);
  }

  /**
   * The name filter is passed as given; the result is a list of names, not schema objects.
   */
  @Override
  public List<String> getGradingSchemaNames(Id courseId, String name) throws PersistenceRuntimeException,
      BbSecurityException
  {
    return schemaMgr.getGradingSchemaNames(courseId, name);
  }

  /**
   * Forwards the book version number alongside the course Id to the schema manager.
   */
  @Override
  public List<GradingSchema> getGradingSchemasWithSymbols(Id courseId, long bookVersionNumber)
      throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    return schemaMgr.getGradingSchemasWithSymbols(courseId, bookVersionNumber);
  }

  /**
   * includeMemberships is forwarded so the book manager decides how much group data to return.
   */
  @Override
  public List<GroupView> getGroups(Id courseId, boolean includeMemberships) throws BbSecurityException
  {
    return bookMgr.getGroups(courseId, includeMemberships);
  }

  /**
   * The map is returned as the book manager built it; its keys and values are defined there.
   */
  @Override
  public Map<String, Object> getInfoForReport(Id courseId, boolean isOrg) throws BbSecurityException
  {
    return bookMgr.getInfoForReport(courseId, isOrg);
  }

  @Override
  public AttemptDetail getLatestAttemptTaken(Id gradableItemId, Id courseMembershipId)
  {
    return gradeMgr.getLatestAttemptTaken(gradableItemId, courseMembershipId);
  }

  @Override
  public int getNumCourseGradeHistory(Id courseId) throws BbSecurityException
  {
    return bookMgr.getNumCourseGradeHistory(courseId);
  }

  /**
   * Both booleans are forwarded positionally, so swapping them at a call site would compile
   * without complaint.
   */
  @Override
  public List<GradebookStudentInfoLayout> getStudentInfoLayouts(Id courseId, boolean loadFromSettingsIfNotExist,
      boolean persistIfNotExist) throws BbSecurityException
  {
    return studentInfoMgr.getStudentInfoLayouts(courseId, loadFromSettingsIfNotExist, persistIfNotExist);
  }

  /**
   * Every notification handler below goes to the book manager, not the grade or item managers
   * whose data the notifications concern.
   */
  @Override
  public void handleClearAttemptGradeNotification(Id gradeItemId, Id attemptDetailId, Id courseUserId)
  {
    bookMgr.handleClearAttemptGradeNotification(gradeItemId, attemptDetailId, courseUserId);
  }

  @Override
  public void handleClearAttemptNotification(Id gradeItemId, Id attemptId, Id courseUserId)
  {
    bookMgr.handleClearAttemptNotification(gradeItemId, attemptId, courseUserId);
  }

  /**
   * Overload taking an attempt Id; the next one takes a loaded AttemptDetail, and each maps to the
   * book manager overload with the same parameter types.
   */
  @Override
  public void handleGradeAttemptNotification(Id gradeItemId, Id attemptId, Id courseUserId, boolean autoGrade)
  {
    bookMgr.handleGradeAttemptNotification(gradeItemId, attemptId, courseUserId, autoGrade);
  }

  @Override
  public void handleGradeAttemptNotification(Id gradeItemId, AttemptDetail attempt, Id courseUserId, boolean autoGrade)
  {
    bookMgr.handleGradeAttemptNotification(gradeItemId, attempt, courseUserId, autoGrade);
  }

  /**
   * Id-based and object-based forms of the grade detail notification likewise map to matching book
   * manager overloads.
   */
  @Override
  public void handleGradeDetailNotification(Id gradeItemId, Id gradeDetailId, Id courseUserId)
  {
    bookMgr.handleGradeDetailNotification(gradeItemId, gradeDetailId, courseUserId);
  }

  @Override
  public void handleGradeDetailNotification(Id gradeItemId, GradeDetail gradeDetail, Id courseUserId)
  {
    bookMgr.handleGradeDetailNotification(gradeItemId, gradeDetail, courseUserId);
  }

  @Override
  public void handleGradeItemDeleteNotification(GradableItem gradeItem)
  {
    bookMgr.handleGradeItemDeleteNotification(gradeItem);
  }

  /**
   * Forwards the new item, the isNewItem flag, and the previous item version together.
   */
  @Override
  public void handlesNotification(GradableItem gradeItem, boolean isNewItem, GradableItem oldGradeItem)
  {
    bookMgr.handlesNotification(gradeItem, isNewItem, oldGradeItem);
  }

  /**
   * Takes a raw long course key and a String item id rather than Id objects.
   */
  @Override
  public void hideItem(long coursePk1, String itemId) throws BbSecurityException
  {
    bookMgr.hideItem(coursePk1, itemId);
  }

  /**
   * The change set is passed by reference, so the book manager works on the caller's own Set
   * instance.
   */
  @Override
  public Map<String, Object> importGradebook(CsvGradebookData gradebookData, List<CsvGradableItem> gradableItems,
      Id courseId, Set<SimpleGradeInfo> gradeChangeSet) throws BbSecurityException
  {
    return bookMgr.importGradebook(gradebookData, gradableItems, courseId, gradeChangeSet);
  }

  /**
   * The three logging queries below all take a service level and go to the book manager; only the
   * per-course form also needs a course Id.
   */
  @Override
  public boolean isLoggingControlAvailable(Course.ServiceLevel sl) throws BbSecurityException
  {
    return bookMgr.isLoggingControlAvailable(sl);
  }

  @Override
  public boolean isLoggingEnabledForCourse(Id courseId, Course.ServiceLevel sl) throws BbSecurityException
  {
    return bookMgr.isLoggingEnabledForCourse(courseId, sl);
  }

  @Override
  public boolean isLoggingEnabledForSystem(Course.ServiceLevel sl) throws BbSecurityException
  {
    return bookMgr.isLoggingEnabledForSystem(sl);
  }

  @Override
  public void modifyDefaultGradingSchema(DefaultGradingSchema schema) throws BbSecurityException
  {
    schemaMgr.modifyDefaultGradingSchema(schema);
  }

  /**
   * Saves a GradebookType, named category here, through the book manager, which also handles
   * removeUserDefinedGradebookType.
   */
  @Override
  public void persist(GradebookType category) throws BbSecurityException
  {
    bookMgr.persist(category);
  }

  @Override
  public void persistGradebookItem(GradableItem g) throws BbSecurityException
  {
    itemMgr.persistGradebookItem(g);
  }

  /**
   * Overload carrying primarySchemaChanged, forwarded to the item manager overload with the same
   * flag.
   */
  @Override
  public void persistGradebookItem(GradableItem g, boolean primarySchemaChanged) throws BbSecurityException
  {
    itemMgr.persistGradebookItem(g, primarySchemaChanged);
  }

  /**
   * Attempt removal takes only the attempt Id; clearSelected below offers a batch form.
   */
  @Override
  public void removeAttempt(Id attemptId) throws BbSecurityException
  {
    gradeMgr.removeAttempt(attemptId);
  }

  @Override
  public void removeCustomView(Id id) throws BbSecurityException
  {
    customViewMgr.removeCustomView(id);
  }

  @Override
  public void removeGradingPeriod(Id id) throws BbSecurityException
  {
    gradingPeriodMgr.removeGradingPeriod(id);
  }

  /**
   * Schema removal is by Id only, with no course Id, unlike removeUserDefinedGradebookType.
   */
  @Override
  public void removeGradingSchema(Id id) throws BbSecurityException
  {
    schemaMgr.removeGradingSchema(id);
  }

  @Override
  public void removeUserDefinedGradebookType(Id id, Id courseId) throws BbSecurityException
  {
    bookMgr.removeUserDefinedGradebookType(id, courseId);
  }

  /**
   * Takes no arguments and declares no checked exceptions; the returned Metadata list is the book
   * manager's result as is.
   */
  @Override
  public List<Metadata> setAllB2navItems()
  {
    return bookMgr.setAllB2navItems();
  }

  /**
   * Identifies the column by a raw long and returns the student info manager's map unchanged.
   */
  @Override
  public Map<String, Object> setColumnStudentVisibility(long colId, boolean visible) throws BbSecurityException
  {
    return studentInfoMgr.setColumnStudentVisibility(colId, visible);
  }

  /**
   * Both comment strings and their two changed flags are forwarded positionally, so the student
   * and instructor order must match the signature at each call site.
   */
  @Override
  public void setComments(Id userId, Id itemId, String studentComments, String instructorComments,
      boolean studentCommentsChanged, boolean instructorCommentsChanged) throws BbSecurityException
  {
    gradeMgr.setComments(userId, itemId, studentComments, instructorComments, studentCommentsChanged,
        instructorCommentsChanged);

  }

  /**
   * Course availability for the gradebook takes the service level as well as the flag; both go to
   * the book manager.
   */
  @Override
  public void setGradebookCourseAvailability(Id courseId, Course.ServiceLevel sl, boolean availability)
      throws BbSecurityException
  {
    bookMgr.setGradebookCourseAvailability(courseId, sl, availability);
  }

  @Override
  public void setSmartViewFavorite(Id customViewId, boolean favorite) throws BbSecurityException
  {
    customViewMgr.setFavorite(customViewId, favorite);
  }

  /**
   * The collection of students to hide is passed by reference to the student info manager.
   */
  @Override
  public void showAllStudentsExcluding(Id courseId, Collection<Id> studentsToHide) throws BbSecurityException
  {
    studentInfoMgr.showAllStudentsExcluding(courseId, studentsToHide);
  }

  /**
   * This is the first of five updateAttemptGrade overloads; each forwards to the grade manager
   * overload with the same parameter list.
   */
  @Override
  public void updateAttemptGrade(AttemptDetail newAttempt, Id courseUserId, Id gradableItemId)
      throws BbSecurityException
  {
    gradeMgr.updateAttemptGrade(newAttempt, courseUserId, gradableItemId);
  }

  /**
   * The default view combines a grading period and a custom view, and it is handled by the custom
   * view manager.
   */
  @Override
  public void updateDefaultView(Id courseId, Id defaultGradingPeriod, Id defaultCustomView)
      throws BbSecurityException
  {
    customViewMgr.updateDefaultView(courseId, defaultGradingPeriod, defaultCustomView);
  }

  /**
   * Exemption is set per course user and item; the exempt flag is forwarded as given.
   */
  @Override
  public void updateExemption(Id courseUserId, Id gradableItemId, boolean exempt) throws BbSecurityException
  {
    gradeMgr.updateExemption(courseUserId, gradableItemId, exempt);
  }

  @Override
  public void updateGrade(double score, String textInput, Id courseUserId, Id itemId) throws BbSecurityException
  {
    gradeMgr.updateGrade(score, textInput, courseUserId, itemId);
  }

  /**
   * clearAll carries no attempt Ids, while clearSelected limits the same kind of operation to the
   * given collection.
   */
  @Override
  public void clearAll(boolean isDelete, Id courseUserId, Id itemId) throws BbSecurityException
  {
    gradeMgr.clearAll(isDelete, courseUserId, itemId);
  }

  @Override
  public void clearSelected(Collection<Id> attemptIds, boolean isDelete, Id courseUserId, Id itemId)
      throws BbSecurityException
  {
    gradeMgr.clearSelected(attemptIds, isDelete, courseUserId, itemId);
  }

  /**
   * Three changed flags travel with the attempt and are forwarded positionally in the order
   * exempt, notes, comments.
   */
  @Override
  public void updateAttemptGrade(AttemptDetail attempt, Id courseUserId, Id itemId, boolean exemptChanged,
      boolean notesChanged, boolean commentsChanged) throws BbSecurityException
  {
    gradeMgr.updateAttemptGrade(attempt, courseUserId, itemId, exemptChanged, notesChanged, commentsChanged);
  }

  @Override
  public void updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput)
      throws BbSecurityException
  {
    gradeMgr.updateAttemptGrade(courseUserId, itemId, attemptId, score, textInput);
  }

  /**
   * Differs from the next overload only in its last parameter, a boolean here and a String there,
   * so Java chooses between them by that argument's static type.
   */
  @Override
  public void updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput,
      String comments, boolean isCommentsForStudent) throws BbSecurityException
  {
    gradeMgr.updateAttemptGrade(courseUserId, itemId, attemptId, score, textInput, comments, isCommentsForStudent);
  }

  @Override
  public void updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput,
      String comments, String forStudentComments) throws BbSecurityException
  {
    gradeMgr.updateAttemptGrade(courseUserId, itemId, attemptId, score, textInput, comments, forStudentComments);
  }

  /**
   * Takes a whole GradeDetail plus a course Id, unlike the score-and-text updateGrade above.
   */
  @Override
  public void updateGrade(GradeDetail gradeDetail, boolean overrideIfManualItem, Id courseId)
      throws BbSecurityException
  {
    gradeMgr.updateGrade(gradeDetail, overrideIfManualItem, courseId);
  }

  /**
   * Item layout changes go to the book manager rather than the item manager; the position and both
   * visibility flags pass through unchecked.
   */
  @Override
  public void updateGradebookItemLayout(Id itemId, Id gradingPeriodId, int position, Id categoryId,
      boolean visibleInBook, boolean visibleInAllGradingPeriods) throws BbSecurityException
  {
    bookMgr.updateGradebookItemLayout(itemId, gradingPeriodId, position, categoryId, visibleInBook,
        visibleInAllGradingPeriods);
  }

  /**
   * Position is forwarded as an int with no range check.
   */
  @Override
  public void updateGradingPeriodPostion(Id gradingPeriodId, int position) throws BbSecurityException
  {
    gradingPeriodMgr.updateGradingPeriodPostion(gradingPeriodId, position);
  }

  /**
   * The frozen column count is forwarded as given, with no bounds applied here.
   */
  @Override
  public void updateNumFrozenColumnsSetting(Id courseId, int numFrozenColumns) throws BbSecurityException
  {
    bookMgr.updateNumFrozenColumnsSetting(courseId, numFrozenColumns);
  }

  /**
   * The first of four updateOverride overloads; each returns the Id produced by the matching grade
   * manager overload.
   */
  @Override
  public Id updateOverride(GradeDetail gd, boolean exemptChanged, boolean notesChanged, boolean commentsChanged)
      throws BbSecurityException
  {
    return gradeMgr.updateOverride(gd, exemptChanged, notesChanged, commentsChanged);
  }

  @Override
  public Id updateOverride(Id courseUserId, Id itemId, double score, String textInput) throws BbSecurityException
  {
    return gradeMgr.updateOverride(courseUserId, itemId, score, textInput);
  }

  @Override
  public Id updateOverride(Id courseUserId, Id itemId, double score, String textInput, String comments,
      boolean isCommentsForStudent) throws BbSecurityException
  {
    return gradeMgr.updateOverride(courseUserId, itemId, score, textInput, comments, isCommentsForStudent);
  }

  /**
   * Like the previous overload, but the seventh argument is a String rather than a boolean.
   */
  @Override
  public Id updateOverride(Id courseUserId, Id itemId, double score, String textInput, String comments,
      String forStudentComments) throws BbSecurityException
  {
    return gradeMgr.updateOverride(courseUserId, itemId, score, textInput, comments, forStudentComments);
  }

  /**
   * Public item selection is handled by the item manager.
   */
  @Override
  public void updatePublicItemId(Id courseId, Id publicItemId) throws BbSecurityException
  {
    itemMgr.updatePublicItemId(courseId, publicItemId);
  }

  @Override
  public void updateStudentInfoLayoutPosition(Id gradebookStudentInfoLayoutId, int position, boolean visible)
      throws BbSecurityException
  {
    studentInfoMgr.updateStudentInfoLayoutPosition(gradebookStudentInfoLayoutId, position, visible);
  }

  /**
   * Identifies the student by a raw long rather than an Id.
   */
  @Override
  public void updateUserVisibility(long studentId, boolean visible) throws BbSecurityException
  {
    studentInfoMgr.updateUserVisibility(studentId, visible);
  }

  /**
   * Attendance operations that take a group Id go to the grade manager, not the student info
   * manager.
   */
  @Override
  public void addAllAsAttendee(Id gradableItemId, Id groupId)
  {
    gradeMgr.addAllAsAttendee(gradableItemId, groupId);
  }

  @Override
  public void syncAttendanceWithGroup(Id gradableItemId, Id groupId)
  {
    gradeMgr.syncAttendanceWithGroup(gradableItemId, groupId);
  }

  /**
   * Returns the grade manager's collection for the given student and version; no filtering happens
   * here.
   */
  @Override
  public Collection<GradeDTO> getStudentChanges(Id courseId, Id studentId, long version)
  {
    return gradeMgr.getStudentChanges(courseId, studentId, version);
  }

  /**
   * Two overloads hand ownership to the grade center, one by item Id and one by course Id plus a
   * link reference string.
   */
  @Override
  public void transferOwnershipToGradeCenter(Id gradableItemId)
  {
    itemMgr.transferOwnershipToGradeCenter(gradableItemId);
  }

  @Override
  public void transferOwnershipToGradeCenter(Id courseId, String linkrefid)
  {
    itemMgr.transferOwnershipToGradeCenter(courseId, linkrefid);
  }

  /**
   * Each of these fields is assigned only in the constructor and never reassigned anywhere in this
   * class.
   */
  private GradeManager gradeMgr;
  private GradableItemManagerImpl itemMgr;
  private GradebookManagerImpl bookMgr;
  private GCStudentInfoManagerImpl studentInfoMgr;
  private GradingSchemaManagerImpl schemaMgr;
  private GradingPeriodManagerImpl gradingPeriodMgr;
  private CustomViewManagerImpl customViewMgr;

}
