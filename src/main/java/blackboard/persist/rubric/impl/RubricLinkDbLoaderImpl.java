/*
 * Loads RubricLink records and their associations, either by plain filters on the link mapping or
 * by joining each link to its evaluation entity. Plain lookups build a SimpleSelectQuery on
 * rubric, entity and sub-association ids. Lookups by entity object id start from
 * getSimpleJoinQueryByEntityObjectId, which inner-joins the link map, aliased r, to the evaluation
 * entity map, aliased e. It picks the entity column to match from the id's data type, and callers
 * may then add link-side criteria under alias r. Counts run a query carried by
 * RubricLinkCountQuery, and connectionless overloads pass null on.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.BaseRubricAssociation;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.RubricLinkCountQuery;
import blackboard.persist.rubric.RubricLinkDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.List;

public class RubricLinkDbLoaderImpl extends NewBaseDbLoader<RubricLink> implements RubricLinkDbLoader
{
  /**
   * These aliases tell the join query which table a criterion applies to; link-side criteria must
   * be built with RUBRIC_LINK_ALIAS.
   */
  private static final String EVALUATION_ENTITY_ALIAS = "e";
  private static final String RUBRIC_LINK_ALIAS = "r";

  @Override
  public RubricLink loadById(final Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public RubricLink loadById(final Id id, final Connection c) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricLinkMappingFactory.getMap());
    query.addWhere("id", id);
    return super.loadObject(query, c);
  }

  @Override
  public RubricLink loadByRubricIdAndEvalEntityIdAndSubAssocId(final Id rubricId, final Id entityId, final Id subAssociationId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByRubricIdAndEvalEntityIdAndSubAssocId(rubricId, entityId, subAssociationId, null);
  }

  @Override
  public RubricLink loadByRubricIdAndEvalEntityIdAndSubAssocId(Id rubricId, Id entityId, Id subAssociationId, final Connection c)
      throws KeyNotFoundException, PersistenceException
  {

    SimpleSelectQuery query = new SimpleSelectQuery(RubricLinkMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    query.addWhere("evalEntityId", entityId);

    // A null or unset sub-association id does not widen the search: it restricts the result to
    // links whose subRubricAssociationId is null, so links with any sub-association are excluded.
    if( subAssociationId != null && subAssociationId.isSet() )
    {
      query.addWhere("subRubricAssociationId", subAssociationId);
    }
    else
    {
      query.addNullWhere("subRubricAssociationId");
    }

    return super.loadObject(query, c);
  }

  @Override
  public List<RubricLink> loadAllByRubricId(final Id rubricId) throws KeyNotFoundException, PersistenceException
  {
    return loadAllByRubricId(rubricId, null);
  }

  @Override
  public List<RubricLink> loadAllByRubricId(final Id rubricId, final Connection c) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricLinkMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    return super.loadList(query, c);
  }

  @Override
  public List<RubricLink> loadAllByEvaluationEntityId(final Id entityId) throws KeyNotFoundException, PersistenceException
  {
    return loadAllByEvaluationEntityId(entityId, null);
  }

  @Override
  public List<RubricLink> loadAllByEvaluationEntityId(final Id entityId, final Connection c) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricLinkMappingFactory.getMap());
    query.addWhere("evalEntityId", entityId);
    return super.loadList(query, c);
  }

  @Override
  public List<RubricLink> loadAllByRubricIdAndEvaluationEntityId(final Id rubricId, final Id entityId) throws KeyNotFoundException, PersistenceException
  {
    return loadAllByRubricIdAndEvaluationEntityId(rubricId, entityId, null);
  }

  @Override
  public List<RubricLink> loadAllByRubricIdAndEvaluationEntityId(final Id rubricId, final Id entityId, final Connection c)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricLinkMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    query.addWhere("evalEntityId", entityId);
    return super.loadList(query, c);
  }

  @Override
  public Integer loadByRubricLinkCount(final RubricLinkCountQuery rubricCountQuery) throws KeyNotFoundException, PersistenceException
  {
    return loadByRubricLinkCount(rubricCountQuery, null);
  }

  @Override
  public Integer loadByRubricLinkCount(final RubricLinkCountQuery rubricCountQuery, final Connection c) throws KeyNotFoundException, PersistenceException
  {
    // The count query is built entirely by RubricLinkCountQuery; this loader only passes itself
    // and the connection to a QueryLoader typed as Integer.
    return new QueryLoader<Integer>().loadObject(this, rubricCountQuery.getQuery(), c);
  }

  @Override
  public List<BaseRubricAssociation> loadAllByEntityObjectId(final Id entityObjectId) throws KeyNotFoundException, PersistenceException
  {
    return loadAllByEntityObjectId(entityObjectId, null);
  }

  @Override
  public List<BaseRubricAssociation> loadAllByEntityObjectId(final Id entityObjectId, final Connection c) throws KeyNotFoundException, PersistenceException
  {
    // Throws IllegalArgumentException, not PersistenceException, when the id's data type matches
    // neither the EPORTFOLIO nor the EVIDENCE_AREA entity type.
    SimpleJoinQuery query = getSimpleJoinQueryByEntityObjectId(entityObjectId);

    // Results are typed as BaseRubricAssociation rather than RubricLink.
    return new QueryLoader<BaseRubricAssociation>().loadList(this, query, c);
  }

  private SimpleJoinQuery getSimpleJoinQueryByEntityObjectId(final Id entityObjectId) {

    SimpleJoinQuery query = new SimpleJoinQuery(RubricLinkMappingFactory.getMap(), RUBRIC_LINK_ALIAS );
    query.setSingleObject(true);

    // This is an inner join between the entity's id and the link's evalEntityId, so links without
    // a matching entity row drop out.
    SimpleJoinQuery.Join linkToEntityJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, EvaluationEntityMappingFactory.getMap(), EVALUATION_ENTITY_ALIAS, "id", "evalEntityId",
        false);


    // The id's data type decides which entity column is matched: an EPORTFOLIO id against
    // portfolioId, an EVIDENCE_AREA id against evidenceAreaId. The criterion goes on the join's
    // own criteria, so it filters the e side.
    DataType dataType = entityObjectId.getDataType();

    if(dataType.equals(EvaluationEntity.Type.EPORTFOLIO.getDataType())) {

      linkToEntityJoin.getCriteria().add(linkToEntityJoin.getCriteria().equal("portfolioId", entityObjectId));

    } else if(dataType.equals(EvaluationEntity.Type.EVIDENCE_AREA.getDataType())) {

      linkToEntityJoin.getCriteria().add(linkToEntityJoin.getCriteria().equal("evidenceAreaId", entityObjectId));

    } else {

      throw new IllegalArgumentException("Data type of the input, entity object id, is not supported ");

    }
    return query;
  }

  @Override
  public RubricLink loadByRubricIdAndEntityObjectIdAndSubAssocId(final Id rubricId, final Id entityObjectId, final Id subAssociationId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByRubricIdAndEntityObjectIdAndSubAssocId(rubricId, entityObjectId, subAssociationId, null);
  }

  @Override
  public RubricLink loadByRubricIdAndEntityObjectIdAndSubAssocId(final Id rubricId, final Id entityObjectId, final Id subAssociationId, final Connection c)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = getSimpleJoinQueryByEntityObjectId(entityObjectId);

    // Link-side criteria go on the core criteria through a builder scoped to alias r, on top of
    // the entity filter already set on the join.
    Criteria coreCriteria = query.getCriteria();

    CriterionBuilder criterionBuilder = coreCriteria.createBuilder(RUBRIC_LINK_ALIAS);

    Criterion criterion1 = criterionBuilder.equal("rubricId", rubricId);
    Criterion criterion2 = null;

    // Same null rule as loadByRubricIdAndEvalEntityIdAndSubAssocId: a null or unset id becomes an
    // IS NULL test.
    if( subAssociationId != null && subAssociationId.isSet() )
    {
      criterion2 = criterionBuilder.equal("subRubricAssociationId", subAssociationId);
    }
    else
    {
      criterion2 = criterionBuilder.isNull("subRubricAssociationId");
    }

    // Example: an EVIDENCE_AREA id with rubric R and no sub-association loads the link whose
    // rubricId is R and whose subRubricAssociationId is null, joined to the entity whose
    // evidenceAreaId equals that id.
    Criterion criterionAnd = criterionBuilder.and(criterion1, criterion2);
    coreCriteria.add(criterionAnd);

    return super.loadObject(query, c);

  }
}
