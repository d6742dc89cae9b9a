/*
 * Declares the operations on such a map: table naming, adding, removing and looking up named
 * DbMapping entries, building select column lists, registering steps run after unmarshalling, and
 * access to the marshaller and unmarshaller. It also reads and writes a mapped value on a target
 * object by mapping name.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbMarshaller;
import blackboard.persist.impl.DbUnmarshaller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * This class describes the mapping between an object and its representation in
 * one row of a database table. The row representation is used to move the object
 * between runtime and persistent state.
 */
public interface DbObjectMap
  extends Cloneable
{
  public abstract String getTableName();
  
  public abstract String getTableName(String paramString);
  
  public abstract String getAliasTableName();
  
  public abstract Object newObjectInstance(ResultSet paramResultSet, String paramString)
    throws SQLException, PersistenceException;
  
  public abstract void addMapping(DbMapping paramDbMapping);
  
  public abstract void removeMapping(String paramString);
  
  /**
   * Looks up by the mapping name, the same name used by removeMapping, getTargetValue and
   * setTargetValue.
   */
  public abstract DbMapping getMapping(String paramString);
  
  public abstract List<DbMapping> getMappingList();
  
  public abstract String getSelectColumnListSql(String paramString);
  
  public abstract String getSelectColumnListSql();
  
  public abstract String getSelectColumnListSql(String paramString, BbDatabase paramBbDatabase);
  
  /**
   * Registered steps are returned in a list by getUnmarshallingPostProcessing.
   */
  public abstract void addUnmarshallingPostProcessing(UnmarshallingPostProcessing paramUnmarshallingPostProcessing);
  
  public abstract List<UnmarshallingPostProcessing> getUnmarshallingPostProcessing();
  
  public abstract Object clone();
  
  /**
   * Takes another map as its argument; its effect depends on the implementation.
   */
  public abstract void appendMap(DbObjectMap paramDbObjectMap);
  
  public abstract DbMarshaller getMarshaller();
  
  public abstract DbUnmarshaller getUnmarshaller();
  
  public abstract DbUnmarshaller getUnmarshaller(String paramString);
  
  public abstract DbMapping getPrimaryKeyMapping();

  public Object getTargetValue(Object target, String mappingName) throws PersistenceException;
  
  public void setTargetValue(Object target, String mappingName, Object obj) throws PersistenceException;
}
