package blackboard.platform.gradebook2;

import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.gradebook2.cumulative.BookDataForCumulativeGrading;
import blackboard.platform.gradebook2.cumulative.CyclicDependencyException;
import blackboard.platform.gradebook2.cumulative.ItemGrading;
import blackboard.platform.gradebook2.cumulative.OldGB1WeightedTotalTranslator;
import blackboard.platform.gradebook2.cumulative.Result;
import blackboard.platform.gradebook2.impl.CachedItemStat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * all data needed by a book to do a gradeSingleCount calculations.
 */
public class BookData implements BookDataForCumulativeGrading
{

  private final Id _bookId;//bookID 
  private long _version;

  private boolean _containsAllGrades = true; // default to all grades are included

  private List<GradableItem> _gradableItems;
  private List<CourseUserInformation> _courseUserInformation;

  private List<Id> _hiddenStudentIds;
  private List<GradeWithAttemptScore> _gradeWithAttemptScore;
  private List<GradingSchema> _gradingSchemas;

  private List<GradebookType> _gradebookTypeLst;
  private List<CumulativeGradingFormula> _formulas;
  /**
   * the gradable item with OPEN attempts, indexed by the attemptID of their gradeWithAttemptScore
   * row <br>Only items with attempts are in this map
   */
  private Map<Id, AttemptStatus> _attemptStatus = null;
  private List<GradebookStudentInfoLayout> _studentInfoLayout;

  private List<GradingPeriod> _gradingPeriods;

  // used by gradebook 1.0
  private GradebookSettings _gradebookSettings;

  // used by CustomView
  private List<GradebookCustomView> _customViews;
  private List<Id> _customViewIds;
  private Map<Id, List<GroupMembershipView>> _groupMemberships = null;

  private final boolean _itemsOrdered = false;

  // optional derived data
  private Map<Id, List<GradeWithAttemptScore>> _gradesByItemId;

  /** optional derived data map */
  private Map<Id, CourseUserInformation> _courseUserInformationMap;
  /** optional derived data map */
  private Map<Id, Map<Id, GradeWithAttemptScore>> _scoreByStudentAndItemMap;
  /** optional derived data map */
  private Map<Id, List<Id>> _itemIdsByCategoryIdMap;
  /** optional derived data map */
  private Map<Id, GradableItem> _itemsByIdMap;

  private Collection<CachedItemStat> _itemStats;
  private Map<Id, CachedItemStat> _itemStatsMap;

  private Set<Id> _corruptedCumulativeItems;

  private boolean _userTSandHashInitialized = false;
  // to check down level user data modification
  private Date _lastUserModificationDate;
  private long _allUsersHash;

  public BookData(Id bookId)
  {
    super();
    _bookId = bookId;
  }
  
  public void setCourseUserInformation(List<CourseUserInformation> courseUserInformation)
  {
    _courseUserInformation = courseUserInformation;
  }

  public void setGradableItems(List<GradableItem> gradableItems)
  {
    _gradableItems = gradableItems;
  }

  public void setGradeWithAttemptScore(List<GradeWithAttemptScore> gradeWithAttemptScore)
  {
    // These two maps are derived from the grade list. Clearing them makes the next lookup rebuild
    // them from the new list.
    _gradesByItemId = null;
    _scoreByStudentAndItemMap = null;
    _gradeWithAttemptScore = gradeWithAttemptScore;
  }

  public void setVersion(long version)
  {
    _version = version;
  }

  public Id getBookId()
  {
    return _bookId;
  }
  
  public List<CourseUserInformation> getCourseUserInformation()
  {
    return _courseUserInformation;
  }

  public CourseUserInformation getCourseUserInformation(Id studentId)
  {
    // The map is built on first use from _courseUserInformation and then kept. Changes to the list
    // made later do not show in it.
    if (_courseUserInformationMap == null)
    {
      Map<Id, CourseUserInformation> courseUserInformationMap = new HashMap<Id, CourseUserInformation>();
      for (CourseUserInformation user : _courseUserInformation)
      {
        courseUserInformationMap.put(user.getId(), user);
      }

      _courseUserInformationMap = courseUserInformationMap;
    }
    return _courseUserInformationMap.get(studentId);
  }

  @Override
  public List<GradableItem> getGradableItems()
  {
    return _gradableItems;
  }

  public List<GradeWithAttemptScore> getGradeWithAttemptScore()
  {
    return _gradeWithAttemptScore;
  }

  public long getVersion()
  {
    return _version;
  }

  public List<GradingSchema> getGradingSchemas()
  {
    return _gradingSchemas;
  }

  public void setGradingSchemas(List<GradingSchema> gradingSchemas)
  {
    this._gradingSchemas = gradingSchemas;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("[bookID(CourseId):" + _bookId.getExternalString() + "]");
    sb.append("[version:" + _version + "]");
    sb.append("[gradableItems:" + _gradableItems + "]");
    sb.append("[courseUserInfo:" + _courseUserInformation + "]");
    sb.append("[gradeWithAttemptScore:" + _gradeWithAttemptScore + "]");

    return sb.toString();
  }

  public List<GradebookType> getGradebookTypes()
  {
    return _gradebookTypeLst;
  }
  
  public GradebookType getGradebookType(Id id)
  {
    if (_gradebookTypeLst == null)
    {
      return null;
    }
    
    for (GradebookType cat : _gradebookTypeLst)
    {
      if (cat.getId().equals(id))
      {
        return cat;
      }
    }
    
    return null;
  }
  
  public void setGradebookTypes(List<GradebookType> gradebookTypeLst)
  {
    _gradebookTypeLst = gradebookTypeLst;
  }

  @Override
  public Map<Id, AttemptStatus> getAttemptStatus()
  {
    return _attemptStatus;
  }

  public void setAttemptStatus(Map<Id, AttemptStatus> attemptStatus)
  {
    _attemptStatus = attemptStatus;
  }

  public void setContainsAllGrades(boolean containsAllGrade)
  {
    _containsAllGrades = containsAllGrade;
  }

  public boolean isContainsAllGrades()
  {
    return _containsAllGrades;
  }

  /**
   * determine if this BookData is consistent: no data is past the version
   */
  public boolean isConsistent()
  {
    // On Oracle the book is always treated as consistent, without any version checks.
    if (DatabaseContainer.getDefaultInstance().getBbDatabase().isOracle())
      return true;
    
    for (GradingSchema scheme : this.getGradingSchemas())
    {
      if (scheme.getVersion() > getVersion())
      {
        return false;
      }
    }

    for (GradableItem item : this.getGradableItems())
    {
      if (item.getVersion() > getVersion())
      {
        return false;
      }
    }

    for (GradeWithAttemptScore score : this.getGradeWithAttemptScore())
    {
      // ignore scores not yet in the db because their version does not exist yet
      if (score.getId() != null && score.getVersion() > getVersion())
      {
        return false;
      }
    }

    return true;
  }

  public void addParentReferences()
  {
    Map<Id, GradingSchema> schemaMap = getSchemaMap();
    Map<Id, GradableItem> itemMap = getItemMap(schemaMap);

    if (_gradeWithAttemptScore != null)
    {
      for (final GradeWithAttemptScore score : _gradeWithAttemptScore)
      {
        score.setGradableItem(itemMap.get(score.getGradableItemId()));
      }
    }

    return;
  }

  private Map<Id, GradingSchema> getSchemaMap()
  {
    Map<Id, GradingSchema> map = new HashMap<Id, GradingSchema>();

    if (_gradingSchemas != null)
    {
      for (GradingSchema schema : _gradingSchemas)
      {
        map.put(schema.getId(), schema);
      }
    }
    return map;
  }

  private Map<Id, GradableItem> getItemMap(Map<Id, GradingSchema> schemaMap)
  {
    Map<Id, GradableItem> map = new HashMap<Id, GradableItem>();
    for (GradableItem item : _gradableItems)
    {
      map.put(item.getId(), item);
      item.setGradingSchema(schemaMap.get(item.getGradingSchemaId()));
    }
    return map;

  }

  public List<Id> getHiddenStudentIds()
  {
    return this._hiddenStudentIds;
  }

  public void setHiddenStudentIds(List<Id> hiddenStudentIds)
  {
    this._hiddenStudentIds = hiddenStudentIds;
  }

  public List<GradingPeriod> getGradingPeriods()
  {
    return _gradingPeriods;
  }
  
  public GradingPeriod getGradingPeriod(Id id)
  {
    if (_gradingPeriods == null)
    {
      return null;
    }
    
    for (GradingPeriod gp : _gradingPeriods)
    {
      if (gp.getId().equals(id))
      {
        return gp;
      }
    }
    
    return null;
  }

  public void setGradingPeriods(List<GradingPeriod> gradingPeriods)
  {
    _gradingPeriods = gradingPeriods;
  }

  public List<GradebookStudentInfoLayout> getStudentInfoLayout()
  {
    return _studentInfoLayout;
  }

  public void setStudentInfoLayout(List<GradebookStudentInfoLayout> studentInfoLayout)
  {
    _studentInfoLayout = studentInfoLayout;
  }

  public GradebookSettings getGradebookSettings()
  {
    return _gradebookSettings;
  }

  public void setGradebookSettings(GradebookSettings gradebookSettings)
  {
    _gradebookSettings = gradebookSettings;
  }

  /**
   * add a result to BookData This method keeps the computation array in BookData in sync with the
   * database.
   */
  @Override
  public void addResult(Id studentId, Id itemId, Result result)
  {
    // update the gradeWithAttemptScore list
    GradeWithAttemptScore computedScore = new GradeWithAttemptScore();
    computedScore.setBookPk1(_bookId);
    computedScore.setGradableItemId(itemId);
    computedScore.setCourseUserId(studentId);

    if (result != null)
    {
      if (!result.isNullScore())
      {
        // A null score leaves the manual grade and manual score unset, but points possible are
        // still copied from the result.
        computedScore.setManualGrade(Double.toString(result.getScore()));
        computedScore.setManualScore(result.getScore());
      }
      computedScore.setPointsPossible(result.getPointsPossible());
    }

    // The per-student map has to exist before a computed result is stored, so this builds it from
    // the grade list first.
    Map<Id, GradeWithAttemptScore> studentScores = getScoreByStudentAndItemMap().get(studentId);
    if (studentScores == null)
    {
      // the student has not yet been added to the map
      studentScores = new HashMap<Id, GradeWithAttemptScore>();
      getScoreByStudentAndItemMap().put(studentId, studentScores);
    }
    // note that this computedScore either replaces an existing score for this student and
    // item, or it represents a new score that was not previously in the map
    studentScores.put(itemId, computedScore);
    // The new row is appended to the raw grade list, so an older row for the same student and item
    // stays in that list. Only the per-student map replaces the old row. _gradesByItemId is not
    // reset here, so once it has been built it does not show this row.
    _gradeWithAttemptScore.add(computedScore);
  }

  @Override
  public GradeWithAttemptScore get(Id studentId, Id itemId)
  {
    // Lookups normalise the student id first so that it matches the keys built from
    // getCourseUserId. addResult does not normalise the id it receives.
    studentId = CourseUserInformation.fixDataType(studentId);
    Map<Id, GradeWithAttemptScore> studentScores = getScoreByStudentAndItemMap().get(studentId);
    if (studentScores == null)
      return null;

    return studentScores.get(itemId);
  }
  
  @Override
  public Map<Id, GradeWithAttemptScore> getByStudent(Id studentId)
  {
    studentId = CourseUserInformation.fixDataType(studentId);
    Map<Id, GradeWithAttemptScore> studentScores = getScoreByStudentAndItemMap().get(studentId);
    return studentScores;
  }

  @Override
  public List<Id> getCategoryGradeItems(Id categoryId)
  {
    List<Id> ids = getItemIdsByCategoryIdMap().get(categoryId);
    if (ids == null)
      return Collections.emptyList();

    return ids;
  }

  @Override
  public CumulativeGradingFormula getFormula(Id itemId)
  {
    for (CumulativeGradingFormula formula : _formulas)
    {
      if (formula.getItemId().equals(itemId))
        return formula;
    }
    return null;
  }

  @Override
  public GradableItem getItem(Id id)
  {
    return getItemByIdMap().get(id);
  }

  @Override
  public void runCumulativeGrading()
  {
    // need to run calc on all students to avoid updating a subset of users
    List<CourseUserInformation> allUsers = _courseUserInformation;
    // create a user list with all students if grades are filtered
    if (!_containsAllGrades)
    {
      // add grades
      allUsers = new ArrayList<CourseUserInformation>();
      // The set holds pk1 values so that each student is added only once, however many grade rows
      // that student has.
      java.util.Set<Integer> alreadyIn = new HashSet<Integer>();
      for (GradeWithAttemptScore grade : _gradeWithAttemptScore)
      {
        Integer studentId = ((PkId)grade.getCourseUserId()).getPk1();
        if (alreadyIn.add(studentId))
          // new student
          allUsers.add(new CourseUserInformation(grade.getCourseUserId()));
      }
    }

    for (CumulativeGradingFormula formula : _formulas)
    {
      try
      {
        ItemGrading grading = new ItemGrading(formula.getItemId());

        for (CourseUserInformation user : allUsers)
        {
          // A fresh visited set is passed for each student. CyclicDependencyException comes out of
          // evaluate, so one cyclic formula stops the evaluation of all students for that item.
          // The item is then recorded as corrupted, and the remaining formulas still run.
          grading.evaluate(user.getId(), this, new HashSet<Id>());
        }
      }
      catch (CyclicDependencyException e)
      {
        // skip this computed item
        if (_corruptedCumulativeItems == null)
        {
          _corruptedCumulativeItems = new HashSet<Id>();
        }
        _corruptedCumulativeItems.add(formula.getItemId());
      }
    }
  }

  private Map<Id, Map<Id, GradeWithAttemptScore>> getScoreByStudentAndItemMap()
  {
    if (_scoreByStudentAndItemMap != null)
    {
      return _scoreByStudentAndItemMap;
    }

    Map<Id, Map<Id, GradeWithAttemptScore>> map = new HashMap<Id, Map<Id, GradeWithAttemptScore>>();
    for (final GradeWithAttemptScore score : _gradeWithAttemptScore)
    {
      Map<Id, GradeWithAttemptScore> studentMap = map.get(score.getCourseUserId());
      if (studentMap == null)
      {
        studentMap = new HashMap<Id, GradeWithAttemptScore>();
        map.put(score.getCourseUserId(), studentMap);
      }
      studentMap.put(score.getGradableItemId(), score);
    }
    this._scoreByStudentAndItemMap = map;
    return _scoreByStudentAndItemMap;
  }

  /**
   * the gradable item ids of the book, indexed by their category id.
   * 
   * A category id is only inserted in the map if there is a gradable item assigned to that
   * category.
   */
  private Map<Id, List<Id>> getItemIdsByCategoryIdMap()
  {
    if (_itemIdsByCategoryIdMap != null)
    {
      return _itemIdsByCategoryIdMap;
    }

    Map<Id, List<Id>> map = new HashMap<Id, List<Id>>();
    for (GradableItem item : _gradableItems)
    {
      List<Id> itemIds = map.get(item.getCategoryId());
      if (itemIds == null)
      {
        itemIds = new ArrayList<Id>();
        map.put(item.getCategoryId(), itemIds);
      }
      itemIds.add(item.getId());
    }

    _itemIdsByCategoryIdMap = map;
    return map;
  }

  private Map<Id, GradableItem> getItemByIdMap()
  {
    if (_itemsByIdMap != null)
    {
      return _itemsByIdMap;
    }

    Map<Id, GradableItem> map = new HashMap<Id, GradableItem>();
    for (GradableItem item : _gradableItems)
    {
      map.put(item.getId(), item);
    }
    _itemsByIdMap = map;

    return map;
  }

  public List<CumulativeGradingFormula> getCumulativeGradingFormulas()
  {
    return _formulas;
  }

  public void setCumulativeGradingFormulas(List<CumulativeGradingFormula> formulas)
  {
    _formulas = formulas;
  }

  public List<GradebookCustomView> getCustomViews()
  {
    return _customViews;
  }

  public void setCustomViews(List<GradebookCustomView> customViews)
  {
    _customViews = customViews;
  }

  public List<Id> getCustomViewIds()
  {
    return _customViewIds;
  }

  public void setCustomViewIds(List<Id> customViewIds)
  {
    this._customViewIds = customViewIds;
  }

  /**
   * order the grade by studentId.
   */
  public void orderGradesByStudentId()
  {
    Collections.sort(_gradeWithAttemptScore, new Comparator<GradeWithAttemptScore>()
    {
      @Override
      public int compare(final GradeWithAttemptScore o1, final GradeWithAttemptScore o2)
      {
        // Ordering subtracts the raw pk1 values of the two course-user ids, so every grade's
        // course-user id must be a PkId. Grades of one student end up next to each other.
        return ((PkId)o1.getCourseUserId()).getPk1() - ((PkId)o2.getCourseUserId()).getPk1();
      }
    });

  }

  /**
   * Create a gradebook 1.0 formula for every calculated gradable item that does not have
   * a formula yet.
   */
  public void createGB1Formula()
  {
    for (final GradableItem item : _gradableItems)
    {
      // Only calculated items that do not yet have a formula get one. TOTAL items get a total
      // formula. Every other calculated type gets a weighted formula, by category or by item
      // depending on the weight type in the settings, which must be set.
      if (item.getCalculatedInd() != GradableItem.CalculationType.NON_CALCULATED && getFormula(item.getId()) == null)
      { // no formula exists
        if (item.getCalculatedInd() == GradableItem.CalculationType.TOTAL)
        {
          CumulativeGradingFormula total = OldGB1WeightedTotalTranslator.get().getTotal(item.getId());
          _formulas.add(total);
        }
        else
        {
          if (_gradebookSettings.getWeightType() == GradebookSettings.WeightType.CATEGORY)
          {
            CumulativeGradingFormula weighted =
                OldGB1WeightedTotalTranslator.get().getCategoryWeighted(item.getId(), getGradebookTypes());
            _formulas.add(weighted);
          }
          else
          {
            CumulativeGradingFormula weighted =
                OldGB1WeightedTotalTranslator.get().getItemWeighted(item.getId(), getGradableItems());
            _formulas.add(weighted);
          }
        }
      }
    }
  }

  /**
   * most of the time we do not need the corrupted information
   * method returns a non-null set
   * @return non null set 
   */
  public Set<Id> getCorruptedCumulativeItems()
  {
    if(_corruptedCumulativeItems == null)
    {
      return Collections.emptySet();
    }
    return _corruptedCumulativeItems;
  }

  public Map<Id, List<GroupMembershipView>> getGroupMemberships()
  {
    return _groupMemberships;
  }

  public void setGroupMemberships(Map<Id, List<GroupMembershipView>> groupMemberships)
  {
    _groupMemberships = groupMemberships;
  }

  /**
   * Compute the real position of each item in _gradableItems and then order them all by position.
   * Do not call this method unless you want to throw away (defer) any position ordering that was done previously.
   * ie, call this method before you add or remove items from _gradableItems.
   */
  public void orderItemByPosition()
  {
    for (final GradableItem item : _gradableItems)
    {
      
      // 100000 is the offset for items with no grading period. It is larger than the
      // 2000-per-period offset of any period position below 50, so those items sort last.
      int offset = 100000;
      if(item.getGradingPeriodId() != null)
      {
        GradingPeriod gp = getGradingPeriod(item.getGradingPeriodId());
        if(gp != null)
        {
          offset = gp.getPosition() * 2000;
        }
      }
      
      // The new position is the period's position times 2000 plus the item's own position.
      // Example: period position 3 and item position 15 give 6015. Items with no period, or whose
      // period is not found, get 100000 + position, so they sort after every item in a period. The
      // offset is added to the stored position each time this runs, so a second call adds it
      // again.
      item.setPosition(offset + item.getPosition());
    }

    Collections.sort(_gradableItems, new Comparator<GradableItem>()
    {
      @Override
      public int compare(final GradableItem o1, final GradableItem o2)
      {
        return o1.getPosition() - o2.getPosition();
      }
    });
  }

  /**
   * get Map that places all the grades there associated gradableItems.
   * this is just a convenience method to save code. 
   * Uses: {@link #getItemStats()} 
   * @return non null value.
   */
  public Map<Id, List<GradeWithAttemptScore>> getGradesByItemId()
  {
    if (_gradesByItemId != null)
      return _gradesByItemId;

    // compute grade stats
    final Map<Id, List<GradeWithAttemptScore>> gradesByItemId = new HashMap<Id, List<GradeWithAttemptScore>>();
    for (final GradeWithAttemptScore grade : _gradeWithAttemptScore)
    {
      List<GradeWithAttemptScore> grades = gradesByItemId.get(grade.getGradableItemId());
      if (grades == null)
      {
        grades = new ArrayList<GradeWithAttemptScore>();
        gradesByItemId.put(grade.getGradableItemId(), grades);
      }

      grades.add(grade);
    }
    
    _gradesByItemId = gradesByItemId;
    return _gradesByItemId;
  }

  public void setItemStats(Collection<CachedItemStat> itemStats)
  {
    _itemStats = itemStats;
  }

  public CachedItemStat getItemStats(Id itemId)
  {
    if (_itemStatsMap == null)
      _itemStatsMap = CachedItemStat.toItemStatsByItemId(getItemStats());
    return _itemStatsMap.get(itemId);
  }

  public Date getLastCourseUserUpdateDate()
  {
    // Without course users, the epoch is returned as the last modification date.
    if (_courseUserInformation == null)// course users are not included
      return new Date(0L);

    if (!_userTSandHashInitialized)
      initUserHashAndLastActivityDate();
    return _lastUserModificationDate;
  }

  /** a hash built from the ids of all course users */
  public long getAllUsersHash()
  {
    if (_courseUserInformation == null) // course users are not included
      return 0L;

    if (!_userTSandHashInitialized)
      initUserHashAndLastActivityDate();
    return _allUsersHash;
  }

  private void initUserHashAndLastActivityDate()
  {
    Date currentMaxDate = new Date(0L);
    long hash = 0L;
    for (CourseUserInformation userInfo : _courseUserInformation)
    {
      // The hash is the sum of 100000 + pk1 over all users. Example: users 7 and 9 give 200016. A
      // sum does not depend on list order. The 100000 term makes the user count part of the hash.
      hash += 100000 + ((PkId)userInfo.getId()).getPk1();
      // getLastModifyTime must not be null for any user.
      if (currentMaxDate.getTime() < userInfo.getLastModifyTime().getTime())
        currentMaxDate = userInfo.getLastModifyTime();
    }

    _allUsersHash = hash;
    _lastUserModificationDate = currentMaxDate;
    _userTSandHashInitialized = true;
  }

  /**
   * get the _itemStats if non null. Otherwise, if grades and items are non null then calculate
   * stats.
   * 
   * @return _itemStats, which is empty if there are no grades.
   */
  public Collection<CachedItemStat> getItemStats()
  {
    if (_itemStats != null)
    {
      return _itemStats;
    }

    // Stats need each grade linked to its item and each item linked to its schema, so parent
    // references are set before any stats are computed.
    this.addParentReferences();
    // compute grade stats for each item
    Collection<CachedItemStat> itemStats = new ArrayList<CachedItemStat>();
    // One timestamp is used for all stats built in this pass.
    Calendar now = Calendar.getInstance();
    for (Map.Entry<Id, List<GradeWithAttemptScore>> entry : getGradesByItemId().entrySet())
    {
      if (entry.getValue().isEmpty())
        continue;
      CachedItemStat stat = computeStats(getBookId(), entry.getKey(), now, entry.getValue());
      if (stat != null)
        itemStats.add(stat);
    }
    _itemStats = itemStats;
    return _itemStats;
  }

  /**
   * compute the average and median score for all non-excluded grades of itemId
   * excludes:
   * <ol>
   * <li> exempted grades
   * <li> whether a grade is null
   * <li>filter out attempts
   * <li>filter out unavailable user
   * 
   * </ol>
   * 
   * @return null when all grades are null, or exempted
   */
  private CachedItemStat computeStats(Id courseId, Id itemId, Calendar dateCreated,
      List<GradeWithAttemptScore> grades)
  {
    int count = 0;
    double sum = 0.0;
    List<Double> scores = new ArrayList<Double>();
    for (GradeWithAttemptScore grade : grades)
    {
      // A zero points-possible value is skipped, which keeps the percentage step from dividing by
      // zero.
      if (!grade.isExempted() && grade.getScoreValue() != null
          && grade.getPointsPossible().doubleValue() != 0)
      {
        // A grade whose id appears in the attempt-status map has an open attempt, so it is left
        // out of the stats.
        if (this.getAttemptStatus().get(grade.getId()) != null)
          continue;

        CourseUserInformation userInfo = getCourseUserInformation(grade.getCourseUserId());

        if (userInfo == null || !userInfo.isAvailable())
          continue;

        GradableItem item = getItem(itemId);
        // Calculated items are turned into percentages first, so mean and median are in percent.
        // Example: 45 out of 50 gives 90.0.
        if (item.isCalculated())
        {// calculated items are normalized to a percentage
          Double normalizedScore = Rounder.round(grade.getScoreValue() * 100 / grade.getPointsPossible());
          scores.add(normalizedScore);
          sum += normalizedScore;
        }
        else
        {
          sum += grade.getScoreValue();
          scores.add(grade.getScoreValue());
        }
        ++count;
      }

    }

    if (count==0)
    {// we need the test because if all values are null then we don't have a CachedItemStat
      return null;
    }
    
    // we are not rounding to avoid loss of accuracy
    CachedItemStat itemStat = new CachedItemStat();
    itemStat.setCourseId(courseId);
    itemStat.setGradableItemId(itemId);
    itemStat.setDateCreated(dateCreated);

    // With one grade, the mean and the median are both that score.
    if (count == 1)
    {
      // avoid the sort
      itemStat.setMean(sum);
      itemStat.setMedian(sum);
      return itemStat;
    }

    // now compute the Median and mean
    itemStat.setMean(sum / count);
    Collections.sort(scores);

    // Example: four sorted scores 60, 70, 80, 90 give midPoint 2, and the median is the rounded
    // (70+80)/2, which is 75. With three scores, the median is element 1.
    final int midPoint = count / 2;
    if (midPoint * 2 == count)
    { // even so return mean of two middle values
      itemStat.setMedian(Rounder.round((scores.get(midPoint - 1) + scores.get(midPoint))
          / 2));
    }
    else // odd so return middle value
      itemStat.setMedian(scores.get(midPoint));

    return itemStat;
  }

  /**
   * 
   * trimUnchangedGrades
   * 
   * Remove all studentGradeWithsScore that have not been modified since version. <br>
   * Also, set {@link #_containsAllGrades _containsAllGrades} to false so that we don't do a totalSync during studentGrade updates.
   */
  public void trimUnchangedGrades(long bookVersion)
  {
    // A version of 0 means no trimming. Grade rows with version 0 are kept as well.
    if (bookVersion == 0 || _gradeWithAttemptScore == null)
      return;

    Iterator<GradeWithAttemptScore> it = _gradeWithAttemptScore.iterator();
    while (it.hasNext())
    {
      GradeWithAttemptScore grade = it.next();
      if (grade.getVersion() != 0 && grade.getVersion() <= bookVersion)
      {// score has not changed since bookVersion
        it.remove();
      }
    }
    // After trimming, the list holds only changed grades. Marking it partial makes
    // runCumulativeGrading build its student list from the grades that are left.
    _containsAllGrades = false;
  }
}
