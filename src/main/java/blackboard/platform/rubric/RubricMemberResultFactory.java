/*
 * Builds a RubricMemberResult for one reviewer and respondent by loading a rubric definition, a
 * rubric link, that pair's evaluation and its cell evaluations. The three public lookups differ
 * only in how the link is found: by evaluation entity id and sub-association, by entity object id
 * and sub-association, or by link id. Each loads the definition first and returns null when the
 * rubric id is unset or no definition comes back. All then feed one private builder, passing the
 * caller's connection (or null) to every loader. A KeyNotFoundException from any loader turns that
 * part into null, while other PersistenceExceptions propagate.
 */
package blackboard.platform.rubric;

import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.rubric.RubricLink;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.RubricCellEvaluationDbLoader;
import blackboard.persist.rubric.RubricEvaluationDbLoader;
import blackboard.persist.rubric.RubricLinkDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.rubric.common.RubricDefinition;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RubricMemberResultFactory {

	/**
	 * Eagerly created singleton; the factory holds no other fields, so sharing the instance
	 * carries no state between calls.
	 */
	private static RubricMemberResultFactory _theInstance = new RubricMemberResultFactory();

	private RubricMemberResultFactory() {

	}

	public static RubricMemberResultFactory getInstance() {

		return _theInstance;
	}

	
	public RubricMemberResult getRubricMemberResult(Id rubricId, Id evaluationEntityId, 
			Id reviewerId, Id respondentId) throws PersistenceException {

		// Delegates with no sub-association id and a null connection, which is handed on unchanged
		// to every loader below.
		return getRubricMemberResult(rubricId, evaluationEntityId, (Id)null, reviewerId, respondentId, (Connection) null);
	}
	
	public RubricMemberResult getRubricMemberResult(Id rubricId, Id evaluationEntityId, 
				Id subAssociationId, Id reviewerId, Id respondentId) throws PersistenceException {

			return getRubricMemberResult(rubricId, evaluationEntityId, subAssociationId, reviewerId, respondentId, (Connection) null);
	}
	
	/**
	 * The result stays null only when rubricId is null or unset, or no definition loads; a missing
	 * link does not stop the build.
	 */
	public RubricMemberResult getRubricMemberResult(Id rubricId, Id evaluationEntityId, Id subAssocId,
			Id reviewerId, Id respondentId, Connection con) throws PersistenceException {
		
		RubricMemberResult result = null;

	   if((rubricId != null) && (rubricId.isSet())) {
		   
		   // get the rubric definition
		   RubricDefinition rubricDefinition = getRubricDefinitionById(rubricId, con);
		   
		   // only continue if we have a valid rubric definition
		   if(rubricDefinition != null) {
			   
			   // get the rubric link
			   RubricLink rubricLink = getRubricLinkByRubricIdAndEvalEntityIdAndSubAssocId(rubricId, evaluationEntityId, subAssocId, con);
			   
			   // rubricLink may be null here (for example when evaluationEntityId is unset), and
			   // the builder still returns a non-null result holding the definition and users but
			   // no evaluation.
			   result = getRubricMemberResult(rubricDefinition, rubricLink, reviewerId, respondentId, con);
		   }
	   }
	   return result;
	}
	
	/**
	 * Same flow as the evaluation-entity lookup, except the link is matched on the entity object
	 * id.
	 */
	public RubricMemberResult getRubricMemberResultByRubricIdAndEntityObjectIdAndSubAssocId(
			Id rubricId, Id entityObjectId, Id subAssocId, Id reviewerId, Id respondentId, Connection con) throws PersistenceException {
		
		RubricMemberResult result = null;
		
 	   if((rubricId != null) && (rubricId.isSet())) {
		   
		   // get the rubric definition
		   RubricDefinition rubricDefinition = getRubricDefinitionById(rubricId, con);
		   
		   // only continue if we have a valid rubric definition
		   if(rubricDefinition != null) {
			   
			   // get the rubric link
			   RubricLink rubricLink = getRubricLinkByRubricIdAndEntityObjectIdAndSubAssocId(rubricId, entityObjectId, subAssocId, con);
			   
			   result = getRubricMemberResult(rubricDefinition, rubricLink, reviewerId, respondentId, con);
				   
		   }
	   }
	   return result;
	}
	
	/**
	 * The link is loaded by its own id, independent of rubricId, which only selects the
	 * definition.
	 */
	public RubricMemberResult getRubricMemberResultByRubricIdAndRubricLinkId(
			Id rubricId, Id rubricLinkId, Id reviewerId, Id respondentId, Connection con) throws PersistenceException {
		
		RubricMemberResult result = null;
		
 	   if((rubricId != null) && (rubricId.isSet())) {
		   
		   // get the rubric definition
		   RubricDefinition rubricDefinition = getRubricDefinitionById(rubricId, con);
		   
		   // only continue if we have a valid rubric definition
		   if(rubricDefinition != null) {
			   
			   // get the rubric link
			   RubricLink rubricLink = getRubricLinkById(rubricLinkId, con);
			   
			   result = getRubricMemberResult(rubricDefinition, rubricLink, reviewerId, respondentId, con);
				   
		   }
	   }
	   return result;
	}	
	
	/**
	 * Returns null for a null or unset id, or for an id the loader cannot find.
	 */
	private RubricLink getRubricLinkById(Id rubricLinkId, Connection con) throws PersistenceException{
		
		RubricLink rubricLink = null;
		
		if(rubricLinkId != null && rubricLinkId.isSet()) {

			try {
				rubricLink = RubricLinkDbLoader.Default.getInstance().loadById(rubricLinkId, con);
			} catch (KeyNotFoundException kne) {
				rubricLink = null;
			}
		}
		return rubricLink;
	}
	
	private RubricLink getRubricLinkByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId, Id subAssocId, Connection con) throws PersistenceException {
		
		RubricLink rubricLink = null;
		
		// Both ids must be set before loading; subAssocId is passed through even when null, so the
		// loader decides how a null sub-association matches.
		if((rubricId != null) && (rubricId.isSet()) && (entityObjectId != null) && (entityObjectId.isSet())) {	
		
			try {
				rubricLink = RubricLinkDbLoader.Default.getInstance().loadByRubricIdAndEntityObjectIdAndSubAssocId(rubricId, entityObjectId, subAssocId, con);
			} catch(KeyNotFoundException kne) {
				rubricLink = null;
			}
		}
		return rubricLink;
	}
	
	private RubricLink getRubricLinkByRubricIdAndEvalEntityIdAndSubAssocId(Id rubricId, Id evaluationEntityId, Id subAssocId, Connection con) throws PersistenceException{
		
		RubricLink rubricLink = null;
		
		// Without a set evaluation entity id no query runs and the link stays null.
		if((rubricId != null) && (rubricId.isSet()) && (evaluationEntityId != null) && (evaluationEntityId.isSet())) {	
		
			try {
				rubricLink = RubricLinkDbLoader.Default.getInstance().loadByRubricIdAndEvalEntityIdAndSubAssocId(rubricId, evaluationEntityId, subAssocId, con);
			} catch (KeyNotFoundException kne) {
				rubricLink = null;
			}
		}
		return rubricLink;
	}
	
	/**
	 * Users are loaded even when there is no link, so a result can name its reviewer and
	 * respondent while carrying no evaluation. The evaluation is looked up by link id, reviewer id
	 * and respondent id together.
	 */
	private RubricMemberResult getRubricMemberResult(RubricDefinition rubricDefinition, RubricLink rubricLink, 
				Id reviewerId, Id respondentId, Connection con) throws PersistenceException {
		
		RubricMemberResult result = null;
		User reviewer = null;
		User respondent = null;

		if(rubricDefinition != null) {
			   
		   // get the reviewer and respondent to add to the result
		   reviewer = getUser(reviewerId, con);
		   respondent = getUser(respondentId, con);
		   
		   RubricEvaluation rubricEvaluation = null;
		   Map<Id, RubricCellEvaluation> rowIdToCellEvalMap = null;
		   
		   // only if we have a rubric link, can we get the evaluation
		   if(rubricLink != null) {
			   
			   try {
				   // get the rubric evaluation
				   rubricEvaluation = 
					   RubricEvaluationDbLoader.Default.getInstance().loadByRubricLinkIdReviewerIdAndRespondentId(rubricLink.getId(), reviewerId, respondentId, con);
				   
				   // The cell map is loaded only for an evaluation with a set id; otherwise the
				   // evaluation is kept but the map stays null.
				   if((rubricEvaluation != null) &&
					  (rubricEvaluation.getId() != null) && (rubricEvaluation.getId().isSet())) {
					   rowIdToCellEvalMap = getMapOfRowIdsToCellEvals(rubricEvaluation.getId(), con);
				   }
			   } catch (KeyNotFoundException kne) {
				   // leave rubricEvaluation set to null
				   rubricEvaluation = null;
				   // A missing evaluation is not an error: the result is still built with null
				   // evaluation and map.
				   rowIdToCellEvalMap = null;
    		   }
			   
			   // override the user names just so they are absolutely in-sync
			   if(rubricEvaluation != null) {
				   
				   // Copies the current user name onto the evaluation when it differs, so a stored
				   // reviewer name "old" with a loaded user named "new" is returned as "new"; only
				   // the in-memory object changes, nothing is persisted here.
				   if((reviewer != null) && (reviewer.getUserName() != null) && (!StringUtil.isEqual(reviewer.getUserName(), rubricEvaluation.getReviewerUserName()))) {
					   rubricEvaluation.setReviewerUserName(reviewer.getUserName());
				   }
				   // A user that failed to load, or has a null name, leaves the stored respondent
				   // name as it was.
				   if((respondent != null) && (respondent.getUserName() != null) && (!StringUtil.isEqual(respondent.getUserName(), rubricEvaluation.getRespondentUserName()))) {
					   rubricEvaluation.setRespondentUserName(respondent.getUserName());
				   }
			   }
			   
		   }
		   
		   // create the result
		   result = new RubricMemberResult(rubricDefinition, rubricLink, rubricEvaluation, rowIdToCellEvalMap, reviewer, respondent);

		}

		return result;
	}
	
	/**
	 * Loads with RubricDeletedType.ANY, so evaluations of deleted rubrics can still be read back;
	 * null for a null or unset id.
	 */
	private RubricDefinition getRubricDefinitionById(Id rubricId, Connection con) throws PersistenceException {
		
		RubricDefinition rubricDefinition = null;
		
		if((rubricId != null) && (rubricId.isSet())) {
			// get the rubric definition, whether deleted or not
			rubricDefinition = RubricDefinitionFactory.getInstance().getRubricDefinitionByRubricId(rubricId, RubricDefinitionFactory.RubricDeletedType.ANY, con);
		}
		return rubricDefinition;
	}
	
	/**
	 * A null or unset id, or an unknown user, yields null rather than an exception, and the result
	 * then carries a null user.
	 */
	private User getUser(Id userId, Connection con) throws PersistenceException {
		   
		User user = null;
		
		if((userId != null) && (userId.isSet())) {
			try {
				user = UserDbLoader.Default.getInstance().loadById(userId, con);
			} catch (KeyNotFoundException kne) {
				user = null;
			}
		}
		return user;
	}
	
	/**
	 * Protected so the save helper in this package can reuse it to read existing cells before an
	 * update. Returns null rather than an empty map when no cell evaluations exist, so callers
	 * must check for null.
	 */
	protected Map<Id, RubricCellEvaluation> getMapOfRowIdsToCellEvals(Id rubricEvaluationId, Connection con) throws PersistenceException {
		
		Map<Id, RubricCellEvaluation> rowIdToCellEvalMap = null;
		   
		try {

			List<RubricCellEvaluation> cellEvalList = RubricCellEvaluationDbLoader.Default.getInstance().loadAllByRubricEvalId(rubricEvaluationId, con);

			if((cellEvalList != null) && (cellEvalList.size() > 0)) {
				   
				// turn the cell eval list into a Map
				rowIdToCellEvalMap = new HashMap<Id, RubricCellEvaluation>();
				for(RubricCellEvaluation cellEval : cellEvalList) {	
					// Keyed by rubric row id; if two cell evaluations share a row, the later one
					// in the list wins, so cells for rows A, A, B give a map of size 2.
					rowIdToCellEvalMap.put(cellEval.getRubricRowId(), cellEval);		   
				}
			}

		} catch (KeyNotFoundException knfe) {
			rowIdToCellEvalMap = null;
		} 
		
		return rowIdToCellEvalMap;
	}
}
