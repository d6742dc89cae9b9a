/*
 * Builds object maps from annotated classes and caches one per class. getMap looks the class up in
 * a static cache under a lock; on a miss it builds a FieldObjectMap from the class's Table
 * annotation and from each field for which MappingEntryFactory yields an entry. The caller
 * receives a clone of the cached map rather than the cached instance. Each entry is first
 * pre-processed, which sets defaults for primary keys and checks Id fields, and createMapping then
 * turns it into the DbMapping subclass chosen by its field type.
 */
package blackboard.persist.impl.mapping.annotation;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.AbstractDbMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbDoubleMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbMoneyMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbRowVersionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.DbTypedIdMapping;
import blackboard.persist.impl.mapping.ExtendedDataMapping;
import blackboard.persist.impl.mapping.FieldObjectMap;
import blackboard.util.ReflectionUtil;
import blackboard.util.StringUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class AnnotationMappingFactory {

    /**
     * A plain HashMap; all access is synchronized on the map itself.
     */
    private static HashMap<Class<?>, DbObjectMap> _cache = new HashMap<Class<?>, DbObjectMap>();
    /**
     * Prefix that is stripped from field names when a mapping name has to be derived from the
     * field.
     */
    private static final String PREFIX = "_";
    
    /**
     * The first call for a class builds and stores its map while holding the lock, so concurrent
     * first calls build it only once. If createMap throws, nothing is stored and the next call
     * tries again.
     */
    public static final DbObjectMap getMap(Class<?> clazz) {

        DbObjectMap map;
        synchronized (_cache) {
            map = _cache.get(clazz);
            
            if (map == null) {
            	map = createMap(clazz);
            	_cache.put(clazz, map);
            }
        }

        // The clone is taken outside the lock, and only the cached instance is shared between
        // callers.
        return (DbObjectMap) map.clone();
    }
    
    /**
     * Fails with a RuntimeException when the class has no Table annotation. The fields come from
     * ReflectionUtil.getAllFields with Object.class as the second argument. A field yields a
     * mapping only when MappingEntryFactory returns an entry for it.
     */
    private static final DbObjectMap createMap(Class<?> clazz) {
    	
    	Table tableAnn = clazz.getAnnotation(Table.class);
        
        if (tableAnn == null)
        	throw new RuntimeException("The specified class must contain a Table annotation");
        
        String table = tableAnn.value();
        String tableAlias = tableAnn.alias();
        DbObjectMap map =  new FieldObjectMap(clazz, table, tableAlias);
        List<Field> fields = ReflectionUtil.getAllFields(clazz, Object.class);

        for (Field field : fields) {

            // A null entry means the field is not mapped and is skipped.
            MappingEntry entry = MappingEntryFactory.create(field);

            if (entry != null)
                map.addMapping(createMapping(preProcess(entry, clazz)));
        }
        
        return map;
    }
    
    /**
     * Changes the entry in place and returns that same entry, so the call can be nested inside
     * createMapping.
     */
    private static MappingEntry preProcess(MappingEntry entry, Class<?> clazz) {
    	
    	// if this is a primary key field, default insert and update uses to OUTPUT and None respectively
    	if (entry.isPrimaryKey()) {
    		// A primary key is always output on insert and never written on update; these values
    		// replace whatever uses the entry carried.
    		entry.setInsertUse(Use.Output);
    		entry.setUpdateUse(Use.None);
    	} 
    	
    	// preprocess Id types
        if (entry.getFieldType() == MappingEntry.FieldType.Id && entry.getRefersTo() == null) {

        	// An Id field without a target class refers to the declaring class when it is the
        	// primary key. Any other such field must either have a null RefersTo or declare
        	// exactly two columns, or creation fails.
        	if (entry.isPrimaryKey())
        		entry.setRefersTo(clazz);
        	else {
        		if (entry.hasNullRefersTo())
                	; // do nothing, the data type will be set dynamically
            	else if (entry.getColumns().size() == 2) 
            		; // do nothing, the data type will be drawn from the second column
            	else
            		throw new RuntimeException("Non-primary key fields of type Id must also include a RefersTo annotation or additional column for dynamic data type.");
        	}
        }
    	
    	return entry;
    }
    
    @SuppressWarnings("deprecation")
	private static DbMapping createMapping(MappingEntry entry) {
        
        AbstractDbMapping mapping = null;
        MappingEntry.FieldType fieldType = entry.getFieldType();
        
        if (!entry.getFieldType().isSupported())
            throw new RuntimeException("Entry has an unsupported field type");

        String mappingName = entry.getDef();
        String physicalName = entry.getName();
        
        if ( StringUtil.isEmpty(mappingName) ) 
        	if (physicalName.startsWith( PREFIX ))
        		mappingName = physicalName.substring(PREFIX.length()); // strip _ prefix for mapping name if no Def anno
        	else
        		mappingName = physicalName; 
        
        switch (fieldType) {
            
            case String:
            	// A lob string gets a CLOB mapping; any other string gets a plain string mapping.
            	// Both pass the multi-byte flag on.
            	if (entry.isLob())
            		mapping = new DbClobMapping
            		(
            			mappingName, entry.getColumns().get(0),
                        entry.getInsertUse().toDbMappingUse(),
                        entry.getUpdateUse().toDbMappingUse(),
                        entry.isPrimaryKey(), entry.isMultiByte()
                    );
            	else
                	mapping = new DbStringMapping
                	(
                        mappingName, entry.getColumns().get(0),
                        entry.getInsertUse().toDbMappingUse(),
                        entry.getUpdateUse().toDbMappingUse(),
                        entry.isPrimaryKey(), entry.isMultiByte()
                );
            
             break;

            case Id:
            	
            	// Checks run in this order: a non-empty class name wins over a second column,
            	// which wins over getRefersTo. The loaded class is handed to new DataType
            	// directly, without getDataType's null check.
            	if (entry.getRefersToByName() != null && entry.getRefersToByName().length() > 0) {
            		Class<?> clazz = null;
            		try { clazz = Class.forName(entry.getRefersToByName()); } catch (Exception exc) { /* an unresolved class leaves clazz null */ }
            		
            		mapping = new DbIdMapping
                    (
                        mappingName, new DataType(clazz), entry.getColumns().get(0),
                        entry.getInsertUse().toDbMappingUse(),
                        entry.getUpdateUse().toDbMappingUse(),
                        entry.isPrimaryKey()
                    );
            	}
            	else if (entry.getColumns().size() == 2)
                    mapping = new DbTypedIdMapping
                    (
                         mappingName, entry.getColumns().get(0), entry.getColumns().get(1),
                         entry.getInsertUse().toDbMappingUse(),
                         entry.getUpdateUse().toDbMappingUse(),
                         entry.isPrimaryKey()
                    );
                else {
                	// This branch also covers a null RefersTo, which getDataType turns into
                	// DataType.NULL_DATA_TYPE.
                	mapping = new DbIdMapping
                    (
                        mappingName, getDataType(entry.getRefersTo()), entry.getColumns().get(0),
                        entry.getInsertUse().toDbMappingUse(),
                        entry.getUpdateUse().toDbMappingUse(),
                        entry.isPrimaryKey()
                    );
                
                }

                break;

            case Boolean:
                
                mapping = new DbBooleanMapping
                (
                    mappingName, entry.getColumns().get(0),
                    entry.getInsertUse().toDbMappingUse(),
                    entry.getUpdateUse().toDbMappingUse(),
                    entry.isPrimaryKey()
                );
                
                break;
                
            case Calendar:
                
                mapping = new DbCalendarMapping
                (
                    mappingName, entry.getColumns().get(0),
                    entry.getInsertUse().toDbMappingUse(),
                    entry.getUpdateUse().toDbMappingUse(),
                    entry.isPrimaryKey()
                );
                
                break;
                
            case JavaEnum:
            	
            	// The enum constants come from the field's own class, and no primary key flag is
            	// passed on for this type.
            	mapping = new DbJavaEnumMapping
                (
                    mappingName, entry.getColumns().get(0),
                    entry.getInsertUse().toDbMappingUse(),
                    entry.getUpdateUse().toDbMappingUse(),
                    (Enum[]) entry.getFieldClass().getEnumConstants()
                );
            	
            	break;
                
            case Integer:
                
                mapping = new DbIntegerMapping
                (
                    mappingName, entry.getColumns().get(0),
                    entry.getInsertUse().toDbMappingUse(),
                    entry.getUpdateUse().toDbMappingUse(),
                    entry.isPrimaryKey()
                );

                break;

            case Double:
                
                mapping = new DbDoubleMapping
                (
                    mappingName, entry.getColumns().get(0),
                    entry.getInsertUse().toDbMappingUse(),
                    entry.getUpdateUse().toDbMappingUse(),
                    entry.isPrimaryKey()
                );

                break;

            case Float:
                
                mapping = new DbFloatMapping
                (
                    mappingName, entry.getColumns().get(0),
                    entry.getInsertUse().toDbMappingUse(),
                    entry.getUpdateUse().toDbMappingUse(),
                    entry.isPrimaryKey()
                );

                break;

            case Long:
                
                mapping = new DbLongMapping
                (
                    mappingName, entry.getColumns().get(0),
                    entry.getInsertUse().toDbMappingUse(),
                    entry.getUpdateUse().toDbMappingUse(),
                    entry.isPrimaryKey()
                );

                break;
                
            case FormattedText:
                
            	// Both text mappings read columns 0 and 1, so a FormattedText field needs at least
            	// two columns; a single column makes get(1) throw.
            	if (entry.isLob())
            		mapping = new DbFormattedTextClobMapping
                    (
                    	mappingName, entry.getColumns().get(0),
                        entry.getColumns().get(1),
                        entry.getInsertUse().toDbMappingUse(),
                        entry.getUpdateUse().toDbMappingUse(),
                        entry.isPrimaryKey(),
                        entry.isMultiByte()
                    );
            	else
	                mapping = new DbFormattedTextMapping
	                (
	                    mappingName, entry.getColumns().get(0),
	                    entry.getColumns().get(1),
	                    entry.getInsertUse().toDbMappingUse(),
	                    entry.getUpdateUse().toDbMappingUse(),
	                    entry.isPrimaryKey(),
	                    entry.isMultiByte()
	                );

                break;
                
            case RowVersion:
                
                // Row version mappings take only the name and the column; insert use, update use
                // and the primary key flag are not applied.
                mapping = new DbRowVersionMapping
                (
                    mappingName,
                    entry.getColumns().get(0)
                );
                
                break;
                
            case ExtendedData:
                
                // Extended data keeps its insert and update uses but takes no primary key flag.
                mapping = new ExtendedDataMapping
                (
                    mappingName,
                    entry.getColumns().get(0),
                    entry.getInsertUse().toDbMappingUse(),
                    entry.getUpdateUse().toDbMappingUse()
                );

                break;
                
            case Money:
            	
        		// One column gives an amount-only mapping, and two columns give the amount plus a
        		// supporting column. Zero columns, or three or more, throw.
        		int numColumns = entry.getColumns().size();
            	
            	if (numColumns == 1)
	            	mapping = new DbMoneyMapping
	                (
	                	mappingName, entry.getColumns().get(0), 
	                	entry.getInsertUse().toDbMappingUse(), 
	                	entry.getUpdateUse().toDbMappingUse(), 
	                	entry.isPrimaryKey()
	                );
            	else if (numColumns == 2)
            		mapping = new DbMoneyMapping
	                (
	                	mappingName, entry.getColumns().get(0), entry.getColumns().get(1),
	                	entry.getInsertUse().toDbMappingUse(), 
	                	entry.getUpdateUse().toDbMappingUse(), 
	                	entry.isPrimaryKey()
	                );   
            	else 
            		throw new RuntimeException("Too few/many columns declared for Money mapping");
            
            	break;
                
            // Reached by any field type that isSupported accepts but that has no case above.
            default:
                
                throw new RuntimeException
                (
                    "Unrecognized field type encountered [" + fieldType + "]."
                );
        }
        
        // mapping is non-null here, because every case either assigns it or throws.
        mapping.setPhysicalName(physicalName);
        return mapping;
    }

    /**
     * Maps a null class to DataType.NULL_DATA_TYPE and wraps any other class in a new DataType.
     */
    private static DataType getDataType(Class<?> clazz) {

        if ( clazz == null )
            return DataType.NULL_DATA_TYPE;
        else
            return new DataType(clazz);
    }
}
