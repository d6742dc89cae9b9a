package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.UnmarshallingPostProcessing;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The default DbUnmarshaller for instances of BbObject
 *
 */
public class DbBbObjectMapUnmarshaller implements DbObjectMapUnmarshaller {
    /**
     * Typical constructor, using a base name of ""
     *
     * @param map
     */
    public DbBbObjectMapUnmarshaller(DbObjectMap map) {
        this(map, "");
    }

    /**
     * Constructor that takes an additional table alias to use when mapping the objects from the DB.
     *
     * @param map
     * @param strTableAlias
     */
    public DbBbObjectMapUnmarshaller(DbObjectMap map, String strTableAlias) {
        _map = map;
        _strTableAlias = strTableAlias;
    }

    @Override
    public void init(Container container, ResultSet rst) {
        _container = container;
        _rst = rst;
    }

    /**
     * Add a nested mapping.
     *
     * @param strName The field name in the object that the result from unmarshalling the nested mapping should be stored.
     * @param map
     * @param strTableAlias
     */
    public void addNestedMapping(String strName, DbObjectMap map, String strTableAlias) {
        _nestedMappings.add(new NestedMapping(strName, map, strTableAlias));
    }

    /**
     * Unmarshalls the current record of the ResultSet using this DbObjectMapUnmashaller.
     *
     * @return Object
     * @throws PersistenceException
     *             If the target object cannot be instantiated or populated.
     * @throws SQLException
     *             If there is an error reading the record.
     */
    @Override
    public Object unmarshall() throws PersistenceException, SQLException {
        // A null top-level target, which happens when its primary key is null, is returned
        // without nested values.
        Object target = unmarshall(_map, _strTableAlias);
        if (target == null) {
            return null;
        }

        // handle any nested mappings
        for (NestedMapping mapping : _nestedMappings) {
            Object value = unmarshall(mapping._nestedMap, mapping._nestedTableAlias);

            // Nested values are set through the top-level map, even though the nested object came
            // from its own map.
            _map.setTargetValue(target, mapping._strName, value);
        }
        return target;
    }

    protected Object getTargetObject(DbObjectMap objectMap, String tableAlias) throws SQLException, PersistenceException {
        try {
            return objectMap.newObjectInstance(_rst, tableAlias);
        } catch (RuntimeException e) { // convert any exceptions caught to PersistenceException
            throw new PersistenceException("Error instantiating object during unmarshall.", e);
        }
    }


    protected Object unmarshall(DbObjectMap objectMap, String tableAlias) throws SQLException, PersistenceException {
        Object target = getTargetObject(objectMap, tableAlias);

        for (DbMapping mapping : objectMap.getMappingList()) {
            Object obj = mapping.unmarshall(_container, _rst, tableAlias);

            // A null primary key means the row has no object, for example an unmatched outer join,
            // so null is returned instead of a half-filled target.
            if (mapping.getIsPrimaryKey() && obj == null) {
                // if it is already null, no use in setting the remaining attributes of target so just
                // return null
                return null;
            } else {
                // Values are set through the map being unmarshalled, which may be a nested map.
                objectMap.setTargetValue(target, mapping.getName(), obj);
            }
        }

        // if there have been post processing performed, process them now...
        List<UnmarshallingPostProcessing> uppList = objectMap.getUnmarshallingPostProcessing();
        // Post-processing runs only after every mapping has been set, so it sees the fully
        // populated target.
        for (int j = 0; j < uppList.size(); j++) {
            UnmarshallingPostProcessing upp = uppList.get(j);
            upp.unmarshallingPostProcessing(target, _container, _rst);
        }

        return target;
    }

    @Override
    public DbObjectMap getDbObjectMap() {
        return _map;
    }


    protected Container _container = null;   // the container to use when getting the Id
    protected ResultSet _rst = null;         // the resultset to get/set the column values
    protected DbObjectMap _map = null;       // Default DbObjectMap
    protected String _strTableAlias = "";    // Table prefix name to use when mapping objects

    /**
     * Encapsulation to allow for nested dbobjectmap mappings.
     */
    private static class NestedMapping {
        protected NestedMapping(String strName, DbObjectMap map, String strTableAlias) {
            _strName = strName;
            _nestedMap = map;
            _nestedTableAlias = strTableAlias;
        }

        public String _strName = null;
        public DbObjectMap _nestedMap = null;
        public String _nestedTableAlias = null;
    }

    protected List<NestedMapping> _nestedMappings = new ArrayList<NestedMapping>();
}
