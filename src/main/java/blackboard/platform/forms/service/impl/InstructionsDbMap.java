/*
 * Builds, once when the class loads, the one shared mapping between Instructions objects and their
 * columns, which the Instructions loader and persister both read.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.forms.Instructions;
import blackboard.platform.forms.Step;

public class InstructionsDbMap
{
  public static final DbBbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(Instructions.class, "Instructions");

    MAP.addMapping(new DbIdMapping("id", Instructions.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Text is stored in two columns: the body goes in instructions and its format in
    // text_format_type.
    MAP.addMapping(new DbFormattedTextMapping("Text", "instructions", "text_format_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // StepId is the key the loader and persister pass to their where and delete queries.
    MAP.addMapping(new DbIdMapping("StepId", Step.DATA_TYPE, "step_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("Order", "display_order", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
