/*
 * Maps a FormattedText value onto one of two column layouts: a text column plus a one-letter type
 * code column, or a text column plus break and preformat Y/N indicator columns. The constructor
 * chosen sets _bNewStyle, which then steers getColumns, unmarshall and marshall so the same
 * columns are read and bound in the same order. The static helpers convert between
 * FormattedText.Type and the stored codes or indicator pairs, and subclasses reuse them together
 * with the protected fields.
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
 * Mapping object used when coupled with a DbContainerStorage or a DbCollectionStore object.
 */
public class DbFormattedTextMapping extends AbstractDbMapping
{
  /**
   * Type-column constructors select the new layout; the multibyte flag keeps its false initial
   * value unless the overload taking bIsMultiByte is used.
   */
  public DbFormattedTextMapping(String strName, String strTextColumnName, String strTypeColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    _strTextColumnName = strTextColumnName;
    _strTypeColumnName = strTypeColumnName;
    _bNewStyle = true;
  }

  public DbFormattedTextMapping(String strName, String strTextColumnName, String strTypeColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey, boolean bIsMultiByte)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    _strTextColumnName = strTextColumnName;
    _strTypeColumnName = strTypeColumnName;
    _bNewStyle = true;
    _bForceMultiByte = bIsMultiByte;
  }

  /**
   * Indicator-column constructors select the old layout and leave _strTypeColumnName null.
   */
  public DbFormattedTextMapping(String strName, String strTextColumnName, String strBreakIndColumnName, String strPreformatIndColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    _strTextColumnName = strTextColumnName;
    _strBreakIndColumnName = strBreakIndColumnName;
    _strPreformatIndColumnName = strPreformatIndColumnName;
    _bNewStyle = false;
  }

  public DbFormattedTextMapping(String strName, String strTextColumnName, String strBreakIndColumnName, String strPreformatIndColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey, boolean bIsMultiByte)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    _strTextColumnName = strTextColumnName;
    _strBreakIndColumnName = strBreakIndColumnName;
    _strPreformatIndColumnName = strPreformatIndColumnName;
    _bNewStyle = false;
    _bForceMultiByte = bIsMultiByte;
  }

  /**
   * Column order matches the parameter positions marshall binds: text first, then the type code or
   * the break and preformat indicators.
   */
  public String[] getColumns()
  {
    String[] aColumns1 = { _strTextColumnName, _strTypeColumnName };
    String[] aColumns2 = { _strTextColumnName, _strBreakIndColumnName, _strPreformatIndColumnName };
    if(_bNewStyle)
    {
      return aColumns1;
    }
    else
    {
      return aColumns2;
    }
  }

  /**
   * Returns null when a read throws ConstraintViolationException; otherwise a FormattedText is
   * built from whatever the getters return, even for a NULL text column.
   */
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    try
    {
      if(_bNewStyle)
      {
        // The type column is read as a string and passed to stringToType; a NULL type reads as
        // DEFAULT.
        String strText = DbUtil.getString(rst, buildColumnName(strTableAlias, _strTextColumnName));
        String strType = DbUtil.getString(rst, buildColumnName(strTableAlias, _strTypeColumnName));
        return new FormattedText(strText, (strType == null) ? FormattedText.Type.DEFAULT : stringToType(strType));
      }
      else
      {
        // The text is read with getString here, while the CLOB subclass uses getClob for the same
        // column.
        String strText        = DbUtil.getString(rst, buildColumnName(strTableAlias, _strTextColumnName));
        boolean bIsBreak      = DbUtil.getBoolean(rst, buildColumnName(strTableAlias, _strBreakIndColumnName));
        boolean bIsPreformat  = DbUtil.getBoolean(rst, buildColumnName(strTableAlias, _strPreformatIndColumnName));
        return new FormattedText(strText, msgflagsToType(bIsBreak, bIsPreformat));
      }
    }
    catch(ConstraintViolationException cve)
    {
    }
    return null;
  }

  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /**
   * Binds text at nStartPos and the type code or indicators at the following positions, returning
   * how many were used (2 or 3).
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    if(_bNewStyle)
    {
      if(obj != null)
      {
        if(_bForceMultiByte)
        {
          // Multi-byte text goes through setNString, told whether the database is Oracle, which
          // requires the container to be a DatabaseContainer.
          DbUtil.setNString(stmt, nStartPos, ((FormattedText)obj).getText(), ((DatabaseContainer)container).getBbDatabase().isOracle());
        }
        else
        {
          DbUtil.setString(stmt, nStartPos, ((FormattedText)obj).getText());
        }
        // Example: SMART_TEXT is stored as S; a DEFAULT type makes typeToString throw.
        DbUtil.setString(stmt, (nStartPos + 1), typeToString(((FormattedText)obj).getType()));
      }
      else
      {
        DbUtil.setString(stmt, nStartPos, null);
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
          DbUtil.setNString(stmt, nStartPos, ((FormattedText)obj).getText(), ((DatabaseContainer)container).getBbDatabase().isOracle());
        }
        else
        {
          DbUtil.setString(stmt, nStartPos, ((FormattedText)obj).getText());
        }
        // Indicators derive from the type: SMART_TEXT gives Y,N; PLAIN_TEXT gives Y,Y; HTML and
        // DEFAULT give N,N, so DEFAULT text reads back as HTML.
        DbUtil.setString(stmt, (nStartPos + 1), DbUtil.booleanToYN(typeToBreakInd(((FormattedText)obj).getType())));
        DbUtil.setString(stmt, (nStartPos + 2), DbUtil.booleanToYN(typeToPreformatInd(((FormattedText)obj).getType())));
      }
      else
      {
        // A null value binds NULL in every column of the old layout.
        DbUtil.setString(stmt, nStartPos, null);
        DbUtil.setString(stmt, (nStartPos + 1), null);
        DbUtil.setString(stmt, (nStartPos + 2), null);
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
   * Matches codes case-insensitively, so h reads as HTML, and any other code gives DEFAULT; value
   * must be non-null, which unmarshall ensures by checking for NULL first.
   */
  public static final FormattedText.Type stringToType(String value)
  {
    if(value.equalsIgnoreCase(HTML))
    {
      return FormattedText.Type.HTML;
    }
    else if(value.equalsIgnoreCase(PLAIN_TEXT))
    {
      return FormattedText.Type.PLAIN_TEXT;
    }
    else if(value.equalsIgnoreCase(SMART_TEXT))
    {
      return FormattedText.Type.SMART_TEXT;
    }
    return FormattedText.Type.DEFAULT;
  }

  /**
   * Inverse of stringToType for the three coded types; DEFAULT or a null type has no code and
   * throws.
   */
  public static final String typeToString(FormattedText.Type type)
  {
    if(type == FormattedText.Type.HTML)
    {
      return HTML;
    }
    else if(type == FormattedText.Type.PLAIN_TEXT)
    {
      return PLAIN_TEXT;
    }
    else if(type == FormattedText.Type.SMART_TEXT)
    {
      return SMART_TEXT;
    }
    throw new RuntimeException("Unknown enumeration value provided.");
  }

  /**
   * Two-flag encoding: HTML with literal new lines is SMART_TEXT, HTML alone is HTML, literal new
   * lines alone is PLAIN_TEXT, and neither is DEFAULT.
   */
  public static final FormattedText.Type flagsToType(boolean bIsHtml, boolean bIsNewLineLiteral)
  {
    if(bIsHtml && bIsNewLineLiteral)
    {
      return FormattedText.Type.SMART_TEXT;
    }
    else if(bIsHtml && !bIsNewLineLiteral)
    {
      return FormattedText.Type.HTML;
    }
    else if(!bIsHtml && bIsNewLineLiteral)
    {
      return FormattedText.Type.PLAIN_TEXT;
    }
    return FormattedText.Type.DEFAULT;
  }

  /**
   * Together with typeToLineBreakInd this reverses flagsToType: SMART_TEXT gives true,true, HTML
   * true,false, PLAIN_TEXT false,true, and DEFAULT false,false, which maps back to DEFAULT.
   */
  public static final boolean typeToHtmlInd(FormattedText.Type type)
  {
    if((type == FormattedText.Type.SMART_TEXT) || (type == FormattedText.Type.HTML))
    {
      return true;
    }
    return false;
  }

  public static final boolean typeToLineBreakInd(FormattedText.Type type)
  {
    if((type == FormattedText.Type.PLAIN_TEXT) || (type == FormattedText.Type.SMART_TEXT))
    {
      return true;
    }
    return false;
  }

  /**
   * Old-layout decoding: break Y with preformat N is SMART_TEXT, N and N is HTML, Y and Y is
   * PLAIN_TEXT, and N with Y falls through to DEFAULT.
   */
  public static final FormattedText.Type msgflagsToType(boolean bIsBreak, boolean bIsPreformat)
  {
    if(bIsBreak && !bIsPreformat)
    {
      return FormattedText.Type.SMART_TEXT;
    }
    else if(!bIsBreak && !bIsPreformat)
    {
      return FormattedText.Type.HTML;
    }
    else if(bIsBreak && bIsPreformat)
    {
      return FormattedText.Type.PLAIN_TEXT;
    }
    return FormattedText.Type.DEFAULT;
  }

  /**
   * Paired with typeToPreformatInd when writing the old layout; no type produces break N with
   * preformat Y, the pair msgflagsToType reads as DEFAULT.
   */
  public static final boolean typeToBreakInd(FormattedText.Type type)
  {
    if((type == FormattedText.Type.SMART_TEXT) || (type == FormattedText.Type.PLAIN_TEXT))
    {
      return true;
    }
    return false;
  }

  public static final boolean typeToPreformatInd(FormattedText.Type type)
  {
    if(type == FormattedText.Type.PLAIN_TEXT)
    {
      return true;
    }
    return false;
  }

  /**
   * The type column is set only in the new layout, the two indicator columns only in the old
   * layout.
   */
  protected String _strTextColumnName            = null;
  protected String _strTypeColumnName            = null;
  protected String _strBreakIndColumnName        = null;
  protected String _strPreformatIndColumnName    = null;
  /**
   * Fixed by the constructor and consulted on every read and write to choose the layout.
   */
  protected boolean _bNewStyle                   = true;
  /**
   * When true, text is bound as national character data: setNString here, setNClob in the CLOB
   * subclass.
   */
  protected boolean _bForceMultiByte             = false;
  /**
   * Single-letter codes stored in the type column by typeToString and matched by stringToType.
   */
  private static final String HTML               = "H";
  private static final String PLAIN_TEXT         = "P";
  private static final String SMART_TEXT         = "S";
}
