/*
 * Reads Rubric records through the platform query framework. Each lookup builds one query and
 * hands it, with an optional connection, to the inherited loadObject or loadList. Each
 * no-connection overload passes null to its connection-taking twin, so the filtering logic lives
 * in one place. Most list loaders keep only rows whose deleted flag is false, while
 * loadAnyStatusById and loadBySearch add no such filter. Simple lookups use SimpleSelectQuery on
 * the rubric map, lookups through related tables use SimpleJoinQuery with the aliases below, and
 * the gradebook column lookup runs a query loaded by name through ExternalQueryFactory.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricSearch;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.Reference;
import blackboard.platform.workctx.service.impl.WorkContextDbMap;

import java.sql.Connection;
import java.util.List;

/**
 * The impl for RubricDbLoader.
 * 
 * Rubrics can be application-scoped (Course = null) or course-scoped (Course = Course.Id obj).
 * 
 */
public class RubricDbLoaderImpl extends DefaultIdentifiableDbLoader<Rubric> implements
		RubricDbLoader {

	// Parameterized String Constants
	private static final String RUBRIC_ALIAS = "r";
	/**
	 * Aliases name the rubric table and the joined table in the join queries; the entity alias is
	 * shared by three loaders that each join a different table, which works because each of those
	 * queries holds a single join.
	 */
	private static final String ENTITY_ALIAS = "e";
	private static final String WORK_CTX_HIERARCHY_ALIAS = "wx";
	/**
	 * Key under which ExternalQueryFactory finds the query used by
	 * loadAllRubricsByAssociatedColumnId.
	 */
	private static String GET_RUBRICS_BY_ASSOCIATED_ID = "rubric/rubric/load.rubrics.by.associated.id";

	public RubricDbLoaderImpl() {
		// Registers the rubric mapping with the base loader; every query below is built on the
		// same map.
		super(RubricMappingFactory.getMap());
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public Rubric loadById(Id rubricId, Connection connection) throws PersistenceException {
		SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
		query.addWhere("id", rubricId);
		// The deleted filter hides soft-deleted rubrics here; loadAnyStatusById is the variant
		// that still finds them.
		query.addWhere("deleted", Boolean.FALSE);

		return super.loadObject(query, connection);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public Rubric loadAnyStatusById(Id rubricId) throws KeyNotFoundException, PersistenceException {
		return loadAnyStatusById(rubricId, null);
	}

	/** 
	 * {@inheritDoc}
	 */
	public Rubric loadAnyStatusById(Id rubricId, Connection con) throws KeyNotFoundException, PersistenceException {
		SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
		// No deleted condition, so a rubric whose deleted flag is set is still returned.
		query.addWhere("id", rubricId);

		return super.loadObject(query, con);
	}
	
	
	/** 
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllRubrics() throws PersistenceException {
		return loadAllRubrics(null);
	}

	/** 
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllRubrics(Connection con) throws PersistenceException {
		SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
		
		query.addWhere("deleted", Boolean.FALSE);
		
		// Only rubrics with no course, i.e. application-scoped ones, are listed; course rubrics
		// come from loadAllRubricsByCourseId.
		query.addNullWhere("courseId");
		
		return super.loadList(query, con);
	}	

	/** 
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllByWorkContextId(Id workContextId, boolean orderByTitle) throws PersistenceException {		
		return loadAllByWorkContextId(workContextId, orderByTitle, null);
	}	
	
	/** 
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllByWorkContextId(Id workContextId, boolean orderByTitle, Connection con) throws PersistenceException {
		// Build select query used to find loader the limited set of rubrics associated with a given context.
		SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
		
		// Matches the rubric's own work context only; descendant contexts are not searched, unlike
		// loadHierarchyByWorkContextId.
		query.addWhere("workContextId", workContextId);
		query.addWhere("deleted", Boolean.FALSE);
		
		if (orderByTitle) {
			query.addOrderBy("title", true);		// orders by title
		}
		
		return super.loadList(query, con);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllByWorkContextIdAndTitle(Id workContextId, String title, 
			boolean orderByTitle) throws KeyNotFoundException, PersistenceException {		
		return loadAllByWorkContextIdAndTitle(workContextId, title, orderByTitle, null);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllByWorkContextIdAndTitle(Id workContextId, String title, 
			boolean orderByTitle, Connection con) throws KeyNotFoundException, PersistenceException {
		// Build select query used to find loader the limited set of rubrics associated with a given context.
		SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
		
		query.addWhere("workContextId", workContextId);
		query.addWhere("deleted", Boolean.FALSE);
		// Title uses a LIKE condition rather than equality, on top of the same context and deleted
		// filters as loadAllByWorkContextId.
		query.addLikeWhere("title", title);
		
		if (orderByTitle) {
			query.addOrderBy("title", true);		// orders by title
		}
		
		return super.loadList(query, con);
	}

	/** 
	 * {@inheritDoc}
	 */
	public List<Rubric> loadHierarchyByWorkContextId(Id workContextId, boolean orderByTitle) 
		throws KeyNotFoundException, PersistenceException {
		return loadHierarchyByWorkContextId(workContextId, orderByTitle, null);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public List<Rubric> loadHierarchyByWorkContextId(Id workContextId, boolean orderByTitle, Connection con) 
		throws KeyNotFoundException, PersistenceException {
		SimpleJoinQuery query = 
			new SimpleJoinQuery(RubricMappingFactory.getMap(), RUBRIC_ALIAS);
		query.setSingleObject(true);
		
		// A rubric belongs to a work context and the work context is a child work context of the given context.
		SimpleJoinQuery.Join workCtxHierarchyJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, 
				WorkContextDbMap.getClosureMap(), WORK_CTX_HIERARCHY_ALIAS, false);
		Criteria joinCrit = workCtxHierarchyJoin.getCriteria();
		// Ties each rubric to closure rows whose descendant is the rubric's work context, through
		// a column reference rather than a bound value.
		Criterion rubricWorkCtxToHierarchyDescendant = joinCrit.equal("descendantId", new Reference("workContextId"));
		// Closure rows with the given context as ancestor pick up rubrics in its descendant
		// contexts.
		Criterion childContextsCrit = joinCrit.equal("ancestorId", workContextId);
		// Rows where the given context is the descendant at distance 1 match rubrics whose work
		// context is the given context itself. For example, with given context C and parent P, the
		// row (P, C, 1) matches the rubrics in C.
		Criterion currentContextCrit = joinCrit.and(
				joinCrit.equal("descendantId", workContextId),
				joinCrit.equal("distance", 1));	
		// Combined as: descendant equals the rubric's context AND (ancestor is the given context
		// OR the distance-1 row of the given context).
		joinCrit.add(joinCrit.and(rubricWorkCtxToHierarchyDescendant, joinCrit.or(childContextsCrit, currentContextCrit)));		
		
		// Only non-deleted rubrics are returned, as in the other list loaders.
		Criteria c = query.getCriteria();
		c.add(c.createBuilder().equal("deleted", Boolean.FALSE));
		
		if (orderByTitle) {
			OrderBy order = query.getOrderBy();
			// Ascending title order is added only on request; otherwise the database decides the
			// row order.
			order.add(order.ascending("title"));
		}
		
		return super.loadList(query, con);
	}

	/** 
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllByEntityId(Id entityId, DbObjectMap entityMap, boolean orderByTitle, 
			Connection con) throws KeyNotFoundException, PersistenceException 
	{
		SimpleJoinQuery query = 
			new SimpleJoinQuery(RubricMappingFactory.getMap(), RUBRIC_ALIAS);
		query.setSingleObject(true);
		
		// Join rubrics to entityMap via workContextId and then add a where clause using the passed entityId.
		SimpleJoinQuery.Join rubricToEntityJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, 
				entityMap, ENTITY_ALIAS, "workContextId", "workContextId", false);
		// Joining entityMap on workContextId and fixing its id to entityId yields the rubrics that
		// share that entity's work context. For example, an entity in context W gives every
		// non-deleted rubric in W. The entityMap must therefore map both workContextId and id.
		rubricToEntityJoin.getCriteria().add(rubricToEntityJoin.getCriteria().equal("id", entityId));
		query.getCriteria().add(rubricToEntityJoin.getCriteria().equal("id", entityId));
		
		Criteria c = query.getCriteria();
		c.add(c.createBuilder().equal("deleted", Boolean.FALSE));
		
		if (orderByTitle) {
			OrderBy order = query.getOrderBy();
			order.add(order.ascending("title"));
		}
		
		return super.loadList(query, con);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllByAssociatedEntityId(Id entityId) throws KeyNotFoundException, PersistenceException {
		return loadAllByAssociatedEntityId(entityId, null);
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllByAssociatedEntityId(Id entityId, Connection con) throws KeyNotFoundException, PersistenceException {
		SimpleJoinQuery query = 
			new SimpleJoinQuery(RubricMappingFactory.getMap(), RUBRIC_ALIAS);
		query.setSingleObject(true);
		
		// join rubrics to rubric associations where rubric association's associated entity id is passed entityId.
		SimpleJoinQuery.Join rubricToAssociationEntityJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, 
				RubricAssociationMappingFactory.getMap(), ENTITY_ALIAS, "rubricId", "id", false);
		// The inner join on rubricId = rubric id keeps only rubrics that have an association row
		// for entityId.
		rubricToAssociationEntityJoin.getCriteria().add(rubricToAssociationEntityJoin.getCriteria().equal("associationEntityId", entityId));
		
		Criteria c = query.getCriteria();
		c.add(c.createBuilder().equal("deleted", Boolean.FALSE));
		
		return super.loadList(query, con);
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllByEvaluationEntityId(Id entityId) throws KeyNotFoundException, PersistenceException {
		return loadAllByEvaluationEntityId(entityId, null);
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllByEvaluationEntityId(Id entityId, Connection con) throws KeyNotFoundException, PersistenceException {
		SimpleJoinQuery query = 
			new SimpleJoinQuery(RubricMappingFactory.getMap(), RUBRIC_ALIAS);
		query.setSingleObject(true);
		
		// join rubrics to rubric link where rubric link's eval entity id is passed entityId.
		SimpleJoinQuery.Join rubricToEvaluationEntityJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, 
				RubricLinkMappingFactory.getMap(), ENTITY_ALIAS, "rubricId", "id", false);
		// Same shape as the association loader, but it goes through rubric links and their
		// evalEntityId.
		rubricToEvaluationEntityJoin.getCriteria().add(rubricToEvaluationEntityJoin.getCriteria().equal("evalEntityId", entityId));
		
		Criteria c = query.getCriteria();
		c.add(c.createBuilder().equal("deleted", Boolean.FALSE));
		
		return super.loadList(query, con);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllByEntityId(Id entityId, DbObjectMap entityMap, boolean orderByTitle) throws KeyNotFoundException, PersistenceException {
		return loadAllByEntityId(entityId, entityMap, orderByTitle, null);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public List<Rubric> loadBySearch(RubricSearch s) throws PersistenceException {
		return loadBySearch(s, null);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public List<Rubric> loadBySearch(RubricSearch s, Connection con) throws PersistenceException {		
		// Runs the search's own query unchanged; no deleted filter is added here, so the
		// RubricSearch decides that.
		return super.loadList(s.getQuery(), con);
	}

	/** 
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllRubricsByCourseId(Id courseId) throws PersistenceException {
		SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
		
		query.addWhere("courseId", courseId);
		query.addWhere("deleted", Boolean.FALSE);

		// This method takes no connection parameter and always passes null.
		return super.loadList(query, null);
	}	
	
	/**
	 * {@inheritDoc}
	 */
	public List<Rubric> loadAllRubricsByAssociatedColumnId(Id columnId) throws PersistenceException
	{
		// Loads the named SQL with the rubric map so QueryLoader can read the rows back as Rubric
		// objects. The columnId must be a PkId, because its pk1 fills the gradebookColumnId
		// variable.
		ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
				GET_RUBRICS_BY_ASSOCIATED_ID, RubricMappingFactory.getMap());

		// Set the @Variable value(s)
		query.setVariable("gradebookColumnId", ((PkId)columnId).getPk1());

		// Run the query
		try
		{
			// init must come before executeQuery; it binds the inherited database and container to
			// the query.
			query.init(_bbDatabase, _pm.getContainer());
			query.executeQuery(null);
		}
		catch(PersistenceException pe)
		{
			// A PersistenceException passes through as is, and any other failure is wrapped, so
			// callers only ever see PersistenceException.
			throw pe;
		}
		catch(Exception exc)
		{
			throw new PersistenceException(exc);
		}

		// Reads the rows produced by executeQuery above, so it can only run after the try block
		// succeeds.
		return new QueryLoader<Rubric>().getResults(query);
		
	}
	

}
