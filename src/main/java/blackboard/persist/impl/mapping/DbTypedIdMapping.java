/*
 * Maps a PkId to two columns: an integer key column and a string column holding the entity type
 * registry key for the id's data type. Marshalling writes both values and returns 2. Unmarshalling
 * reads the type key first, resolves it to a data type through the registry, and passes that to
 * Bb5Util to build the id. Parameter positions are always id at nStartPos and type at nStartPos+1,
 * so marshall, registerOutParameter and the CallableStatement unmarshall must keep that order.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.PkId;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * DbTypedIdMapping is a {@link DbMapping} which handles nested <ID> mappings where
 * data type is stored into a separate column.
 *
 */
public class DbTypedIdMapping
  extends AbstractDbMapping
{
  private final String _idColumn;
  private final String _typeColumn;

  /**
   * @param name
   * @param idColumn
   * @param typeColumn
   * @param insertUse
   * @param updateUse
   * @param isPk
   */
  public DbTypedIdMapping(String name, String idColumn, String typeColumn, Use insertUse, Use updateUse, boolean isPk){
    super(name, insertUse, updateUse, isPk);
    _idColumn = idColumn;
    _typeColumn = typeColumn;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.ResultSet, java.lang.String)
   */
  @Override
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
      throws SQLException
  {
    // The type column is read before the id because unmarshallId needs the resolved data type;
    // both column names are prefixed with the table alias through buildColumnName.
    String key = rst.getString(buildColumnName(strTableAlias, _typeColumn));
    return Bb5Util.unmarshallId(rst, buildColumnName(strTableAlias, _idColumn), EntityTypeRegistryFactory.getInstance()
        .getDataType( key ), container );
  }


  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.CallableStatement, int)
   */
  @Override
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException
  {
    // The type key sits one position after the id, matching the layout that marshall and
    // registerOutParameter use.
    String key = stmt.getString(nStartPos + 1);
    return Bb5Util.unmarshallId(stmt, nStartPos, EntityTypeRegistryFactory.getInstance().getDataType(key), container );
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#marshall(blackboard.persist.Container, java.sql.PreparedStatement, int, java.lang.Object)
   */
  @Override
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
      throws SQLException
  {
    // Writes pk1 at nStartPos and the type key at nStartPos+1; with nStartPos 3 it fills
    // parameters 3 and 4 and returns 2, so the caller continues at 5.
    PkId id = (PkId)obj;
    stmt.setInt(nStartPos, id.getPk1( ));
    stmt.setString(nStartPos+1 , EntityTypeRegistryFactory.getInstance().getKey( id.getDataType( ) ));
    return 2;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#registerOutParameter(java.sql.CallableStatement, int)
   */
  @Override
  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException
  {
    stmt.registerOutParameter(nStartPos, Types.INTEGER );
    stmt.registerOutParameter( nStartPos+1, Types.VARCHAR);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.AbstractDbMapping#getColumns()
   */
  public String[] getColumns()
  {
    // The order, id column then type column, matches the parameter order used by every other
    // method here.
    return new String[] { _idColumn, _typeColumn };
  }

}
