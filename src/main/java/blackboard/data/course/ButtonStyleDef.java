/*
 * Attribute-map keys under which ButtonStyle stores its type, shape, text color, name and
 * description.
 */
package blackboard.data.course;

import blackboard.data.BbObjectDef;

public interface ButtonStyleDef extends BbObjectDef
{
  public static final String TYPE = "Type";
  public static final String SHAPE = "Shape";
  public static final String TEXT_COLOR = "TextColor";
  public static final String NAME = "Name";
  public static final String DESCRIPTION = "Description";
}
