package blackboard.persist.impl.mapping;

import blackboard.persist.impl.AggregateUnmarshaller;
import blackboard.persist.impl.ChainedDbUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;

import java.util.AbstractList;
import java.util.List;

/**
 * SimpleAggregateObjectMap is a simple aggregate object map which takes a delegate object map, plus one aggregate mapping to form an annotation-based object map.
 * 
 * 
 */
public class SimpleAggregateObjectMap extends DbObjectMapWrapper implements AggregateObjectMap
{
  private final AggregateMapping _mapping;

  /**
   * Creates a new SimpleAggregateObjectMap for the given delegate ObjectMap and the aggregate mapping. Keep in mind that the delegate object map should not contain any mapping with the same name as the aggregate mapping.
   */
  public SimpleAggregateObjectMap(DbObjectMap delegate, AggregateMapping mapping)
  {
    super(delegate);
    _mapping = mapping;
  }

  @Override
  public DbMapping getMapping(String strName)
  {
    // The aggregate mapping shadows any delegate mapping of the same name.
    if (strName.equals(_mapping.getName())) {
      return _mapping;
    }
    return super.getMapping(strName);
  }

  @Override
  public List<DbMapping> getMappingList()
  {
    // A live view: the delegate list is re-read on each access, and the aggregate mapping is
    // always last.
    return new AbstractList<DbMapping>()
    {
      @Override
      public DbMapping get(int index)
      {
        List<DbMapping> list = getSimpleMappingList();
        // Index size() of the delegate list is the aggregate; larger indexes fail in the delegate
        // list.
        return index == list.size() ? _mapping : list.get(index);
      }

      @Override
      public int size()
      {
        return getSimpleMappingList().size() + 1;
      }
    };
  }

  @Override
  public List<DbMapping> getSimpleMappingList()
  {
    return getDelegate().getMappingList();
  }

  @Override
  public DbUnmarshaller getUnmarshaller()
  {
    ChainedDbUnmarshaller um = new ChainedDbUnmarshaller();
    // The delegate unmarshaller runs first, then the aggregate one fills its value on the same
    // object.
    um.add(super.getUnmarshaller());
    um.add(new AggregateUnmarshaller(_mapping));
    return um;
  }

  @Override
  public DbUnmarshaller getUnmarshaller(String tableAlias)
  {
    ChainedDbUnmarshaller um = new ChainedDbUnmarshaller();
    um.add(super.getUnmarshaller(tableAlias));
    um.add(new AggregateUnmarshaller(_mapping, tableAlias));
    return um;
  }
}
