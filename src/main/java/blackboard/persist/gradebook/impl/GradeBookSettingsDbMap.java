/*
 * Declares how GradeBookSettings properties map onto gradebook_settings columns. The map is built
 * once in a static block and shared by the settings loader and persister.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.GradeBookSettings;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;

public class GradeBookSettingsDbMap
{

  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(GradeBookSettings.class, "gradebook_settings");
    // pk1 is mapped as the object's id, and it is the only mapping here with Use.OUTPUT and a
    // final true argument.
    MAP.addMapping(new DbIdMapping("id", GradeBookSettings.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    // The loader's addWhere on CourseId resolves through this mapping to crsmain_pk1.
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("LastFirstInd", "lf_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("FirstLastInd", "fl_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("UserIdInd", "uid_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("StudentIdInd", "sid_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("DisplayAvgInd", "display_avg_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("DisplayCommentsInd", "display_comments_ind", Use.INPUT, Use.INPUT, false));
    DbBbEnumMapping WEIGHT_TYPE = new DbBbEnumMapping("WeightedBy", "weighted_by_ind", Use.INPUT, Use.INPUT, false);
    WEIGHT_TYPE.bind(GradeBookSettings.WeightType.CATEGORY, "C");
    WEIGHT_TYPE.bind(GradeBookSettings.WeightType.ITEM, "I");
    WEIGHT_TYPE.setDefault(GradeBookSettings.WeightType.DEFAULT);
    MAP.addMapping(WEIGHT_TYPE);
  }
}
