package blackboard.platform.attributelist.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.AbstractDbUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMapFactory;
import blackboard.persist.metadata.DbObjectMapFactoryBuilder;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.ReferenceAttribute;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.attributelist.AttributeColumn;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListItemImpl;
import blackboard.platform.attributelist.PermanentColumnDefinition;

import java.sql.SQLException;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible to generate a select query for a given List
 *
 */
public class AttributeListSelectQuery extends SimpleJoinQuery
{
  
  /**
   * Entity type whose table is the primary table under alias 'a'; joins to other entity types hang
   * off it.
   */
  private final DataType _entityType;
  private final List<AttributeColumn> _columns;
  private final List<ReferenceAttribute> _referenceAtts;
  private final Map<String,Join> _referenceJoins;       // ReferenceAttributeName->Join (to referenced table)
  /**
   * Joins added so far; aliases run 'a' + _joinCount, so the first join is 'b', the second 'c',
   * and so on.
   */
  private int _joinCount;
  private final char _primaryAliasChar;                 // start of ascii alias chars to use
  
  private static EntityTypeRegistry _entityRegistry = EntityTypeRegistryFactory.getInstance();
  
  /**
   * This is the default constructor, it generates the select query for AttributeList by
   * making delegate calls with the list name and columns
   *  
   * @param list
   */
  public AttributeListSelectQuery( AttributeList list)
  {
    // Copies the list's columns so later changes to the list do not alter the columns this query
    // was built with.
    this(_entityRegistry.getDataType(list.getEntityKey()), 
        new ArrayList<AttributeColumnDefinition>(list.getColumns()), new ArrayList<PermanentColumnDefinition>(list.getPermanentColumns()));
  }

  /**
   * Secondary constructor with entityType, visibleColumns, and permanentColumns
   * 
   * @param entityType
   * @param visibleColumns
   * @param permanentColumns
   */
  public AttributeListSelectQuery( DataType entityType, List<AttributeColumnDefinition> visibleColumns,
                                   List<PermanentColumnDefinition> permanentColumns)
  {
    this(entityType, fuseColumns(visibleColumns, permanentColumns));
  }
  
  /**
   * Secondary constructor with entityType and columns
   * 
   * @param entityType
   * @param columns
   */
  public AttributeListSelectQuery( DataType entityType, List<AttributeColumn> columns)
  {
    // The primary map is built before any field is set, because super() must run first; it holds
    // only the non-reference attributes plus the id and included reference keys.
    super( getDbObjectMap(entityType, getPrimaryDefinitions(entityType, columns)),
          String.valueOf('a'));

    _columns = columns;
    _entityType = entityType;
    _referenceJoins = new HashMap<String,Join>();
    _primaryAliasChar = 'a';
    
    // group the columns by the table the attribute is located in
    HashMap<DataType,List<AttributeColumn>> columnMap = new HashMap<DataType,List<AttributeColumn>>();
    
    // Columns are grouped by the entity type that owns the attribute, so that each foreign type
    // ends up as exactly one join.
    for( AttributeColumn column : columns)
    {
      List<AttributeColumn> list = null;
      if(columnMap.containsKey(column.getAttribute().getEntityDataType()))
      {
        list = columnMap.get(column.getAttribute().getEntityDataType());
      }
      else
      {
        list = new LinkedList<AttributeColumn>();
        columnMap.put(column.getAttribute().getEntityDataType(),list);
      }
      list.add(column);
    }
    
    // Must be loaded before addJoinTables, since getReferenceAttribute walks this list for every
    // join.
    _referenceAtts = AttributeDefinitionManagerFactory.getInstance().getReferenceAttributes(_entityType);
    
    // add join tables (if any exist)
    addJoinTables(columnMap, _primaryAliasChar);
    
    
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.SimpleJoinQuery#createUnmarshaller()
   */
  @Override
  protected DbUnmarshaller createUnmarshaller()
  {
    return new ListUnmarshaller();
  }
  
  /**
   * Gets current primary alias
   * 
   * @inheritDoc
   * @see blackboard.persist.impl.SimpleJoinQuery#getPrimaryAlias()
   */
  @Override
  public String getPrimaryAlias()
  {
    return super.getPrimaryAlias();
  }
  
  /**
   * Gets current max alias
   * 
   * @return
   */
  public String getMaxAlias()
  {
    // Alias letters are a char offset from the primary one, e.g. 'a' + 2 gives "c"; past 'z' the
    // sequence runs on into other characters rather than wrapping.
    char maxAlias = (char)(_primaryAliasChar + _joinCount);

    return String.valueOf(maxAlias);
  }
  
  /**
   * Gets next alias
   * 
   * @return
   */
  public String nextAlias()
  {
    // Reserves a fresh alias and advances the counter shared with the joins added in the
    // constructor, so callers adding their own joins do not collide with them.
    _joinCount++;
    return getMaxAlias();
  }
  
  /**
   * Given a reference attribute name, it retrieves the alias of the joined table
   * 
   * @param forReferenceAttributeName
   * @return
   */
  public String getReferenceAlias( String forReferenceAttributeName)
  {
    // Returns null when no join was made for that reference attribute name.
    Join join = _referenceJoins.get(forReferenceAttributeName);
    return join == null ? null : join.getJoinedAlias();
  }
  
  /**
   * Gets visible columsn list
   * 
   * @return structure of visible columns
   */
  public List<AttributeColumnDefinition> getVisibleColumns()
  {
    List<AttributeColumnDefinition> visibleCols = new ArrayList<AttributeColumnDefinition>();
    for(AttributeColumn col : _columns)
    {
      if(col instanceof AttributeColumnDefinition)
      {
        visibleCols.add((AttributeColumnDefinition)col);
      }
    }
    return visibleCols; 
  }
  
  /**
   * Gets list of visible and permanent columns
   * 
   * @return structure of visible and permanent columns
   */
  public List<AttributeColumn> getAllColumns()
  {
    return _columns;
  }
  
  /**
   * Combines lists so that a single column list is constructed. The combined
   * list holds the visible columns plus any permanent columns not already among them.
   * 
   * @param columns
   * @param permanentColumns
   * @return
   */
  private static List<AttributeColumn> fuseColumns( List<AttributeColumnDefinition> columns,
                                                    List<PermanentColumnDefinition> permanentColumns)
  {
    // A LinkedHashSet keeps insertion order, so the fused column list follows the order of the
    // visible columns.
    HashSet<AttributeColumn> allColumns = new LinkedHashSet<AttributeColumn>();
    
    allColumns.addAll(columns);
    // A null permanent list is treated as empty; the visible list itself must not be null.
    if(permanentColumns != null)
    {
      addMissingColumns(permanentColumns, allColumns);
    }
    
    return new ArrayList<AttributeColumn>(allColumns);
  }
  
  /**
   * Adds any columns that don't already exist in the set
   *   
   * @param columns
   * @param toSet
   */
  private static void addMissingColumns( List<PermanentColumnDefinition> columns, HashSet<AttributeColumn> toSet)
  {
    
    // we need to test the incoming list of permanent columns against the set of all columns found
    for(AttributeColumn newCol : columns)
    {
      boolean found = false;
      // Matching is by attribute and reference flag, not by the set's own equality, so a permanent
      // column with a different identity but the same attribute is still skipped.
      for(AttributeColumn existingCol : toSet)
      {
       if(columnsEqual(newCol,existingCol))
       {
         found = true;
         break;
       }
      }
      
      if(!found)
      {
        toSet.add(newCol);
      }      
    }
  }
  
  /**
   * Checks the attribute and reference flag to see if the two columns
   * represent the same column in the DB.
   * 
   * @param col1
   * @param col2
   * @return
   */
  private static boolean columnsEqual( AttributeColumn col1, AttributeColumn col2)
  {
    return (col1.getAttribute().equals(col2.getAttribute()) && col1.isReference() == col2.isReference());
  }
    
  /**
   * Adds a join table for each table represented in the visible or permanent columns lists
   * 
   * @param columnMap
   * @param primaryAlias
   */
  private void addJoinTables( HashMap<DataType,List<AttributeColumn>> columnMap, char primaryAlias)
  {
    Set<DataType> dataTypes = columnMap.keySet();
    
    for(DataType type : dataTypes)
    {
      // Columns of the primary type are already in the primary map; only its reference columns
      // need a join.
      if(type.equals(_entityType))       // don't add the primary table as a join
      {
        List<AttributeColumn> columns = columnMap.get(type);
        HashSet<AttributeColumn> refColumns = new HashSet<AttributeColumn>();
        for(AttributeColumn column : columns)
        {
          if(column.isReference())
          {
            refColumns.add(column);
          }
        }
        
        if(!refColumns.isEmpty()) // we need to join the reference table
        {
          // The counter is bumped before addJoinTable because that method takes the join alias
          // from _joinCount.
          _joinCount++;
          addJoinTable(type, refColumns, primaryAlias);
        }
        
        continue;
      }
      
      _joinCount++;
      // Each foreign type gets one left outer join reached through the primary entity's reference
      // attribute for that type.
      addJoinTable( type, new HashSet<AttributeColumn>(columnMap.get(type)), primaryAlias);           // retrieves the columns
    }
    
  }
  
  /**
   * Adds a join to the underlying table and maps the new dbObjectMap with the proper attributes
   * so that it can be loaded during unmarshalling
   * 
   * @param referencedDataType
   * @param refColumns
   * @param primaryAlias
   */
  private void addJoinTable(DataType referencedDataType, Set<AttributeColumn> refColumns, char primaryAlias)
  {
    // Throws if the primary type has no included reference attribute pointing at this type.
    ReferenceAttribute refAtt = getReferenceAttribute(referencedDataType);            // retrieves the correct reference attribute    
    // Same arithmetic as getMaxAlias, e.g. primaryAlias 'a' with _joinCount 1 gives "b".
    String joinAlias = String.valueOf((char)(primaryAlias + _joinCount));
    // The id is always added but reference keys are not, so a joined table yields only the id and
    // the listed column attributes.
    DbObjectMap joinMap = getDbObjectMap(referencedDataType, addRequiredDefinitions( referencedDataType, false, new DefinitionSet(refColumns)));
    
    // Left outer join on joined.id = primary.<reference attribute>, so rows with no referenced
    // record are still returned.
    addJoin( JoinType.LeftOuter, joinMap, joinAlias, "id", refAtt.name(), true);
    
    // The join is looked up again by alias so the stored Join is the one registered in getJoins().
    _referenceJoins.put(refAtt.name(), getJoins().get(joinAlias));
    
    
  }
  
  /**
   * Walks the available ReferenceAttributes (for the primary type) and returns
   * the one that corresponds to the given DataType
   * 
   * @param dataType
   * @return
   */
  private ReferenceAttribute getReferenceAttribute(DataType dataType)
  {
    for(ReferenceAttribute refAtt : _referenceAtts)
    {
      // Reference attributes not marked include are never used for joins.
      if(!refAtt.include())
        continue;
      if(dataType.getTypeClass().equals(refAtt.type()))
      {
        return refAtt;
      } 
    }
    
    throw new RuntimeException("Unable to locate reference attribute pointing to datatype: " + dataType + " on entity " + _entityType);
  }
  
  /**
   * Gets DB object map for the DataType
   * 
   * @return
   */
  private static DbObjectMap getDbObjectMap( DataType dataType, Set<PropertyAttributeDefinition> definitions)
  {
    
    // retrieves the map factory for the entity
    EntityTypeRegistry.EntityRecord record = EntityTypeRegistryFactory.getInstance().getEntry(dataType);
    String mapFactoryBuilderClass = record.getMapFactoryBuilderClass();
    
    // create the builder and factory
    DbObjectMapFactory mapFactory;
    try
    {
      // The builder class name comes from the entity registry and is loaded through the context
      // class loader; any failure in loading, instantiating or building is rethrown unchecked.
      Class<?> builderClass = Thread.currentThread().getContextClassLoader().loadClass(mapFactoryBuilderClass);
      DbObjectMapFactoryBuilder builder = (DbObjectMapFactoryBuilder)builderClass.newInstance();
      mapFactory = builder.createMapFactory(dataType, definitions);
    }
    catch(Exception e)
    {
      throw new RuntimeException("Unable to retrieve mapFactoryBuilder for entity type: "  + dataType.toString(), e);
    } 
    
    return mapFactory.createDbObjectMap();
  }
  
  /**
   * Collects the non-reference attribute definitions of the columns plus the
   * required definitions for the base table
   * 
   * @param dataType
   * @param columns
   * @return attribute definitions for the entityType and list columns
   */
  private static Set<PropertyAttributeDefinition> getPrimaryDefinitions(DataType dataType, List<AttributeColumn> columns)
  {
    HashSet<PropertyAttributeDefinition> primaryDefinitions = new HashSet<PropertyAttributeDefinition>();
    
    // filter out the reference attributes
    for(AttributeColumn column : columns)
    {
      // Reference columns are read from their joined tables, not from the primary table.
      if(column.isReference()) // reference fields are loaded later
      {
        continue;
      }
      
      primaryDefinitions.add(column.getAttribute());
    }
    
    return addRequiredDefinitions(dataType, true, primaryDefinitions);
  }
  
  /**
   * Adds require definitions (id and optionally the defined reference attributes)
   * 
   * @param dataType
   * @param includeRefs
   * @param definitions
   * @return
   */
  private static Set<PropertyAttributeDefinition> addRequiredDefinitions(DataType dataType, boolean includeRefs, Set<PropertyAttributeDefinition> definitions)
  {
    AttributeDefinitionManager adm = AttributeDefinitionManagerFactory.getInstance();
    
    HashSet<PropertyAttributeDefinition> defs = new HashSet<PropertyAttributeDefinition>(definitions);
    // The id is always added, so even an empty column list selects the primary key.
    defs.add(adm.getPropertyDefinition(dataType, "id")); // pk1 is always part of the attribute list
    
    if(includeRefs)
    {
      for(ReferenceAttribute refAtt : adm.getReferenceAttributes(dataType))
      {
        if(refAtt.include())
        {
          defs.add(adm.getPropertyDefinition(dataType, refAtt.name()));
        }
      }
    }
    
    return defs;    
  }
  
  /**
   * This is a quick helper class used to ease the creation of object maps.
   * It makes use of this class instead of creating another real collection of definitions 
   * (avoids memory overhead).
   * 
   *
   */
  private static class DefinitionSet extends AbstractSet<PropertyAttributeDefinition>
  {
    private final Set<AttributeColumn> _columns;
    
    public DefinitionSet( Set<AttributeColumn> refColumns)
    {
      _columns = refColumns;
    }
        
    @Override
    public Iterator<PropertyAttributeDefinition> iterator()
    {
        return new Iterator<PropertyAttributeDefinition>()
        {
          Iterator<AttributeColumn> _internalIter = _columns.iterator();
          
          @Override
          public boolean hasNext()
          {
            return _internalIter.hasNext();
          }

          @Override
          public PropertyAttributeDefinition next()
          {
            return _internalIter.next().getAttribute();
          }

          @Override
          public void remove()
          {
            throw new UnsupportedOperationException("Remove not supported");
          }
        };
    }

    @Override
    public int size()
    {
      return _columns.size();
    }
    
  }

  /**
   * Responsible for Unmarshalling db result set to AttributeListItem
   *
   */
  private class ListUnmarshaller extends AbstractDbUnmarshaller implements DbUnmarshaller
  {

    /* (non-Javadoc)
     * @see blackboard.persist.impl.DbUnmarshaller#unmarshall()
     */
    @Override
    public Object unmarshall() throws SQLException, PersistenceException
    {
      // Each row becomes one item: primary values under their plain mapping names, then
      // reference-join values under "refName.mapping".
      AttributeListItemImpl item = new AttributeListItemImpl(_entityType);
      
      DbObjectMap primaryMap = AttributeListSelectQuery.this.getPrimaryMap();
      
      for(DbMapping mapping : primaryMap.getMappingList())
      {
        Object value = (mapping.unmarshall(getContainer(), getResultSet(), AttributeListSelectQuery.this.getPrimaryAlias()));
        item.addValue(mapping.getName(), value);
      }
      
      // Aliases already read as reference joins, so the general join loop below skips them.
      Set<String> refJoinAliases = new HashSet<String>();
      
      // add reference attributes
      Set<Map.Entry<String, Join>> joins = _referenceJoins.entrySet();
      
      for(Map.Entry<String, Join> entry : joins)
      {
        Join join = entry.getValue();
        
        for(DbMapping mapping : join.getJoinedMap().getMappingList())
        {
          Object value = mapping.unmarshall(getContainer(), getResultSet(), join.getJoinedAlias());
          // The key is prefixed with the reference attribute name, e.g. "course.id".
          item.addValue(entry.getKey()+"."+mapping.getName(), value);
          refJoinAliases.add(join.getJoinedAlias());
        }
      }
      
      // add join fields to the list if any...
      for(Map.Entry<String,Join> entry : AttributeListSelectQuery.this.getJoins().entrySet())
      {
        String alias = entry.getKey();
        Join join = entry.getValue();
        // Only other joins added to this query that are marked for select are read, keyed as
        // "alias#mapping".
        if(!refJoinAliases.contains(alias) && join.isInSelect())
        {
          for(DbMapping mapping : join.getJoinedMap().getMappingList())
          {
            Object value = mapping.unmarshall(getContainer(),getResultSet(),join.getJoinedAlias());
            item.addValue(alias + "#"+mapping.getName(), value);
          }
        }
      }
      
      return item;
    }
    
  }
}
