package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Interface for mappings that can marshall to a LOB column.
 */
public interface IDbLobMapping
{

  /**
   * Marshalls itself to a result set where its property values form a LOB object.
   *
   *
   * @param container <code>Container</code> container
   * @param rst <code>ResultSet</code> result set
   * @param nStartPos <code>int</code> start position
   * @param obj <code>Object</code> object
   * @return <code>int</code> number of parameters marshalled
   * @throws SQLException
   */
  int marshall(Container container, ResultSet rst, int nStartPos, Object obj) throws SQLException,
      PersistenceException;

  /**
   * Returns the LOB columns that require special handling during INSERTs and UPDATEs.
   *
   * @return <code>String[]</code> LOB columns (can be empty and should never be <code>null</code>)
   */
  String[] getLobColumns();

}
