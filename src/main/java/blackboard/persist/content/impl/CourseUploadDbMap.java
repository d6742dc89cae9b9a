/*
 * Holds the single static mapping between CourseUpload properties and columns of
 * course_user_uploads. The loader's queries, its unmarshaller and the persister all use this
 * mapping. The static block fills it once, when the class is initialized.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.CourseUpload;
import blackboard.data.content.UploadedFile;
import blackboard.data.course.CourseMembership;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * The CourseUploadDbMap maps a CourseUpload bean to the course_user_uploads table row.
 */
public class CourseUploadDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(CourseUpload.class,
      "course_user_uploads");

  static
  {
    // The id maps to pk1 with use flags OUTPUT and NONE, unlike the data columns, which use INPUT
    // for both; its last argument is true, while the other mappings pass false.
    MAP.addMapping(new DbIdMapping("id", CourseUpload.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
        DbMapping.Use.NONE, true));

    // modifiedDate maps to dtmodified with NONE for both uses.
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE,
        DbMapping.Use.NONE, false));

    MAP.addMapping(new DbIdMapping("CourseMembershipId", CourseMembership.DATA_TYPE,
        "course_users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbCalendarMapping("UploadDate", "upload_date", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("FileId", UploadedFile.DATA_TYPE, "files_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbClobMapping("Comments", "comments", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false, true));    
    
    // Status is stored as a one-letter code: ADDED as a, RECEIVED as r and SENT as s.
    DbBbEnumMapping statusMapping = new DbBbEnumMapping("Status", "status_ind",
                                    DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    statusMapping.bind(CourseUpload.Status.ADDED, "a");
    statusMapping.bind(CourseUpload.Status.RECEIVED, "r");
    statusMapping.bind(CourseUpload.Status.SENT, "s");
    MAP.addMapping(statusMapping);
  }
}
