/*
 * Element name used by the Classification XML loader and persister for both outer and nested
 * entries.
 */
package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

public abstract interface ClassificationXmlDef
  extends CommonXmlDef
{
  public static final String STR_XML_CLASSIFICATION = "CLASSIFICATION";
}
