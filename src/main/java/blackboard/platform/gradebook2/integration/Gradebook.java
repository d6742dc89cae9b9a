package blackboard.platform.gradebook2.integration;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.gradebook2.GradebookCustomView;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.impl.CourseUserInformationDAO;
import blackboard.platform.gradebook2.impl.CumulativeGradingFormulaDAO;
import blackboard.platform.gradebook2.impl.FullAttempt;
import blackboard.platform.gradebook2.impl.FullAttemptDAO;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.GradeHistoryDAO;
import blackboard.platform.gradebook2.impl.GradebookCustomViewDAO;
import blackboard.platform.gradebook2.impl.GradebookSettingsDAO;
import blackboard.platform.gradebook2.impl.GradebookStudentInfoLayoutDAO;
import blackboard.platform.gradebook2.impl.GradebookTypeDAO;
import blackboard.platform.gradebook2.impl.GradingPeriodDAO;
import blackboard.platform.gradebook2.impl.GradingSchemaDAO;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Object representation of a Blackboard gradebook.
 */

public class Gradebook
  {

    /**
     * Returns the map of gradable item Id to the list of group attempts for
     * that item.
     */

    public Map<Id, List<GroupAttempt>> getGroupAttemptByGradableItemId()
      {
        return _groupAttemptByGradableItemId;
      }

    /**
     * Sets up the gradebook with blank lists and maps.
     */

    public Gradebook()
      {
        // Delegates with initialize set to true, so every collection except the course-user map
        // (which has its own initializer) starts as an empty, mutable list or map and each add
        // method can be used straight away.
        this(true);
      }

    /**
     * Drops every reference this object holds so the loaded data can be collected. Afterwards
     * every getter except getCourseId returns null, and every add method and getCourseUserId
     * throws NullPointerException, so the instance should not be used again.
     */
    public void clearMemory()
      {
        _attemptDetails = null;
        _courseId = null;
        _courseUserMap = null;
        _formulae = null;
        _gradableItems = null;
        _gradebookSettings = null;
        _gradeDetails = null;
        _gradeHistoryEntries = null;
        _gradingPeriods = null;
        _gradingSchemas = null;
        _hiddenCourseUsers = null;
        _studentInfoLayouts = null;
        _types = null;
        _views = null;
        _groupAttemptByGradableItemId = null;
      }

    /**
     * With initialize false no collection is created; getInstance relies on this because it
     * assigns every field itself and would otherwise build lists only to throw them away.
     */
    private Gradebook(boolean initialize)
      {
        if (initialize)
          {
            _gradableItems = new ArrayList<GradableItem>();
            _types = new ArrayList<GradebookType>();
            _gradingPeriods = new ArrayList<GradingPeriod>();
            _gradingSchemas = new ArrayList<GradingSchema>();
            _gradeDetails = new HashMap<Id, List<GradeDetail>>();
            _attemptDetails = new HashMap<Id, List<FullAttempt>>();
            _gradeHistoryEntries = new ArrayList<GradeHistoryEntry>();
            _hiddenCourseUsers = new ArrayList<Id>();
            _studentInfoLayouts = new ArrayList<GradebookStudentInfoLayout>();
            _formulae = new ArrayList<CumulativeGradingFormula>();
            _views = new ArrayList<GradebookCustomView>();
            _groupAttemptByGradableItemId = new HashMap<Id, List<GroupAttempt>>();
          }
      }

    /**
     * Returns an instance of gradebook for the id provided. The GradeDetails
     * list in this gradebook will be populated if includeUserData is true.
     * 
     * @param courseId
     * @param includeUserData
     */

    public static final Gradebook getInstance(Id courseId,
        boolean includeUserData)
      {
        return getInstance(courseId, includeUserData, true);
      }

    /**
     * Returns an instance of gradebook for the id provided. The GradeDetails
     * list in this gradebook will be populated if includeUserData is true. The
     * GradeHistory is only retrieved if includeGradeHistory is also true.
     * 
     * @param courseId
     * @param includeUserData
     * @param includeGradeHistory
     */
    public static final Gradebook getInstance(Id courseId,
        boolean includeUserData, boolean includeGradeHistory)
      {
        // An unset Id is rejected as well as null, because every DAO query below is keyed on this
        // course Id.
        if (courseId == null || !courseId.isSet())
          throw new IllegalArgumentException("courseId");
        // The collections are left unallocated because each one is filled either from a DAO result
        // or from an empty collection in the else branch.
        Gradebook gb = new Gradebook(false);

        gb._courseId = courseId;

        // The structural data (settings, items, types, periods, schemas, layouts, formulae and
        // views) is loaded whatever the flags, so a structure-only gradebook still describes every
        // column.
        gb._gradebookSettings = GradebookSettingsDAO.get()
            .getSettingsForCourse(courseId);
        gb._gradableItems = GradableItemDAO.get().getGradableItemByCourse(
            gb._courseId);
        gb._types = GradebookTypeDAO.get().getGradebookTypeByCourse(
            gb._courseId);
        gb._gradingPeriods = GradingPeriodDAO.get()
            .getGradingPeriodByCourse(gb._courseId);
        gb._gradingSchemas = GradingSchemaDAO.get().getGradingSchemaByCourse(
            gb._courseId);
        gb._studentInfoLayouts = GradebookStudentInfoLayoutDAO.get()
            .getGradebookStudentInfoLayoutByCourse(gb._courseId);
        gb._formulae = CumulativeGradingFormulaDAO.get().loadByCourseId(
            gb._courseId);
        // Views are requested with the literal 0L as the second argument; the call takes no other
        // per-course value.
        gb._views = GradebookCustomViewDAO.get().getCustomViews(gb._courseId,
            0L);

        //No need to retrieve grades and attempts if we are only getting
        //information about the gradebook structure.
        if (includeUserData)
          {
            // Grades arrive as one flat list for the course and are grouped by gradable item Id
            // through addGradeDetail. A grade whose item Id is null or unset makes that call
            // throw, which aborts the whole load.
            List<GradeDetail> gradeList = GradeDetailDAO.get()
                .getGradeDetailByCourse(gb._courseId);
            // A fresh mutable map is created here because the private constructor left this field
            // null and addGradeDetail writes into it.
            gb._gradeDetails = new HashMap<Id, List<GradeDetail>>();
            for (GradeDetail grade : gradeList)
              gb.addGradeDetail(grade.getGradableItemId(), grade);

            List<GroupAttempt> groupAttempts = GroupAttemptDAO.get()
                .loadByCourse(gb._courseId);
            // This field is assigned only on this branch. When includeUserData is false it stays
            // null, so getGroupAttemptByGradableItemId returns null and addGroupAttempt throws
            // NullPointerException.
            gb._groupAttemptByGradableItemId = new HashMap<Id, List<GroupAttempt>>();
            for (GroupAttempt groupAttempt : groupAttempts)
              gb.addGroupAttempt(groupAttempt.getGradableItemId(), groupAttempt);

            List<FullAttempt> attemptList = FullAttemptDAO.get()
                .getFullAttemptByCourse(gb._courseId);
            // Attempts are grouped by grade Id rather than by item Id, matching the keys used by
            // getAttemptDetails and addAttempt.
            gb._attemptDetails = new HashMap<Id, List<FullAttempt>>();
            for (FullAttempt attempt : attemptList)
              gb.addAttempt(attempt.getGradeId(), attempt);
            
            // When history is not requested, _gradeHistoryEntries stays null rather than empty, so
            // callers must null-check it and addGradeHistoryEntry throws NullPointerException.
            if (includeGradeHistory)
              gb._gradeHistoryEntries = GradeHistoryDAO.get()
                  .getGradeHistoryEntryByCourse(gb._courseId);

            gb._hiddenCourseUsers = CourseUserInformationDAO.get()
                .getHiddenCourseUserIdByCourse(gb._courseId);
          }
        else
          {
            // These immutable empty collections make the getters return empty results without
            // querying. Any later add call on this gradebook (addGradeDetail, addAttempt,
            // addHiddenCourseUser, addGradeHistoryEntry) throws UnsupportedOperationException.
            gb._gradeDetails = Collections
                .emptyMap();
            gb._attemptDetails = Collections
                .emptyMap();
            gb._gradeHistoryEntries = Collections.emptyList();
            gb._hiddenCourseUsers = Collections.emptyList();
          }
        return gb;
      }

    /**
     * Returns the Id of the course instance associated with this gradebook.
     * 
     * @return the course instance Id associated with this gradebook
     */

    public Id getCourseId()
      {
        return _courseId;
      }

    /**
     * Sets the course instance Id of this gradebook.
     * 
     * @param courseId The new course instance Id to associate with this
     *          gradebook.
     */

    public void setCourseId(Id courseId)
      {
        _courseId = courseId;
      }

    /**
     * Returns a GradebookSettings instance that contains the gradebook level
     * settings for this gradebook.
     * 
     * @return the GradebookSettings in this object
     */

    public GradebookSettings getGradebookSettings()
      {
        return _gradebookSettings;
      }

    /**
     * Sets the gradebook settings in this object.
     * 
     * @param gradebookSettings The new GradebookSettings object to associate
     *          with this gradebook instance.
     */

    public void setGradebookSettings(GradebookSettings gradebookSettings)
      {
        _gradebookSettings = gradebookSettings;
      }

    /**
     * Returns a list of GradebookType object for this gradebook.
     * 
     * @return an array list of GradebookType objects for this gradebook
     */

    public List<GradebookType> getTypes()
      {
        return _types;
      }

    /**
     * Returns a list of GradableItem objects for this gradebook.
     * 
     * @return an array list of GradableItem objects
     */

    public List<GradableItem> getGradableItems()
      {
        return _gradableItems;
      }

    /**
     * Returns a mapping of GradeDetail Id to FullAttempt objects for this
     * gradebook.
     * 
     * @return a HashMap of GradeDetailId to FullAttempt object array lists map
     */

    public Map<Id, List<FullAttempt>> getAttemptDetails()
      {
        return _attemptDetails;
      }

    /**
     * Returns a mapping of GradableItem to GradeDetail objects for this
     * gradebook.
     * 
     * @return a HashMap of GradableItem to GradeDetail array lists map
     */

    public Map<Id, List<GradeDetail>> getGradeDetails()
      {
        return _gradeDetails;
      }

    /**
     * Returns a list of GradingPeriod objects for this gradebook.
     * 
     * @return an array list of GradingPeriod objects
     */

    public List<GradingPeriod> getGradingPeriods()
      {
        return _gradingPeriods;
      }

    /**
     * Returns a list of GradingSchema objects for this gradebook.
     * 
     * @return an array list of GradingSchema objects
     */

    public List<GradingSchema> getGradingSchemas()
      {
        return _gradingSchemas;
      }

    /**
     * Returns a list of GradeHistoryEntry objects for this gradebook.
     * 
     * @return an array list of GradeHistoryEntry objects
     */

    public List<GradeHistoryEntry> getGradeHistoryEntries()
      {
        return _gradeHistoryEntries;
      }

    /**
     * Returns a list of Hidden Course user Ids for this gradebook.
     * 
     * @return a list of hidden course user Ids
     */

    public List<Id> getHiddenCourseUsers()
      {
        return _hiddenCourseUsers;
      }

    /**
     * Returns a list of student info layouts for this course.
     * 
     * @return list of GradebookStudentInfoLayout objects
     */

    public List<GradebookStudentInfoLayout> getStudentInfoLayouts()
      {
        return _studentInfoLayouts;
      }

    /**
     * Returns a list of cumulative grading formulae for this course.
     * 
     * @return list of CumulativeGradingFormula objects
     */

    public List<CumulativeGradingFormula> getFormulae()
      {
        return _formulae;
      }

    /**
     * Returns a list of custom views for this course.
     * 
     * @return list of GradebookCustomView objects
     */
    public List<GradebookCustomView> getViews()
      {
        return _views;
      }

    /**
     * Returns the user Id that is associated with a particular GradeDetail Id.
     * 
     * @return a user Id, or null if one is not available
     */

    public Id getCourseUserId(Id gradeDetailId)
      {
        // Returns null when no user was registered for this grade Id. getInstance never fills this
        // map; only addCourseUser does.
        return _courseUserMap.get(gradeDetailId);
      }

    /**
     * Method used to add a FullAttempt object to the attempts mapping for a
     * particular GradeDetail.
     * 
     * @param gradeDetailId The GradeDetail to associate the FullAttempt with.
     * @param attempt FullAttempt to be associated with the GradeDetail.
     */

    public void addAttempt(Id gradeDetailId, FullAttempt attempt)
      {
        // The Id must be set, not just non-null, so unset Ids never become map keys.
        if (gradeDetailId == null || !gradeDetailId.isSet() || attempt == null)
          throw new IllegalArgumentException();

        List<FullAttempt> list = null;

        if (_attemptDetails.containsKey(gradeDetailId))
          {
            list = _attemptDetails.get(gradeDetailId);
          }
        else
          {
            // The new list is put into the map before the add, so the first attempt for a grade
            // ends up in the stored list. For example, two attempts for grade G give one entry, G
            // mapped to a list of size 2.
            _attemptDetails.put(gradeDetailId, list = new ArrayList<FullAttempt>());
          }

        list.add(attempt);
      }

    /**
     * Method used to add a GradeDetail object to the grades mapping for a
     * particular GradableItem.
     * 
     * @param gradableItemId The GradableItem to associate the GradeDetail with.
     * @param grade GradeDetail to be associated with the GradableItem.
     */

    public void addGradeDetail(Id gradableItemId, GradeDetail grade)
      {
        if (gradableItemId == null || !gradableItemId.isSet() || grade == null)
          throw new IllegalArgumentException();

        List<GradeDetail> list = null;

        if (_gradeDetails.containsKey(gradableItemId))
          {
            list = _gradeDetails.get(gradableItemId);
          }
        else
          {
            // The same get-or-create pattern as addAttempt; insertion order within each item's
            // list follows the order of the calls.
            _gradeDetails.put(gradableItemId, list = new ArrayList<GradeDetail>());
          }

        list.add(grade);
      }

    private Map<Id, List<GroupAttempt>> _groupAttemptByGradableItemId;

    /**
     * Adds a new entry to the list for the provided gradable item id.
     * 
     * @param itemId the gradable item Id
     * @param ga the GroupAttempt to add
     */
    public void addGroupAttempt(Id itemId, GroupAttempt ga)
      {
        // Unlike the other add methods this one does not validate its arguments, so a null itemId
        // or null attempt is stored as given.
        List<GroupAttempt> groupAttemptsForItem = _groupAttemptByGradableItemId
            .get(itemId);
        if (null == groupAttemptsForItem)
          {
            groupAttemptsForItem = new ArrayList<GroupAttempt>();
            _groupAttemptByGradableItemId.put(itemId, groupAttemptsForItem);
          }
        groupAttemptsForItem.add(ga);
      }

    /**
     * Associates a user Id with a particular GradeDetail Id for this
     * gradebook. The user Id can be retrieved with the getCourseUserId
     * method.
     * 
     * @param gradeDetailId
     * @param userId
     */

    public void addCourseUser(Id gradeDetailId, Id userId)
      {
        if (gradeDetailId == null || !gradeDetailId.isSet() || userId == null || !userId.isSet())
          throw new IllegalArgumentException();

        // A second call with the same grade Id replaces the earlier user Id.
        _courseUserMap.put(gradeDetailId, userId);
      }

    /**
     * Adds a GradebookType object to the list of types in this gradebook. Using
     * this to add a formula does not add it to _formulae
     * 
     * @param value GradebookType to be added to the list.
     */

    public void addType(GradebookType value)
      {
        if (value == null)
          throw new IllegalArgumentException();

        // Formulae are kept in a separate list, so adding a type here does not make it appear in
        // getFormulae.
        _types.add(value);
      }

    /**
     * Adds a GradableItem object to the list of gradable items in this
     * gradebook.
     * 
     * @param value GradableItem to be added to the list.
     */

    public void addGradableItem(GradableItem value)
      {
        if (value == null)
          throw new IllegalArgumentException();

        _gradableItems.add(value);
      }

    /**
     * Adds an Id of a hidden course user to the list of hidden course users in
     * this gradebook.
     * 
     * @param value Id to be added to the list.
     */

    public void addHiddenCourseUser(Id value)
      {
        if (value == null)
          throw new IllegalArgumentException();

        _hiddenCourseUsers.add(value);
      }

    /**
     * Adds a CumulativeGradingFormula object to the list of formulae in this
     * gradebook. Gradebook.getTypes will not return this.
     * 
     * @param value CumulativeGradingFormula to be added to the list.
     */

    public void addFormula(CumulativeGradingFormula value)
      {
        if (value == null)
          throw new IllegalArgumentException();

        _formulae.add(value);
      }

    /**
     * Adds a GradebookCustomView object to the list of custom views in this
     * gradebook.
     * 
     * @param value GradebookCustomView to be added to the list.
     */
    public void addView(GradebookCustomView value)
      {
        if (value == null)
          throw new IllegalArgumentException();

        _views.add(value);
      }

    /**
     * Adds a GradingSchema object to the list of schemas in this gradebook.
     * 
     * @param value GradingSchema to be added to the list.
     */

    public void addGradingSchema(GradingSchema value)
      {
        if (value == null)
          throw new IllegalArgumentException();

        _gradingSchemas.add(value);
      }

    /**
     * Adds a GradingPeriod object to the list of grading periods in this
     * gradebook.
     * 
     * @param value GradingPeriod to be added to the list.
     */

    public void addGradingPeriod(GradingPeriod value)
      {
        if (value == null)
          throw new IllegalArgumentException();

        _gradingPeriods.add(value);
      }

    /**
     * Adds a GradeHistoryEntry object to the list of grade history entries in
     * this gradebook.
     * 
     * @param value GradeHistoryEntry to be added to the list.
     */

    public void addGradeHistoryEntry(GradeHistoryEntry value)
      {
        if (value == null)
          throw new IllegalArgumentException();

        _gradeHistoryEntries.add(value);
      }

    /**
     * Adds a GradebookStudentInfoLayout object to the list in this gradebook.
     * 
     * @param value GradebookStudentInfoLayout to be added to the list.
     */
    public void addStudentInfoLayout(GradebookStudentInfoLayout value)
      {
        if (value == null)
          throw new IllegalArgumentException();

        _studentInfoLayouts.add(value);
      }

    /**
     * Starts as the UNSET_ID sentinel rather than null, but clearMemory and setCourseId can still
     * leave it null.
     */
    private Id _courseId = Id.UNSET_ID;

    private GradebookSettings _gradebookSettings = null;

    private List<GradableItem> _gradableItems;

    private List<GradebookType> _types;

    private List<GradingPeriod> _gradingPeriods;

    private List<GradingSchema> _gradingSchemas;

    private Map<Id, List<GradeDetail>> _gradeDetails;

    private Map<Id, List<FullAttempt>> _attemptDetails;

    /**
     * The only collection created at declaration, so it exists even when getInstance builds the
     * object, which is why getCourseUserId works on loaded gradebooks until clearMemory.
     */
    private Map<Id, Id> _courseUserMap = new HashMap<Id, Id>();

    private List<GradeHistoryEntry> _gradeHistoryEntries;

    private List<Id> _hiddenCourseUsers;

    private List<GradebookStudentInfoLayout> _studentInfoLayouts;

    private List<CumulativeGradingFormula> _formulae;

    private List<GradebookCustomView> _views;
  }
