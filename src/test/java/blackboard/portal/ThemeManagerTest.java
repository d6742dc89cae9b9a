/*
 * Exercises ThemeManager and ColorPaletteManager with zips that are built in temporary files.
 * themeZip builds a complete theme package whose theme.properties names a required version. zip
 * writes any list of name and content pairs. The tests pass the platform's own version for a
 * package that must be accepted and 1.0.0 for one that must be refused. The main test creates a
 * theme, reads it back by ext ref, and checks the exported file names and merged css. It then
 * tries a refused update, checks the export again and deletes the theme.
 */
package blackboard.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.platform.PlatformTestSupport;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.common.ColorPalette;
import blackboard.platform.branding.common.Theme;
import blackboard.platform.branding.service.ColorPaletteManager;
import blackboard.platform.branding.service.ColorPaletteManagerFactory;
import blackboard.platform.branding.service.ThemeManager;
import blackboard.platform.branding.service.ThemeManagerFactory;
import blackboard.platform.plugin.PlugInManagerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Theme and colour palette CRUD with zip import and export through ThemeManagerFactory and
 * ColorPaletteManagerFactory: a theme zip's files are checked, its css imports merged into
 * theme.css, the theme row saved (theme table) and the files kept in the branding folder of the
 * installation's data.
 */
public class ThemeManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Builds a theme package with four files: theme.css, which imports tabs.css; tabs.css; a
   * right-to-left theme_rtl.css; and theme.properties. theme.properties holds the frame size, icon
   * set, tab settings and course name usage, plus the required version passed in.
   */
  private static File themeZip(String version) throws Exception
  {
    return zip(new String[][] { { "theme.css", "@import url('tabs.css');\nbody { color: black; }\n" },
                                { "tabs.css", ".tab { color: red; }\n" },
                                { "theme_rtl.css", "body { direction: rtl; }\n" },
                                { "theme.properties", "frameSize=small\niconSet=1\ntabAlignment=center\ntabStyle=square\n"
                                                      + "courseNameUsage=NI\ntheme.required.version=" + version + "\n" } });
  }

  /**
   * Writes each pair as an entry named f[0] that holds the UTF-8 bytes of f[1], in array order.
   * The file is returned only after try-with-resources has closed the stream, so the zip is
   * complete.
   */
  private static File zip(String[][] files) throws Exception
  {
    File zip = File.createTempFile("branding", ".zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
    {
      for (String[] f : files)
      {
        out.putNextEntry(new ZipEntry(f[0]));
        out.write(f[1].getBytes("UTF-8"));
        out.closeEntry();
      }
    }
    return zip;
  }

  @Test
  public void themeIsImportedExportedAndDeleted() throws Exception
  {
    ThemeManager mgr = ThemeManagerFactory.getInstance();
    Theme theme = new Theme();
    theme.setName("Test theme");
    theme.setExtRef("test_theme" + System.nanoTime());
    // The required version is the running platform's, so the version check accepts this package.
    // Compare the 1.0.0 package in themeOfAnOlderVersionIsRefused.
    mgr.createTheme(theme, themeZip(PlugInManagerFactory.getInstance().getPlatformVersion().toString()));

    // the properties come from the zip's theme.properties
    Theme loaded = mgr.getThemeByExtRef(theme.getExtRef());
    // tabStyle=square and frameSize=small in theme.properties come back as these enum values.
    assertEquals(Theme.TabStyleValue.SQUARE, loaded.getTabStyle());
    assertEquals(Theme.FrameSize.SMALL, loaded.getFrameSize());

    // the export holds theme.css with the imported tabs.css merged in
    Set<String> names = new HashSet<String>();
    try (ZipFile zip = new ZipFile(mgr.downloadThemePackage(loaded)))
    {
      // Only the last path segment of each entry is kept, so the checks don't depend on the
      // folders the export uses.
      zip.stream().forEach(e -> names.add(new File(e.getName()).getName()));
      // Reads the first entry whose name ends in theme.css, which theme_rtl.css does not. get()
      // throws if there is no such entry, and that fails the test.
      String css = new String(zip.getInputStream(zip.stream().filter(e -> e.getName().endsWith("theme.css")).findFirst().get()).readAllBytes(), "UTF-8");
      assertTrue(css, css.contains(".tab { color: red; }"));
    }
    assertTrue(names.toString(), names.contains("theme.properties"));
    // tabs.css is not exported on its own.
    assertFalse(names.toString(), names.contains("tabs.css"));

    // an update with a zip that lacks theme.properties is refused and keeps the theme's files
    try
    {
      // This zip has theme.css and theme_rtl.css but no theme.properties.
      mgr.updateTheme(loaded, zip(new String[][] { { "theme.css", "body { color: blue; }\n" },
                                                   { "theme_rtl.css", "body { direction: rtl; }\n" } }));
      // Reached only if updateTheme returns without throwing.
      fail("a theme zip without theme.properties was taken");
    }
    catch (BrandingException expected)
    {
    }
    // The same set is reused for the file names of the second export.
    names.clear();
    try (ZipFile zip = new ZipFile(mgr.downloadThemePackage(loaded)))
    {
      zip.stream().forEach(e -> names.add(new File(e.getName()).getName()));
    }
    assertTrue(names.toString(), names.contains("theme.css"));

    mgr.deleteThemeById(loaded.getId());
    // No theme left after the delete may carry this run's ext ref. Every theme returned by
    // getAllThemes is checked.
    for (Theme t : mgr.getAllThemes())
    {
      assertFalse(t.getExtRef().equals(theme.getExtRef()));
    }
  }

  /** A theme made for an older major version than the platform's is refused. */
  @Test(expected = BrandingException.class)
  public void themeOfAnOlderVersionIsRefused() throws Exception
  {
    Theme theme = new Theme();
    theme.setName("Old theme");
    theme.setExtRef("old_theme" + System.nanoTime());
    // The test passes only if createTheme throws BrandingException for a package that requires
    // 1.0.0.
    ThemeManagerFactory.getInstance().createTheme(theme, themeZip("1.0.0"));
  }

  /** A colour palette zip is imported, its module colours read from its css, and it is deleted. */
  @Test
  public void colorPaletteIsImportedAndDeleted() throws Exception
  {
    ColorPaletteManager mgr = ColorPaletteManagerFactory.getInstance();
    ColorPalette palette = new ColorPalette();
    palette.setName("Test palette");
    palette.setExtRef("test_palette" + System.nanoTime());
    // The palette zip holds a css file with one #moduleTitle rule and a properties file that
    // requires the platform's version.
    mgr.createColorPalette(palette, zip(new String[][] {
        { "colorpalette.css", "#moduleTitle { color: red }\n" },
        { "colorpalette.properties", "colorpalette.required.version=" + PlugInManagerFactory.getInstance().getPlatformVersion() + "\n" } }));

    ColorPalette loaded = mgr.getColorPaletteByExtRef(palette.getExtRef());
    // The map of module css is keyed by the selector name without the #, so moduleTitle finds the
    // red rule.
    assertTrue(mgr.getColorPaletteModuleCss(loaded).get("moduleTitle").contains("red"));
    mgr.deleteColorPaletteById(loaded.getId());
    try
    {
      // After the delete, loading by ext ref must throw BrandingException. If it returns normally,
      // the test fails.
      mgr.getColorPaletteByExtRef(palette.getExtRef());
      fail("deleted palette still loads");
    }
    catch (BrandingException expected)
    {
    }
  }
}
