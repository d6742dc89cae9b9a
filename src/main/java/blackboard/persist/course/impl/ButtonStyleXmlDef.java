/*
 * Element names shared by the ButtonStyle XML loader and persister, so both read and write the
 * same BUTTON, SHAPE and STYLE tags.
 */
package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

public abstract interface ButtonStyleXmlDef
  extends CommonXmlDef
{
  public static final String STR_XML_STYLE = "STYLE";
  public static final String STR_XML_SHAPE = "SHAPE";
  public static final String STR_XML_BUTTON = "BUTTON";
}
