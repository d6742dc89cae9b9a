package blackboard.platform.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.rubric.RubricLink;
import blackboard.data.rubric.RubricRow;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.RubricCellEvaluationDbPersister;
import blackboard.persist.rubric.RubricEvaluationDbLoader;
import blackboard.persist.rubric.RubricEvaluationDbPersister;
import blackboard.persist.rubric.RubricLinkDbLoader;
import blackboard.persist.rubric.RubricRowDbLoader;
import blackboard.platform.rubric.common.FailedToCreateException;
import blackboard.platform.rubric.common.FailedToSaveRubricMemberResultException;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.platform.rubric.common.RubricNoLongerExistsException;

import java.sql.Connection;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper that validates and saves a rubric member result.
 */

public class RubricMemberResultHelper {

	/**
	 * Protected so that only subclasses or the package create helpers; the public entry point is
	 * getSaveRubricMemberResultTxn.
	 */
	protected RubricMemberResultHelper() {}

    /**
	 * This method does NOT commit the connection to the database. It MUST be
	 * called from a method that commits the changes to the database.
	 * 
	 * @param rmr
	 *            The rubric member result to save.
	 * @param con
	 *            The database connection
	 * @throws PersistenceException
	 *             If an error occurs while trying to save the evaluation.
	 * @throws FailedToSaveRubricMemberResultException
	 *             If an error occurs while trying to save the evaluation.
	 */
	private void saveRubricMemberResult(RubricMemberResult rmr, Connection con)
			throws FailedToSaveRubricMemberResultException, RubricNoLongerExistsException,
			PersistenceException, ValidationException {

		// The order matters: first the rubric status check, then validation (which may replace the
		// evaluation with the reloaded copy and set completed), and only then the save.
		if(null == rmr)
		{
			throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because RubricMemberResult is null.",
			"MemberResultNull");
		}

		// check that the rubric still exists
		checkRubricStatus(rmr, con);

		// check the rubric evaluation
		validateEvaluation(rmr, con);

		// all OK to save now!
		saveEvaluation(rmr, con);
	}

	/**
	 * Assumes we are already in an open transaction.
	 * 
	 * @param rmr
	 *            The rubric member result
	 * @param con
	 *            The database connection
	 * @throws RubricNoLongerExistsException
	 *             if the rubric no longer exists in the backend
	 * @throws PersistenceException
	 *             if an error occurs while trying to determine whether the
	 *             rubric exists
	 */
	private void checkRubricStatus(RubricMemberResult rmr, Connection con)
	throws RubricNoLongerExistsException, PersistenceException {

		if(rmr != null) {

			// Assumes the result carries a link; a null link throws a NullPointerException here.
			Id rubricId = rmr.getRubricLink().getRubricId();

			// check the status of the rubric so we know whether to allow
			// the save or not. (assume we are in an open transaction)
			RubricDefinitionManager.checkRubricStatus(rubricId, con);
		}
	}

	/**
	 * Validation must assume we are inside an open SQL connection.
	 * 
	 * @param rmr
	 *            The RubricMemberResult
	 * @param con
	 *            The database connection
	 * @return whether every row of the rubric has a selected cell
	 * @throws FailedToSaveRubricMemberResultException
	 *             if the rubric member result is not deemed as valid
	 * @throws PersistenceException
	 */
	protected boolean validateEvaluation(RubricMemberResult rmr, Connection con)
	   throws FailedToSaveRubricMemberResultException, PersistenceException {

		boolean completedCellEvaluation = false;
		
		if((rmr != null) && (rmr.getRubricEvaluation() != null)) {

			if(rmr.isNewGrading()) {

				// a new grading needs an association, a reviewer and a respondent
				if((!rmr.hasAssociation()) ||
				   (rmr.getReviewer() == null) || (rmr.getReviewer().getId() == null) || (!rmr.getReviewer().getId().isSet()) ||
				   (rmr.getRespondent() == null) || (rmr.getRespondent().getId() == null) || (!rmr.getRespondent().getId().isSet())) {
					throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because of insufficient data given.",
					"MemberResultInsufficientData");
				}

				// verify that all columns have been selected
				completedCellEvaluation = validateCellEvaluations(rmr, con);
			} else {
				// we are taking an existing grading

				// load the stored evaluation again to check its current state
				RubricEvaluation loadedRubricEval = RubricEvaluationDbLoader.Default.getInstance().loadById(rmr.getRubricEvaluation().getId(), con);

				if(loadedRubricEval.getEditable() == false) {
					throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because rubric evaluation is set to not editable.",
					"MemberResultNotEditable");
				}
				
				// got this far so ok to save
				RubricEvaluation rubricEvalToSave = rmr.getRubricEvaluation();
				// Only comments, total and override are copied onto the loaded evaluation; every
				// other field the caller changed is dropped when the loaded copy replaces it.
				loadedRubricEval.setComments(rubricEvalToSave.getComments());
				loadedRubricEval.setTotalValue(rmr.getTotalValue());
				loadedRubricEval.setOverrideValue(rubricEvalToSave.getOverrideValue());
				rmr.setRubricEvaluation(loadedRubricEval);

				// verify that all columns have been selected
				completedCellEvaluation = validateCellEvaluations(rmr, con);
			}	

		} else {
			throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because of no evaluation is provided.",
			"MemberResultInsufficientData");
		}
		
		return completedCellEvaluation;
	}

	/**
	 * Assumes already open connection and in an open transaction.
	 * 
	 * @param rmr
	 *            The RubricMemberResult
	 * @param con
	 *            The database connection
	 * @throws PersistenceException
	 * @throws ValidationException
	 */
	private void saveEvaluation(RubricMemberResult rmr, Connection con) throws PersistenceException, ValidationException {

		// Read once so that both the attribute setup and the cell handling below follow the same
		// branch.
		boolean isNewGrading = rmr.isNewGrading();
		RubricEvaluation rubricEvalToPersist = null;

		// set the basic attributes on the evaluation
		if(isNewGrading == true) {
			rubricEvalToPersist = rmr.getRubricEvaluation();
			rubricEvalToPersist.setRubricLinkId(rmr.getRubricLink().getId());
			rubricEvalToPersist.setReviewerUserId(rmr.getReviewer().getId());
			rubricEvalToPersist.setRespondentUserId(rmr.getRespondent().getId());
			rubricEvalToPersist.setReviewerUserName(rmr.getReviewer().getUserName());
			rubricEvalToPersist.setRespondentUserName(rmr.getRespondent().getUserName());
			rubricEvalToPersist.setEditable(true);
			rubricEvalToPersist.setPublished(false);
			// Both new and existing gradings are stamped with the current time on every save.
			rubricEvalToPersist.setSubmissionDate(Calendar.getInstance());
			rubricEvalToPersist.setTotalValue(rmr.getTotalValue());
			rubricEvalToPersist.setOverrideValue(rmr.getOverrideValue());
		} else {
			// taking an existing grading so set a new submission date
			rubricEvalToPersist = rmr.getRubricEvaluation();
			rubricEvalToPersist.setSubmissionDate(Calendar.getInstance());
		}

		// persist the rubric evaluation
		RubricEvaluationDbPersister.Default.getInstance().persist(rubricEvalToPersist, con);
		
		// get the ID of the evaluation
		Id rubricEvalId = rubricEvalToPersist.getId();

		// persist the rubric cell evaluations
		Map<Id, RubricCellEvaluation> cellEvalsToSave = rmr.getRowIdToCellEvaluationMap();

		RubricCellEvaluationDbPersister cellEvalPersister = RubricCellEvaluationDbPersister.Default.getInstance();
		Map<Id, RubricCellEvaluation> existingCellEvalMap = null;

		// get existing cell evals, if an existing evaluation
		if(isNewGrading == false) {
			existingCellEvalMap = getExistingMapOfRowIdsToCellEvals(rubricEvalId, con);
		}

		// Insert-only path: a new grading, or an existing one that has no stored cells yet.
		// Otherwise the branch below does a diff against the stored cells.
		if(((cellEvalsToSave != null) && (cellEvalsToSave.size() > 0)) && 
		   ((isNewGrading == true) || ((existingCellEvalMap == null) || (existingCellEvalMap.size() == 0)))) {

			for(RubricCellEvaluation cellEvalToSave : cellEvalsToSave.values()) {
				cellEvalToSave.setRubricEvaluationId(rubricEvalId);
				cellEvalPersister.persist(cellEvalToSave, con);
			}
		} else {

			////
			// UPDATE: remove existing cell evals and update accordingly
			////
			if((cellEvalsToSave != null) && (cellEvalsToSave.size() > 0))
			{	
				// existing evaluation: check which cell evals need updates and 
				// which need removal
				for(RubricCellEvaluation cellEvalToSave : cellEvalsToSave.values()) {

					// get the loaded cell eval if existing
					RubricCellEvaluation loadedCellEval = existingCellEvalMap.get(cellEvalToSave.getRubricRowId());

					// A row whose stored cell matches the selection is left untouched; a row with
					// no stored cell is inserted; a changed row reuses the stored id so that
					// persist updates it.
					if((cellEvalToSave.getRubricCellId() != null) && (cellEvalToSave.getRubricCellId().isSet()) && 
							(((loadedCellEval == null) || (cellEvalToSave.getRubricCellId().equals(loadedCellEval.getRubricCellId()) == false)))) {
						// no cell loaded so do an insert,
						// or the selected cell differs so update
						cellEvalToSave.setRubricEvaluationId(rubricEvalId);
						if(loadedCellEval != null) {
							cellEvalToSave.setId(loadedCellEval.getId());
						} 
						cellEvalPersister.persist(cellEvalToSave, con);
					}

					// and also remove the cell eval from the existing map
					if(loadedCellEval != null) {
						existingCellEvalMap.remove(loadedCellEval.getRubricRowId());
					}
				}
			}
			
			// also if we have any remaining rows in the existing cell map that
			// now have no association in the saved data so, need to remove them
			if((existingCellEvalMap != null) && (existingCellEvalMap.size() > 0)) {
				for(RubricCellEvaluation loadedCellEval : existingCellEvalMap.values()) {
					cellEvalPersister.deleteById(loadedCellEval.getId(), con);
				}
			}
		}
	}
	
	private Map<Id, RubricCellEvaluation> getExistingMapOfRowIdsToCellEvals(Id rubricEvalId, Connection con) throws PersistenceException {
		return RubricMemberResultFactory.getInstance().getMapOfRowIdsToCellEvals(rubricEvalId, con);
	}

	/**
	 * Marks the evaluation as completed when every row of the rubric has a selected cell.
	 * 
	 * @return whether every row of the rubric has a selected cell
	 */
	private boolean validateCellEvaluations(RubricMemberResult rmr, Connection con) throws FailedToSaveRubricMemberResultException, 
	                                                                                PersistenceException {
		
		int numberOfRowsInRubric = 0;
		Set<Id> rowIdSet = null;
		boolean completedCellEvaluation = true;
		
		if((rmr == null) || (rmr.getRubricEvaluation() == null)) {
			throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because of no evaluation is provided.",
			"MemberResultInsufficientData");
		}
		
		// get a complete set of all row IDs
		rowIdSet = getCompleteRowIdSet(rmr, con);
		numberOfRowsInRubric = rowIdSet.size();

		// we have a row ID set so we verify that every row has a cell
		Map<Id, RubricCellEvaluation> cellsSelected = rmr.getRowIdToCellEvaluationMap();

		// Fewer selections than rows is allowed and only marks the evaluation incomplete; more
		// selections than rows is rejected.
		if((cellsSelected == null) || (cellsSelected.size() < numberOfRowsInRubric)) {
			completedCellEvaluation = false;
		} else if(cellsSelected.size() > numberOfRowsInRubric) {
			throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because there are more cells selected than rows in the rubric.",
			"MemberResultInvalidCellEvals");
		} else if(cellsSelected.size() == numberOfRowsInRubric) {

			// now check that every row got a valid, selected cell
			for(Id rowId : rowIdSet) {

				if(null == cellsSelected.get(rowId))
				{
					throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because although the number of cells selected is correct " +
							"there is no cell selected for row id = " + rowId + " and thus the result contains invalid row data.",
					"MemberResultInvalidCellEvals");
				}
			}
		}
		
		// Setting completed here means that validation changes the evaluation that saveEvaluation
		// persists later.
		rmr.getRubricEvaluation().setCompleted(completedCellEvaluation);

		return completedCellEvaluation;
	}


	private Set<Id> getCompleteRowIdSet(RubricMemberResult rmr, Connection con) throws FailedToSaveRubricMemberResultException, 
	PersistenceException {

		Set<Id> rowIdSet = null;
		Id rubricId = null;
		
		if(rmr != null) {
			// A row set already carried by the result is used as-is; the database is queried only
			// when it is absent.
			rowIdSet = rmr.getCompleteRowIdSet();

			if(rowIdSet == null) {
				RubricLink rubricLink = rmr.getRubricLink();

				if(rubricLink == null) {
					// load the rubric link though it may cause a slight hit
					rubricLink = getRubricLinkById(rmr.getRubricLink().getId());
				}

				if(rubricLink == null) {
					throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because rubric link no longer exists.",
					"MemberResultInvalidRubricLink");
				} else {
					rubricId = rubricLink.getRubricId();
					List<RubricRow> listOfRubricRows = RubricRowDbLoader.Default.getInstance().loadAllByRubricId(rubricId, con);
					rowIdSet = new HashSet<Id>();
					for(RubricRow row : listOfRubricRows) {
						rowIdSet.add(row.getId());
					}
				}
			}
		}

		return rowIdSet;
	}
	
	/**
	 * Loads without the transaction's connection, so the read happens outside the open
	 * transaction.
	 */
	private RubricLink getRubricLinkById(Id rubricLinkId) throws PersistenceException {
		RubricLink rubricLink = null;
		try {
			rubricLink = RubricLinkDbLoader.Default.getInstance().loadById(rubricLinkId);
		} catch (KeyNotFoundException kne) {
			rubricLink = null;
		}
		return rubricLink;
	}
	
    /**
	 * Get the database transaction for saving a rubric member result.
	 * 
	 * @param rmr
	 *            The rubric member result to save
	 * @return DatabaseTransaction
	 */
	public DatabaseTransaction getSaveRubricMemberResultTxn(RubricMemberResult rmr) {
		return new SaveRubricMemberResultTxn(rmr);
	}

	/**
	 * Save rubric member result database transaction.
	 * 
	 */
	protected class SaveRubricMemberResultTxn extends DatabaseTransaction
	{
		private final RubricMemberResult _rmr;

		/**
		 * The constructor for the save rubric member result transaction.
		 * 
		 * @param rmr
		 *            The rubric member result to save.
		 */
		public SaveRubricMemberResultTxn(RubricMemberResult rmr) {
			super("save.member.result");
			_rmr = rmr;
		}

		/**
		 * Checked save errors are wrapped in PersistenceException so that DatabaseTransaction
		 * handles them as failures of the transaction.
		 */
		@Override
		public void run(Connection con) throws PersistenceException {

			try {
				saveRubricMemberResult(_rmr, con);
			} catch (RubricNoLongerExistsException rnlee) {
				throw new PersistenceException("Rubric no longer exists for rubric id = " + _rmr.getRubricLink().getRubricId(), rnlee);
			} catch (FailedToCreateException ftce) {
				throw new PersistenceException("Failed to save rubric member result.", ftce);
			} catch (ValidationException rnlee) {
				throw new PersistenceException("Failed to save rubric member result due to validation exception.", rnlee);
			}
		}
	}

}
