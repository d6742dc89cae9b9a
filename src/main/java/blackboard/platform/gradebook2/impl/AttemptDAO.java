package blackboard.platform.gradebook2.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.AttemptDTO;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persists AttemptDetail rows and reads attempt ids, counts and views for gradebook grades; a new
 * instance is created on every get() call.
 */
public class AttemptDAO extends SimpleDAO<AttemptDetail>
{
  /**
   * Lazily built copies of the full attempt map with comment fields removed, shared by all
   * instances once built.
   */
  private static DbObjectMap onlyGrade;
  private static DbObjectMap gradeWithForStudentComments;
  private static DbObjectMap gradeWithInstructorComments;
  private static HashMap<String, String> attemptTypeMap;
  private static final String ARCHIVE_ATTEMPT_PROC = "attempt_rm";

  private AttemptDAO() { super(AttemptDetail.class, "Grade"); }

  public static AttemptDAO get() { return new AttemptDAO(); }

  /**
   * Builds a support whose map leaves out both instructorNotes and feedbackToUser, so a persist
   * through it writes the grade fields but never touches either comment column.
   */
  private DAOSupport<AttemptDetail> getOnlyGradeDAOSupport()
  {
    if(AttemptDAO.onlyGrade == null)
    {
      // The full map is cloned so that removing mappings never changes the map used by
      // getDAOSupport().
      DbObjectMap map = (DbObjectMap)(getDAOSupport().getMap().clone());
      map.removeMapping("instructorNotes");
      map.removeMapping("feedbackToUser");
      AttemptDAO.onlyGrade = map;
    }
    return new DAOSupport<AttemptDetail>(AttemptDAO.onlyGrade);
  }

  public DbObjectMap getMap()
  {
    return AnnotationMappingFactory.getMap(AttemptDetail.class);
  }

  /**
   * A copy of the DAO support used to persist AttemptDetail with all fields but instructor notes
   * @return DAO support object for an attempt detail without the instructorNotes field
   */
  private DAOSupport<AttemptDetail> getGradeWithStudentCommentsDAOSupport()
  {
    if(AttemptDAO.gradeWithForStudentComments == null)
    {
      DbObjectMap map = (DbObjectMap)(getDAOSupport().getMap().clone());
      map.removeMapping("instructorNotes");
      AttemptDAO.gradeWithForStudentComments = map;
    }
    return new DAOSupport<AttemptDetail>(AttemptDAO.gradeWithForStudentComments);
  }

  /**
   * A copy of the DAO support used to persist AttemptDetail without the feedbackToUser field
   * @return DAO support object for an attempt detail without the feedbackToUser field
   */
  private DAOSupport<AttemptDetail> getGradeWithInstructorCommentsDAOSupport()
  {
    if(AttemptDAO.gradeWithInstructorComments == null)
    {
      DbObjectMap map = (DbObjectMap)(getDAOSupport().getMap().clone());
      map.removeMapping("feedbackToUser");
      AttemptDAO.gradeWithInstructorComments = map;
    }
    return new DAOSupport<AttemptDetail>(AttemptDAO.gradeWithInstructorComments);
  }

  /**
   * Method takes an attempt, based on what values are true or false, it persits the atttempt
   * while logging that change in the grade history
   * @param attempt the attempt you are going to persist
   * @param eventKey a key representing the operation on the grade history
   */
  public void persistAttemptGradeWithHistoryLog(AttemptDetail attempt, String eventKey, boolean exemptChanged, boolean notesChanged, boolean commentsChanged)
  {
    // The attempt is persisted and its grade recalculated before the history entry is written, so
    // the log records a change that has already been stored.
    persistAttemptGrade(attempt, exemptChanged, notesChanged, commentsChanged);

	Id userId = null;
	String ip = null;
    // Without a context the history entry is still written, with a null user and a null IP
    // address.
    Context ctx = ContextManagerFactory.getInstance().getContext();
    if(ctx != null)
    {
	  userId = ctx.getUserId();
      ip = ctx.getIPAddress();
    }

    //persisted and grade modified are always logged; comment and note changes only when flagged
    GradeHistoryDAO.get().logAttemptChange(attempt.getId(), ip, userId, eventKey, GradeHistoryDAO.OperationType.PERSISTED, GradeHistoryDAO.OperationType.GRADE_MODIFIED, 
    		commentsChanged ? GradeHistoryDAO.OperationType.COMMENT_MODIFIED : GradeHistoryDAO.OperationType.PERSISTED, 
    			notesChanged ? GradeHistoryDAO.OperationType.NOTE_MODIFIED : GradeHistoryDAO.OperationType.PERSISTED);
    
    // Cached statistics for the whole grade are dropped after logging, in addition to the
    // per-attempt cache entries that updateGrade already removed.
    CachedItemStatDAO.get().deleteByGradeId(attempt.getGradeId()); 
  }
  
  /**
   * Persists an attempt, skipping the fields that were not changed, and then updates its grade.
   */
  public void persistAttemptGrade(AttemptDetail attempt, boolean exemptChanged, boolean notesChanged, boolean commentsChanged)
  {
	DAOSupport<AttemptDetail> dao = getDAOSupport();
    // A clone is edited so that the mappings removed for this one call do not leak into the shared
    // map.
    DbObjectMap map = (DbObjectMap)(dao.getMap().clone());
    
  //the attempt, if its not a group attempt, won't have a group attempt id, so remove it from the persist
    if(attempt.getGroupAttemptId() == null)
    	map.removeMapping("groupAttemptId");
    
    // Leaving exempt out of the map keeps the stored exempt flag unless the caller says it
    // changed.
    if(!exemptChanged) map.removeMapping("exempt");
    
    // A grade of "-" or an empty string means the grade is being cleared: the attempt goes back to
    // NEEDS_GRADING with score 0 and an empty grade.
    String textInput = attempt.getGrade();
    if("-".equals(textInput) || "".equals(textInput))
    {
        attempt.setStatus(AttemptStatus.NEEDS_GRADING);
        attempt.setScore(0.0);
        attempt.setGrade("");
    }
    else
    {
      attempt.setStatus(AttemptStatus.COMPLETED);
      
      //only persist the notes and comments that were edited
      if(!notesChanged) map.removeMapping("instructorNotes"); 
      if(!commentsChanged) map.removeMapping("feedbackToUser");
    }
        
    //do not persist unchanged notes and comments
    if(!notesChanged) map.removeMapping("instructorNotes"); 
	if(!commentsChanged) map.removeMapping("feedbackToUser");
	
	// Student feedback is always marked public on every persist through this method, whatever the
	// attempt carried before.
	attempt.setPublicFeedbackToUser(true);

	// Only the mappings left in the cloned map are written; fields removed above keep their stored
	// values.
	new DAOSupport<AttemptDetail>(map).persist(attempt);
    // The stored procedure recalculates the grade from its attempts and this attempt's cached
    // statistics are cleared, so callers see the new score.
    updateGrade(attempt.getId());
  }

  /**
   * Updates the grade, status, and feedback information provided by the user when grading an attempt.
   *
   * @param attemptId - The Id of the attempt being graded.
   * @param gradeId - The Id of the grade for the attempt.
   * @param score - The score for the attempt.
   * @param textInput - The grade for the attempt.
   * @param comments - The comments for the instructor.
   * @param forStudentComments - The comments for the student.
   * @return AttemptDetail object for the graded attempt.
   */
  public AttemptDetail persistAttemptGrade(Id attemptId, Id gradeId, double score, String textInput,
                                     String comments, String forStudentComments)
  {
    // The full map is used, so both comment fields are written, including any that are null.
    return persistAttemptGrade(getDAOSupport(), attemptId, gradeId, score, textInput, comments, forStudentComments);
  }

  /**
   * Updates the grade and status information of an attempt, leaving its comments untouched.
   *
   * @param attemptId - The Id of the attempt being graded.
   * @param gradeId - The Id of the grade for the attempt.
   * @param score - The score for the attempt.
   * @param textInput - The grade for the attempt.
   * @return AttemptDetail object for the graded attempt.
   */
  public AttemptDetail persistAttemptGrade(Id attemptId, Id gradeId, double score, String textInput)
  {
    // Comments are passed as null here, and the narrowed map keeps those nulls from overwriting
    // the stored comments.
    DAOSupport<AttemptDetail> daoSupport = getOnlyGradeDAOSupport();
    return persistAttemptGrade(daoSupport, attemptId, gradeId, score, textInput, null, null);
  }

  /**
   * Updates the grade, status, and one kind of feedback information of an attempt.
   *
   * @param attemptId - The Id of the attempt being graded.
   * @param gradeId - The Id of the grade for the attempt.
   * @param score - The score for the attempt.
   * @param textInput - The grade for the attempt.
   * @param comments - The comments for the instructor or student (determined by isForStudentComments value).
   * @param isForStudentComments - Indicates whether the comments provided are for the instructor or student, true if comments are for student, false if comments are for instructor.
   * @return AttemptDetail object for the graded attempt.
   */
  public AttemptDetail persistAttemptGrade(Id attemptId, Id gradeId, double score, String textInput, String comments, boolean isForStudentComments)
  {
    // Which comment column is written depends on the flag: true writes feedbackToUser from
    // comments, false writes instructorNotes.
    DAOSupport<AttemptDetail> daoSupport = null;
    /*
      Setting null for the other comment field would still persist it; the narrowed
      DAO supports leave that field out of the persist operation.
    */
    if(isForStudentComments)
    {
      daoSupport = getGradeWithStudentCommentsDAOSupport();
      return persistAttemptGrade(daoSupport, attemptId, gradeId, score, textInput, null, comments);
    }
    daoSupport = getGradeWithInstructorCommentsDAOSupport();
    return persistAttemptGrade(daoSupport, attemptId, gradeId, score, textInput, comments, null);

  }

  private AttemptDetail persistAttemptGrade(DAOSupport<AttemptDetail> daoSupport, Id attemptId, Id gradeId, double score, String textInput,
                                            String comments, String forStudentComments)
  {
    AttemptDetail attempt = null;
    try
    {
      // When no attempt exists for the id, a new one is built with the given attempt id and grade
      // id, so a grade can be entered for an attempt that was never submitted.
      attempt = loadById(attemptId);
    }
    catch(KeyNotFoundException knfe)
    {
      attempt = new AttemptDetail();
      attempt.setId(attemptId);
      attempt.setGradeId(gradeId);
    }

    // Throws NullPointerException when textInput is null; "-" and "" both mean that the grade is
    // being cleared.
    if(!textInput.equals("-") && !textInput.equals(""))
    {
      attempt.setFeedBackToUser(forStudentComments);
      attempt.setInstructorNotes(comments);
      attempt.setStatus(AttemptStatus.COMPLETED);
      // A NaN score is stored as 0, so a non-numeric grade text still persists with a numeric
      // score.
      attempt.setScore(Double.isNaN(score) ? 0 : score);
      attempt.setGrade(textInput);
    }
    else
    {
      // Clearing the grade of an attempt still in progress does nothing: the attempt is returned
      // unchanged and unsaved, and the grade is not recalculated.
      if(AttemptStatus.IN_PROGRESS.equals(attempt.getStatus()))
        return attempt;

      attempt.setStatus(AttemptStatus.NEEDS_GRADING);
      attempt.setScore(0);
      attempt.setGrade("");

      attempt.setFeedBackToUser(null);
      attempt.setInstructorNotes(null);
      // The full map replaces the narrowed one, so clearing a grade also clears both comment
      // fields in the database, whichever overload was called.
      daoSupport = getDAOSupport();
    }

    // Every grade persisted through this path clears the exempt flag.
    attempt.setExempt(false);
	attempt.setPublicFeedbackToUser(true);	

    daoSupport.persist(attempt);
    updateGrade(attempt.getId());
    return attempt;
  }

  public void updateGrade(Id attemptId)
  {
    // The update_gradebook_grade procedure takes the attempt primary key as its only input
    // parameter.
    SimpleProcedureQuery query = new SimpleProcedureQuery("update_gradebook_grade");
    query.addInputParameter(new DbIdMapping("attempt_pk1", AttemptDetail.DATA_TYPE, "attempt_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false), attemptId);
    getDAOSupport().execute(query);
    CachedItemStatDAO.get().deleteByAttemptId(attemptId);
  }

  /**
   * attemptId is the external string form of the id; any failure, including a missing attempt, is
   * rethrown unchecked.
   */
  public boolean belongsToGroup(String attemptId)
  {
    try
    {
      AttemptDetail attempt = super.loadById(Id.generateId(AttemptDetail.DATA_TYPE, attemptId));
      return attempt.getGroupAttemptId() != null;
    }
    catch(Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  public List<AttemptDetail> getAttemptsOrderedByDate(Id gradeId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("gradeId", gradeId);
    // Sorted by attemptDate in the order the flag given here selects; attempts of other grades are
    // excluded by the where clause.
    q.addOrderBy("attemptDate", true);
    return getDAOSupport().loadList(q);
  }

  /**
   * Find the last attempt of a grade
   * @return the grade's last attempt, or null if there is none
   */
  public AttemptDetail getLastAttemptByGradeId(Id gradeId)
  {
    // Joins attempts to grades on the grade's lastAttemptId, so at most the one attempt that the
    // grade marks as last is returned.
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "a");
    query.setSingleObject(true);
    SimpleJoinQuery.Join j = query.addJoin(SimpleJoinQuery.JoinType.Inner, GradeDetailDAO.get().getMap(), "g", "lastAttemptId", "id", false);
    Criteria joinCriteria = j.getCriteria();
    joinCriteria.add(joinCriteria.createBuilder("g").equal("id", gradeId));
    try
    {
      return (AttemptDetail)getDAOSupport().load(query);
    }
    catch (KeyNotFoundException e)
    {
      // A grade with no last attempt yields null instead of an exception.
      return null;
    }
  }

  public List<Id> getExemptedAttemptIds(Id gradeId)
  {
    // Only attempts whose exempt_ind is 'Y' are returned; the result is empty when none are
    // exempt.
    JdbcQueryHelper query = new JdbcQueryHelper("select pk1 from attempt where exempt_ind = 'Y' and gradebook_grade_pk1 = ?");
    query.setId(1, gradeId);
    List<Id> attemptIds = new ArrayList<Id>();
    try {
      query.executeQuery();
      while (query.next()) {
          attemptIds.add(query.getId(1, FullAttempt.DATA_TYPE));
      }
      return attemptIds;
    }
    finally
    {
      // The helper is closed even when the query or reading a row throws.
      query.close();
    }
  }

  public List<AttemptDetail> loadByIds(Id[] attemptIds) throws PersistenceRuntimeException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "a");
    Criteria criteria = query.getCriteria();
    CriterionBuilder builder = criteria.createBuilder("a");
    // Each id becomes one value of an SQL IN list.
    criteria.add(builder.in("id", (Object[])attemptIds));
    return getDAOSupport().loadList(query);
  }

  public AttemptDetail getAttemptByGradeAndGroup(Id gradeId, Id groupAttemptId) throws KeyNotFoundException, PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("gradeId", gradeId);
    q.addWhere("groupAttemptId", groupAttemptId);
    // Throws KeyNotFoundException when no attempt of the grade belongs to that group attempt.
    return (AttemptDetail)getDAOSupport().load(q);
  }

  /**
   * Removes the specified attempt from the attempt table.
   * 
   * @param id - attempt ID
   */
  @Override
  public void deleteById(Id id) throws PersistenceRuntimeException
  {
    // remove all references to the attempt from the cache tables
    CachedItemStatDAO.get().deleteByAttemptId(id);
    // remove the attempt from the attempt table
    DeleteProcedureQuery query = new DeleteProcedureQuery(getDAOSupport().getMap());
    // Cached statistics are removed before the row itself, so no cache row is left pointing at a
    // deleted attempt.
    query.addParameter("id", id);
    getDAOSupport().execute(query);
  }

  /**
   * Deletes the specified attempt, optionally logging the delete.
   *
   * @param id "pk1" of attempt
   * @param logDelete log a delete record
   * @throws PersistenceRuntimeException
   */
  public void deleteById(Id id, boolean logDelete) throws PersistenceRuntimeException
  {
    // Logging is the default behaviour of deleteById(Id), so that path is reused when a delete
    // record is wanted.
    if(logDelete)
    {
      deleteById(id);
      return;
    }
    else
    {
      // remove all references to the attempt from the cache tables
      CachedItemStatDAO.get().deleteByAttemptId(id);
      // remove the attempt with the log_delete flag set to 'N'
      StoredProcedureQuery query = new StoredProcedureQuery(ARCHIVE_ATTEMPT_PROC,
            new String[]{"p1", "log_delete"})
      {
        @Override
        protected void marshallParams(CallableStatement stmt) throws SQLException
        {
          // The attempt id fills the first procedure parameter and 'N' the second, so the delete
          // is not logged.
          Bb5Util.setId(stmt, 1, id);
          DbUtil.setChar(stmt, 2, 'N');
        }
      };
      getDAOSupport().execute(query);
    }
  }

  /*
   * Deletes all attempts belonging to the given group attempt.
   */
  public void deleteByGroupAttemptId(Id groupAttemptId, boolean logDelete) throws PersistenceRuntimeException {
    // The same attempt_rm procedure is called with a group attempt key in place of an attempt key,
    // removing every attempt of the group attempt. Cached statistics are not cleared here, unlike
    // in the single-attempt deletes.
    StoredProcedureQuery query = new StoredProcedureQuery("attempt_rm",
          new String[]{"group_attempt_pk1", "log_delete"})
    {
      @Override
      protected void marshallParams(CallableStatement stmt) throws SQLException
      {
        Bb5Util.setId(stmt, 1, groupAttemptId);
        DbUtil.setChar(stmt, 2, logDelete ? 'Y' : 'N');
      }
    };
    getDAOSupport().execute(query);
  }

  //private methods
  private String getAttemptTypeColumn(String t)
  {
    // Lazily built lookup from attempt type to the result column holding the attempt id; an
    // unknown type maps to null.
    if(null == attemptTypeMap)
    {
      attemptTypeMap = new HashMap<String,String>();
      attemptTypeMap.put("LASTATTEMPT", "last_attempt_pk1");
      attemptTypeMap.put("FIRSTATTEMPT", "first_attempt_pk1");
      attemptTypeMap.put("HIGHESTATTEMPT", "highest_attempt_pk1");
      attemptTypeMap.put("LOWEST", "lowest_attempt_pk1");
      // ALLATTEMPTS and BYDATE both read attempt ids from pk1 because their queries return attempt
      // rows directly; the other types read a column of the grade row.
      attemptTypeMap.put("ALLATTEMPTS", "pk1");
      attemptTypeMap.put("BYDATE", "pk1");
    }
    return attemptTypeMap.get(t);
  }


  /**
   * Only ALLATTEMPTS and BYDATE have their own query; every other type shares the grade attempt
   * query and differs only in the column it reads.
   */
  private String getAttemptQuery(String type)
  {
    if (type.equals("ALLATTEMPTS"))
      return "gradebook2/gradebook/gradebook.get_item_attempt_ids";
    else if (type.equals("BYDATE"))
      return "gradebook2/gradebook/gradebook.get_item_attempt_ids_between_dates";
    else
      return "gradebook2/gradebook/gradebook.get_grade_attempt_ids";
  }

  //public methods
  public Map<Id, List<AttemptDetail>> getAttemptsByGradeForItem(Id gradableItemId)
  {
    // Comment fields are not loaded, so the returned attempts carry grade data only.
    DAOSupport<AttemptDetail> daoSupport = getOnlyGradeDAOSupport();
    SimpleJoinQuery q = new SimpleJoinQuery(daoSupport.getMap(), "a");
    q.addJoin(SimpleJoinQuery.JoinType.Inner, GradeDetailDAO.get().getMap(), "g", "id", "gradeId", false);
    Criteria c = q.getCriteria();
    c.add(c.createBuilder("g").equal("gradableItemId", gradableItemId));
    q.setSingleObject(true);
    // Attempts are grouped by grade id; grades with no attempts do not appear in the map.
    Map<Id, List<AttemptDetail>> results = new HashMap<Id, List<AttemptDetail>>();
    for(AttemptDetail ad : daoSupport.loadList(q))
    {
      Id gradeId = ad.getGradeId();
      List<AttemptDetail> attempts;
      if(results.containsKey(gradeId))
        attempts = results.get(gradeId);
      else
        results.put(gradeId, attempts = new ArrayList<AttemptDetail>());
      attempts.add(ad);
    }
    return results;
  }

  /*
   * This method returns a list with the attempts ids for a given item id, attempt type and date range.
   */

  public List<Id> getAttemptIds(Id itemId, String type, Calendar startDate, Calendar endDate)
  {    
    // Throws NullPointerException when type is null.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(getAttemptQuery(type));
    query.setResultHandler(new AttemptIdResultHandler(type));
    query.setValue("item_id", itemId);

    // The start and end dates are set only when given; a null date leaves that bound of the query
    // unset.
    if (null != startDate)
    {
      query.setValue("start_date", new Timestamp(startDate.getTime().getTime()));
    }

    if (null != endDate)
    {
      query.setValue("end_date", new Timestamp(endDate.getTime().getTime()));
    }

    try {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    List<Id> results = query.getResults();
    return results;
  }

  /**
   * Reads one attempt id per row from the column chosen for the attempt type.
   */
  class AttemptIdResultHandler implements ResultHandler
  {
    public AttemptIdResultHandler(String type)
    {
      this.type = getAttemptTypeColumn(type);
    }
    String type = null;

    @Override
    public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
    {
      List<Object> lst = new ArrayList<Object>();
      while (rst.next())
      {
        // The id is read as an int from the named column; an SQL NULL would read as 0.
        lst.add(Id.generateId(AttemptDetail.DATA_TYPE, rst.getInt(type)));
      }
      return lst;
    }
  }

  public Collection<AttemptDetail> loadAttemptsByGroupAttempt(Id groupAttemptId)
  {
      SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
      q.addWhere("groupAttemptId", groupAttemptId);
      return getDAOSupport().loadList(q);
  }

  public List<Id> getAttemptsByGroupAndStatus(Id groupAttemptId, AttemptStatus status)
  {
      List<Id> attempts = new ArrayList<Id>();
      // Returns the ids of the attempts of one group attempt that have the given status; status
      // must not be null.
      JdbcQueryHelper query = new JdbcQueryHelper("select pk1 from attempt                                       where group_attempt_pk1 = ? and status = ? ");

      query.setId(1, groupAttemptId);
      query.setString(2, status.getDbValue());

      try
      {
          query.executeQuery();
          while(query.next())
          {
              attempts.add(query.getId(1, AttemptDetail.DATA_TYPE));
          }
      }
      finally
      {
          query.close();
      }
      return attempts;
  }

  /**
   * Find out if a user has reached the max number of attempts
   */
  public boolean maxAttemptReached(Id gradableItemId, Id courseUserId, int maxAttemptsAllowed)
  {
    // A maximum of 0 means no limit, so the limit is never reached.
    if ( maxAttemptsAllowed == 0 )
    {
      return false;
    }
    else
    {
      int personalAttemptNum = getNumberOfAttemptsbyUser(gradableItemId, courseUserId);
      // Reached once the count equals the maximum: with 3 allowed, a user who already has 3
      // attempts is refused.
      if (personalAttemptNum >= maxAttemptsAllowed)
        return true;
      else
        return false;
    }
  }

  /**
   * Find out the number of attempts for a user
   */
  public int getNumberOfAttemptsbyUser(Id gradableItemId, Id courseUserId) {

    // Counts every attempt of the user for the item, whatever its status.
    JdbcQueryHelper query = new JdbcQueryHelper(
      "select count(1) from "+
      "attempt a ,gradebook_grade g "+
      "where a.gradebook_grade_pk1 = g.pk1  "+
      "and g.gradebook_main_pk1 = ? and g.course_users_pk1 = ? ");

    query.setId(1, gradableItemId);
    query.setId(2, courseUserId);

    query.executeQuery();
    try {
      query.next();
      // A count query always returns one row, so reading it without checking next() still works
      // when the user has no attempts.
      return query.getInt(1);
    }
    finally {
      query.close();
    }

  }

  public List<AttemptViewHelper> getAttemptViews(Id gradeId)
  {
    String querySql = "SELECT pk1,attempt_date FROM attempt " +
            "            WHERE gradebook_grade_pk1=? and status IN ('6','7') order by attempt_date DESC";
    JdbcQueryHelper query = new JdbcQueryHelper(querySql);
    query.setId(1, gradeId);
    query.executeQuery();
    List<AttemptViewHelper> attempts = new ArrayList<AttemptViewHelper>();
    try
    {
      while(query.next())
      {
        AttemptViewHelper attemptView = new AttemptViewHelper(query.getId(1, AttemptDetail.DATA_TYPE), query.getCalendar(2));
        attempts.add(attemptView);
      }
      return attempts;
    }
    finally {
      query.close();
    }
  }

  public Collection<AttemptDetail> loadNonGroupAttemptsForGroup(Id itemId, Id groupId)
  {
    // get all of the individual attempts and add them to attempts list
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.load_non_group_attempts_for_group");
    query.setValue("item_id", itemId);
    query.setValue("group_id", groupId);
    // The grade-only map is used, so the loaded attempts carry no comment fields.
    query.addMap(getOnlyGradeDAOSupport().getMap());
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    return new QueryLoader<AttemptDetail>().getResults(query);
  }

  public static class AttemptViewHelper {
    Id id;
    Calendar attemptDate;

    public AttemptViewHelper(Id id, Calendar attemptDate)
    {
      this.id  = id;
      this.attemptDate = attemptDate;
    }

    public Calendar getAttemptDate() {
      return attemptDate;
    }

    public void setAttemptDate(Calendar attemptDate) {
      this.attemptDate = attemptDate;
    }

    public Id getId() {
      return id;
    }

    public void setId(Id id) {
      this.id = id;
    }
  }
  
  /**
   * Tries to assign the group attempt to the user
   * by running through each attempt to
   * see if the attempt is in the group or not
   * 
   * @param status the status of the attempt (optional)
   * @param itemId the item this attempt was made for (required)
   * @param userId the user that this attempt is for (optional)
   * @param courseId the course the attempt was made under (required)
   */
  public List<AttemptDTO> getAttemptsByStatusItemIdAndUserId(AttemptStatus status, Id itemId, Id userId, Id courseId) {
	  // Status is matched with LIKE on its text form, so a null status becomes "%" and matches
	  // every status.
	  String sql = "select g.course_users_pk1, a.pk1, a.group_attempt_pk1, ccg.groups_pk1, ccg.group_name " +
	      " from attempt a " +
	      "join gradebook_grade g on g.pk1 = a.gradebook_grade_pk1 " +
	      " join gradebook_main i on i.pk1 = g.gradebook_main_pk1 " +
	      " left outer join group_attempt ga on ga.pk1 = a.group_attempt_pk1 " +
	      " left outer join course_content_group ccg on ccg.pk1 = ga.course_content_group_pk1 " +

	      " where cast(a.status as varchar(1)) like ?" +
	      " and i.pk1 = ?" +
	      " and i.crsmain_pk1 = ? ";
	
	  // The user filter is added only when a user is given, so parameter 4 exists only in that
	  // case.
	  if(null != userId)
	  {
        sql = sql + " and g.course_users_pk1 = ?";
	  }
	  
	  // Ordered by date added, so the first row seen for each group attempt is its earliest
	  // attempt.
	  sql = sql + " order by a.date_added";
		
	  JdbcQueryHelper query = new JdbcQueryHelper(sql);
	  query.setString(1, null == status ? "%" : status.getDbValue());
	  query.setId(2, itemId);
	  query.setId(3, courseId);
	  
	  if(null != userId) query.setId(4, userId);
	  
	  query.executeQuery();
	  List<AttemptDTO> attempts = new ArrayList<AttemptDTO>();
	  try {
		  //used to keep track of the group attempts already added, so each group attempt is added only once
		  List<Id> groupAttemptIdList = new ArrayList<Id>();

		  while(query.next()) {
			  AttemptDTO attemptDTO = new AttemptDTO(query.getId(1, CourseMembership.DATA_TYPE), query.getId(2, AttemptDetail.DATA_TYPE));
			  
			  Id groupAttemptId = query.getId(3, GroupAttempt.DATA_TYPE);
			  // For each group attempt only its first row is kept and tagged with the group id and
			  // name; later rows of the same group attempt are skipped.
			  if(null != groupAttemptId) {
				  if(!groupAttemptIdList.contains(groupAttemptId)) {
					  attemptDTO.setGroupAttemptId(groupAttemptId);
					  attemptDTO.setGroupId(query.getId(4, Group.DATA_TYPE));
					  attemptDTO.setGroupName(query.getString(5));
					  
					  attempts.add(attemptDTO);
					  groupAttemptIdList.add(groupAttemptId);
				  }
			  }
			  else {
				  // Attempts that do not belong to any group attempt are always kept.
				  attempts.add(attemptDTO);
			  }
		  }
		  
		  return attempts;
		  
	  } finally {
		  query.close();
	  }
  }
}
