/*
 * Builds, once when the class loads, the shared mapping between Step objects and their columns,
 * which the Step loader and persister both use.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.Step;

public class StepDbMap
{
  public static final DbBbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(Step.class, "step");

    MAP.addMapping(new DbIdMapping("id", Step.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // FormId is the property name StepDbLoaderImpl filters on, and it binds to the form_pk1
    // column.
    MAP.addMapping(new DbIdMapping("FormId", Form.DATA_TYPE, "form_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // display_order feeds Order, the key the loaded steps are sorted by.
    MAP.addMapping(new DbIntegerMapping("Order", "display_order", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
