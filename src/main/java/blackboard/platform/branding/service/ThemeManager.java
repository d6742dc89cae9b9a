/*
 * Declares theme operations at the service level, each under @Transaction and failing with
 * BrandingException. Create and update pair a Theme with a File of content, and
 * downloadThemePackage returns a File for an existing theme. Lookups go by branding id, theme id
 * or external reference.
 */
package blackboard.platform.branding.service;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.common.Theme;

import java.io.File;
import java.util.List;

public interface ThemeManager
{
  /**
   * The lowercase "by" in this name must be matched exactly by implementers and callers.
   */
  @Transaction
  Theme getThemebyBrandingId(Id brandingId)
      throws BrandingException;

  @Transaction
  List<Theme> getAllThemes()
      throws BrandingException;

  @Transaction
  Theme getThemeByThemeId(Id themeId)
      throws BrandingException;

  @Transaction
  void deleteThemeById(Id themeId)
      throws BrandingException;

  @Transaction
  void createTheme(Theme theme, File contentItem)
      throws BrandingException;

  @Transaction
  void updateTheme(Theme theme, File contentItem)
      throws BrandingException;

  @Transaction
  File downloadThemePackage(Theme theme)
      throws BrandingException;

  @Transaction
  Theme getThemeByExtRef(String extRef)
      throws BrandingException;
}
