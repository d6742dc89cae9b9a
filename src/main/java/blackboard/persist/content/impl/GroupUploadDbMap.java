/*
 * Builds, once when the class loads, a static mapping between GroupUpload objects and the
 * group_uploads table. Each property name is tied to a column, with id mappings for keys and
 * calendar mappings for dates. GroupUploadDbPersisterImpl passes MAP to doPersist, so a mapping
 * added here changes what that persister writes.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.GroupUpload;
import blackboard.data.content.UploadedFile;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

public class GroupUploadDbMap 
{
  public static final DbObjectMap MAP;

  static
  {
    // Every addMapping call below needs MAP to be assigned first, and the order of the static
    // block ensures this.
    MAP = new DbBbObjectMap(GroupUpload.class, "group_uploads");

    // The primary key maps to pk1 with OUTPUT then NONE, while each foreign key below uses INPUT
    // for both. It is also the only mapping here whose final flag is true.
    MAP.addMapping(new DbIdMapping("id", GroupUpload.DATA_TYPE, "pk1", 
                                   DbMapping.Use.OUTPUT, DbMapping.Use.NONE, 
                                   true));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", 
                                         DbMapping.Use.NONE,
                                         DbMapping.Use.NONE, false));
    // Each id mapping names the data type of the object it refers to: Group for groups_pk1,
    // CourseMembership for course_users_pk1, UploadedFile for files_pk1.
    MAP.addMapping(new DbIdMapping("GroupId", Group.DATA_TYPE, "groups_pk1", 
                                   DbMapping.Use.INPUT,
                                   DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("CourseMembershipId", 
                                   CourseMembership.DATA_TYPE, 
                                   "course_users_pk1", 
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
                                   false));
    MAP.addMapping(new DbCalendarMapping("UploadDate", "upload_date", 
                                         DbMapping.Use.INPUT, 
                                         DbMapping.Use.INPUT, false));
    // The file row is written and syncFileId is called by GroupUploadDbPersisterImpl before the
    // row that uses this mapping is stored.
    MAP.addMapping(new DbIdMapping("FileId", UploadedFile.DATA_TYPE, 
                                   "files_pk1", DbMapping.Use.INPUT,
                                   DbMapping.Use.INPUT, false));
  }
}
