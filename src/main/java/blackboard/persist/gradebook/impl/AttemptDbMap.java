/*
 * Defines how Attempt objects map to the attempt table: a static block registers one mapping per
 * property, pairing each property name with a column. Loaders such as AttemptDbLoaderImpl pass
 * these property names to addWhere and addOrderBy, so a renamed property must be renamed there
 * too. Status is stored as fixed string codes.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class AttemptDbMap
{
  /**
   * Shared map for the Attempt class and the attempt table, filled once by the static block below
   * when the class loads.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(Attempt.class, "attempt");

  static
  {
    // The QTI result type is named by a string, so its class needs no import here.
    DataType RESULT_OBJECT_DATA_TYPE = new DataType("blackboard.data.qti.results.ResultObject");

    DbBbEnumMapping STATUS = new DbBbEnumMapping("status", "status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);

    // These codes are the stored values: a COMPLETED attempt is written as "7", and a row holding
    // "3" reads back as IN_PROGRESS. Changing a code would misread rows already stored.
    STATUS.bind(IAttempt.Status.NOT_ATTEMPTED, "1");
    STATUS.bind(IAttempt.Status.ABANDONED, "2");
    STATUS.bind(IAttempt.Status.IN_PROGRESS, "3");
    STATUS.bind(IAttempt.Status.SUSPENDED, "4");
    STATUS.bind(IAttempt.Status.CANCELED, "5");
    STATUS.bind(IAttempt.Status.NEEDS_GRADING, "6");
    STATUS.bind(IAttempt.Status.COMPLETED, "7");

    STATUS.setDefault(IAttempt.Status.DEFAULT);

    // The id is the only mapping using Use.OUTPUT and Use.NONE instead of Use.INPUT twice; it maps
    // to the primary key column pk1.
    MAP.addMapping(new DbIdMapping("id", Attempt.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    MAP.addMapping(new DbIdMapping("resultObjectId", RESULT_OBJECT_DATA_TYPE, "qti_result_data_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // gradebook_grade_pk1 holds the outcome id and is the join column used by the by-definition
    // query in AttemptDbLoaderImpl.
    MAP.addMapping(new DbIdMapping("outcomeId", Outcome.DATA_TYPE, "gradebook_grade_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("grade", "grade", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbFloatMapping("score", "score", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbCalendarMapping("dateAttempted", "attempt_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbCalendarMapping("dateCreated", "date_added", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbCalendarMapping("dateModified", "date_modified", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(STATUS);

    MAP.addMapping(new DbStringMapping("LinkRefId", "linkrefid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbClobMapping("sComments", "student_comments", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // Unlike the other text columns, the submission keeps its format in a second column,
    // text_format_type.
    MAP.addMapping(new DbFormattedTextClobMapping("sSubmission", "student_submission", "text_format_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbClobMapping("iComments", "instructor_comments", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbClobMapping("iNotes", "instructor_notes", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbBooleanMapping("commentIsPublic", "comment_public_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
