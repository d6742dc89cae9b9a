/*
 * Maps outcome definition scales to rows of the gradebook_translator table and builds the right
 * object for each row. The static block registers every column mapping once, when the class loads,
 * so MAP is complete before any query uses it. The scale type column is stored as a one-letter
 * code bound to an enum constant. On load, newObjectInstance reads that code first and
 * instantiates the class that the type reports, so each row gets a type-specific object before its
 * other columns are filled in.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

import java.sql.ResultSet;
import java.sql.SQLException;

public class OutcomeDefinitionScaleDbMap extends DbBbObjectMap
{
  /**
   * Built as an instance of this class rather than a plain DbBbObjectMap, so that loads through
   * MAP go through the newObjectInstance override below.
   */
  public static final DbObjectMap MAP = new OutcomeDefinitionScaleDbMap(
    OutcomeDefinitionScale.class, "gradebook_translator");

  static
  {
    // Unlike every other mapping here, the id uses Use.OUTPUT and Use.NONE, and its last argument
    // is true.
    MAP.addMapping(new DbIdMapping("id", OutcomeDefinitionScale.DATA_TYPE,
      "pk1", Use.OUTPUT, Use.NONE, true));

    MAP
      .addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1",
        Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("Title", "title", Use.INPUT, Use.INPUT,
      false, true));

    MAP.addMapping(new DbCalendarMapping("ctime", "date_added", Use.INPUT,
      Use.INPUT, false));

    MAP.addMapping(new DbCalendarMapping("mtime", "date_modified", Use.INPUT,
      Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("TableInd", "table_ind", Use.INPUT,
      Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("percentageInd", "percentage_ind",
      Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("numericInd", "numeric_ind", Use.INPUT,
      Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("UserDefined", "user_defined",
      Use.INPUT, Use.INPUT, false));

    // Holds the enum-to-code bindings. It is added to MAP only after all five binds below are in
    // place.
    DbBbEnumMapping typeMapping = new DbBbEnumMapping("Type", "scale_type",
      Use.INPUT, Use.INPUT, false);
    // Each constant gets its own letter. A stored "T" reads back as TABULAR, and a stored "X"
    // reads back as TEXT, not TABULAR.
    typeMapping.bind(OutcomeDefinitionScale.Type.PERCENT, "P");
    typeMapping.bind(OutcomeDefinitionScale.Type.SCORE, "S");
    typeMapping.bind(OutcomeDefinitionScale.Type.TABULAR, "T");
    typeMapping.bind(OutcomeDefinitionScale.Type.TEXT, "X");
    typeMapping.bind(OutcomeDefinitionScale.Type.COMPLETE, "C");

    MAP.addMapping(typeMapping);

  }

  public OutcomeDefinitionScaleDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }

  @Override
  public Object newObjectInstance(ResultSet rst, String strTableAlias)
      throws SQLException, PersistenceException
  {
    // the stored scale type decides which class gets instantiated
    DbMapping map = getMapping("Type");
    // Passing null as the target object makes unmarshall return the decoded value from the row
    // instead of setting it on an object.
    OutcomeDefinitionScale.Type type = (OutcomeDefinitionScale.Type) map
        .unmarshall(null, rst, strTableAlias);
    try
    {
      // Class.newInstance needs an accessible no-argument constructor. Any failure, including a
      // null type, ends in the catch below.
      return type.getObjectClass().newInstance();
    }
    catch (Exception err)
    {
      // Every instantiation error is rethrown as a PersistenceException that keeps the original
      // cause.
      throw new PersistenceException(err.getMessage(), err);
    }
  }
}
