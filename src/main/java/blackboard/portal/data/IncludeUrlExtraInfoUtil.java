package blackboard.portal.data;

/**
 * The settings an include-URL module keeps in its ExtraInfo: the page address, how many hours
 * its copy is kept, when it was last read, and the copied markup.
 */
public class IncludeUrlExtraInfoUtil
{
  /**
   * These names are the stored keys. Renaming one leaves settings already saved under the old name
   * unread.
   */
  public static final String URL = "url";
  public static final String HOURS_CACHED = "hoursCached";
  public static final String STR_LAST_UPDATED = "strLastUpdated";
  public static final String LAST_UPDATED = "lastUpdated";
  public static final String HTML = "html";

  public static String getUrl(ExtraInfo info)
  {
    return info.getValue(URL);
  }

  /**
   * Kept as text; the caller parses it. Null when the module never set it.
   */
  public static String getHoursCached(ExtraInfo info)
  {
    return info.getValue(HOURS_CACHED);
  }

  /**
   * The time of the last read, in milliseconds since 1970, as a string.
   */
  public static String getStrLastUpdated(ExtraInfo info)
  {
    // Null before the first read, so callers must treat null as never updated.
    return info.getValue(STR_LAST_UPDATED);
  }

  public static void setStrLastUpdated(ExtraInfo info, String millis)
  {
    info.setValue(STR_LAST_UPDATED, millis);
  }

  /**
   * Drops the older, formatted last-update value, which the millisecond value replaces.
   */
  public static void clearLastUpdated(ExtraInfo info)
  {
    // There is no getter for this key here; it is only ever removed.
    info.clearValue(LAST_UPDATED);
  }

  public static void setHtml(ExtraInfo info, String html)
  {
    info.setValue(HTML, html);
  }
}
