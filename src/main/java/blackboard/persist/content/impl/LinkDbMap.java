/*
 * Maps the Link data object onto the "link" table for the persistence framework, registering one
 * column mapping per property in a static initializer. The link_source_table column is mapped as
 * an enum of referred-to types. The nested mapping for link_source_pk1 reads that enum alongside
 * the raw key, so the loaded Id carries the data type of the table it points to. The enum mapping
 * must be added to MAP before the nested mapping that depends on it, and both share the same
 * instance.
 */
package blackboard.persist.content.impl;

import blackboard.data.announcement.Announcement;
import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LinkDbMap {
   /**
    * Reads link_source_pk1 as an untyped Id (NULL_DATA_TYPE) and rebuilds it with the data type
    * implied by the link_source_table value in the same row, so a link pointing at a forum row
    * comes back with a forum-typed Id rather than a generic one.
    */
   static private class ReferredToIdMapping extends DbIdMapping
   {
      /**
       * Enum mapping consulted during unmarshall; set once by the constructor and never replaced
       * afterwards.
       */
      private DbBbEnumMapping     _refdToTypeMapping  = null;
      public ReferredToIdMapping(DbBbEnumMapping refdToTypeMapping)
      {
         super("LinkSourceId", DataType.NULL_DATA_TYPE, "link_source_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
         this._refdToTypeMapping = refdToTypeMapping; 
      }
      
      @Override
      public Object unmarshall(Container container, ResultSet rst,
            String strTableAlias) throws SQLException,
            PersistenceException {
         // Reads the key first with no type, then the table enum, then asks the container for a
         // new Id of the matching type built from the key's external string form.
         Id id = (Id)super.unmarshall(container, rst, strTableAlias);
         Link.ReferredToType refdToType = (Link.ReferredToType)this._refdToTypeMapping.unmarshall(container, rst, strTableAlias);
         return container.generateId(refdToType.toDataType(), id.toExternalString());
      }
      
      @Override
      public Object unmarshall(Container container, CallableStatement stmt,
            int nStartPos) throws SQLException, PersistenceException {
         // Same two-step read for stored procedure output; both mappings are read from the same
         // start position nStartPos.
         Id id = (Id)super.unmarshall(container, stmt, nStartPos);
         Link.ReferredToType refdToType = (Link.ReferredToType)this._refdToTypeMapping.unmarshall(container, stmt, nStartPos);
         return container.generateId(refdToType.toDataType(), id.toExternalString());
      }
   }
   
   /**
    * Shared by the persister's save and delete calls; the static block below fills it when the
    * class loads.
    */
   public static final DbObjectMap MAP = new DbBbObjectMap(Link.class, "link");

   public static final DbBbEnumMapping LINK_SOURCE_TABLE_MAPPING;
   
   static
   {
      // Unlike every other mapping here, pk1 is marked OUTPUT and NONE, so it is not sent as an
      // input column the way the other properties are.
      MAP.addMapping(new DbIdMapping("id", Link.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
      MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      // The announcement, course TOC and content foreign keys each carry a fixed data type, unlike
      // link_source_pk1, whose type depends on the row.
      MAP.addMapping(new DbIdMapping("AnnouncementId", Announcement.DATA_TYPE, "announcements_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      MAP.addMapping(new DbIdMapping("CourseTocId", CourseToc.DATA_TYPE, "course_toc_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      MAP.addMapping(new DbIdMapping("CourseContentId", Content.DATA_TYPE, "course_contents_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      // Kept as a public field so that ReferredToIdMapping below can share this exact instance.
      LINK_SOURCE_TABLE_MAPPING = new DbBbEnumMapping("LinkSourceTable", "link_source_table", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
      // Each bind pairs a ReferredToType with the string stored in link_source_table, and that
      // pairing drives the data type given to link_source_pk1 on load.
      LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.CONTENT, "COURSE_CONTENTS");
      LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.COURSE_ASSESSMENT, "COURSE_ASSESSMENT");
      LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.COLLAB_SESSION, "COLLAB_SESSION");
      LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.BLOG_JOURNAL, "BLOGS");
      LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.COURSE_TOC, "COURSE_TOC");
      LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.GROUP, "GROUPS");
      LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.FORUM, "FORUM_MAIN");
      LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.STAFF_INFO, "STAFFINFORMATION");
      LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.TOOL, "NAVIGATION_ITEM");
      LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.MODULE_PAGE, "TAB");
      // Registers DEFAULT as the mapping's default value, which ReferredToIdMapping turns into a
      // data type through toDataType() like any bound value.
      LINK_SOURCE_TABLE_MAPPING.setDefault(Link.ReferredToType.DEFAULT);
      MAP.addMapping(LINK_SOURCE_TABLE_MAPPING);
      // Added last, after the enum mapping it reads from has been bound and registered.
      MAP.addMapping(new ReferredToIdMapping(LINK_SOURCE_TABLE_MAPPING));
   }
}
