/*
 * Names the attribute keys under which PersonalInformationAccess stores its values; each current
 * setting has a matching Default key, and the column name key contains a space.
 */
package blackboard.data.system;

import blackboard.data.BbObjectDef;

public interface PersonalInformationAccessDef extends BbObjectDef
{
  public static final String COLUMN_NAME = "Column Name";
  public static final String DISPLAY_TITLE = "DisplayTitle";
  public static final String DEFAULT_DISPLAY_TITLE = "DefaultDisplayTitle";
  public static final String IS_DISPLAYED = "IsDisplayed";
  public static final String DEFAULT_IS_DISPLAYED = "DefaultIsDisplayed";
  public static final String IS_EDITABLE = "IsEditable";
  public static final String DEFAULT_IS_EDITABLE = "DefaultIsEditable";
  public static final String DISPLAY_SEQUENCE = "DisplaySequence";
  public static final String DEFAULT_DISPLAY_SEQUENCE = "DefaultDisplaySequence";
}
