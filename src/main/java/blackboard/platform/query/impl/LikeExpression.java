/*
 * Builds a SQL LIKE condition for one attribute and binds its pattern. generateSql writes one
 * condition for each column the query context maps the attribute to, joined with AND. bind then
 * sets the value. Both methods apply the same isSupportedCriteria and database-type checks. On
 * Oracle a lob search becomes a DBMS_LOB.INSTR or DBMS_LOB.COMPARE call instead of LIKEC, and its
 * value is bound without the outer % wildcards. When case folding is needed, column and value are
 * lowered and _ and ! are escaped with !.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Binder;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.QueryContext;
import blackboard.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class LikeExpression
    extends AliasedCriterion
{
  private final String _name;
  private String _value;
  private final boolean _caseInsensitive;
  /**
   * Set only by the five-argument constructor. On Oracle it switches the condition to the DBMS_LOB
   * form.
   */
  private boolean _onlob = false;

  public LikeExpression(String alias, String name, String value, boolean caseInsensitive)
  {
    super(alias);

    _name = name;
    _value = value;
    _caseInsensitive = caseInsensitive;
  }

  public LikeExpression(String alias, String name, String value, boolean caseInsensitive, boolean onlob)
  {
    this(alias, name, value, caseInsensitive);

    _onlob = onlob;
  }

  /**
   * True only when case-insensitive matching was asked for and the database does not already
   * compare that way, so LOWER() must be applied.
   */
  private boolean needsConversionToLowerCase(Criteria criteria)
  {
    return _caseInsensitive && !criteria.getQueryContext().getDatabaseType().isCaseInsensitive();
  }

  public String generateSql(Criteria criteria)
  {
    StringBuilder buf = new StringBuilder();

    if (!isSupportedCriteria())
    {
      // An always-true condition keeps the surrounding junction well formed, and bind adds no
      // value for it.
      return " 1 = 1";
    }
    String []columns = criteria.getQueryContext().getColumns(getAlias(), _name);

    for (String column : columns)
    {
      if (buf.length() > 0)
      {
        buf.append(" AND ");
      }

      // Oracle uses LIKEC and every other database uses LIKE.
      String like = (criteria.getQueryContext().getDatabaseType() == QueryContext.DatabaseType.Oracle ? "LIKEC" : "LIKE");

      // Lob searches bind the text without its % wildcards (see bind); the wildcards of _value
      // choose the lob function.
      if (_onlob && like.equals("LIKEC"))
      {
        String value = withoutLobWildcards(_value);
        String lobFunctionPrefix = "DBMS_LOB.INSTR(";
        String lobFunctionSuffix = null;

        // leading wildcard: match anywhere in the lob
        if (_value.charAt(0) == '%')
        {
          lobFunctionSuffix = ", 1, 1) > 0";
        }
        // trailing wildcard only: match at the start of the lob
        else if (_value.endsWith("%"))
        {
          lobFunctionSuffix = ", 1, 1) = 1";
        }
        // no wildcard: exact comparison
        else
        {
          lobFunctionPrefix = "DBMS_LOB.COMPARE(";
          // For abc this gives DBMS_LOB.COMPARE(col, ?, length(col), 1, 1) = 0.
          lobFunctionSuffix = ", length(" + column + "), 1, 1) = 0";
        }

        if(StringUtil.notEmpty(value))
        {
          buf.append(lobFunctionPrefix).append(getColumnInConvertedCase(criteria, column));
          buf.append(", ?").append(lobFunctionSuffix);
        }
      }
      else
      {
        buf.append(getColumnInConvertedCase(criteria, column));
        buf.append(' ').append(like).append(" ?");

        if (needsConversionToLowerCase(criteria))
        {
          // Pairs with bind, which under the same condition prefixes ! and _ with !. An underscore
          // then matches itself while % stays a wildcard.
          buf.append(" ESCAPE '!'");
        }
      }
    }

    return buf.toString();
  }

  /**
   * The text a lob search binds: the value without its leading and trailing % wildcards.
   */
  private static String withoutLobWildcards(String value)
  {
    // Strips at most one % from each end. The value must not be empty, which isSupportedCriteria
    // ensures for lob searches.
    if (value.charAt(0) == '%')
    {
      value = value.substring(1);
    }
    if (value.endsWith("%"))
    {
      value = value.substring(0, value.length() - 1);
    }
    return value;
  }

  private String getColumnInConvertedCase(Criteria criteria, String column)
  {
    if (needsConversionToLowerCase(criteria))
    {
      return "LOWER(" + column + ")";
    }

    return column;
  }

  public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria)
      throws SQLException
  {
    if (!isSupportedCriteria())
    {
      return;
    }

    Binder b = criteria.getQueryContext().getBinder(getAlias(), _name);

    String tmp = _value;
    boolean oracleLob = _onlob && criteria.getQueryContext().getDatabaseType() == QueryContext.DatabaseType.Oracle;
    if (oracleLob)
    {
      tmp = withoutLobWildcards(tmp);
    }
    if (needsConversionToLowerCase(criteria))
    {
      tmp = tmp.toLowerCase();
      if (!oracleLob)
      {
        tmp = StringUtil.replace(tmp, "!", "!!");
        tmp = StringUtil.replace(tmp, "_", "!_");
      }
    }

    b.bind(stmt, index, tmp);
  }

  // a lob search made only of wildcards and blanks is skipped
  private boolean isSupportedCriteria()
  {
    // Non-lob searches are always supported. For lob searches % counts as a blank, so values such
    // as %, %% or % % are skipped.
    return (!_onlob || (_value.replace('%',' ').trim().length() > 0));
  }
}
