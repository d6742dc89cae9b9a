package blackboard.platform.gradebook2.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GradeDAO extends SimpleDAO<GradeWithAttemptScore>
{
  /**
   * We try not to query the *_comments fields while loading a list of GradeWithAttemptScore objects.
   * So some getXXX methods have a showComments boolean.
   */
  private static DbObjectMap allGradeBookGradesWithOUTComments = null;

  /**
   * Creates a new GradeDAO
   */
  public GradeDAO()
  {
    super(GradeWithAttemptScore.class, "Grade");
  }

  /**
   * Get GradeDAO
   *
   * @return GradeDAO
   */
  public static GradeDAO get()
  {
    return new GradeDAO();
  }

  /**
   * Builds the comment-free map once and caches it in a static shared by all instances. Later
   * calls reuse it, so changes to the base mapping made after the first call are not picked up.
   * The null check is unsynchronized, so two threads may each build an equivalent map.
   */
  private DAOSupport<GradeWithAttemptScore> getGradeBookGradesWithOUTComments()
  {
    if (null == allGradeBookGradesWithOUTComments)
    {
      // Clone the existing map, and remove the *_comments fields
      DbObjectMap map = (DbObjectMap)(getDAOSupport().getMap()).clone();
      map.removeMapping("instructorComments");
      map.removeMapping("studentFeedbackComment");
      map.removeMapping("attemptFeedback");
      map.removeMapping("attemptFeedbackPublic");
      allGradeBookGradesWithOUTComments = map;
    }
    // A new DAOSupport is built on every call. Only the map is cached.
    return new DAOSupport<GradeWithAttemptScore>(allGradeBookGradesWithOUTComments);
  }

  /**
   * Get all the grades corresponding to a grading item irrespective of student
   *
   * @param gradableItemId
   * @return
   * @throws PersistenceRuntimeException
   */
  public List<GradeWithAttemptScore> getAllGradesByGrabableItem(Id gradableItemId)
    throws PersistenceRuntimeException
  {
    // Uses the full map, so the comment fields are always loaded here.
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();

    crit.add(activityBuilder.equal("gradableItemId", gradableItemId));
    return getDAOSupport().loadList(q);
  }

  /**
   * Returns all grades for the given gradableItemId, regardless of version.
   *
   * @param gradableItemId
   * @param showComments
   * @return a list of GradeWithAttemptScore
   * @throws PersistenceRuntimeException
   * @see #getGradeBookGradesForItem(Id, boolean, long)
   */
  public List<GradeWithAttemptScore> getGradeBookGradesForItem(Id gradableItemId, boolean showComments)
      throws PersistenceRuntimeException
  {
    return getGradeBookGradesForItem(gradableItemId, showComments, 0L);
  }

  /**
   * Returns a list of grades for the given gradableItemId, modified from version argument.
   *
   * @param gradableItemId - the ID of the Item
   * @param showComments - a flag to query the database for the *_comments fields.
   * @param version - a version number to return records modified after this version
   * @return a list of GradeWithAttemptScore
   * @throws PersistenceRuntimeException
   */
  public List<GradeWithAttemptScore> getGradeBookGradesForItem(Id gradableItemId, boolean showComments,
      long version)
      throws PersistenceRuntimeException
  {
    DbObjectMap map = null;
    if (!showComments)
    {
      DAOSupport<GradeWithAttemptScore> daoSupportWithOUTComments = getGradeBookGradesWithOUTComments();
      map = daoSupportWithOUTComments.getMap();
    }
    else
    {
      map = (getDAOSupport().getMap());
    }

    SimpleSelectQuery q = new SimpleSelectQuery(map);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();

    crit.add(activityBuilder.equal("gradableItemId", gradableItemId));
    // A version of 0 or less adds no version filter, so every grade for the item is returned.
    // Otherwise only rows with a version strictly greater than the argument are returned. For
    // example, passing 42 returns rows at version 43 and up.
    if (version > 0L)
    {
      crit.add(activityBuilder.greaterThan("version", version));
    }
    // Loading goes through the default DAOSupport, but the query carries the chosen map, so the
    // selected columns come from that map.
    return getDAOSupport().loadList(q);
  }


  /**
   * Return all grades for the course modified since version.
   * <p>
   * When version is 0, all grades of the book are loaded through the gb2_score_and_attempt_vw.
   * Otherwise, a database-specific external query loads the modified grades.
   *
   * @param bookId the course readable id
   * @param version version number for last known update to grade book
   * @return a List of GradeWithAttemptScore objects
   * @throws PersistenceRuntimeException in case of an unknown sql error
   */
  public List<GradeWithAttemptScore> getAllGradesForGradeBook(Id bookId, long version)
      throws PersistenceRuntimeException
  {
    // Only exactly 0 takes the full-load path through the view, with no grading period filter.
    // Negative versions fall through to the modified-grades query.
    if (version == 0)
    {
      return getAllGradesForGradeBook(bookId, (Id)null);
    }

    // The SQL Server query is the default. Any database that is not Oracle uses it.
    String queryName = "gradebook2/gradebook/gradebook.get_modified_grades_mssql";
    if (BbDatabase.getDefaultInstance().isOracle())
    {
      queryName = "gradebook2/gradebook/gradebook.get_modified_grades_oracle";
    }
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(queryName);
    query.setValue("course_id", bookId);
    query.setValue("version", version);
    // Modified grades are always loaded without the comment fields.
    query.addMap(getGradeBookGradesWithOUTComments().getMap());
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    QueryLoader<GradeWithAttemptScore> loader = new QueryLoader<GradeWithAttemptScore>();
    return loader.getResults(query);
  }

  /**
   * Get all grades using a JDBC helper.
   *
   * @param bookId
   * @param gradingPeriodId
   * @return list of grades within a grading period
   * @throws PersistenceRuntimeException
   */
  public List<GradeWithAttemptScore> getAllGradesForGradeBook(Id bookId, Id gradingPeriodId)
      throws PersistenceRuntimeException
  {
    String query = "select pk1, gradebook_main_pk1, grading_term_pk1, course_users_pk1, attempt_pk1, status, "
        + "attempt_score, attempt_grade, attempt_date, manual_score, manual_grade, exempt_ind, excluded_ind, "
        + "exempt_attempt_ind, num_attempts, version "
        + " from gb2_score_and_attempt_vw where book_pk1 = ?";
    // The grading period filter is appended only when an id is given. This keeps the bind index
    // for setId(2, ...) in step with the placeholder count.
    if (null != gradingPeriodId)
    {
      query += " and grading_term_pk1 = ?";
    }
    List<GradeWithAttemptScore> listOfGrades = new ArrayList<GradeWithAttemptScore>(100);

    JdbcQueryHelper getAllGrades = new JdbcQueryHelper(query);
    getAllGrades.setId(1, bookId);
    if (null != gradingPeriodId)
    {
      getAllGrades.setId(2, gradingPeriodId);
    }
    try
    {
      getAllGrades.executeQuery();

      //ToDo: Change to use DAO mapping
      while (getAllGrades.next())
      {
        GradeWithAttemptScore grade = new GradeWithAttemptScore();

        // The view's columns do not supply the book id, so it is copied from the argument.
        grade.setBookPk1(bookId);
        // Column indexes 1 to 16 follow the select list order above. Reordering that list requires
        // renumbering these reads.
        grade.setId(getAllGrades.getId(1, GradeWithAttemptScore.DATA_TYPE));
        grade.setGradableItemId(getAllGrades.getId(2, GradableItem.DATA_TYPE));
        grade.setGradingPeriod(getAllGrades.getId(3, GradingPeriod.DATA_TYPE));
        grade.setCourseUserId(getAllGrades.getId(4, CourseUserInformation.DATA_TYPE));
        grade.setAttemptId(getAllGrades.getId(5, AttemptDetail.DATA_TYPE));
        grade.setStatus(getAllGrades.getString(6));
        grade.setAttemptScore(getAllGrades.getDouble(7));
        grade.setAttemptGrade(getAllGrades.getString(8));
        grade.setAttemptDate(getAllGrades.getCalendar(9));
        grade.setManualScore(getAllGrades.getDouble(10));
        grade.setManualGrade(getAllGrades.getString(11));
        grade.setExempt(getAllGrades.getYesNo(12));
        grade.setExcluded(getAllGrades.getYesNo(13));
        grade.setHasExemptAttempt(getAllGrades.getYesNo(14));
        // num_attempts is read as a string and stored as the attempt cardinality.
        grade.setAttemptCardinality(getAllGrades.getString(15));
        grade.setVersion(getAllGrades.getRowVersion(16));

        listOfGrades.add(grade);
      }
    }
    finally
    {
      getAllGrades.close();
    }
    return listOfGrades;
  }

  /**
   * Get the grade status by course ID. This method will return an empty map if no grades exist for the
   * given course.
   *
   * @param version an optional version filter, a version of 0 will cause the query to return all grades
   * @return Map<Id, AttemptStatus> an empty map if no results are found
   * @throws PersistenceRuntimeException
   */
  public Map<Id, AttemptStatus> getAttemptStatus(final Id courseId, long version) throws PersistenceRuntimeException
  {
    String queryKey;
    if (version == 0)
    {
      queryKey = "gradebook2/gradebook/gradebook.get_attempt_status_by_course";
    }
    else
    {
      queryKey = "gradebook2/gradebook/gradebook.get_attempt_status_by_course_ver";
    }
    final ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(queryKey);
    query.setValue("course_id", courseId);
    // The version is bound only for the versioned query. A negative version selects the versioned
    // query but leaves its version value unset.
    if (version > 0)
    {
      query.setValue("version", version);
    }
    query.setResultHandler(new ResultHandler()
    {
      DbObjectMap _objectMap = AnnotationMappingFactory.getMap(AttemptDetail.class);

      public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
      {
        Map<Id, AttemptStatus> result = new HashMap<Id, AttemptStatus>();
        while (rst.next())
        {
          // Each row is unmarshalled through the status mapping of AttemptDetail, so the status
          // column is decoded the same way AttemptDetail decodes it. The empty prefix means the
          // unprefixed column name is read.
          AttemptStatus status = (AttemptStatus)_objectMap.getMapping("status").unmarshall(null, rst, "");
          Id gradeId = Id.generateId(GradeWithAttemptScore.DATA_TYPE, rst.getInt("pk1"));
          AttemptStatus prevStatus = result.get(gradeId);
          // A grade id can come back on several rows. The first NEEDS_GRADING seen for an id wins
          // and later rows never replace it. Any other status is overwritten by the last row for
          // that id, so the result depends on row order unless NEEDS_GRADING is present.
          if (prevStatus != null && prevStatus.equals(AttemptStatus.NEEDS_GRADING))
          {
            // if the status is already NG, don't overwrite it with something else. For example,
            // gradebook_main_pk1 numbers are repeated when there are two grades in the
            // attempt grade table for one "pk1", the status will either by UC or NA.
            continue;
          }
          result.put(gradeId, status);
        }
        // The whole map travels back as the single element of the result list. The caller unwraps
        // element 0.
        List<Object> results = new ArrayList<Object>();
        results.add(result);
        return results;
      }
    });
    try
    {
      query.run();
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException(e);
    }
    List<Map<Id, AttemptStatus>> results = new QueryLoader<Map<Id, AttemptStatus>>().getResults(query);
    // If the query yields no rows, the handler still returns a list holding one empty map, so the
    // caller gets an empty map. null is returned only if the loader returns no list or an empty
    // one.
    if (results != null && !results.isEmpty())
    {
      return results.get(0);
    }
    return null;
  }

  public Map<Id, AttemptStatus> getStudentAttemptStatus(Id studentId) throws PersistenceRuntimeException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.get_student_attempt_status");
    // The same student id is bound to four named parameters, one for each place the external query
    // uses it.
    query.setValue("ng_student_pk1", studentId);
    query.setValue("first_student_pk1", studentId);
    query.setValue("last_student_pk1", studentId);
    query.setValue("others_student_pk1", studentId);

    query.setResultHandler(new ResultHandler()
    {
      DbObjectMap _objectMap = AnnotationMappingFactory.getMap(AttemptDetail.class);

      public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
      {
        Map<Id, AttemptStatus> result = new HashMap<Id, AttemptStatus>();
        while (rst.next())
        {
          AttemptStatus status = (AttemptStatus)_objectMap.getMapping("status").unmarshall(null, rst, "");
          Id gradeId = Id.generateId(GradeWithAttemptScore.DATA_TYPE, rst.getInt("pk1"));
          AttemptStatus prevStatus = result.get(gradeId);
          if (prevStatus != null && prevStatus.equals(AttemptStatus.NEEDS_GRADING))
          {
            // if the status is already NG, don't overwrite it with something else. For example,
            // gradebook_main_pk1 numbers are repeated when there are two grades in the
            // attempt grade table for one "pk1", the status will either by UC or NA.
            continue;
          }
          result.put(gradeId, status);
        }
        List<Object> results = new ArrayList<Object>();
        results.add(result);
        return results;
      }
    });
    try
    {
      query.run();
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException(e);
    }
    // Same contract as getAttemptStatus: an empty map when no rows match, and null only if the
    // loader returns nothing.
    List<Map<Id, AttemptStatus>> results = new QueryLoader<Map<Id, AttemptStatus>>().getResults(query);
    if (results != null && !results.isEmpty())
    {
      return results.get(0);
    }
    return null;
  }

  /**
   * Retrieve the specified grade from the database.
   *
   * @param gradeableItemId
   * @param courseUserId
   * @return GradeWithAttemptScore
   * @throws KeyNotFoundException
   */
  public GradeWithAttemptScore getGrade(Id gradeableItemId, Id courseUserId)
      throws KeyNotFoundException
  {
    // Both criteria must match. load expects a single row and, by its declared contract, raises
    // KeyNotFoundException when there is none.
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();

    crit.add(activityBuilder.equal("gradableItemId", gradeableItemId));
    crit.add(activityBuilder.equal("courseUserId", courseUserId));
    return getDAOSupport().load(q);
  }

  /**
   * Get the grade id for the passed in itemId and course user id.
   * @param courseUserId
   * @param itemId
   * @return Grade Id
   */
  public Id getGradeId(Id courseUserId, Id itemId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.get_grade_id");
    // Only the first row's integer is kept. Any further rows are ignored.
    query.setResultHandler(new ResultHandler()
    {

      public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException
      {
        List<Object> results = new ArrayList<Object>();
        while (rst.next())
        {
          results.add(rst.getInt(1));
          break;
        }
        return results;
      }
    }
    );
    query.setValue("item_id", itemId);
    query.setValue("course_user_id", courseUserId);
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    List<Integer> results = new QueryLoader<Integer>().getResults(query);
    // Returns null when no grade exists for the item and course user.
    if (results.isEmpty())
    {
      return null;
    }
    else
    {
      try
      {
        // The id is generated with the GradeDetail data type, not GradeWithAttemptScore.
        return Id.generateId(GradeDetail.DATA_TYPE, results.get(0));
      }
      catch (PersistenceException e)
      {
        throw new PersistenceRuntimeException(e);
      }
    }
  }

  /**
   * @param studentId the PK for the student
   * @param showComments should we lookup the public and private comments.
   * @return list of GradeWithAttemptScore
   */
  public List<GradeWithAttemptScore> getStudentGrades(Id studentId, boolean showComments)
  {
    DbObjectMap map;
    if (!showComments)
    {
      map = getGradeBookGradesWithOUTComments().getMap();
    }
    else
    {
      map = getDAOSupport().getMap();
    }
    SimpleSelectQuery q = new SimpleSelectQuery(map);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();

    crit.add(activityBuilder.equal("courseUserId", studentId));
    return getDAOSupport().loadList(q);
  }

  /**
   * Determine whether a grade has attempts in progress.
   */
  public boolean hasAttemptInProgress(Id gradeId)
  {
    // Counts attempts whose status is neither 6 nor 7. Any such attempt counts as in progress.
    JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from attempt where gradebook_grade_pk1=? and status<>6 and status<>7");
    query.setId(1, gradeId);
    try
    {
      query.executeQuery();
      // A count query always returns one row, so next() is not checked.
      query.next();
      return query.getInt(1) > 0;
    }
    finally
    {
      query.close();
    }
  }
}
