/*
 * Zips the sample package directory, imports the zip through ReportDefinitionPackageImporter,
 * checks the stored definition and its report type, then renders it to HTML with a BIRT provider
 * and looks for two freshly saved module titles in the output. The provider is initialised and
 * started before execution and shut down in the finally block together with the module cleanup, so
 * a failed render still shuts it down and deletes the modules.
 */
package blackboard.platform.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.platform.PlatformTestSupport;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;
import blackboard.platform.reporting.service.birt.BirtReportProvider;
import blackboard.platform.reporting.service.impl.ReportDefinitionPackageImporter;
import blackboard.platform.reporting.util.ReportingPaths;
import blackboard.portal.data.Module;
import blackboard.portal.persist.ModuleDbPersister;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A report package (src/main/resources/reporting/packages/bb-sample) imported into report_def and
 * the definition root of a fresh installation, then rendered headless by the BIRT provider:
 * the report reads the installation's database (two modules saved there are listed), not a
 * fixed one.
 */
public class ReportPackageTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  private static File zipPackage() throws Exception
  {
    // The path is relative, so the test must run with the project root as its working directory.
    File dir = new File("src/main/resources/reporting/packages/bb-sample");
    File zip = File.createTempFile("bb-sample", ".zip");
    // deleteOnExit removes the temporary zip when the JVM ends, not when the test ends.
    zip.deleteOnExit();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
    {
      // Each file becomes one entry named by its base name, so the zip is flat.
      for (File f : dir.listFiles())
      {
        out.putNextEntry(new ZipEntry(f.getName()));
        out.write(Files.readAllBytes(f.toPath()));
        out.closeEntry();
      }
    }
    return zip;
  }

  @Test
  public void packageIsImportedAndRendered() throws Exception
  {
    // as on a fresh installation: no package unpacked yet
    FileUtil.delete(ReportingPaths.getReportDefRoot());
    new ReportDefinitionPackageImporter(zipPackage()).execute();
    ReportDefinition def = ReportDefinitionDbLoader.Default.getInstance().loadByName("bb-sample-modules", null);
    assertEquals("Portal modules", def.getTitle());
    // the manifest's type, known to the report type manager of portal-integration-reporting-module.xml
    assertEquals("system", ReportDefinitionDbLoader.Default.getInstance().loadReportTypeByReportDefinition(def).get(0).getName());

    // The run stamp makes both module titles unique, so the contains checks cannot be met by
    // modules left by earlier runs.
    String run = String.valueOf(System.nanoTime());
    Module news = module("Report news " + run);
    Module links = module("Report links " + run);
    BirtReportProvider provider = new BirtReportProvider();
    provider.init();
    provider.startup();
    try
    {
      // Empty parameters and a null third argument; with the HTML format the provider writes into
      // outDir, and the first file it returns is read as UTF-8.
      ParameterizedReport report = new ParameterizedReport(def, new ReportParameters(), null);
      report.setFormat(Report.Format.HTML);
      File outDir = Files.createTempDirectory("report").toFile();
      List<File> files = provider.execute(report, outDir);
      String html = new String(Files.readAllBytes(files.get(0).toPath()), "UTF-8");
      // The html string is the assertion message, so a failure prints the rendered page.
      assertTrue(html, html.contains("Portal modules"));
      assertTrue(html, html.contains("Report news " + run) && html.contains("Report links " + run));
    }
    finally
    {
      provider.shutdown();
      ModuleDbPersister.Default.getInstance().deleteById(news.getId());
      ModuleDbPersister.Default.getInstance().deleteById(links.getId());
    }
  }

  /**
   * Saves an enabled portal module whose ext ref is the title with spaces turned into dots, e.g.
   * "Report news 123" gives "test.Report.news.123", so each run's ref differs.
   */
  private static Module module(String title) throws Exception
  {
    Module m = new Module();
    m.setTitle(title);
    m.setExtRef("test." + title.replace(' ', '.'));
    m.setModuleTypeExtRef("portal/include");
    m.setEnabledInd(true);
    ModuleDbPersister.Default.getInstance().persist(m);
    return m;
  }
}
