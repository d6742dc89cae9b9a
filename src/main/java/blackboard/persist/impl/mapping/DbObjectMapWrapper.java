/*
 * Forwards each DbObjectMap call it overrides to a wrapped map, so a subclass can replace selected
 * operations while the rest reach the delegate. getTableName(String), the getSelectColumnListSql
 * variants and appendMap are not overridden here, so they run the superclass code instead of going
 * to the delegate.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbMarshaller;
import blackboard.persist.impl.DbUnmarshaller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DbObjectMapWrapper
  extends AbstractDbObjectMap
{
  private DbObjectMap _delegate;
  
  public DbObjectMapWrapper(DbObjectMap delegate)
  {
    this._delegate = delegate;
  }
  
  /**
   * Every forwarding method reads the delegate through this accessor, so a subclass overriding it
   * redirects all of them at once.
   */
  protected DbObjectMap getDelegate()
  {
    return this._delegate;
  }
  
  public void addMapping(DbMapping am)
  {
    getDelegate().addMapping(am);
  }
  
  public void addUnmarshallingPostProcessing(UnmarshallingPostProcessing upp)
  {
    getDelegate().addUnmarshallingPostProcessing(upp);
  }
  
  /**
   * super.clone copies only the field reference; replacing it with the delegate's own clone means
   * the copy no longer holds the same delegate reference as the original.
   */
  public Object clone()
  {
    DbObjectMapWrapper newWrapper = (DbObjectMapWrapper)super.clone();
    newWrapper._delegate = (DbObjectMap)getDelegate().clone();
    return newWrapper;
  }
  
  public String getAliasTableName()
  {
    return getDelegate().getAliasTableName();
  }
  
  public DbMapping getMapping(String strName)
  {
    return getDelegate().getMapping(strName);
  }
  
  public List<DbMapping> getMappingList()
  {
    return getDelegate().getMappingList();
  }
  

  public DbMarshaller getMarshaller()
  {
    return getDelegate().getMarshaller();
  }
  
  public DbUnmarshaller getUnmarshaller(String tableAlias)
  {
    return getDelegate().getUnmarshaller(tableAlias);
  }
  
  public DbMapping getPrimaryKeyMapping()
  {
    return getDelegate().getPrimaryKeyMapping();
  }
  
  public String getTableName()
  {
    return getDelegate().getTableName();
  }

  public Object getTargetValue(Object target, String mappingName) throws PersistenceException
  {
    return getDelegate().getTargetValue(target, mappingName);
  }

  public DbUnmarshaller getUnmarshaller()
  {
    return getDelegate().getUnmarshaller();
  }
  
  public List<UnmarshallingPostProcessing> getUnmarshallingPostProcessing()
  {
    return getDelegate().getUnmarshallingPostProcessing();
  }
  
  public Object newObjectInstance(ResultSet rst, String strTableAlias)
    throws SQLException, PersistenceException
  {
    return getDelegate().newObjectInstance(rst, strTableAlias);
  }
  
  public void removeMapping(String strName)
  {
    getDelegate().removeMapping(strName);
  }

  public void setTargetValue(Object target, String mappingName, Object obj) throws PersistenceException
  {
    getDelegate().setTargetValue(target, mappingName, obj);
  }
 }
