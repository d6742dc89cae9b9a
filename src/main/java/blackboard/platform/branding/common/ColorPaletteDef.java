package blackboard.platform.branding.common;

import blackboard.data.IdentifiableDef;

/**
 * Def for the ColorPalette class.
 * 
 */
public interface ColorPaletteDef extends IdentifiableDef
{

  /**
   * external reference for the color palatte
   */
  public static final String EXT_REF = "extRef";

  /**
   * Name for the color palatte
   */
  public static final String NAME = "name";

  /**
   * is default
   */
  public static final String DEFAULT_IND = "isDefault";

  /**
   * Description related to the color palatte
   */
  public static final String DESCRIPTION = "description";

}
