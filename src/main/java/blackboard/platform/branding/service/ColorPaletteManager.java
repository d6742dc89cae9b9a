/*
 * Declares palette operations at the service level, above ColorPaletteDAO. Reads and deletes take
 * ids or an external reference. Create, update and copy also take a File with the content to store
 * alongside the palette. Package download returns a File. All methods except the module CSS lookup
 * carry @Transaction, and errors surface as BrandingException.
 */
package blackboard.platform.branding.service;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.common.ColorPalette;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface ColorPaletteManager
{
  @Transaction
  ColorPalette getColorPaletteByBrandingId(Id brandingId)
      throws BrandingException;

  @Transaction
  List<ColorPalette> getAllColorPalettes()
      throws BrandingException;

  @Transaction
  ColorPalette getColorPaletteByColorPaletteId(Id colorPaletteId)
      throws BrandingException;

  @Transaction
  void deleteColorPaletteById(Id colorPaletteId)
      throws BrandingException;

  /**
   * The File travels with the palette so its content is handled in the same transaction as the
   * record.
   */
  @Transaction
  void createColorPalette(ColorPalette palette, File contentItem)
      throws BrandingException;

  @Transaction
  void updateColorPalette(ColorPalette theme, File contentItem)
      throws BrandingException;

  @Transaction
  ColorPalette getColorPaletteByExtRef(String extRef)
      throws BrandingException;

  /**
   * Takes the same palette-plus-File pair as create and update.
   */
  @Transaction
  void copyColorPalette(ColorPalette palette, File contentItem) throws BrandingException;

  /**
   * Produces a File from an existing palette, the reverse direction of the File passed to create
   * and update.
   */
  @Transaction
  File downloadColorPalettePackage(ColorPalette palette)
      throws BrandingException;

  Map<String, String> getColorPaletteModuleCss(ColorPalette palette) 
	      throws BrandingException;
}
