package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;

/**
 * This is a basic DbCalendarMapping, but it can also generate the proper SQL for
 * a literal now() insert when specifically requested.
 *
 */
public class DateCreatedMapping extends DbCalendarMapping implements LiteralDbMapping
{
  public static final String DEFAULT_COLUMN_NAME = "dtcreated";

  /**
   * JDBC escape syntax, which the driver turns into the database's own current-time function.
   */
  private static final String[] NOW_LITERALS = {"{fn now()}"};


  public DateCreatedMapping()
  {
    this(DEFAULT_COLUMN_NAME);
  }


  public DateCreatedMapping(String strColumnName)
  {
    this(strColumnName, false);
  }


  public DateCreatedMapping(boolean insert)
  {
    this(DEFAULT_COLUMN_NAME,  insert);
  }

  public DateCreatedMapping(String strColumnName, boolean insert)
  {
    // Insert uses INPUT only on request; update is always NONE, so the creation date never changes
    // after insert.
    super("createdDate", strColumnName, insert ? DbMapping.Use.INPUT : DbMapping.Use.NONE, DbMapping.Use.NONE, false);
  }

  /**
   * @see LiteralDbMapping#getLiteralValues(blackboard.db.BbDatabase)
   */
  public String[] getLiteralValues(BbDatabase sql)
  {
    // One literal, matching this mapping's single column.
    return NOW_LITERALS;
  }
}
