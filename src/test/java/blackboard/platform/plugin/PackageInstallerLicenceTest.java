/*
 * Builds a minimal unsigned plug-in war in a temp file, holding a manifest that declares one web
 * service file plus that file itself, and hands it to the package installer. The installer must
 * report the package as unsigned and refuse to install it with a BadPackageDefException. The file
 * the web service would be copied to must not appear afterwards.
 */
package blackboard.platform.plugin;

import static org.junit.Assert.*;

import blackboard.platform.PlatformTestSupport;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Without a licence, an unsigned building block package is refused before anything is
 * installed, its web service files included.
 */
public class PackageInstallerLicenceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void unsignedPackageIsRefusedWithoutEnterpriseLicence() throws Exception
  {
    File war = File.createTempFile("b2-", ".war");
    war.deleteOnExit();
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war));
    zip.putNextEntry(new ZipEntry("WEB-INF/bb-manifest.xml"));
    zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<manifest><plugin>"
        + "<name value=\"Test\"/><handle value=\"test\"/><description value=\"d\"/><version value=\"1.0.0\"/><webapp-type value=\"javaext\"/>"
        + "<requires><bbversion value=\"9.0.0\"/></requires>"
        + "<vendor><id value=\"tst\"/><name value=\"Test\"/><url value=\"\"/><description value=\"\"/></vendor>"
        + "<webservice><filename value=\"p2-ws.txt\"/></webservice>"
        + "</plugin></manifest>").getBytes("UTF-8"));
    zip.closeEntry();
    zip.putNextEntry(new ZipEntry("p2-ws.txt"));
    zip.write("service".getBytes("UTF-8"));
    zip.closeEntry();
    zip.close();
    // The target is the web service root plus uploaded_ws_ and the declared file name; deleting it
    // first keeps a file left by an earlier run from failing the final check.
    File installed = new File(FileSystemServiceFactory.getInstance().getWebServiceDirectoryRoot(), "uploaded_ws_p2-ws.txt");
    installed.delete();

    PackageInstaller installer = new PackageInstaller(war);
    assertTrue(installer.isUnsigned());
    try
    {
      installer.install();
      fail("an unsigned package needs the enterprise platform licence");
    }
    catch (BadPackageDefException expected)
    {
      // Matches only on a message fragment, so a BadPackageDefException thrown for any other
      // reason still fails.
      assertTrue(expected.getMessage(), expected.getMessage().contains("is not signed"));
    }
    assertFalse(installed.exists());
  }
}
