/*
 * Provides the shared groundwork for batch import helpers. It resolves the loader and persister
 * for one data type, caches lookups from lower-cased natural identifiers to database ids, checks
 * an input header against the writable attribute definitions, and finds which column holds the
 * identifying attribute. init must run first; it fills the id maps by running select queries whose
 * rows MapResultHandler turns into map entries. processKeyColumn then records _keyColumn, which
 * exists and getKeyColumnId read for every later line. The unique attribute key and the per-line
 * persist, remove and load work are left to subclasses.
 */
package blackboard.platform.batch.helper;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.batch.BatchException;
import blackboard.platform.batch.BatchSuccess;
import blackboard.platform.forms.Form;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseEntityHelper<L extends Loader, P extends Persister> implements EntityHelper {
    /**
     * Attribute name of the primary-key property; it is excluded from the supported attributes and
     * supplies the pk column name in mapIds.
     */
    protected static final String ATTR_KEY_ID = "id";

    /**
     * Names of the two mappings in each id-lookup query; MapResultHandler reads the key and the
     * value back by these names.
     */
    protected static final String MAP_PK = "pk";
    protected static final String MAP_IDENTIFIER = "batchUid";

    /**
     * Stays null when only the no-argument constructor runs, yet init, the id lookups and
     * getSupportedAttributes all read it.
     */
    protected DataType _dataType;
    protected L _loader;
    protected P _persister;
    protected AttributeDefinitionManager _adm;
    protected EntityTypeRegistry _etr;
    /**
     * Maps of lower-cased identifiers to ids, keyed by data type.
     */
    protected Map<DataType, Map<String, Id>> _idMaps;
    /**
     * Data type of forms, whose ids are mapped during initialization.
     */
    protected DataType _formDataType = new DataType(Form.class);
    /**
     * This value is updated by processKeyColumn during batch validation and stored for use during batch processing.
     */
    protected int _keyColumn = -1;

    private BbResourceBundle _bundle = null;

    protected BaseEntityHelper() {
        super();
        _adm = AttributeDefinitionManagerFactory.getInstance();
        _etr = EntityTypeRegistryFactory.getInstance();
        _idMaps = new HashMap<DataType, Map<String, Id>>();
        _bundle = BundleManagerFactory.getInstance().getBundle("clp_batch");
    }

    /**
     * Puts an empty map for the data type so that getDefaultIdMap and exists find a map before
     * init replaces it with the queried one.
     */
    protected BaseEntityHelper(Class<?> dataClass) {
        this();
        _dataType = new DataType(dataClass);
        Map<String, Id> idMap = new HashMap<String, Id>();
        _idMaps.put(_dataType, idMap);
    }

    /**
     * Initialization routine that must be called prior to use of the entity
     * helper object
     */
    @Override
    public void init() throws BatchException {
        // Initialize data access objects
        initLoaderPersister();

        // Map ids
        mapDefaultIds();
        // Maps form integration keys to form pk1 ids, keeping only rows whose entity_key equals
        // this data type's registry key; the result replaces any earlier map held for the form
        // data type.
        mapIds(_formDataType, "form", "integration_key", "pk1", "entity_key", _etr.getKey(_dataType));
    }

    @Override
    public boolean isUniqueAttributeKeyExists() {
        if (getUniqueAttributeKey() != null)
            return true;
        else
            return false;
    }

    @Override
    public int getKeyColumn() {
        return _keyColumn;
    }

    @Override
    public String getKeyColumnId(final String[] line) {
        // A negative index means processKeyColumn has not found the key column.
        if (_keyColumn < 0) {
            /*
             * This is a "should never happen" safety fallback in the event a downstream process neglected to call
             * processKeyColumn or the batch entity is improperly defined.
             */
            StringBuilder buffer = new StringBuilder();
            // Joins every cell with a comma and a space, so a line of "a" and "b" yields "a, b".
            for (int i = 0; i < line.length; i++) {
                buffer.append(line[i]);
                if (i < line.length - 1)
                    buffer.append(", ");
            }
            return buffer.toString();
        }
        return line[_keyColumn];
    }

    @Override
    public boolean exists(final String[] line, final Object extras) {
        // Lower-cases the cell because the map keys are lower-cased, so a cell "ABC" matches a
        // stored identifier "abc"; this needs processKeyColumn to have set _keyColumn to a valid
        // index first.
        return getDefaultIdMap().containsKey(line[_keyColumn].toLowerCase());
    }

    @Override
    public Id mapFromSymbolicReference(final String key, final PropertyAttributeDefinition def) {
        DataType refType = _adm.getIdDataType(def);
        // When no map is cached for the referenced type, the result is UNSET_ID; when a cached map
        // lacks the key, the result is null instead.
        if (!_idMaps.containsKey(refType))
            return Id.UNSET_ID;
        Map<String, Id> idMap = _idMaps.get(refType);

        return idMap.get(key.toLowerCase());
    }

    @Override
    public List<PropertyAttributeDefinition> getSupportedAttributes() {
        List<PropertyAttributeDefinition> supportedAttrDefs = new ArrayList<PropertyAttributeDefinition>();
        Set<PropertyAttributeDefinition> defs = _adm.getPropertyDefinitions(_dataType);
        for (PropertyAttributeDefinition def : defs) {
            int colCount = 0;
            // Skip the clp_sog "type" attribute and workContextId
            if ((!"clp_sog".equals(def.getTableName()) || !def.getName().equals("type"))
                    && !def.getName().equals("workContextId")) {
                // Counts the non-empty column names, so an attribute spanning several columns, or
                // none, is left out.
                for (String s : def.getColumnNames()) {
                    if (StringUtil.notEmpty(s)) {
                        colCount++;
                    }
                }
                if (colCount == 1 && !def.getName().equals(ATTR_KEY_ID) && def.isWritable()) {
                    // System-required definitions are inserted at the front, so they precede
                    // optional ones but in reverse encounter order: required A, optional B, then
                    // required C gives [C, A, B].
                    if (def.isSystemRequired())
                        supportedAttrDefs.add(0, def);
                    else
                        supportedAttrDefs.add(def);
                }
            }
        }
        return supportedAttrDefs;
    }

    @Override
    public List<PropertyAttributeDefinition> getAttributeDefinitions() {
        return getSupportedAttributes();
    }

    @Override
    public Map<String, PropertyAttributeDefinition> getAttributeDefinitionsMap() {
        Map<String, PropertyAttributeDefinition> defMap = new HashMap<String, PropertyAttributeDefinition>();
        for (PropertyAttributeDefinition def : getAttributeDefinitions()) {
            // A later definition with the same name replaces an earlier one.
            defMap.put(def.getName(), def);
        }
        return defMap;
    }

    @Override
    public void processKeyColumn(String[] header, Map<String, PropertyAttributeDefinition> defMap)
            throws BatchException {
        String uidKey = getUniqueAttributeKey();
        List<String> uniqueChecklist = new ArrayList<String>();

        for (int i = 0; i < header.length; i++) {
            // Header cells are trimmed, so " user_id " counts as user_id, both for matching the
            // key and for the definition lookup.
            String col = header[i].trim();
            if (col.equals(uidKey)) {
                _keyColumn = i;
            }

            // Every column must name a supported attribute and appear only once; the first bad
            // column aborts the whole header with a localized message.
            if (!defMap.containsKey(col)) {
                throw new BatchException(_bundle.getString("batch.error.unrecognized.col", col));
            } else if (uniqueChecklist.contains(col)) {
                throw new BatchException(_bundle.getString("batch.error.duplicate.col", col));
            } else {
                uniqueChecklist.add(col);
            }
        }

        // Reached when no header cell equals the unique attribute key, for example the header
        // [name, email] when the key is user_id.
        if (_keyColumn < 0)
            throw new BatchException(_bundle.getString("batch.error.reqcol.notdefined", uidKey));
    }

    protected Map<String, Id> getDefaultIdMap() {
        // Null if no map was ever put for _dataType, as with the no-argument constructor before
        // init.
        return _idMaps.get(_dataType);
    }

    protected void mapDefaultIds() throws BatchException {
        // Maps entity ID's by entity unique identifier (eg. course_id, user_id..)
        mapIds(_dataType);
    }

    protected void mapIds(DataType dataType) throws BatchException {
        // Column names come from the definitions of this helper's own data type, while the table
        // comes from the registry entry for dataType.
        String keyColumn = _adm.getPropertyDefinition(_dataType, getUniqueAttributeKey()).getColumnName();
        String pkColumn = _adm.getPropertyDefinition(_dataType, ATTR_KEY_ID).getColumnName();
        mapIds(dataType, _etr.getTableName(dataType), keyColumn, pkColumn);
    }

    protected void mapIds(DataType dataType, String table, String keyColumn, String pkColumn) throws BatchException {
        // With no filter, every row of the table is mapped.
        mapIds(dataType, table, keyColumn, pkColumn, null, null);
    }

    private void mapIds(DataType dataType, String table, String keyColumn, String pkColumn, String filterColumn,
            String filterValue) throws BatchException {
        try {
            // Builds an object map with just two mappings, the natural identifier and the primary
            // key, so each row becomes one key-to-id entry rather than a full object.
            DbObjectMap map = new ReflectionObjectMap(Object.class, table);
            map.addMapping(new DbStringMapping(MAP_IDENTIFIER, keyColumn, DbMapping.Use.NONE, DbMapping.Use.NONE, false,
                    true));
            map.addMapping(new DbIdMapping(MAP_PK, dataType, pkColumn, DbMapping.Use.NONE, DbMapping.Use.NONE, true));

            MapResultHandler resultHandler = new MapResultHandler(map);
            SimpleSelectQuery query = new SimpleSelectQuery(map, resultHandler);

            // The filter column is added to the map as well as to the where clause, restricting
            // the rows to those whose filterColumn equals filterValue.
            if (filterColumn != null) {
                map.addMapping(
                        new DbStringMapping(filterColumn, filterColumn, DbMapping.Use.NONE, DbMapping.Use.NONE, false, true));
                query.addWhere(filterColumn, filterValue);
            }

            BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            // Running the query passes each returned row to resultHandler.process.
            pm.runDbQuery(query);

            Map<String, Id> result = resultHandler.getResult();
            // Replaces, rather than merges with, any map already held for dataType, so calling
            // init again rebuilds the lookups.
            _idMaps.put(dataType, result);
        } catch (PersistenceException e) {
            throw new BatchException(String.format("Could not map ids for data type %s", dataType.toString()), e);
        }
    }

    /**
     * Initialize the loader and persister for this DataType.
     */
    @SuppressWarnings("unchecked")
    private void initLoaderPersister() throws BatchException {
        // The loader and persister are looked up by keys derived from _dataType.
        String loaderKey = DataType.toDbLoaderType(_dataType);
        String persisterKey = DataType.toDbPersisterType(_dataType);

        try {
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            // These casts are unchecked, so a loader or persister of the wrong type fails only
            // where a subclass uses it as L or P.
            _loader = (L) pm.getLoader(loaderKey);
            _persister = (P) pm.getPersister(persisterKey);
        } catch (PersistenceException e) {
            String msg = String.format("Could not initialize data access objects for data type %s",
                    _dataType.toString());
            throw new BatchException(msg, e);
        }
    }

    @Override
    public String mapToSymbolicReference(final Id id, final PropertyAttributeDefinition def) {
        // Returns null, so the base class turns no id back into a key.
        return null;
    }

    @Override
    public String[] getFixedHeaderRow() {
        // Null means no fixed header row is imposed.
        return null;
    }

    @Override
    public int minimumColumns() {
        // Zero sets no lower bound on the column count.
        return 0;
    }

    @Override
    public boolean variableLineLengthAllowed() {
        // False means every line is expected to have a fixed length.
        return false;
    }

    @Override
    public BatchSuccess previewRemove(String[] line, Object extras) {
        // Returns null, so the base class gives no removal preview.
        return null;
    }

    /**
     * Collects the rows from one id query into a map from lower-cased identifier to Id.
     */
    private static class MapResultHandler implements UnmarshallSelectQuery.CustomResultHandler {
        Map<String, Id> _resultMap = new HashMap<String, Id>();
        DbObjectMap _objectMap;

        private MapResultHandler(DbObjectMap objectMap) {
            _objectMap = objectMap;
        }

        public Map<String, Id> getResult() {
            return _resultMap;
        }

        @Override
        public void process(Container container, ResultSet rst) throws SQLException {
            try {
                // A row with a null identifier cannot be looked up by key, so it is left out of
                // the map.
                String identifier = (String) _objectMap.getMapping(MAP_IDENTIFIER).unmarshall(container, rst, "");
                if (identifier == null) {
                    return;
                }
                // Keys are lower-cased, so when two rows differ only in case, the later row's id
                // overwrites the earlier one.
                String key = identifier.toLowerCase();
                Id id = (Id) _objectMap.getMapping(MAP_PK).unmarshall(container, rst, "");

                _resultMap.put(key, id);
            } catch (PersistenceException e) {
                // do nothing for now
            }
        }

    }
}
