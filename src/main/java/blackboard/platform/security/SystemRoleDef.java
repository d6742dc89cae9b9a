package blackboard.platform.security;

import blackboard.data.BbObjectDef;

/**
 * <code>SystemRoleDef</code> is an immutable data interface.
 */
public interface SystemRoleDef extends BbObjectDef
{
  /**
   * A String value that identifies the BbObject attribute mapped by this
   * constant.
   */
  public static final String IDENTIFIER = "Identifier";

  /**
   * A String value that identifies the BbObject attribute mapped by this
   * constant.
   */
  public static final String NAME = "Name";

  /**
   * A String value that identifies the BbObject attribute mapped by this
   * constant.
   */
  public static final String DESCRIPTION = "Description";

  /**
   * A String value that identifies the BbObject attribute mapped by this
   * constant.
   */
  public static final String IS_REMOVABLE = "IsRemovable";
}
