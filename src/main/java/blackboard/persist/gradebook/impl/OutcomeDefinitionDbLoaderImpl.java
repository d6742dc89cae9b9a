/*
 * Loads gradebook column definitions from the gradebook_main table through OutcomeDefinitionDbMap,
 * mostly by building a SimpleSelectQuery on one mapped property plus a not-deleted filter and
 * handing it to the inherited loadObject or loadList. Most lookups come in pairs: the shorter
 * overload passes a null connection to the overload that takes a Connection, which does the work.
 * loadByCourseIdAndCategoryTitle first resolves the category through the category loader and then
 * queries by its id. Two paths use raw SQL instead of the map. The class average calls a database
 * function chosen per vendor, and LoadOutcomesByCourseIdQuery joins outcomes with their attempts
 * row by row.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutcomeDefinitionDbLoaderImpl extends NewBaseDbLoader<OutcomeDefinition> implements
        OutcomeDefinitionDbLoader {

    @Override
    public OutcomeDefinition loadById(Id id) throws KeyNotFoundException, PersistenceException {
        return loadById(id, null);
    }

    @Override
    public OutcomeDefinition loadById(Id id, Connection con) throws KeyNotFoundException,
            PersistenceException {
        // The lookup is by primary key, but rows flagged deleted are still excluded, so a deleted
        // definition is reported as not found rather than returned.
        SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
        query.addWhere("id", id);
        query.addWhere("deleted_ind", Boolean.FALSE);
        return super.loadObject(query, con);
    }

    @Override
    public OutcomeDefinition loadByContentId(Id id) throws KeyNotFoundException, PersistenceException {
        return loadByContentId(id, null);
    }

    @Override
    public OutcomeDefinition loadByContentId(Id id, Connection con) throws KeyNotFoundException,
            PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
        // Property names such as contentId are translated to columns by OutcomeDefinitionDbMap,
        // here to course_contents_pk1.
        query.addWhere("contentId", id);
        query.addWhere("deleted_ind", Boolean.FALSE);
        return super.loadObject(query, con);
    }

    @Override
    public OutcomeDefinition loadByAsiDataId(Id id) throws KeyNotFoundException, PersistenceException {
        return loadByAsiDataId(id, null);
    }

    @Override
    public OutcomeDefinition loadByAsiDataId(Id id, Connection con) throws KeyNotFoundException,
            PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
        query.addWhere("asiObjectId", id);
        query.addWhere("deleted_ind", Boolean.FALSE);
        return super.loadObject(query, con);
    }

    @Override
    public List<OutcomeDefinition> loadByCourseId(Id courseId) throws KeyNotFoundException,
            PersistenceException {
        return loadByCourseId(courseId, Order.DEFAULT, null);
    }

    @Override
    public List<OutcomeDefinition> loadByCourseId(Id courseId, Order order)
            throws KeyNotFoundException, PersistenceException {
        return loadByCourseId(courseId, order, null);
    }

    @Override
    public List<OutcomeDefinition> loadOutcomesByCourseId(Id courseId) throws KeyNotFoundException,
            PersistenceException {
        return loadOutcomesByCourseId(courseId, null);
    }

    @Override
    public List<OutcomeDefinition> loadOutcomesByCourseId(Id courseId, Connection con)
            throws KeyNotFoundException, PersistenceException {
        // A new query object is built on every call, so the outcome map it fills is never shared
        // between calls.
        LoadOutcomesByCourseIdQuery query = new LoadOutcomesByCourseIdQuery(courseId);
        return super.loadList(query, con);
    }

    @Override
    public List<OutcomeDefinition> loadByCourseContentId(Id contentId) throws KeyNotFoundException,
            PersistenceException {
        return loadByCourseContentId(contentId, null);
    }

    @Override
    public List<OutcomeDefinition> loadByCourseContentId(Id contentId, Connection con)
            throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
        query.addWhere("contentId", contentId);
        query.addWhere("deleted_ind", Boolean.FALSE);
        // Sorting by id gives a stable order when several definitions point at the same content
        // item.
        query.addOrderBy("id");
        return super.loadList(query, con);
    }

    @Override
    public List<OutcomeDefinition> loadByCourseId(Id courseId, Order order, Connection con)
            throws KeyNotFoundException, PersistenceException {

        SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
        query.addWhere("courseId", courseId);
        query.addWhere("deleted_ind", Boolean.FALSE);
        // A null order falls back to Order.DEFAULT, so callers may pass null safely; the chosen
        // order supplies the sort field through toFieldName.
        if (null == order) {
            order = Order.DEFAULT;
        }
        query.addOrderBy(order.toFieldName());
        return super.loadList(query, con);
    }

    @Override
    public List<OutcomeDefinition> loadByCategoryId(Id categoryId) throws KeyNotFoundException,
            PersistenceException {
        return loadByCategoryId(categoryId, null);
    }

    @Override
    public List<OutcomeDefinition> loadByCategoryId(Id categoryId, Connection con)
            throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
        query.addWhere("categoryId", categoryId);
        query.addWhere("deleted_ind", Boolean.FALSE);
        return super.loadList(query, con);
    }

    @Override
    public List<OutcomeDefinition> loadByScaleId(Id scaleId) throws KeyNotFoundException, PersistenceException {
        return loadByScaleId(scaleId, null);
    }

    @Override
    public List<OutcomeDefinition> loadByScaleId(Id scaleId, Connection con)
            throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
        query.addWhere("scaleId", scaleId);
        query.addWhere("deleted_ind", Boolean.FALSE);
        return super.loadList(query, con);
    }

    @Override
    public List<OutcomeDefinition> loadByCourseIdAndCalculationType(Id courseId, OutcomeDefinition.CalculationType ct, Connection con)
            throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
        query.addWhere("courseId", courseId);
        // The enum is stored through the calculated_ind mapping, so TOTAL matches rows holding T,
        // WEIGHTED_TOTAL W and NON_CALCULATED N.
        query.addWhere("calculationType", ct);
        query.addWhere("deleted_ind", Boolean.FALSE);
        return super.loadList(query,con);
    }

    @Override
    public List<OutcomeDefinition> loadByCourseIdAndCalculationType(Id courseId, OutcomeDefinition.CalculationType ct)
            throws KeyNotFoundException, PersistenceException {
        return loadByCourseIdAndCalculationType(courseId,ct,null);
    }

    @Override
    public OutcomeDefinition loadByCourseIdAndCategoryTitle(Id courseId, String categoryTitle)
            throws KeyNotFoundException, PersistenceException {
        return loadByCourseIdAndCategoryTitle(courseId, categoryTitle, null);
    }

    @Override
    public OutcomeDefinition loadByCourseIdAndCategoryTitle(Id courseId, String categoryTitle,
            Connection con) throws KeyNotFoundException, PersistenceException {

        // find the category
        OutcomeDefinitionCategoryDbLoader odcLoader = 
            (OutcomeDefinitionCategoryDbLoader) _pm.getLoader( "OutcomeDefinitionCategoryDbLoader" );
        // Resolving the category by title happens first; any exception from the category loader
        // propagates and no definition query runs.
        OutcomeDefinitionCategory category = odcLoader.loadByCourseIdAndTitle(courseId, categoryTitle,con);

        // find the column for the category (ASSUMES that only 1 column is needed - must be last/only)
        SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
        query.addWhere( "courseId", courseId       );
        // The category id alone is not enough, because the course filter is kept as well.
        // loadObject yields a single definition, so this relies on the one-column assumption
        // stated above.
        query.addWhere( "categoryId",   category.getId() );
        query.addWhere( "deleted_ind",  Boolean.FALSE   );
        return super.loadObject(query, con);
    }

    /**
     * Returns all OutcomeDefinitions for a given course and category title.  Useful when you want to return all columns in a given category.
     */
    @Override
    public List<OutcomeDefinition> loadListByCourseIdAndCategoryTitle( Id courseId, String categoryTitle )
            throws KeyNotFoundException, PersistenceException {
        return loadListByCourseIdAndCategoryTitle(courseId, categoryTitle, null);
    }

    @Override
    public List<OutcomeDefinition> loadListByCourseIdAndCategoryTitle( Id courseId, String categoryTitle, Connection con )
            throws KeyNotFoundException, PersistenceException {
        // Aliases o and c name gradebook_main and the category table, so each set of criteria
        // below must use the alias of its own table.
        SimpleJoinQuery query = new SimpleJoinQuery(OutcomeDefinitionDbMap.MAP, "o");
        query.setSingleObject(true);
        SimpleJoinQuery.Join outcomeDefinitionTypeJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner,
                OutcomeDefinitionCategoryDbMap.MAP, "c", "id", "categoryId", false);
        // These criteria restrict the joined category to the given title within the same course,
        // so a title reused in another course does not match.
        Criteria joinCriteria = outcomeDefinitionTypeJoin.getCriteria();
        joinCriteria.add(joinCriteria.equal("title", categoryTitle));
        joinCriteria.add(joinCriteria.equal("courseId", courseId));

        Criteria coreCriteria = query.getCriteria();
        // The builder is bound to alias o so that courseId and deleted_ind resolve against
        // gradebook_main and not against the category table.
        CriterionBuilder cb = coreCriteria.createBuilder("o");
        coreCriteria.add(cb.equal("courseId", courseId));
        coreCriteria.add(cb.equal("deleted_ind", Boolean.FALSE));

        return super.loadList(query, con);
    }

    @Override
    public float loadClassAverageById(Id outcomeDefinitionId) throws KeyNotFoundException, PersistenceException {
    	
    	Connection con = null;
    	float result = 0.0f;
    	ConnectionManager conMgr = null;
    	
    	try {
    		// The connection is taken here and released in the finally block below, so the
    		// overload that takes a Connection never closes it.
    		conMgr = this._bbDatabase.getConnectionManager();
    		con = conMgr.getConnection();
    		result = loadClassAverageById(outcomeDefinitionId, con);
    	} catch (ConnectionNotAvailableException cnae) {
        	// Only a failure to obtain a connection is wrapped here; exceptions from the
        	// calculation itself pass through unchanged.
        	throw new PersistenceException( "cannot get connection", cnae);
        } finally {
        	try {
        		// conMgr stays null only if getConnectionManager threw, and then there is nothing
        		// to release. Errors from releasing are swallowed so they cannot replace the
        		// result or an exception already thrown.
        		if (null != conMgr)
        			conMgr.releaseConnection(con);
        	} catch (Throwable ignoreIt) {}
        }
        
        return result;
    }
    
    @Override
    public float loadClassAverageById(Id outcomeDefinitionId,Connection conn) throws KeyNotFoundException ,PersistenceException
    {
		String sqlStatement = null;

		
		// The average comes from the database function get_gb_average. SQL Server needs the dbo
		// schema prefix to call a scalar function, while Oracle calls it unqualified.
		if( _bbDatabase.isSqlServer() )
			sqlStatement = "select dbo.get_gb_average( pk1 ) as class_avg from gradebook_main where pk1=? and deleted_ind='N'";
		else if( _bbDatabase.isOracle() )
			sqlStatement = "select get_gb_average( pk1 ) as class_avg from gradebook_main where pk1=? and deleted_ind='N'";
		
		PreparedStatement stmt = null;
		ResultSet result = null;
		float fltValue = 0.0f;

		try
        {
			stmt = conn.prepareStatement(sqlStatement);
			// The single placeholder is the pk1 of the gradebook_main row.
			Bb5Util.setId(stmt, 1, outcomeDefinitionId);
            
			result = stmt.executeQuery();
            
            // If no row matches, for example an unknown or deleted id, the method returns 0.0
            // rather than throwing KeyNotFoundException, and a null average also reads as 0.0.
            if ( result.next() )
            	fltValue = DbUtil.getFloat(result, "class_avg", 0.0f);
        }
		catch (Exception e)
        {
			// Any failure, including SQL errors, is rethrown as PersistenceException with the
			// cause kept.
			throw new PersistenceException("class average cannot be calculated", e);
        }
        finally
        {
            // Only the result set and statement are closed; the connection belongs to the caller.
            DbUtil.closeResultSet(result);
            DbUtil.closeStatement(stmt);
        }
    	return fltValue;
    }


    /**
     * Custom query that returns each outcome of a course once, with its attempts attached, from a
     * single joined result set.
     */
    private static class LoadOutcomesByCourseIdQuery extends SelectQuery {

        Id _courseId = null;
        /**
         * Keyed by outcome id, it holds the first instance read for each outcome so that later
         * rows add attempts to that same object.
         */
        Map<Id, Outcome> _outcomeMap;
        DbBbObjectMapUnmarshaller _outcomeUnmarshaller;
        DbBbObjectMapUnmarshaller _attemptUnmarshaller;

        public LoadOutcomesByCourseIdQuery(Id courseId) {
            _courseId = courseId;
            _outcomeMap = new HashMap<Id, Outcome>();
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException {

            StringBuilder sqlColumns = new StringBuilder();
            // Column lists are prefixed with aliases O and A, matching the aliases used in the SQL
            // below and by the unmarshallers in processRow.
            sqlColumns.append(OutcomeDbMap.MAP.getSelectColumnListSql("O") + ", ");
            sqlColumns.append(AttemptDbMap.MAP.getSelectColumnListSql("A"));

            StringBuilder sql = new StringBuilder();

            String outcomeDefinitionTable = OutcomeDefinitionDbMap.MAP.getTableName();
            String outcomeTable = OutcomeDbMap.MAP.getTableName();
            String attemptTable = AttemptDbMap.MAP.getTableName();

            // Both branches build the same query: definitions of the course that are not deleted,
            // inner-joined to outcomes and left-outer-joined to attempts. Oracle uses the (+)
            // outer-join syntax and the other databases use ANSI joins.
            if (getBbDatabase().isOracle()) {
                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + outcomeDefinitionTable + " OD, " + outcomeTable + " O, "
                        + attemptTable + " A");
                sql.append(" where OD.crsmain_pk1 = ? and OD.deleted_ind <> 'Y' and ");
                sql.append("       OD.pk1 = O.gradebook_main_pk1 and ");
                // The outer join keeps outcomes that have no attempts, which come back as a single
                // row whose attempt columns are null.
                sql.append("       O.pk1 = A.gradebook_grade_pk1 (+) ");
                // Ordering by attempt modification date makes each outcome's attempts arrive, and
                // get added, oldest first.
                sql.append(" order by A.date_modified");
            } else {
                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + outcomeDefinitionTable + " OD inner join " + outcomeTable
                        + " O");
                sql
                        .append("   on (OD.pk1 = O.gradebook_main_pk1 and OD.crsmain_pk1 = ? and OD.deleted_ind <> 'Y') ");
                sql.append(" left join " + attemptTable + " A");
                sql.append("   on (O.pk1 = A.gradebook_grade_pk1)");
                sql.append(" order by A.date_modified");
            }
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            // The course id binds the only placeholder, which in both variants is the crsmain_pk1
            // test.
            Bb5Util.setId(stmt, 1, _courseId);
            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException {
            // The unmarshallers need the result set to initialise, so they are created on the
            // first row and reused for every later row.
            if (null == _outcomeUnmarshaller) {
                _outcomeUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDbMap.MAP, "O");
                _outcomeUnmarshaller.init(getContainer(), rst);
            }
            if (null == _attemptUnmarshaller) {
                _attemptUnmarshaller = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, "A");
                _attemptUnmarshaller.init(getContainer(), rst);
            }

            // An outcome is unmarshalled on every row, but only the first copy per id is kept and
            // added to the results. For rows (X,a1), (X,a2), (Y,no attempt), the result is X then
            // Y, with X holding a1 and a2 in that order.
            Outcome outcome = (Outcome) _outcomeUnmarshaller.unmarshall();
            if (!_outcomeMap.containsKey(outcome.getId())) {
                _outcomeMap.put(outcome.getId(), outcome);
                addResult(outcome);
            }

            Attempt attempt = (Attempt) _attemptUnmarshaller.unmarshall();
            // A row with no attempt yields nothing to attach. Any attempt that is found goes to
            // the stored outcome, which its own row has already put in the map.
            if (null != attempt) {
                _outcomeMap.get(attempt.getOutcomeId()).addAttempt(attempt);
            }
        }

    }

    @Override
    public OutcomeDefinition loadByLinkRefId( String link_ref_id )
            throws PersistenceException
    {
        return loadByLinkRefId( link_ref_id, null );
    }

    @Override
    public OutcomeDefinition loadByLinkRefId( String link_ref_id, Connection con )
            throws PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery( OutcomeDefinitionDbMap.MAP );
        query.addWhere( "linkId",       link_ref_id );
        // linkId maps to the linkrefid column; deleted definitions are excluded as in the other
        // lookups.
        query.addWhere( "deleted_ind",  Boolean.FALSE  );
        return super.loadObject( query, con );
    }

    @Override
    public OutcomeDefinition loadByCourseIdAndLinkRefId( Id course_id, String link_ref_id )
            throws PersistenceException
    {
        return loadByCourseIdAndLinkRefId( course_id, link_ref_id, null );
    }
    
    @Override
    public OutcomeDefinition loadByCourseIdAndLinkRefId( Id course_id, String link_ref_id, Connection con )
            throws PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery( OutcomeDefinitionDbMap.MAP );
        // This lookup filters only on link id and course, so it matches rows whether or not they
        // are flagged deleted.
        query.addWhere( "linkId",   link_ref_id );
        query.addWhere( "courseId", course_id );
        return super.loadObject( query, con );
    }

}
