/*
 * Loads form fields from the field table in three ways: one field by primary key, all fields of a
 * step, or all fields reachable from a form through its steps. It can also count how many fields
 * are bound to a given attribute. Each lookup comes as a pair, where the overload without a
 * connection passes null to the overload that takes one. FieldDbMap.MAP turns rows into objects,
 * and its newObjectInstance builds the concrete Field subclass; the count uses its own
 * hand-written SQL instead.
 */
package blackboard.platform.forms.service.impl;

import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.service.FieldDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class FieldDbLoaderImpl extends NewBaseDbLoader<Field> implements FieldDbLoader {

    public FieldDbLoaderImpl() {
    }

    /****************************** INSTANCE LOADERS ********************************************/

    public Field loadById(Id id) throws KeyNotFoundException, PersistenceException {
        return loadById(id, null);
    }

    public Field loadById(Id id, Connection con)
            throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(FieldDbMap.MAP);
        // Matches on the mapped "id" property, which FieldDbMap ties to the pk1 column, and
        // loadObject turns the matching row into a Field.
        query.addWhere("id", id);
        return loadObject(query, con);
    }

    public List<Field> loadByStepId(Id StepId) throws KeyNotFoundException, PersistenceException {
        return loadByStepId(StepId, null);
    }

    public List<Field> loadByStepId(Id StepId, Connection con)
            throws KeyNotFoundException, PersistenceException {

        SimpleSelectQuery query = new SimpleSelectQuery(FieldDbMap.MAP);
        // "StepId" is the mapping name for the step_pk1 column, including its capital S, so this
        // returns every field belonging to the step.
        query.addWhere("StepId", StepId);
        return loadList(query, con);
    }

    public List<Field> loadByFormId(Id formId) throws KeyNotFoundException, PersistenceException {
        return loadByFormId(formId, null);
    }

    public List<Field> loadByFormId(Id formId, Connection con)
            throws KeyNotFoundException, PersistenceException {
        SimpleJoinQuery query = new SimpleJoinQuery(FieldDbMap.MAP, "field");
        query.setSingleObject(true);
        // Joins step on step.id = field.StepId, then form on form.id = step.FormId. Because both
        // joins are inner, a field is found only through a step that belongs to an existing form.
        query.addJoin(SimpleJoinQuery.JoinType.Inner, StepDbMap.MAP, "step", "id", "StepId", false);
        query.addJoin(SimpleJoinQuery.JoinType.Inner, FormDbMap.MAP, "form", "id", "step", "FormId", false);

        Criteria criteria = query.getCriteria();
        // The criterion is built against the "form" alias, so the filter compares form.id with
        // formId rather than any column of field.
        CriterionBuilder builder = criteria.createBuilder("form");
        Criterion entityFilter = builder.equal("id", formId);
        criteria.add(entityFilter);
        List<Field> retList = super.loadList(query, con);
        return retList;
    }

    public int loadCountByAttributeNameAndEntityDatatype(final String attributeName, final DataType entityDatatype, Connection con)
    throws PersistenceException {
        // The constructor converts the DataType into its registry key, the same string kept in the
        // attribute_entity_type column.
        LoadCountByAttributeNameAndEntityDatatype query = new LoadCountByAttributeNameAndEntityDatatype(attributeName, entityDatatype);
        _pm.runDbQuery(query, con);
        // A count without GROUP BY yields one row, so no matches gives 0; -1 is returned only if
        // no row was processed.
        return query.getCount();
    }

    /**
     * Hand-written select that counts the fields bound to one attribute name of one entity type;
     * _count carries the result from processRow to getCount.
     */
    private static class LoadCountByAttributeNameAndEntityDatatype extends SelectQuery {

        String _attributeName;
        String _entityKey;
        int _count;

        private LoadCountByAttributeNameAndEntityDatatype(String attributeName, DataType entityDatatype) {
            _attributeName = attributeName;
            String key = EntityTypeRegistryFactory.getInstance().getKey(entityDatatype);
            _entityKey = key;
            // -1 marks that no row has been read yet.
            _count = -1;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException {
            StringBuilder sql = new StringBuilder();
            sql.append("select count(pk1) key_count ");
            sql.append("from field ");
            // The parameters are bound in the order attribute name, then entity key, so reordering
            // the placeholders means changing the setString indices too.
            sql.append("where attribute_name=? and attribute_entity_type=?");
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            stmt.setString(1, _attributeName);
            stmt.setString(2, _entityKey);
            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException {
            // Reads the column by the alias key_count, which must match the alias in the SQL
            // above.
            _count = DbUtil.getInteger(rst, "key_count");
            addResult(_count);
        }

        protected int getCount() {
            return _count;
        }
    }
}
