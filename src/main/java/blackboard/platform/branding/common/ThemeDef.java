package blackboard.platform.branding.common;

import blackboard.data.IdentifiableDef;

/**
 * Def for the Theme class.
 * 
 */
public interface ThemeDef extends IdentifiableDef
{

  /**
   * external reference of the theme
   */
  public static final String EXT_REF = "extRef";
  /**
   * name of the theme
   */
  public static final String NAME = "name";
  /**
   * is default
   */
  public static final String DEFAULT_IND = "isDefault";
  /**
   * Theme description
   */
  public static final String DESCRIPTION = "description";
  /**
   * The type of header tab a theme can have (round corners, round edges, square)
   */
  public static final String TABSTYLE = "tabStyle";
  /**
   * Tab style alignment (center, left, right)
   */
  public static final String TABALIGNMENT = "tabAlignment";
  /**
   * Frame size (large, small, mixed)
   */
  public static final String FRAMESIZE = "frameSize";
  /**
   * Icon set
   */
  public static final String ICONSET = "iconSet";

  /**
   * Course name usage (course id, course name )
   */
  public static final String COURSENAMEUSAGE = "courseNameUsage";
}
