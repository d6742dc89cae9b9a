/*
 * Maps attribute definition records between the attribute_definition table and definition objects,
 * and chooses which definition class to build for each row. A static block fills the shared MAP
 * with one mapping per property, keyed by property name. newObjectInstance then fetches some of
 * those mappings back by name to read a row's enumerated type, value type, name and entity data
 * type key straight from the result set. The names used there must therefore match the ones
 * registered in the static block.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class AttributeDefinitionDbBbObjectMap extends ReflectionObjectMap
{
  /**
   * Shared map, built once when the class loads; its mapping names are the keys that
   * newObjectInstance looks up.
   */
  public static final DbObjectMap MAP; 

  static
  {
    MAP = new AttributeDefinitionDbBbObjectMap(BasePropertyDefinition.class, "attribute_definition");
    // Primary key pk1 maps to the id property and is typed with BasePropertyDefinition's data
    // type; unlike every other mapping here, its two use settings are OUTPUT and NONE.
    MAP.addMapping(new DbIdMapping("id", BasePropertyDefinition.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    MAP.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("label", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("tableName", "table_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("columnName", "column_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("columnName2", "column_name_2", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("columnName3", "column_name_3", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // Each enum mapping is given the full set of constants of its enum type, which it uses to
    // convert between column values and constants.
    MAP.addMapping(new DbJavaEnumMapping("definitionType", "attribute_def_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, AttributeDefinition.DefinitionType.values()));
    MAP.addMapping(new DbBooleanMapping("external", "is_external", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("secure", "is_secure", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("securable", "is_securable", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("userVisible", "user_visible_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("writable", "writable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("systemRequired", "is_system_required", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("entityDataTypeKey", "entity_datatype", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbJavaEnumMapping("valueType", "value_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, PropertyAttributeDefinition.ValueType.values()));

    MAP.addMapping(new DbJavaEnumMapping("status", "status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, AttributeDefinition.Status.values()));

    // Column holding the enumerated attribute type key; newObjectInstance uses this mapping both
    // to test whether a row is an enumerated attribute and to load that type.
    MAP.addMapping(new DbEnumeratedAttributeTypeMapping("enumeratedAttributeType", "enum_attribute_type_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT));
  }

  /**
   * Builds an empty object of the right class for the row, checking for an enumerated attribute
   * type first and the value type second. Example: a row that fails the enumerated check and has
   * value_type Enum yields an EnumAttributeDefinition built from its name and entity_datatype
   * columns; any other value type yields a plain BasePropertyDefinition.
   */
  @SuppressWarnings("unchecked")
  public Object newObjectInstance(ResultSet rst, String strTableAlias) throws SQLException,
      PersistenceException
  {
    DbJavaEnumMapping definitionTypeMap = (DbJavaEnumMapping) getMapping("definitionType");
    DbMapping valueTypeMap = getMapping("valueType");
    DbMapping nameMap = getMapping("name");
    DbMapping dataTypeMap = getMapping("entityDataTypeKey");
    DbEnumeratedAttributeTypeMapping enumTypeMap = (DbEnumeratedAttributeTypeMapping) getMapping("enumeratedAttributeType");

    AttributeDefinition.DefinitionType definitionType = (AttributeDefinition.DefinitionType) definitionTypeMap.unmarshall(null, rst,
        strTableAlias);
    PropertyAttributeDefinition.ValueType valueType = (PropertyAttributeDefinition.ValueType) valueTypeMap.unmarshall(null, rst,
        strTableAlias);
    
    PropertyAttributeDefinition definition = null;
    
    // The enumerated type check takes priority over the value type, so rows that pass it never
    // reach the switch.
    if(enumTypeMap.isEnumeratedAttributeImpl(null, rst, strTableAlias))
    {
      // This read is passed the default database container, while the other reads in this method
      // pass null.
      EnumeratedAttributeType type = (EnumeratedAttributeType)  enumTypeMap.unmarshall(DatabaseContainer.getDefaultInstance(), rst, strTableAlias);
      if (type.getImplementationClass() != null)
      {
        try
        {
          // The type can name its own definition class; it is loaded through the thread's context
          // class loader and built with its no-argument constructor, so it must have one and must
          // be a PropertyAttributeDefinition.
          Class<?> implClass = Thread.currentThread().getContextClassLoader().loadClass(type.getImplementationClass());
          definition = (PropertyAttributeDefinition) implClass.newInstance();
        }
        catch (Exception e)
        {
          // Failures to load, instantiate or cast all surface as one PersistenceException that
          // keeps the cause.
          throw new PersistenceException("Unable to load custom enumeration type.", e);
        }
      }
      else
      {
        // Without a custom class name, the standard enumerated implementation is used.
        definition = new EnumeratedAttributeDefinitionImpl();
      }
    }
    else
    {
      switch(valueType)
      {
        case Enum:
        {
          String name = (String) nameMap.unmarshall(null, rst, strTableAlias);
          String dataTypeKey = (String) dataTypeMap.unmarshall(null, rst, strTableAlias);
          definition = new EnumAttributeDefinition(name, dataTypeKey);
          break;
        }
        default:
        {
          // Returns at once instead of breaking, giving a bare BasePropertyDefinition for every
          // value type other than Enum.
          return new BasePropertyDefinition();
        }
      }
    }

    return definition;
  }

  public List<DbMapping> getMappingList()
  {
    return super.getMappingList();
  }

  /**
   * Passes the default object class and the table name unchanged to ReflectionObjectMap.
   */
  public AttributeDefinitionDbBbObjectMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }
}
