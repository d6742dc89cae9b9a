/*
 * Describes how a row of the field table maps to Field properties, and builds Field objects from
 * result rows. The static MAP is the shared instance used by the field loader and persister, and
 * its static block registers one mapping per column. Reading a row starts in newObjectInstance,
 * which takes the field type, attribute name and entity type key from the row. It resolves the
 * attribute definition through the entity type registry and the attribute definition manager, then
 * reflectively constructs the field class named by the type.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.RelationshipAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Step;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FieldDbMap extends DbBbObjectMap {

    /**
     * Both services are fetched once per map instance at construction time, which for MAP happens
     * during class initialization.
     */
    AttributeDefinitionManager _adm = AttributeDefinitionManagerFactory.getInstance();
    EntityTypeRegistry _registry = EntityTypeRegistryFactory.getInstance();

    public FieldDbMap() {
        super(Field.class, "Field");
    }

    /**
     * MAP must be declared before the static block that adds mappings to it, because Java runs
     * static initializers in source order.
     */
    public static final DbBbObjectMap MAP = new FieldDbMap();

    static {
        // The pk1 key is the only column registered with OUTPUT and NONE; every other column uses
        // INPUT for both.
        MAP.addMapping(new DbIdMapping("id", Field.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
                DbMapping.Use.NONE, true));
        MAP.addMapping(new DbStringMapping("AttributeName", "attribute_name", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("AttributeEntityType", "attribute_entity_type", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIntegerMapping("Cols", "cols_width", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbClobMapping("Help", "help", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbBooleanMapping("IsBbRequired", "bb_required_ind", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("IsHidden", "hidden_ind", DbMapping.Use.INPUT,
                    DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("IsRequired", "required_ind", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("IsWritable", "writable_ind", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("Label", "label", DbMapping.Use.INPUT, 
                DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("defaultValue", "default_value", DbMapping.Use.INPUT, 
                DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbIntegerMapping("Rows", "rows_height", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        // step_pk1 links a field to its step; the loader and persister refer to it by the property
        // name "StepId".
        MAP.addMapping(new DbIdMapping("StepId", Step.DATA_TYPE, "step_pk1", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIntegerMapping("Order", "display_order", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        // The enum mapping is given every FieldType constant so it can convert the stored
        // field_type value to a constant; newObjectInstance looks it up by the name "fieldType".
        DbJavaEnumMapping map = new DbJavaEnumMapping("fieldType", "field_type", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,Field.FieldType.values());
        MAP.addMapping(map);
    }

    @Override
    public Field newObjectInstance(ResultSet rst, String strTableAlias)
            throws SQLException, PersistenceException {

        DbJavaEnumMapping map = (DbJavaEnumMapping)getMapping("fieldType");
        Field f = null;

        // The type is read first because it decides which class gets created; only the three
        // columns needed for construction are read here.
        Field.FieldType type = (Field.FieldType) map.unmarshall(null, rst, strTableAlias);

        String attributeName = (String) getMapping("AttributeName").unmarshall(null, rst, strTableAlias);
        String entityTypeKey = (String) getMapping("AttributeEntityType").unmarshall(null, rst, strTableAlias);

        // The stored key is turned back into a DataType, the reverse of the getKey call in the
        // loader's count query. Together with the attribute name, it selects the definition the
        // new field will wrap.
        DataType attributeEntityDataType = _registry.getDataType(entityTypeKey);
        AttributeDefinition definition = _adm.getDefinition(attributeEntityDataType, attributeName);

        String typeClass = type.getFieldClass();
        try {
            Class<?> fieldClass = Class.forName(typeClass);

            // A relationship definition selects the constructor taking
            // RelationshipAttributeDefinition. Anything else, including null, is cast to
            // PropertyAttributeDefinition, so a definition of a third kind fails on that cast.
            if (definition instanceof RelationshipAttributeDefinition) {
                f = (Field)fieldClass.getConstructor(RelationshipAttributeDefinition.class).newInstance(
                    (RelationshipAttributeDefinition)definition);
            } else {
                f = (Field)fieldClass.getConstructor(PropertyAttributeDefinition.class).newInstance(
                    (PropertyAttributeDefinition)definition);
            }
            return f;
        }
        catch (Exception e) {
            throw new PersistenceException("Unable to instanciate field instance for type: " + typeClass, e);
        }
    }

}
