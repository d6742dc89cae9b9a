package blackboard.platform.plugin.impl;

import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.impl.mapping.AbstractDbMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.plugin.Version;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps one Version property onto three integer columns: major, minor and patch.
 */
public class DbVersionMapping
	extends AbstractDbMapping
{

	private String _strMajorColumnName = null;
	private String _strMinorColumnName = null;
	private String _strPatchColumnName = null;
	
	/**
	 * Constructs a mapping for Version data type 
	 * 
	 * @param strName Property name
	 * @param strMajorColumnName DB column name
	 * @param strMinorColumnName DB column name
	 * @param strPatchColumnName DB column name
	 * @param eInsertUse Use in insert statements
	 * @param eUpdateUse Use in update statements
	 * @param bPrimaryKey Indicates this column is part of the primary key
	 */
	public DbVersionMapping(
		String strName,
		String strMajorColumnName,
		String strMinorColumnName,
		String strPatchColumnName,
		DbMapping.Use eInsertUse,
		DbMapping.Use eUpdateUse,
		boolean bPrimaryKey) 
	{
		super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
		_strMajorColumnName = strMajorColumnName;
		_strMinorColumnName = strMinorColumnName;
		_strPatchColumnName = strPatchColumnName;
	}

	/**
	 * Column order here must match marshall's parameter order, nStartPos, +1 and +2.
	 */
	public String[] getColumns() 
	{
		String aColumns[] = { _strMajorColumnName, _strMinorColumnName, _strPatchColumnName };

		return aColumns;
	}


	public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
		throws SQLException 
	{
		try {
			return new Version( DbUtil.getInteger(rst, buildColumnName(strTableAlias, _strMajorColumnName)),
								DbUtil.getInteger(rst, buildColumnName(strTableAlias, _strMinorColumnName)),
								DbUtil.getInteger(rst, buildColumnName(strTableAlias, _strPatchColumnName)) );
		}
		catch(ConstraintViolationException cve) {
			// A ConstraintViolationException from reading the columns yields a null Version
			// instead of an error.
			return null; //nothing found
		}
	}

	public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
	{
        //TODO implement out parameter handling for CallableStatement
        throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
	}

	/**
	 * Always consumes three parameters so later positions stay aligned, even when obj is null. For
	 * example, with nStartPos 4, slots 4, 5 and 6 are filled and 3 is returned.
	 */
	public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
		throws SQLException 
	{
		if(obj != null){
			DbUtil.setInteger(stmt, nStartPos, ((Version)obj).getMajor());
			DbUtil.setInteger(stmt, nStartPos + 1, ((Version)obj).getMinor());
			DbUtil.setInteger(stmt, nStartPos + 2, ((Version)obj).getPatch());
		}else{
			// A null Version is stored as three SQL NULLs.
			DbUtil.setInteger(stmt, nStartPos, null);
			DbUtil.setInteger(stmt, nStartPos + 1, null);
			DbUtil.setInteger(stmt, nStartPos + 2, null);
		}

		return 3;
	}
	
	public void registerOutParameter (	CallableStatement stmt, int nStartPos)
	{
        //TODO implement out parameter handling for CallableStatement
        throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
	}
}
