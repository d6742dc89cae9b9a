/*
 * Builds the column mappings of a DbObjectMap from a set of property attribute definitions, adding
 * one mapping per definition in the set's iteration order. createMapping picks the mapping class.
 * Enumerated definitions that are EnumeratedAttributeDefinitionImpl get an enumerated value
 * mapping, id-valued definitions go through getIdMapping, and the rest are chosen by value type.
 * Java enum values are resolved by bean introspection of the entity class. Writable definitions
 * map with INPUT use and read-only ones with NONE. The definition set is kept as given and walked
 * again on every buildMapping call.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.DataType;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.ReferenceAttribute;
import blackboard.persist.metadata.impl.DbEnumeratedAttributeValueMapping;
import blackboard.persist.metadata.impl.EnumeratedAttributeDefinitionImpl;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.List;
import java.util.Set;

/**
 * This strategy builds DbObjectMap for IBbObjects based on PropertyAttributeDefinitions.
 * <p/>
 * Id mappings are treated as primary keys unless a matching reference attribute exists for the
 * entity data type, in which case the referenced type is used.
 *
 */
public class AttributeDefinitionMappingStrategy implements MappingStrategy<DbObjectMap>
{
  /*
   * Attribute Members
   */
  private final Set<PropertyAttributeDefinition> _definitions;
  
  
  /**
   * Constructs definitions based on defaults.
   * 
   * @param dataType
   *        the data type to configure mapping for
   */
  public AttributeDefinitionMappingStrategy(DataType dataType)
  {
    // Fetches the property definitions for the data type once, at construction, from the attribute
    // definition manager instance.
    this(AttributeDefinitionManagerFactory.getInstance().getPropertyDefinitions(dataType));
  }



  public AttributeDefinitionMappingStrategy(Set<PropertyAttributeDefinition> set)
  {
    _definitions = set;
  }

  
  
  

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.impl.mapping.MappingStrategy#buildMapping(blackboard.persist.impl.mapping.DbObjectMap)
   */
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // Mappings are appended to the map passed in, and that same map is returned, so this strategy
    // can be one link in a chain of strategies.
    for(PropertyAttributeDefinition def : _definitions)
    {
      addMapping(def, map);
    }
    return map;
  }



  /**
   * Called for each attribute in the definition.  The default implementation handles
   * all known types as well as actual classes making use of them.
   *
   * @param attributeDefinition  the definition
   * @param map                  the map to add to
   */
  protected void addMapping(PropertyAttributeDefinition attributeDefinition, DbObjectMap map)
  {
    // This is the per-definition hook. Subclasses can override it to skip a definition or to add a
    // different mapping in its place.
    map.addMapping(createMapping(attributeDefinition));
  }



  /**
   * @see #addMapping(blackboard.persist.metadata.PropertyAttributeDefinition, blackboard.persist.impl.mapping.DbObjectMap)
   * @param attributeDefinition
   */
  protected DbMapping createMapping(PropertyAttributeDefinition attributeDefinition)
  {
    DbMapping mapping = null;
    // Read-only definitions get NONE for both insert and update, so they are only read from
    // results and never written.
    DbMapping.Use use = attributeDefinition.isWritable() ? DbMapping.Use.INPUT : DbMapping.Use.NONE;


    // Both checks must hold. An enumerated definition of any other class falls through to the id
    // and value-type branches below.
    if(attributeDefinition.isEnumerated() && attributeDefinition instanceof EnumeratedAttributeDefinitionImpl)
    {
      EnumeratedAttributeDefinition enumDefinition = (EnumeratedAttributeDefinition)attributeDefinition;
      mapping = new DbEnumeratedAttributeValueMapping(enumDefinition, use, use);
    }
    else
    {
      if(attributeDefinition.isIdValueType())
      {
        // Id-valued definitions are routed here before the switch, so their value type is never
        // consulted.
        mapping = getIdMapping(attributeDefinition);
      }
      else
      {
        switch(attributeDefinition.getValueType())
        {
          case UniqueId:
            // Never updated after insert
            mapping = new DbStringMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, DbMapping.Use.NONE, false, true);
            break;
          case ShortString:
          case MediumString:
          case LongString:
            mapping = new DbStringMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false, true);
            break;
          case UnlimitedString:
            mapping = new DbClobMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false, true);
            break;
          case FormattedText:
            // A FormattedText definition needs at least two column names. With fewer, indexing
            // columns[1] throws ArrayIndexOutOfBoundsException.
            String columns[] = attributeDefinition.getColumnNames();
            mapping = new DbFormattedTextClobMapping(attributeDefinition.getName(), columns[0], columns[1], use, use, false, true);
            break;
          case Integer:
            mapping = new DbIntegerMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false);
            break;
          case Long:
            mapping = new DbLongMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false);
            break;
          case Float:
            mapping = new DbFloatMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false);
            break;
          case Date:
          case Time:
            mapping = new DbCalendarMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false);
            break;
          case DateTime:
            // Handles special use cases of date_created and date_modified
            if(attributeDefinition.getName().equals("createdDate"))
            {
              // The insert use comes from DateCreatedMapping(String), which passes false, so it is
              // NONE whatever isWritable says, and the update use is NONE.
              mapping = new DateCreatedMapping(attributeDefinition.getColumnName());
            }
            else if(attributeDefinition.getName().equals("modifiedDate"))
            {
              // The use is fixed by DateModifiedMapping(String): NONE on insert and INPUT on
              // update, independent of isWritable.
              mapping = new DateModifiedMapping(attributeDefinition.getColumnName());
            }
            else
            {
              mapping = new DbCalendarMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false);
            }
            break;
          case Boolean:
            mapping = new DbBooleanMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false);
            break;
          case Enum:
            mapping = getJavaEnumMapping(attributeDefinition);
            break;
          default:
            // Any value type without a case above fails here, instead of a null mapping reaching
            // the map.
            throw new IllegalStateException("Mapping does not exist for value type: " +
                                            attributeDefinition.getValueType());
        }
      }
    }
    return mapping;
  }
  

  private DbMapping getJavaEnumMapping(PropertyAttributeDefinition attributeDefinition)
  {
    // The enumeration values are looked up from the matching bean property of the entity class.
    try
    {
      DbMapping.Use use = attributeDefinition.isWritable() ? DbMapping.Use.INPUT : DbMapping.Use.NONE;
      DbMapping mapping = null;
      // The entity class's bean properties are listed, and the property whose name equals the
      // definition name supplies the enum type.
      Class<?> entityClass = attributeDefinition.getEntityDataType().getTypeClass();
      BeanInfo beanInfo = Introspector.getBeanInfo(entityClass);
      PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
      for(PropertyDescriptor descriptor : descriptors)
      {
        if(descriptor.getName().equals(attributeDefinition.getName()))
        {
          Class<?> enumClass = descriptor.getPropertyType();
          // The property type is taken as an enum class, and its declared constants become the
          // values the mapping converts between.
          Enum<?>[] e = (Enum<?>[]) enumClass.getEnumConstants();
          mapping = new DbJavaEnumMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, e);
          break;
        }
      }
      
      // When no bean property has the definition's name, no mapping was built, and this is
      // reported with the definition name.
      if(mapping == null)
      {
        throw new RuntimeException("Unable to find mapping for definition: " +  attributeDefinition.getName());
      }
      
      return mapping;      
    }
    catch(IntrospectionException e)
    {
      // The checked IntrospectionException is wrapped unchecked, so createMapping callers need no
      // checked handler.
      throw new RuntimeException("Error loading enumeration values", e);
    }
  }
  

  
  private DbIdMapping getIdMapping(PropertyAttributeDefinition definition)
  {
    // modifyingUserId gets its own special mapping
    if(definition.getName().equals("modifyingUserId"))
    {
      return new ModifyingUserIdMapping(definition.getColumnName());
    }
    
    DataType dataType = definition.getEntityDataType();
    // By default the id is treated as the primary key of the entity's own data type.
    boolean isPk = true;
    DbMapping.Use use = definition.isWritable() ? DbMapping.Use.INPUT : DbMapping.Use.NONE;
    
    List<ReferenceAttribute> refAtts = AttributeDefinitionManagerFactory.getInstance().getReferenceAttributes(definition.getEntityDataType());
    // A reference attribute of the entity with the same name marks the id as a reference to
    // another type. Its data type becomes the referenced type and it stops being a primary key.
    for(ReferenceAttribute reference : refAtts)
    {
      if(reference.name().equals(definition.getName()))
      {
        dataType = new DataType(reference.type());
        isPk = false;
        break;
      }
    }
    // Primary keys get NONE on update, so they are never rewritten, while references update with
    // the same use as insert. Example: a writable id matching a reference gives INPUT/INPUT with
    // isPk false. A writable id with no matching reference gives INPUT/NONE with isPk true.
    return new DbIdMapping(definition.getName(), dataType, definition.getColumnName(), use, isPk ? DbMapping.Use.NONE : use, isPk);
  }
}
