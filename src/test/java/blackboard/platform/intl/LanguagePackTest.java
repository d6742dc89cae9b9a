/*
 * Builds a small language pack zip for the test locale in a temporary folder, installs it, checks
 * the installed locale, a bundle lookup and the pack's bundle list, then exports the pack and
 * reads the locale back from the exported manifest. Cleanup runs both before and after each test,
 * deleting the locale row and the folders an install can create, so a test does not see files left
 * by an earlier failed run.
 */
package blackboard.platform.intl;

import static org.junit.Assert.*;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A language pack zip made here (bb-lp-manifest.xml at the top, the files under a folder named
 * by the manifest's locale) is installed by LanguagePackInstaller, its locale and bundle are then
 * found, and LanguagePackExporter zips it back with a manifest the installer reads again.
 */
public class LanguagePackTest
{
  /**
   * The manifest's locale value, the top folder of every zipped file and every cleanup step all
   * use this code, so these must stay the same.
   */
  private static final String CODE = "zz_ZZ";

  /**
   * Holds the source zip and the exporter's session folder; it is null when removeLocale runs from
   * start, which the null check there covers.
   */
  private File _tmp;
  /**
   * Recorded before any install: when apps already existed, cleanup deletes only the locale's
   * collab client jar under it, otherwise it deletes the whole apps folder the install created.
   */
  private boolean _appsExisted;

  @Before
  public void start() throws Exception
  {
    PlatformTestSupport.start();
    // Must be read before removeLocale and the install, because both can change whether the apps
    // folder exists.
    _appsExisted = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "apps").exists();
    // Clears leftovers of an earlier run before this test installs anything.
    removeLocale();
    _tmp = Files.createTempDirectory("langpack").toFile();
  }

  @After
  public void removeLocale() throws Exception
  {
    // deleteByLocale passes (id, locale) to locales_rm, which takes the pk1 only: removed here by SQL
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    // Released in the finally block so a failing delete does not keep the connection.
    Connection con = cm.getConnection();
    try (PreparedStatement stmt = con.prepareStatement("DELETE FROM locales WHERE locale = ?"))
    {
      stmt.setString(1, CODE);
      stmt.executeUpdate();
    }
    finally
    {
      // The connection goes back to its manager here even when the delete throws.
      cm.releaseConnection(con);
    }
    File bbDir = ConfigurationServiceFactory.getInstance().getBlackboardDir();
    // The installed locale folder, the collab jar or apps folder, and the unpacked temporary copy
    // are each removed, so the next install starts empty.
    FileUtil.delete(LanguagePackUtil.getLocaleTopLevelDir(CODE));
    FileUtil.delete(new File(bbDir, _appsExisted ? "apps/collab-server/http/webapps/client-lib/" + CODE
                                                   + LanguagePackUtil.JAR_FILE_APPENDIX : "apps"));
    FileUtil.delete(new File(LanguagePackUtil.createTempLocaleDir(), CODE));
    if (_tmp != null)
      FileUtil.delete(_tmp);
  }

  @Test
  public void packIsInstalledFoundAndExportedBack() throws Exception
  {
    File zip = new File(_tmp, "pack.zip");
    // The stream must be closed, and the zip finished, before the installer opens the file.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
    {
      // The manifest sits at the zip root, and its locale value must equal the folder the message
      // files sit under.
      put(out, LanguagePackUtil.LPMANIFEST,
          "<manifest><languagepack><name value=\"Test Pack\"/><locale value=\"" + CODE + "\"/>"
          + "<bbversion value=\"9.1.0\"/><version value=\"1.0.0\"/><leftToRight value=\"true\"/>"
          + "</languagepack></manifest>");
      put(out, CODE + "/messages/LocaleSettings.properties", "locale.direction=LTR\n");
      put(out, CODE + "/messages/lp_test.properties", "greeting=Hallo\n");
      put(out, CODE + "/collab/messages/UIText.properties", "ok=OK\n");
    }

    // the installer moves the unpacked folder by rename: the default temp folder and the locale
    // folder lie on one file system
    ConfigurationServiceFactory.getInstance().getLocaleDir().mkdirs();
    new LanguagePackInstaller(zip).install();

    BbLocale locale = LocaleManagerFactory.getInstance().getLocale(CODE);
    assertEquals("Test Pack", locale.getName());
    assertTrue(locale.getIsEditable());
    // The bundle is found by name and locale, so the installer must have placed lp_test.properties
    // under the locale's messages folder.
    assertEquals("Hallo", BundleManagerFactory.getInstance().getBundle("lp_test", CODE).getString("greeting"));
    LanguagePack pack = new LanguagePack(CODE);
    assertEquals(CODE, pack.getLocale());
    // Each name is followed by ';', so a longer bundle name that only begins with lp_test does not
    // match the check below.
    String names = "";
    for (BbResourceBundleBean bundle : pack.getBundles())
      names += bundle.getBundleName() + ";";
    assertTrue(names, names.contains("lp_test;"));

    LanguagePackExporter exporter = new LanguagePackExporter(CODE);
    // The export goes into the temporary folder, which cleanup deletes.
    exporter.setTempSessionDir(_tmp);
    exporter.export();
    try (ZipFile exported = new ZipFile(exporter.getZippedFile()))
    {
      assertNotNull(exported.getEntry(CODE + "/messages/lp_test.properties"));
    }
    // getImportLocale reads only the manifest, so this shows the exporter wrote one the installer
    // accepts.
    assertEquals(CODE, new LanguagePackInstaller(exporter.getZippedFile()).getImportLocale().getLocale());
  }

  /**
   * Writes one zip entry holding the text encoded as UTF-8; the caller owns the stream and closes
   * it.
   */
  private static void put(ZipOutputStream out, String name, String text) throws Exception
  {
    out.putNextEntry(new ZipEntry(name));
    out.write(text.getBytes("UTF-8"));
    out.closeEntry();
  }
}
