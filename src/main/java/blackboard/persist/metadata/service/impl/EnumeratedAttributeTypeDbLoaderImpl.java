/*
 * Loads enumerated attribute types by id or by name with one left-outer-join query over the types
 * and their custom enumerated values, so a type comes back as one row per value. LoadQuery folds
 * those repeated rows into one object per type id, using a map that prepareStatement resets before
 * each run. getResults then builds its list from that map instead of from the raw rows. Each
 * overload without a connection forwards null to its Connection form.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.base.BbList;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.metadata.impl.CustomEnumeratedValue;
import blackboard.persist.metadata.impl.CustomEnumeratedValueMappingStrategy;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;
import blackboard.persist.metadata.impl.EnumeratedAttributeTypeMappingStrategy;
import blackboard.persist.metadata.service.EnumeratedAttributeTypeDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DB loader implementation for the EnumeratedAttributeType bean.
 * 
 */
public class EnumeratedAttributeTypeDbLoaderImpl extends NewBaseDbLoader<EnumeratedAttributeType> implements
    EnumeratedAttributeTypeDbLoader
{
  
  /**
   * {@inheritDoc}
   */
  @Override
  public EnumeratedAttributeType loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EnumeratedAttributeType loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    LoadQuery query = new LoadQuery();
    Criteria c = query.getCriteria();
    // The criteria filter on the "id" property of the type mapping, aliased "eat", so the joined
    // value rows for that one type all come back with it.
    c.add(c.createBuilder().equal("id", id));
    return super.loadObject(query, con);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EnumeratedAttributeType loadByName(String name) throws KeyNotFoundException, PersistenceException
  {
    return loadByName(name, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EnumeratedAttributeType loadByName(String name, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    LoadQuery query = new LoadQuery();
    Criteria c = query.getCriteria();
    c.add(c.createBuilder().equal("name", name));
    return super.loadObject(query, con);
  }

  /**
   * Objectifies the results returned by the enumerated attribute type query.
   */
  private static class LoadQuery extends SimpleJoinQuery
  {
    Map<Id, EnumeratedAttributeType> _typeMap = null;
    
    public LoadQuery()
    {
      // "eat" aliases the type table and "cev" the values, joined on cev.enumeratedAttributeTypeId
      // = eat.id; the left outer join keeps a type that has no values as a single row with an
      // empty value slot.
      super(EnumeratedAttributeTypeMappingStrategy.getMap(), "eat");
      addJoin(JoinType.LeftOuter, CustomEnumeratedValueMappingStrategy.getMap(), "cev", "enumeratedAttributeTypeId",
          "id", true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // A fresh map per statement keeps types from an earlier run of this query object out of the
      // new results; transformRow needs the map to exist, so this must run before any row is read.
      _typeMap = new HashMap<Id, EnumeratedAttributeType>();
      return super.prepareStatement(con);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object transformRow(List<Object> objects)
    {
      EnumeratedAttributeType type = (EnumeratedAttributeType)objects.get(0);
      // A repeated id drops the newly mapped copy and reuses the first instance, so values pile up
      // on one object: type 5 with values A and B gives two rows, the first stores type 5 holding
      // [A], the second finds it and adds B, giving [A, B].
      if(_typeMap.containsKey(type.getId()))
      {
        type = _typeMap.get(type.getId());
      }
      if(objects.size() > 1)
      {
        CustomEnumeratedValue value = (CustomEnumeratedValue)objects.get(1);
        // The value is null when the outer join found no value row for this type.
        if(null != value)
        {
          // Each value takes its value type from its parent type.
          value.setValueType(type.getValueType());
          type.getValues().add(value);
        }
      }
      _typeMap.put(type.getId(), type);
      return type;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public BbList<EnumeratedAttributeType> getResults()
    {
      // Each type appears once, in HashMap order rather than the SQL row order.
      BbList<EnumeratedAttributeType> list = new BbList<EnumeratedAttributeType>(EnumeratedAttributeType.class);
      for(EnumeratedAttributeType type: _typeMap.values())
      {
        list.add(type);
      }
      return list;
    }

  }

}
