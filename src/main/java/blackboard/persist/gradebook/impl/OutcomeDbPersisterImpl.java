/*
 * Saves and deletes gradebook grade rows (Outcome objects) and their attempts. persist wraps all
 * its work in one PersistDatabaseTransaction run by GradebookUtil. That transaction reuses an
 * existing row for the same membership and definition, writes the outcome through OutcomeDbMap,
 * and logs grade history. It then writes each attempt, refreshes the row's aggregate columns
 * through a stored procedure, and clears cached item statistics. Both delete paths call the
 * gradebook_grade_rm procedure, one keyed by grade id and one by definition id.
 */
package blackboard.persist.gradebook.impl;

import blackboard.base.AppVersion;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.OutcomeDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.impl.CachedItemStatDAO;
import blackboard.platform.gradebook2.impl.GradeDAO;
import blackboard.platform.gradebook2.impl.GradeHistoryDAO;
import blackboard.platform.security.SecurityUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Persister for <code>Outcome</code> objects
 */

public class OutcomeDbPersisterImpl extends
		NewBaseDbPersister<Identifiable> implements
		OutcomeDbPersister {
	/**
	 * Fetched once per persister instance and used by the inner transaction for both grade and
	 * attempt history entries.
	 */
	private final GradeHistoryDAO _gradeHistoryDao = GradeHistoryDAO.get();

	public OutcomeDbPersisterImpl() {
	}

	public void init(BbPersistenceManager pm, AppVersion appVersion) {
		// The inherited permission fields are assigned before super.init. deleteById checks
		// _deletePermission.
		_createPermission = new PersistPermission("Outcome", "create");
		_modifyPermission = new PersistPermission("Outcome", "modify");
		_deletePermission = new PersistPermission("Outcome", "delete");
		super.init(pm, appVersion);
	}

	public void persist(Outcome outcome) throws ValidationException,
			PersistenceException {	    	    
		persist(outcome, null);
	}

	public void persist(Outcome outcome, Connection con)
			throws ValidationException, PersistenceException {
		// The outcome write, history logging, attempt writes and aggregate refresh all happen in
		// one DatabaseTransaction. The caller's connection, or null, is handed to GradebookUtil
		// together with _bbDatabase.
		GradebookUtil.performTransaction(new PersistDatabaseTransaction(
				outcome), _bbDatabase, con);
	}
	
	public void deleteById(Id id) throws KeyNotFoundException,
    PersistenceException
	{
		deleteById(id, null);
	}

		
	public void deleteById(Id id, Connection con) throws KeyNotFoundException,
			PersistenceException {
	    // The permission is checked before any removal, so a denied caller leaves the cached stats
	    // and the row untouched.
	    SecurityUtil.checkPermission(_deletePermission);
	    
	    //Remove any cached item stats.
	    CachedItemStatDAO.get().deleteByGradeId(id);
	    
		// Cached stats keyed by this grade id are already cleared at this point. The stored
		// procedure then removes the row identified by id.
		DeleteByIdQuery query = new DeleteByIdQuery("gradebook_grade_rm",
				id);
		super.runQuery(query, con);
	}

    public void deleteByOutcomeDefId(Id outcomeDefId) throws KeyNotFoundException,
    PersistenceException
	{
		deleteByOutcomeDefId(outcomeDefId, null);
	}
    
	public void deleteByOutcomeDefId(Id outcomeDefId, Connection con) throws KeyNotFoundException,
			PersistenceException 
	{
		//Remove the grades of the outcome definition through a stored procedure
        ClearGradebookAttemptsQuery rmAttemptsQuery = new ClearGradebookAttemptsQuery(outcomeDefId);
		// This uses the same gradebook_grade_rm procedure as deleteById, but binds
		// gradebook_main_pk1 so that every grade of the definition is targeted.
		runQuery(rmAttemptsQuery, con);
	}
	
	//SP that removes the grades of an outcome definition
	private static class ClearGradebookAttemptsQuery extends StoredProcedureQuery
    {
	    /**
	     * The parameter name matches the column that OutcomeDbMap uses for outcomeDefinitionId.
	     */
	    private static final String OUTCOMEDEF_ID_PARAMETER = "gradebook_main_pk1";
	    private final Id _outcomeDefId;

	    public ClearGradebookAttemptsQuery(Id outcomeDefId)
	    {
	        super("gradebook_grade_rm");
	        addInputParameter(OUTCOMEDEF_ID_PARAMETER);
	        _outcomeDefId = outcomeDefId;
	    }

	    protected void marshallParams(CallableStatement stmt) throws SQLException
	    {
	    	// The position is looked up by name, so it follows the order in which the constructor
	    	// registered the parameter.
	    	Bb5Util.setId(stmt, getColumnPosition(OUTCOMEDEF_ID_PARAMETER),_outcomeDefId);
	    }	
    }
	
	//SP to update the aggregated columns of a gradebook_grade row
	private static class UpdateGradebookGradeAggQuery extends StoredProcedureQuery
    {
	    private static final String ATTEMPT_ID_PARAMETER = "attempt_pk1";
	    private static final String GRADEBOOK_GRADE_ID   = "gradebook_grade_pk1";
	    private final Id _outcomeObjectId;
	    
	    public UpdateGradebookGradeAggQuery(Id outcomeObjectId)
	    {
	        super("update_gradebook_grade");
	        // Parameters are registered in the order attempt_pk1 then gradebook_grade_pk1, and
	        // getColumnPosition resolves by that order. Setting _outcomeObjectId between the two
	        // calls does not affect it.
	        addInputParameter(ATTEMPT_ID_PARAMETER);
	        _outcomeObjectId = outcomeObjectId;
	        addInputParameter(GRADEBOOK_GRADE_ID);
	    }

	    protected void marshallParams(CallableStatement stmt) throws SQLException
	    {
	    	//No attempt id is passed
	    	Bb5Util.setId(stmt, getColumnPosition(ATTEMPT_ID_PARAMETER),null);
	    	// Only the grade row's id is bound, so the procedure recomputes aggregates for that
	    	// whole row.
	    	Bb5Util.setId(stmt, getColumnPosition(GRADEBOOK_GRADE_ID), _outcomeObjectId);
	    }	
    }

	private class PersistDatabaseTransaction extends
			DatabaseTransaction {
		private final Outcome _outcome;

		private PersistDatabaseTransaction(Outcome outcome) {
			super("OutcomeDbPersisterImpl.persist");
			_outcome = outcome;
		}

		public void run(Connection con) throws PersistenceException,
				ValidationException {
		    // userId and ip stay null when no context is available, and the history entries are
		    // then logged without them.
		    Id userId = null;
		    String ip = null;
		    Context ctx = ContextManagerFactory.getInstance().getContext();
		    if (ctx != null) {
		      userId = ctx.getUserId();
		      ip = ctx.getIPAddress();
		    }
		    
		    // isNew starts as whether the id still needs an insert; the lookup below may turn it
		    // into an update.
		    boolean isNew = PersistUtil.willRequireInsert(_outcome.getId());
		    
		    //Attempt to locate an existing Outcome for the CourseMembership/OutcomeDef pair specified.
		    if (isNew)
		    {
		        // This avoids a second grade row for the same membership and definition pair. When
		        // one exists, its id is retyped as Outcome and adopted, so doPersist updates that
		        // row instead of inserting.
		        Id gradeId = GradeDAO.get().getGradeId(_outcome.getCourseMembershipId(), 
		                                               _outcome.getOutcomeDefinitionId());
		        if (gradeId != null)
		        {
		            gradeId.setDataType(Outcome.DATA_TYPE);
		            _outcome.setId(gradeId);
		            isNew = false;
		        }
		    }
		    
			OutcomeDbPersisterImpl.super.doPersist(OutcomeDbMap.MAP, _outcome, con);			    	    

			// Updates are always considered for history. New rows are skipped when their status is
			// NEEDSGRADING.
			if (!isNew || _outcome.getGradebookStatus() != Outcome.GradebookStatus.NEEDSGRADING) 
			{   

				GradeHistoryDAO.OperationType[] ot;
				if (isNew) 
				{
					List<GradeHistoryDAO.OperationType> otList = new ArrayList<GradeHistoryDAO.OperationType>();
					otList.add(GradeHistoryDAO.OperationType.PERSISTED);

					String manualGrade = _outcome.getManualGrade();
					Id lowestAttemptId = _outcome.getLowestAttemptId();
					Id highestAttemptId = _outcome.getHighestAttemptId();
					// For a new outcome, a grade change counts only if there is a non-blank manual
					// grade, a positive manual or average score, or a set lowest or highest
					// attempt id. Example: manualScore 85 with student comments "  " gives
					// [PERSISTED, GRADE_MODIFIED], because the trimmed comment is empty.
					if ((manualGrade != null && (manualGrade = manualGrade.trim()).length() > 0) || _outcome.getManualScore() > 0.0F 
						|| _outcome.getAverageScore() > 0.0F	|| (lowestAttemptId != null && lowestAttemptId.isSet()) 
						|| (highestAttemptId != null && highestAttemptId.isSet())) {
						otList.add(GradeHistoryDAO.OperationType.GRADE_MODIFIED);
					}
					String comment = _outcome.getStudentComments();
					if (comment != null && (comment = comment.trim()).length() > 0) {
						otList.add(GradeHistoryDAO.OperationType.COMMENT_MODIFIED);
					}
					String notes = _outcome.getInstructorComments();
					if (notes != null && (notes = notes.trim()).length() > 0) {
						otList.add(GradeHistoryDAO.OperationType.NOTE_MODIFIED);
					}
					ot = otList.toArray(new GradeHistoryDAO.OperationType[0]);
				} 
				else
				{
					// For an existing row, all four operation types are logged without comparing
					// old and new values.
					ot = new GradeHistoryDAO.OperationType[] { 
							GradeHistoryDAO.OperationType.PERSISTED,
							GradeHistoryDAO.OperationType.GRADE_MODIFIED,
							GradeHistoryDAO.OperationType.COMMENT_MODIFIED,
							GradeHistoryDAO.OperationType.NOTE_MODIFIED };
				}
				
				// PERSISTED is always added first, so ot is never empty and ot[0] is safe. A new
				// outcome with no grade, comment or note yields just [PERSISTED], and nothing is
				// logged.
				if (ot.length > 1 || ot[0] != GradeHistoryDAO.OperationType.PERSISTED) {
					_gradeHistoryDao.logGradeChange(con, _outcome.getId(), ip, userId, "", ot);
				}
			}

			Attempt[] attempts = _outcome.getAttempts();
			for (int i = 0; i < attempts.length; ++i) {
				// Attempts lacking a valid outcome id take the outcome's id. The outcome is
				// therefore written first, so that id exists.
				if (!_pm.isValidId(attempts[i].getOutcomeId())) {
					attempts[i].setOutcomeId(_outcome.getId());
				}
				OutcomeDbPersisterImpl.super.doPersist(AttemptDbMap.MAP, attempts[i], con);
				IAttempt.Status status = attempts[i].getStatus();
				// Attempt history is logged only for NEEDS_GRADING or COMPLETED attempts, always
				// with all four operation types.
				if (status == IAttempt.Status.NEEDS_GRADING || status == IAttempt.Status.COMPLETED) {
					_gradeHistoryDao.logAttemptChange(con, attempts[i].getId(), ip, userId, "",
							GradeHistoryDAO.OperationType.PERSISTED, GradeHistoryDAO.OperationType.GRADE_MODIFIED, 
							GradeHistoryDAO.OperationType.COMMENT_MODIFIED,GradeHistoryDAO.OperationType.NOTE_MODIFIED);
				}
			}
			
			//Update Aggregated columns of gradebook_grade table (e.g. first_attempt_pk1)
			if (_outcome.getAttemptCount() > 0)
	        {
	            // Runs only when the outcome has attempts. It passes no attempt id, so the
	            // procedure works from the grade row alone.
	            UpdateGradebookGradeAggQuery updtAsmQuery = new UpdateGradebookGradeAggQuery(_outcome.getId());
	            runQuery(updtAsmQuery, con);
	        }
            // Runs on every persist, after all writes, so statistics for the definition are
            // recomputed from the new data.
            CachedItemStatDAO.get().deleteByItemId(_outcome.getOutcomeDefinitionId()); //Remove cached item stats
		}
	}
}
