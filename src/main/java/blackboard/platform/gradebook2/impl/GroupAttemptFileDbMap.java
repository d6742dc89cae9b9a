/*
 * Maps GroupAttemptFile fields to columns of the group_attempt_files table. GroupAttemptFileDAO
 * builds its save and delete queries on MAP.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.content.ContentFile;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.gradebook2.AttemptFileType;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptFile;

public class GroupAttemptFileDbMap
{
  public static final DbObjectMap MAP;

  public static final DbJavaEnumMapping FILE_TYPE_MAPPING;
  
  /**
   * The map holds only the record id, the content file id, the group attempt id and the file type.
   * The name, size and link name are not columns of this table.
   */
  static
  {
    MAP = new ReflectionObjectMap(GroupAttemptFile.class, "group_attempt_files");
    MAP.addMapping(new DbIdMapping("id", GroupAttemptFile.DATA_TYPE, "pk1",
        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("fileId", ContentFile.DATA_TYPE, "files_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("groupAttemptId", GroupAttempt.DATA_TYPE, "group_attempt_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The enum mapping covers every AttemptFileType value and is also exposed as its own constant.
    FILE_TYPE_MAPPING = new DbJavaEnumMapping("fileType", "file_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, AttemptFileType.values());
    MAP.addMapping(FILE_TYPE_MAPPING);
    
  }
}
