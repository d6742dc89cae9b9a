/*
 * Wraps a DbObjectMap so that its mapping list holds only the mappings whose names were selected,
 * plus primary keys unless that is switched off. The filter is applied again on each
 * getMappingList call. The marshaller and unmarshallers are built around this wrapper rather than
 * the delegate.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.impl.BaseDbMarshaller;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbMarshaller;
import blackboard.persist.impl.DbUnmarshaller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 
 * Filter to allow trimming the fields selected from a table.
 */
public class FilteredDbObjectMap extends DbObjectMapWrapper
{
  private final String[] _selectFields;
  private final HashSet<String> _fieldsHash;
  /**
   * Defaults to true, so the first constructor keeps primary keys even when they are not among the
   * selected fields.
   */
  private boolean _marshallPks = true;
  
  /**
   * 
   * @param map
   * @param selectFields
   */
  public FilteredDbObjectMap(DbObjectMap map, String...selectFields)
  {
    super(map);
    _selectFields = selectFields;
    _fieldsHash   = new HashSet<String>();
    for (String field : _selectFields)
    {
      _fieldsHash.add(field);
    }
  }
  
  /**
   * 
   * @param map
   * @param selectFields
   * @param marshallPks
   */
  public FilteredDbObjectMap(DbObjectMap map, boolean marshallPks, String... selectFields)
  {
    super(map);
    _selectFields = selectFields;
    _marshallPks  = marshallPks;
    _fieldsHash   = new HashSet<String>();
    for (String field : _selectFields)
    {
      _fieldsHash.add(field);
    }
    
  }
  
  public String[] getSelectFields()
  {
    return _selectFields;
  }
  
  public void setMarshallPrimaryKeys(boolean value)
  {
    _marshallPks  = value;
  }
  
  /*
   * (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbObjectMapWrapper#getMappingList()
   */
  @Override
  public ArrayList<DbMapping> getMappingList()
  {
    ArrayList<DbMapping> filteredList = new ArrayList<DbMapping>();
    List<DbMapping> rawList = getDelegate().getMappingList();
    for (DbMapping mapping : rawList)
    {
      // && binds tighter than ||, so a mapping is kept if it is a primary key while _marshallPks
      // is true, or if its name is selected. With fields {"title"} and _marshallPks false, a key
      // mapping "id" is dropped and "title" is kept.
      if (mapping.getIsPrimaryKey() && _marshallPks || isMappingInFilter(mapping))
      {
        filteredList.add(mapping);
      }  
    }
    
    return filteredList;
  }
  
  /**
   * @param mapping
   * @return true if the mapping name is one of the selected fields
   */
  public boolean isMappingInFilter(DbMapping mapping)
  {
    // Matching is by exact mapping name, and duplicate names in the field list collapse into one
    // set entry.
    return _fieldsHash.contains(mapping.getName());
  }
  
  
  
  @Override
  public DbMarshaller getMarshaller()
  {
    return new BaseDbMarshaller(this);
  }

  @Override
  public DbUnmarshaller getUnmarshaller()
  {
    return new DbBbObjectMapUnmarshaller(this);
  }

  @Override
  public DbUnmarshaller getUnmarshaller(String tableAlias)
  {
    return new DbBbObjectMapUnmarshaller(this, tableAlias);
  }

  
  
  
}
