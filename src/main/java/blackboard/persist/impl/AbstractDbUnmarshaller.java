/*
 * Stores the container and result set passed to init, and subclasses read them through the getters
 * when unmarshalling; both stay null until init runs.
 */
package blackboard.persist.impl;

import blackboard.persist.Container;

import java.sql.ResultSet;

public abstract class AbstractDbUnmarshaller implements DbUnmarshaller 
{
  private ResultSet _resultSet;
  private Container _container;
  
  public AbstractDbUnmarshaller()
  {
    
  }
  
  @Override
  public void init(Container container, ResultSet rst) 
  {
    _container = container;
    _resultSet = rst;
  }
  
  protected Container getContainer()
  {
    return _container;
  }
  
  protected ResultSet getResultSet()
  {
    return _resultSet;
  }
}
