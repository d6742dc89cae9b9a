/*
 * Declares the one static DbObjectMap that ties CollabArchiveDescriptor properties to the
 * collab_archive_descriptor columns. The loader and persister both build their queries and
 * unmarshallers from it. The static block registers each mapping once, at class load. The mapping
 * names it registers, such as "id" and "CollabSessionId", are the names other classes pass to
 * addWhere and addParameter.
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.data.CollabSession;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class CollabArchiveDescriptorDbMap
{
  /**
   * The data map
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(
      CollabArchiveDescriptor.class, "collab_archive_descriptor");
  
  static
  {
    // The only mapping not marked INPUT for both uses: pk1 is OUTPUT for the first and NONE for
    // the second.
    MAP.addMapping(new DbIdMapping("id",
      CollabArchiveDescriptor.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
              DbMapping.Use.NONE, true));
    // Links each descriptor to its CollabSession through collab_session_pk1; the loader's session
    // queries and the session delete both key on this name.
    MAP.addMapping(new DbIdMapping("CollabSessionId",
      CollabSession.DATA_TYPE, "collab_session_pk1",
              DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping(
      "CreateDate", "create_date",
              DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping(
      "EndDate", "end_date",
              DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping(
      "Title", "title",
              DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbIntegerMapping(
      "FileSizeBytes", "file_size_bytes",
              DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping(
      "IsAvailable", "is_available",
              DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
