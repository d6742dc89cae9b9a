package blackboard.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class DeleteByIdQuery extends ModificationQuery 
{
        
    /**
     * Deletes object by the specified Id and procedure
     * @param strProcName
     * @param id
     */
    public DeleteByIdQuery(String strProcName, Id id) 
    {
        _strName = strProcName;
        _id = id;        
    }
    
    /**
     * Deletes object from the specified table by the Id provided.
     * @param strTableName
     * @param strKeyName
     * @param id
     */
    public DeleteByIdQuery(String strTableName, String strKeyName, Id id) 
    {
        _strName = strTableName;
        _strKeyName = strKeyName;
        _id = id;     
        
        _bUseProc = false;
    }
    
    /**
     * Deletes the object from dbobjectmap providing the specified id.
     * @param map
     * @param strKeyName
     * @param id
     */
    public DeleteByIdQuery(DbObjectMap map, String strKeyName, Id id)
    {
        // Only the first column of the key mapping is used, so a key that spans several columns is
        // matched on one column.
        this(map.getTableName(), map.getMapping(strKeyName).getColumns()[0], id);
    }
    /**
     * @see blackboard.persist.impl.ModificationQuery#prepareStatement(java.sql.Connection)
     */
    @Override
    public Statement prepareStatement(Connection con) 
        throws KeyNotFoundException, SQLException 
    {
        // An id from another container is refused before anything reaches the database.
        if (!this.getContainer().isValidId(_id))
        {
            throw new KeyNotFoundException("Provided id is not valid for the current container");
        }

        PreparedStatement stmt = null;

        if ( _bUseProc)
        {
            // In procedure mode the name must be a procedure that takes the id as its only
            // parameter.
            // MySQL has no parameter defaults: the id goes to the first declared parameter, NULL
            // to the others.
            int nNulls = getBbDatabase().isMySql() ? StoredProcedureQuery.getMySqlParameters(con, _strName).size() - 1 : 0;
            stmt = con.prepareCall("{call " + _strName  + "( ?" + ", NULL".repeat(Math.max(nNulls, 0)) + " )}");
        }
        else
        {
            // Table and column names are concatenated into the SQL; only the id is a bound
            // parameter.
            stmt = con.prepareStatement("DELETE FROM " + _strName +
                                        " WHERE " + _strKeyName + " = ?");
        }
        
        Bb5Util.setId(stmt, 1, _id);
        
        return stmt;
    }

    private String _strName = null;
    private String _strKeyName = null;

    private Id _id = null;
    private boolean _bUseProc = true;
}
