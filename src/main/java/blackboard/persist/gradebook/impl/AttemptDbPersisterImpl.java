package blackboard.persist.gradebook.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.AttemptDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.impl.GradeHistoryDAO;
import blackboard.platform.security.SecurityUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;

public class AttemptDbPersisterImpl extends NewBaseDbPersister<Attempt> implements AttemptDbPersister
{
  private final PersistPermission _persistPermission = new PersistPermission("Attempt", "persist");      
  private final PersistPermission _deletePermission = new PersistPermission("Attempt", "delete");
  private final GradeHistoryDAO _gradeHistoryDao = GradeHistoryDAO.get();
  

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  // --------------------------------------------------------------------------
  // PERSIST OPERATIONS
  @Override
  public void persist(Attempt attempt) throws ValidationException, PersistenceException
  {
    // A null connection lets performTransaction choose the connection itself.
    persist(attempt, null);
  }
  
  @Override
  public void persist(Attempt attempt, Connection con) throws ValidationException, PersistenceException
  {
    // The permission check runs before any database work, so a caller without "persist" permission
    // changes nothing.
    SecurityUtil.checkPermission(_persistPermission);     
    // A null connection is passed through to performTransaction together with the persister's
    // database; the work runs in a transaction either way.
    GradebookUtil.performTransaction(new PersistDatabaseTransaction(attempt), _bbDatabase, con);
  }
  
  // --------------------------------------------------------------------------
  // DELETE OPERATIONS

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // A null connection lets performTransaction choose the connection itself.
    deleteById(id, null);
  }
  
  @Override
  public void deleteById(final Id id, Connection con)	throws KeyNotFoundException, PersistenceException
  {
    // Logs the deletion in grade history, then removes the attempt via attempt_rm
    SecurityUtil.checkPermission(_deletePermission);    
    try
    {
    	GradebookUtil.performTransaction(new DatabaseTransaction("AttemptDbPersisterImpl.deleteById(Id, Connection)")
      {
        @Override
        public void run(Connection con) throws PersistenceException
        {
    	  Id userId = null;
    	  String ip = null;
    	  // With no current context the change is logged with a null user and IP rather than
    	  // failing.
    	  Context ctx = ContextManagerFactory.getInstance().getContext();
		  if (ctx != null)
		  {
			  userId = ctx.getUserId();
			  ip = ctx.getIPAddress();
		  }
		  // The history entry is written before attempt_rm on the same connection, while the
		  // attempt row still exists; both belong to one transaction.
		  _gradeHistoryDao.logAttemptChange(con, id, ip, userId, "", GradeHistoryDAO.OperationType.DELETED);
    	  StoredProcedureQuery query = new StoredProcedureQuery("attempt_rm", new String[] {"p1", "log_delete"})
    	  {
    		  @Override
    		  protected void marshallParams(CallableStatement stmt) throws SQLException
    		  { 
    			  Bb5Util.setId(stmt, 1, id);
    			  // 'N' goes to the log_delete parameter, since the deletion has already been
    			  // logged through grade history above.
    			  DbUtil.setChar(stmt, 2, 'N');
    		  } 
    	  };
          runQuery(query, con);
        }
      }, _bbDatabase, con);
    }
    catch (ValidationException e)
    {
      // The transaction contract can throw ValidationException, but this method only declares
      // persistence failures, so it is wrapped.
      throw new PersistenceException(e);
    }

  }//deleteById
  
  
  /**
   * Deletes all Attempts of a certain type for the provided Outcome Definition Id
   * 
   * @param id - the id of the Outcome Definition
   * @param type - the type of attempts to be deleted
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   */
  @Override
  public void deleteByOutcomeDefIdAndType(Id id, String type) throws KeyNotFoundException, PersistenceException
  {
    deleteByOutcomeDefIdAndType(id, type, null);
  }//deleteByOutcomeDefIdAndType(Id, String)
  
  
  /**
   * Deletes all Attempts of a certain type for the provided Outcome Definition Id
   * 
   * @param id - the id of the Outcome Definition
   * @param type - the type of attempts to be deleted
   * @param con - the connection to use for the operation
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   */
  @Override
  public void deleteByOutcomeDefIdAndType(Id id, String type, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Unlike deleteById, this bulk delete checks no permission, writes no grade history and runs
    // without a transaction wrapper.
    ClearAttemptsByTypeQuery rmAttemptsQuery = new ClearAttemptsByTypeQuery(id, type);
    runQuery(rmAttemptsQuery, con);     
  }//deleteByOutcomeDefIdAndType(Id, String, Connection)
  
  /**
   * Deletes all Attempts updated between a start date and end date for a given Outcome Id
   * 
   * @param id - the id of the Outcome
   * @param startDate - the start date of the attempts being checked 
   * @param endDate - the end date of the attempts being checked
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   */
  @Override
  public void deleteByOutcomeIdAndDate(Id id, Calendar startDate, Calendar endDate)  throws KeyNotFoundException, PersistenceException
  {
    deleteByOutcomeIdAndDate(id, startDate, endDate, null);
  }//deleteByOutcomeIdAndDate(Id, Calendar, Calendar)
  
  /**
   * Deletes all Attempts updated between a start date and end date for a given Outcome Id
   * 
   * @param id - the id of the Outcome
   * @param startDate - the start date of the attempts being checked 
   * @param endDate - the end date of the attempts being checked
   * @param con - the connection to use for the operation
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   */
  @Override
  public void deleteByOutcomeIdAndDate(Id id, Calendar startDate, Calendar endDate, Connection con)  throws KeyNotFoundException, PersistenceException
  {
    // The outcome definition id is passed as null so rm_attempts_bydate selects attempts by the
    // gradebook grade id only.
    ClearAttemptsByDateQuery rmAttemptsQuery = new ClearAttemptsByDateQuery(null, id, startDate, endDate);
    runQuery(rmAttemptsQuery, con);
  }//deleteByOutcomeIdAndDate(Id, Calendar, Calendar, Connection)
  
  /**
   * Deletes all Attempts updated between a start date and end date for a given Outcome Definition Id
   * 
   * @param id - the id of the Outcome Definition
   * @param startDate - the start date of the attempts being checked 
   * @param endDate - the end date of the attempts being checked
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   */
  @Override
  public void deleteByOutcomeDefIdAndDate(Id id, Calendar startDate, Calendar endDate)  throws KeyNotFoundException, PersistenceException
  {
    deleteByOutcomeDefIdAndDate(id, startDate, endDate, null);
  }//deleteByOutcomeDefIdAndDate(Id, Calendar, Calendar)
  
  /**
   * Deletes all Attempts updated between a start date and end date for a given Outcome Definition Id
   * 
   * @param id - the id of the Outcome Definition
   * @param startDate - the start date of the attempts being checked 
   * @param endDate - the end date of the attempts being checked
   * @param con - the connection to use for the operation
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   */
  @Override
  public void deleteByOutcomeDefIdAndDate(Id id, Calendar startDate, Calendar endDate, Connection con)  throws KeyNotFoundException, PersistenceException
  {
    // The outcome id is passed as null so rm_attempts_bydate selects attempts by the gradebook
    // main id only.
    ClearAttemptsByDateQuery rmAttemptsQuery = new ClearAttemptsByDateQuery(id, null, startDate, endDate);
    runQuery(rmAttemptsQuery, con);
  }//deleteByOutcomeDefIdAndDate(Id, Calendar, Calendar, Connection)
  
  /**
   * Calls rm_gradebook_attempts with an outcome definition id and an attempt type; parameters are
   * bound by their registered names.
   */
  private static class ClearAttemptsByTypeQuery extends StoredProcedureQuery
  {
    private static final String OUTCOMEDEF_ID_PARAMETER = "gradebook_main_pk1";
    private final Id _outcomeDefId;
    private static final String ATTEMPT_TYPE = "attempt_type";
    private final String _type;
    
    /**
     * @param outcomeDefId
     * @param type
     */
    public ClearAttemptsByTypeQuery(Id outcomeDefId, String type)
    {
      super("rm_gradebook_attempts");
      // Each addInputParameter call registers a name that getColumnPosition resolves in
      // marshallParams, so the names must match the procedure's parameters.
      addInputParameter(OUTCOMEDEF_ID_PARAMETER);
      _outcomeDefId = outcomeDefId;
      addInputParameter(ATTEMPT_TYPE);
      _type = type;
    }//ClearAttemptsByTypeQuery()
    
    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition(OUTCOMEDEF_ID_PARAMETER), _outcomeDefId);
      DbUtil.setString(stmt, getColumnPosition(ATTEMPT_TYPE), _type);
    }//marshallParams()
    
    
  }//ClearAttemptsByTypeQuery
  
  /*
   * Allows for deletion using the gradebook main id with explicit dates
   * or using the gradebook grade id with explicit dates.
   */
  private static class ClearAttemptsByDateQuery extends StoredProcedureQuery
  {
    private static final String OUTCOMEDEF_ID_PARAMETER = "gradebook_main_pk1";
    private final Id _outcomeId;
    private final Id _outcomeDefId;
    private static final String OUTCOME_ID_PARAMETER = "gradebook_grade_pk1";
    private static final String STARTDATE = "start_date";
    private final Calendar _startDate;
    private static final String ENDDATE = "end_date";
    private final Calendar _endDate;
    
    /**
     * @param outcomeDefId
     * @param outcomeId
     * @param startDate
     * @param endDate
     */
    public ClearAttemptsByDateQuery(Id outcomeDefId, Id outcomeId, Calendar startDate, Calendar endDate)
    {
      super("rm_attempts_bydate");
      addInputParameter(OUTCOMEDEF_ID_PARAMETER);
      _outcomeDefId = outcomeDefId;
      addInputParameter(OUTCOME_ID_PARAMETER);
      _outcomeId = outcomeId;
      addInputParameter(STARTDATE);
      _startDate = startDate;
      addInputParameter(ENDDATE);
      _endDate = endDate;
    }//ClearAttemptsByDateQuery()
    
    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition(OUTCOMEDEF_ID_PARAMETER), _outcomeDefId);
      Bb5Util.setId(stmt, getColumnPosition(OUTCOME_ID_PARAMETER), _outcomeId);
      DbUtil.setCalendar(stmt, getColumnPosition(STARTDATE), _startDate);
      DbUtil.setCalendar(stmt, getColumnPosition(ENDDATE), _endDate);
    }//marshallParams()
  }//ClearAttemptsByDateQuery
  
  /**
   * Calls update_gradebook_grade with the id of the attempt just persisted, so the aggregate grade
   * matches the saved attempt.
   */
  private static class UpdateGradebookGradeAggQuery extends StoredProcedureQuery {

	  private static final String ATTEMPT_ID_PARAMETER = "attempt_pk1";
	  private final Id _attemptObjectId;
	  private static final String GRADEBOOK_GRADE_ID = "gradebook_grade_pk1";

	  public UpdateGradebookGradeAggQuery(Id attemptObjectId)
	  {
		  super("update_gradebook_grade");

		  addInputParameter(ATTEMPT_ID_PARAMETER);
		  _attemptObjectId = attemptObjectId;

		  // gradebook grade id, always passed as null
		  addInputParameter(GRADEBOOK_GRADE_ID);
	  }//UpdateGradebookGradeAggQuery(Id)

	  @Override
	  protected void marshallParams(CallableStatement stmt) throws SQLException
	  {
		  // invoke query (we're passing in attempt object id)
		  Bb5Util.setId(stmt, getColumnPosition(ATTEMPT_ID_PARAMETER), _attemptObjectId);
		  // The grade id is bound explicitly as null because the procedure is driven by the
		  // attempt id alone.
		  Bb5Util.setId(stmt, getColumnPosition(GRADEBOOK_GRADE_ID), null);
	  }//marshallParams()      
}//UpdateGradebookGradeAggQuery  
  
  /**
   * Inner class so it can reach the outer persister's doPersist, runQuery and grade history DAO
   * within the same connection.
   */
  private class PersistDatabaseTransaction extends DatabaseTransaction
  {
    private final Attempt _attempt;
    private PersistDatabaseTransaction(Attempt attempt)
    {
      super("AttemptDbPersisterImpl.persist");
      _attempt = attempt;
    }
    @Override
    public void run(Connection con) throws PersistenceException, ValidationException
    {
      // Event key recorded in grade history; "submit" when the attempt
      // has a status of NEEDS_GRADING before persisting
      String eventKey = "";
      if (_attempt.getStatus() == IAttempt.Status.NEEDS_GRADING)
        eventKey = "submit";
      // The event key is computed before doPersist so it reflects the status the caller set; the
      // status is read again afterwards for the history decision.
      AttemptDbPersisterImpl.super.doPersist(AttemptDbMap.MAP, _attempt, con);
      
	  IAttempt.Status status = _attempt.getStatus();
	  // Only submitted or completed attempts are written to grade history; other statuses are
	  // saved without a history entry, but the grade aggregate below is still refreshed.
	  if (status == IAttempt.Status.NEEDS_GRADING || status == IAttempt.Status.COMPLETED)
	  {
		  Id userId = null;
		  String ip = null;
		  Context ctx = ContextManagerFactory.getInstance().getContext();
		  if (ctx != null)
		  {
			  userId = ctx.getUserId();
			  ip = ctx.getIPAddress();
		  }
		  _gradeHistoryDao.logAttemptChange(con, _attempt.getId(), ip, userId, eventKey, GradeHistoryDAO.OperationType.PERSISTED,
          GradeHistoryDAO.OperationType.GRADE_MODIFIED, GradeHistoryDAO.OperationType.COMMENT_MODIFIED, GradeHistoryDAO.OperationType.NOTE_MODIFIED);
	  }
            
	  // Runs after doPersist so the attempt row, and for a new attempt its id, exists when
	  // update_gradebook_grade recomputes the grade from it.
	  UpdateGradebookGradeAggQuery updtAsmQuery = new UpdateGradebookGradeAggQuery(_attempt.getId());            
	  runQuery(updtAsmQuery, con);
    }
  }
}//AttemptDbPersisterImpl
