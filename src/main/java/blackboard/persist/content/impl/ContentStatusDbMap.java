/*
 * Maps ContentStatus attributes onto the course_contents_reviewed table for the generic
 * persistence layer. The loader filters the single shared MAP per query. PassesRule is mapped as a
 * call to content_is_available that returns a boolean, with arguments taken from the row, a bound
 * user id and the current time. The static block finishes configuring FN_MAP before it creates
 * MAP, because the constructor adds FN_MAP.
 */
package blackboard.persist.content.impl;

import blackboard.data.BbAttribute;
import blackboard.data.content.Content;
import blackboard.data.content.ContentStatus;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFunctionMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;

public final class ContentStatusDbMap extends DbBbObjectMap
{
  static ContentStatusDbMap MAP;

  /**
   * Both Use arguments are NONE, as for AvailGroup, the other computed column.
   */
  static DbFunctionMapping FN_MAP = new DbFunctionMapping("PassesRule", "content_is_available",DbMapping.Use.NONE, DbMapping.Use.NONE);
  
  
  static
  {
    // The arguments follow the same order as the hand-written calls in the loader: content pk1,
    // user pk1, available_ind, start_date, end_date, current time.
    FN_MAP.addLiteralParameter("course_contents_pk1");
    FN_MAP.addBoundParameter("users_pk1", BbAttribute.Type.ID);
    FN_MAP.addLiteralParameter("available_ind");
    FN_MAP.addLiteralParameter("start_date");
    FN_MAP.addLiteralParameter("end_date");
    FN_MAP.addLiteralParameter("{fn now()}");
    FN_MAP.setResultType(BbAttribute.Type.BOOLEAN);
    MAP = new ContentStatusDbMap();
  }

  private ContentStatusDbMap()
  {
    super(ContentStatus.class, "course_contents_reviewed");

    addMapping(FN_MAP);
    
    addMapping(new DbIdMapping("id", ContentStatus.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
        DbMapping.Use.NONE, true));
    
    addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    addMapping(new DbIdMapping("ContentId", Content.DATA_TYPE, "course_contents_pk1", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));

    // The column name matches the AvailGroup alias that the loader's SQL computes as 'Y' or 'N'.
    addMapping(new DbBooleanMapping("AvailGroup", "AvailGroup", DbMapping.Use.NONE,
        DbMapping.Use.NONE, false));
    
    addMapping(new DbCalendarMapping("ReviewedDate", "review_date", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
  }
}
