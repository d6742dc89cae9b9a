package blackboard.persist.content.impl;

import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.mapping.AbstractDbMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This was created to help handle mapping ids between objects.  It is a 
 * helper DbMapping class that will take a Blackboard-provided id, store 
 * its numeric value and its datatype key in separate columns and then 
 * rebuild the id from those two columns.
 */
public class DbEntityIdMapping extends AbstractDbMapping
{
  protected String _strEntityIdColumnName = null;
  protected String _strEnityIdDatatypeColumnName = null;

  /**
   * Constructor
   * 
   * @param strName - name of the mapping to this object
   * @param strTextColumnName - name of the db field where the numeric part of 
   *                            the id is stored
   * @param strTypeColumnName - name of the db field where the id's datatype
   *                            is stored
   * @param eInsertUse - how the insert query should use this mapping
   * @param eUpdateUse - how the update query should use this mapping
   * @param bPrimaryKey - whether or not this is part of the primary key for 
   *                      the db entity
   */
  public DbEntityIdMapping(String strName, String strTextColumnName, String strTypeColumnName, 
	  DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
	super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
	_strEntityIdColumnName = strTextColumnName;
	_strEnityIdDatatypeColumnName = strTypeColumnName;
  }

  /**
   * Get column names
   * 
   * @return column names
   */
  public String[] getColumns()
  {
	// The order matters: marshall sets the numeric id first and the datatype key at the next
	// position.
	String [] aColumns = { _strEntityIdColumnName, _strEnityIdDatatypeColumnName };
	return aColumns;
  }

  /**
   * Retrieve entity id from a row in a result set.
   * 
   * @param container - Blackboard container object
   * @param rst - ResultSet object
   * @param strTableAlias - table alias of this mapping
   * @throws SQLException 
   * @throws blackboard.persist.PersistenceException
   * @return Object passed back.
   */
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
  {
	try
	{
	  // Both columns are read under the table alias, so the query must select them with that
	  // alias.
	  Integer strEntityId = DbUtil.getInteger(rst, buildColumnName(strTableAlias, _strEntityIdColumnName));
	  String strDataType = DbUtil.getString(rst, buildColumnName(strTableAlias, _strEnityIdDatatypeColumnName));

	  try 
	  {
		EntityTypeRegistry etr = EntityTypeRegistryFactory.getInstance();
		DataType dType = etr.getDataType(strDataType);
		// A null numeric value would fail here in intValue() and surface as the
		// PersistenceException below.
		return Id.generateId(dType, strEntityId.intValue());
	  }
	  catch (Exception exc)
	  {
		// Any failure resolving the datatype key or building the id is wrapped, keeping one
		// exception type for callers.
		throw new PersistenceException("Datatype could not be generated", exc);
	  }
	}
	catch (ConstraintViolationException cve)
	{
	  // a constraint violation yields no entity id
	  return null;
	}
  }
 
  /**
   * Retrieve entity id from a callable statement; not supported.
   * 
   * @param container - Blackboard container object
   * @param stmt - CallableStatement object
   * @param nStartPos - index to start at
   */
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
  {
	throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /**
   * Marshall entity id.
   * 
   * @param container - Blackboard container object
   * @param stmt - PreparedStatement object
   * @param nStartPos - index to start at
   * @param obj - the id object to marshall in 
   * @return int - the number of parameters set
   * @throws SQLException
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
	// The numeric id takes position nStartPos and the datatype key takes nStartPos + 1, matching
	// getColumns().
	Bb5Util.setId(stmt, nStartPos, (Id)obj);

	// A null id writes null into both columns.
	if (obj != null)
	{
	  EntityTypeRegistry etr = EntityTypeRegistryFactory.getInstance();
	  EntityTypeRegistry.EntityRecord rec = etr.getEntry(((Id)obj).getDataType());
	  // The stored key is the registry key for the datatype, which unmarshall turns back into a
	  // DataType.
	  DbUtil.setString(stmt, nStartPos + 1, rec.getKey());
	}
	else
	{
	  DbUtil.setString(stmt, nStartPos + 1, null);
	}
	// Always two parameters, so the caller advances its position by 2; for example a start of 3
	// fills 3 and 4.
	return 2;
  }
 
  /**
   * Register output parameter in call statement; not supported.
   * 
   * @param stmt - CallableStatement object
   * @param nStartPos - index to start at
   */
  public void registerOutParameter(CallableStatement stmt, int nStartPos)
  {
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }

}
