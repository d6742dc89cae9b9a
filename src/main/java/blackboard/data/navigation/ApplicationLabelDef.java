/*
 * Attribute names under which an application label stores its application and label.
 */
package blackboard.data.navigation;

import blackboard.data.BbObjectDef;

public interface ApplicationLabelDef extends BbObjectDef
{
  public static final String APPLICATION = "Application";
  public static final String LABEL = "Label";
}
