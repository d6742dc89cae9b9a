package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;

/**
 * This is a basic DbCalendarMapping, but it can also generate the proper SQL for
 * a literal now() insert or update when specifically requested.
 *
 */
public class DateModifiedMapping extends DbCalendarMapping implements LiteralDbMapping
{
  public static final String DEFAULT_COLUMN_NAME = "dtmodified";

  /**
   * Same JDBC escape as DateCreatedMapping, so the database clock sets the value.
   */
  private static final String[] NOW_LITERALS = {"{fn now()}"};

  /**
   * Initialize with the default column name, insert NONE and update INPUT.
   */
  public DateModifiedMapping()
  {
    this(DEFAULT_COLUMN_NAME);
  }

  /**
   * Initialize column name, insert NONE and update INPUT.
   *
   * @param strColumnName
   */
  public DateModifiedMapping(String strColumnName)
  {
    this(strColumnName,  false);
  }

  /**
   * Initialize for update INPUT, insert may be "NONE" or "INPUT" because
   * a null may be specified on insert but is not necessary as the value
   * will be populated with a "now()" literal on insert.
   *
   * @param insert true to set the insert value to INPUT
   */
  public DateModifiedMapping(boolean insert)
  {
    this(DEFAULT_COLUMN_NAME,  insert);
  }


  /**
   * Initialize for column with proper mapping, insert may be "NONE" or "INPUT" because
   * a null value may be specified on insert but it is not necessary.
   *
   * @param strColumnName The name of the column
   * @param insert Whether the column should be given a value on insert.
   */
  public DateModifiedMapping(String strColumnName, boolean insert)
  {
    // Update is always INPUT, so every update sets the modified date; insert takes a value only
    // when asked.
    super("modifiedDate", strColumnName, insert ? DbMapping.Use.INPUT : DbMapping.Use.NONE, DbMapping.Use.INPUT, false);
  }

  /**
   * @see LiteralDbMapping#getLiteralValues(blackboard.db.BbDatabase)
   */
  public String[] getLiteralValues(BbDatabase sql)
  {
    // The database argument is ignored, because the JDBC escape is portable across databases.
    return NOW_LITERALS;
  }
}
