/*
 * Reads and writes a FormattedText whose text column is a character LOB, reusing the column
 * layout, style flag and type-code helpers of DbFormattedTextMapping. Text is read with
 * DbUtil.getClob and written with setClob or setNClob, each given the BbDatabase taken from the
 * container, so every container passed to these calls must be a DatabaseContainer. getLobColumns
 * reports the text column as the LOB, and a second marshall overload writes only that text through
 * a ResultSet.
 */
package blackboard.persist.impl.mapping;

import blackboard.base.FormattedText;
import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Adds the IDbLobMapping contract to the parent mapping; only the text column is handled as a LOB,
 * while the type or indicator columns stay plain strings.
 */
public class DbFormattedTextClobMapping extends DbFormattedTextMapping implements IDbLobMapping
{
  /**
   * Constructors taking one type column select the new layout in the superclass; those taking
   * break and preformat indicator columns select the old layout.
   */
  public DbFormattedTextClobMapping(String strName, String strTextColumnName, String strTypeColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strTextColumnName, strTypeColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  /**
   * bIsMultiByte makes marshall bind the text with setNClob instead of setClob.
   */
  public DbFormattedTextClobMapping(String strName, String strTextColumnName, String strTypeColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey, boolean bIsMultiByte)
  {
    super(strName, strTextColumnName, strTypeColumnName, eInsertUse, eUpdateUse, bPrimaryKey, bIsMultiByte);
  }

  public DbFormattedTextClobMapping(String strName, String strTextColumnName, String strBreakIndColumnName, String strPreformatIndColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strTextColumnName, strBreakIndColumnName, strPreformatIndColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  public DbFormattedTextClobMapping(String strName, String strTextColumnName, String strBreakIndColumnName, String strPreformatIndColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey, boolean bIsMultiByte)
  {
    super(strName, strTextColumnName, strBreakIndColumnName, strPreformatIndColumnName, eInsertUse, eUpdateUse, bPrimaryKey, bIsMultiByte);
  }

  /**
   * Reads the same columns as the parent, but the text comes through getClob, which needs the
   * container's BbDatabase; a ConstraintViolationException from any read yields null.
   */
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    try
    {
      if(_bNewStyle)
      {
        String strText = DbUtil.getClob(((DatabaseContainer)container).getBbDatabase(), rst, buildColumnName(strTableAlias, _strTextColumnName));
        String strType = DbUtil.getString(rst, buildColumnName(strTableAlias, _strTypeColumnName));
        // A NULL type column reads as DEFAULT, and an unrecognised code also becomes DEFAULT
        // through stringToType.
        return new FormattedText(strText, (strType == null) ? FormattedText.Type.DEFAULT : stringToType(strType));
      }
      else
      {
        String strText        = DbUtil.getClob(((DatabaseContainer)container).getBbDatabase(), rst, buildColumnName(strTableAlias, _strTextColumnName));
        boolean bIsBreak      = DbUtil.getBoolean(rst, buildColumnName(strTableAlias, _strBreakIndColumnName));
        boolean bIsPreformat  = DbUtil.getBoolean(rst, buildColumnName(strTableAlias, _strPreformatIndColumnName));
        return new FormattedText(strText, msgflagsToType(bIsBreak, bIsPreformat));
      }
    }
    catch(ConstraintViolationException cve) {}
    return null;
  }

  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /**
   * Returns the number of parameters bound, 2 in the new layout and 3 in the old, so the caller
   * can advance to the next mapping's start position; the statement's placeholders must follow the
   * getColumns order.
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    if(_bNewStyle)
    {
      if(obj != null)
      {
        if(_bForceMultiByte)
        {
          DbUtil.setNClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, ((FormattedText)obj).getText());
        }
        else
        {
          DbUtil.setClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, ((FormattedText)obj).getText());
        }
        // typeToString throws for DEFAULT or any type without a code, and by then the text has
        // already been bound.
        DbUtil.setString(stmt, (nStartPos + 1), typeToString(((FormattedText)obj).getType()));
      }
      else
      {
        if(_bForceMultiByte)
        {
          DbUtil.setNClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, null);
        }
        else
        {
          DbUtil.setClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, null);
        }
        DbUtil.setString(stmt, (nStartPos + 1), null);
      }
      return 2;
    }
    else
    {
      if(obj != null)
      {
        if(_bForceMultiByte)
        {
          DbUtil.setNClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, ((FormattedText)obj).getText());
        }
        else
        {
          DbUtil.setClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, ((FormattedText)obj).getText());
        }
        DbUtil.setString(stmt, (nStartPos + 1), DbUtil.booleanToYN(typeToBreakInd(((FormattedText)obj).getType())));
        DbUtil.setString(stmt, (nStartPos + 2), DbUtil.booleanToYN(typeToPreformatInd(((FormattedText)obj).getType())));
      }
      else
      {
        if(_bForceMultiByte)
        {
          DbUtil.setNClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, null);
        }
        else
        {
          DbUtil.setClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, null);
        }
        // A null value in the old layout writes Y into both indicators, where the parent binds
        // NULL; Y and Y read back as PLAIN_TEXT through msgflagsToType.
        DbUtil.setString(stmt, (nStartPos + 1), "Y");
        DbUtil.setString(stmt, (nStartPos + 2), "Y");
      }
      return 3;
    }
  }

  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    // We are not setting up out parameter support on marshalling / unmarshalling for now.
    //
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }

  /**
   * Only the text column is reported as a LOB; the type and indicator columns are not included.
   */
  public String[] getLobColumns()
  {
    String[] aColumns = { _strTextColumnName };
    return aColumns;
  }

  /**
   * Writes just the text into the result set column at nStartPos, using setClob whatever
   * _bForceMultiByte says, and reports one column consumed.
   */
  public int marshall(Container container, ResultSet rst, int nStartPos, Object obj) throws SQLException
  {
    if(obj != null)
    {
      DbUtil.setClob(rst, nStartPos, ((FormattedText)obj).getText());
    }
    else
    {
      DbUtil.setClob(rst, nStartPos, (String)null);
    }
    return 1;
  }
}
