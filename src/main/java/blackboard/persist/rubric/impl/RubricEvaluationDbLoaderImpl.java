/*
 * Reads RubricEvaluation records through the base loader, using the shared mapping from
 * RubricEvaluationMappingFactory. Each lookup has an overload without a connection that passes
 * null on. The overload with a connection builds a SimpleSelectQuery with equality filters on
 * mapped property names and returns one object or a list.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricEvaluation;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.RubricEvaluationDbLoader;

import java.sql.Connection;
import java.util.List;

public class RubricEvaluationDbLoaderImpl extends NewBaseDbLoader<RubricEvaluation> implements RubricEvaluationDbLoader
{

  @Override
  public RubricEvaluation loadById(final Id id)
      throws PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public RubricEvaluation loadById(final Id id, final Connection con)
      throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricEvaluationMappingFactory.getMap());
    // Filters name mapped properties, not columns, so 'id' reaches the pk1 column.
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  @Override
  public List<RubricEvaluation> loadAllByReviewerId(final Id reviewerId)
      throws PersistenceException
  {
    return loadAllByReviewerId(reviewerId, null);
  }

  @Override
  public List<RubricEvaluation> loadAllByReviewerId(final Id reviewerId, final Connection con)
      throws PersistenceException
  {
    // Matches the reviewer_user_pk1 column and returns every evaluation found, as a list.
    SimpleSelectQuery query = new SimpleSelectQuery(RubricEvaluationMappingFactory.getMap());
    query.addWhere("reviewerUserId", reviewerId);
    return super.loadList(query, con);
  }

  @Override
  public List<RubricEvaluation> loadAllByRespondentId(final Id respondentId)
      throws PersistenceException
  {
    return loadAllByRespondentId(respondentId, null);
  }

  @Override
  public List<RubricEvaluation> loadAllByRespondentId(final Id respondentId, final Connection con)
      throws PersistenceException
  {
    // Same pattern as the reviewer lookup, on respondent_user_pk1.
    SimpleSelectQuery query = new SimpleSelectQuery(RubricEvaluationMappingFactory.getMap());
    query.addWhere("respondentUserId", respondentId);
    return super.loadList(query, con);
  }

  @Override
  public RubricEvaluation loadByRubricLinkIdReviewerIdAndRespondentId(final Id rubricLinkId, final Id reviewerId, final Id respondentId, final Connection con)
      throws PersistenceException
  {
    // Filters on all three ids at once and loads a single object rather than a list.
    SimpleSelectQuery query = new SimpleSelectQuery(RubricEvaluationMappingFactory.getMap());
    query.addWhere("rubricLinkId", rubricLinkId);
    query.addWhere("reviewerUserId", reviewerId);
    query.addWhere("respondentUserId", respondentId);
    return super.loadObject(query, con);
  }

  @Override
  public RubricEvaluation loadByRubricLinkIdReviewerIdAndRespondentId(final Id rubricLinkId, final Id reviewerId, final Id respondentId)
      throws PersistenceException
  {
    return loadByRubricLinkIdReviewerIdAndRespondentId(rubricLinkId, reviewerId, respondentId, null);
  }
}
