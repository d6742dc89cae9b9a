/*
 * Loads the sample report definition once, importing its package when the name is not yet known,
 * and every test reads it from the shared field. The tests cover stored reports with tags and
 * parameters, a direct run, scheduling inside an execution window with the queued run that
 * follows, bundle runs and bundle associations, definition availability per work context, and
 * publications. The work contexts are rows the tests insert themselves, and the titles helper
 * filters them by the run's nanoTime suffix so rows from other runs do not count. Most created
 * rows are never removed, so names and titles carry nanoTime suffixes.
 */
package blackboard.platform.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.reporting.service.BundleAssociationManagerFactory;
import blackboard.platform.reporting.service.BundledReportDefinitionManagerFactory;
import blackboard.platform.reporting.service.ReportBundleExecutor;
import blackboard.platform.reporting.service.ReportBundleExecutorFactory;
import blackboard.platform.reporting.service.ReportBundleManagerFactory;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;
import blackboard.platform.reporting.service.ReportDefinitionManager;
import blackboard.platform.reporting.service.ReportDefinitionManagerFactory;
import blackboard.platform.reporting.service.ReportExecutorFactory;
import blackboard.platform.reporting.service.ReportManager;
import blackboard.platform.reporting.service.ReportManagerFactory;
import blackboard.platform.reporting.service.ReportParameterizerFactory;
import blackboard.platform.reporting.service.ReportPublicationManager;
import blackboard.platform.reporting.service.ReportPublicationManagerFactory;
import blackboard.platform.reporting.service.ReportScheduler;
import blackboard.platform.reporting.service.ReportSchedulerFactory;
import blackboard.platform.reporting.service.ReportTypeManagerFactory;
import blackboard.platform.reporting.service.ScheduledReportQueuedOperation;
import blackboard.platform.reporting.service.impl.ReportDefinitionPackageImporter;
import blackboard.platform.reporting.service.impl.ReportFileFactory;
import blackboard.platform.tagging.Tag;
import blackboard.platform.workctx.WorkContext;
import blackboard.platform.workctx.WorkContextInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stored reports, running a report, scheduling and the queued run,
 * bundles and the contexts a definition is available in, on the sample definition of src/main/resources/reporting/packages/bb-sample
 * rendered by the BIRT provider on the project's MariaDB.
 */
public class StoredReportTest
{
  /**
   * Set once in start; every test and the sample helper use it.
   */
  private static ReportDefinition _def;

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
    try
    {
      // A failed load by name, with any exception, is taken to mean the package has not been
      // imported yet.
      _def = ReportDefinitionDbLoader.Default.getInstance().loadByName("bb-sample-modules", null);
    }
    catch (Exception notYetImported)
    {
      // The path is relative, so it resolves against the working directory the tests run from.
      File dir = new File("src/main/resources/reporting/packages/bb-sample");
      File zip = File.createTempFile("bb-sample", ".zip");
      try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
      {
        // Only the folder's top-level entries are written, each under its bare file name, so the
        // zip is flat.
        for (File f : dir.listFiles())
        {
          out.putNextEntry(new ZipEntry(f.getName()));
          out.write(Files.readAllBytes(f.toPath()));
          out.closeEntry();
        }
      }
      // After the import the definition is loaded again by the same name; if that load fails,
      // start fails and every test is skipped.
      new ReportDefinitionPackageImporter(zip).execute();
      _def = ReportDefinitionDbLoader.Default.getInstance().loadByName("bb-sample-modules", null);
    }
  }

  private static ParameterizedReport sample()
  {
    // A basic parameterization of the sample definition, set to HTML so a run's output can be read
    // as text.
    ParameterizedReport p = ReportParameterizerFactory.getInstance().createBasic(_def);
    p.setFormat(Report.Format.HTML);
    return p;
  }

  /**
   * Scans every pending report and answers whether the given id is among them; an empty pending
   * list gives false.
   */
  private static boolean pending(Id reportId)
  {
    for (Report r : ReportManagerFactory.getInstance().loadPendingReports())
    {
      if (r.getId().equals(reportId))
      {
        return true;
      }
    }
    return false;
  }

  /** A parameter given a number is marked user provided, and the number becomes its prompt's default. */
  @Test
  public void userProvidedNumberBecomesTheDefault() throws Exception
  {
    ParameterInfo info = new ParameterInfo();
    info.setName("count");
    info.setType(ParameterInfo.Type.Integer);
    ReportParameters params = new ReportParameters();
    // The value is an Integer 5; the assertion below expects the info's default value to be the
    // string "5".
    params.add(info, Integer.valueOf(5));
    params.setUserProvided("count", true);
    assertTrue(params.isUserProvided("count"));
    assertEquals("5", params.getInfo("count").getDefaultValue());
  }

  /** A stored report keeps its tags and parameter values, is pending until run, and is removed. */
  @Test
  public void storedReportKeepsTagsAndParameters() throws Exception
  {
    ReportManager mgr = ReportManagerFactory.getInstance();
    Report report = new Report();
    report.setName("stored" + System.nanoTime());
    report.setReportDefinitionId(_def.getId());
    report.setFormat(Report.Format.PDF);
    // Scheduled now and marked as queued, and the pending check below expects the report to be
    // listed as pending.
    report.setDateScheduled(Calendar.getInstance());
    report.setIsInQueue(true);
    String tag = "tag" + System.nanoTime();
    // Tags and parameter values are handed over with the report in one save call.
    mgr.save(report, Arrays.asList(new Tag(tag)), Arrays.asList(new ParameterValue("term", "fall")));

    Report loaded = mgr.loadById(report.getId(), true, true);
    assertEquals(Report.Format.PDF, loaded.getFormat());
    assertEquals(tag, mgr.loadTags(report.getId()).get(0).getValue());
    assertEquals("fall", loaded.getParameters().get(0).getValue());
    assertTrue(pending(report.getId()));

    // Removal takes a list of ids; afterwards loading the id must throw ReportingException.
    mgr.removeReports(Arrays.asList(report.getId()));
    try
    {
      mgr.loadById(report.getId());
      fail("removed report still loads");
    }
    catch (ReportingException expected)
    {
    }
  }

  /** The executor renders the report into the given folder. */
  @Test
  public void reportIsRun() throws Exception
  {
    File dir = Files.createTempDirectory("run").toFile();
    // The executor returns the report with its output file name set; that file lies in the given
    // folder.
    Report report = ReportExecutorFactory.getInstance().execute(sample(), dir);
    String html = new String(Files.readAllBytes(new File(report.getReportFileName()).toPath()), "UTF-8");
    // The HTML is read whole as UTF-8 and must hold the text the sample definition renders; the
    // message shows the page on failure.
    assertTrue(html, html.contains("Portal modules"));
    assertEquals(_def.getId(), report.getReportDefinitionId());
  }

  /**
   * A scheduled report is pending, and its queued run, inside the window, runs it once
   * into the stored-report folder.
   */
  @Test
  public void scheduledReportRunsOnce() throws Exception
  {
    ReportScheduler scheduler = ReportSchedulerFactory.getInstance();
    // a whole-day window that starts a minute from now runs past midnight into now
    Calendar later = Calendar.getInstance();
    later.add(Calendar.MINUTE, 1);
    // isNowInWindow takes no argument, so it checks the window just set on the scheduler.
    scheduler.setExecutionWindow(new ReportScheduler.ExecutionWindow(later, ReportScheduler.ExecutionWindow.MAX_DURATION));
    assertTrue(ReportScheduler.ExecutionWindow.isNowInWindow());
    Calendar start = Calendar.getInstance();
    start.add(Calendar.HOUR_OF_DAY, -1);
    // Starts an hour ago and lasts 2 * 3600000 ms, two hours, so now lies one hour in; this is the
    // window left in force for the queued run below.
    scheduler.setExecutionWindow(new ReportScheduler.ExecutionWindow(start, 2 * 3600000L));
    assertTrue(ReportScheduler.ExecutionWindow.isNowInWindow());

    // Scheduling saves the report, and it stays pending until it has run.
    Report report = scheduler.schedule(sample());
    assertTrue(pending(report.getId()));
    // the queued run, as the task queue hands it the task that the queuing timer adds
    QueueTask task = new QueueTask();
    // The task carries the report's external id string, which init hands to the operation.
    task.setArguments(report.getId().toExternalString());
    ScheduledReportQueuedOperation op = new ScheduledReportQueuedOperation();
    op.init(task);
    // A successful run returns this message key and sets the operation's status to COMPLETE.
    assertEquals("reporting|queued.task.execute.successful", op.execute());
    assertEquals(QueueTask.Status.COMPLETE, op.getStatus());
    // Reloaded after the run so the report file path is taken from the stored row.
    Report run = ReportManagerFactory.getInstance().loadById(report.getId());
    assertTrue(ReportFileFactory.getReportFile(run).isFile());
    assertFalse(pending(report.getId()));
    try
    {
      // Running the same scheduled report a second time must throw ReportingException.
      scheduler.execute(report.getId());
      fail("a scheduled report ran twice");
    }
    catch (ReportingException expected)
    {
    }
  }

  /**
   * Running a bundle schedules each of its available definitions into a new report set; a
   * bundle is tied to a deployment by an association.
   */
  @Test
  public void bundleRunFillsAReportSet() throws Exception
  {
    // Work context pk1 1 is used as it stands; this test does not insert it.
    Id workCtxId = Id.generateId(WorkContext.DATA_TYPE, 1);
    ReportBundle bundle = new ReportBundle();
    bundle.setName("bundle" + System.nanoTime());
    bundle.setType(ReportTypeManagerFactory.getInstance().getReportType("system"));
    bundle.setWorkCtxId(workCtxId);
    ReportBundleManagerFactory.getInstance().save(bundle);

    BundledReportDefinition bdef = new BundledReportDefinition();
    bdef.setBundleId(bundle.getId());
    bdef.setDefinitionId(_def.getId());
    bdef.setFormat(Report.Format.HTML);
    // The bundle holds one definition, so one run yields exactly one success and no failure.
    BundledReportDefinitionManagerFactory.getInstance().save(bdef);

    ReportBundleExecutor.ArchiveInfo archive = new ReportBundleExecutor.ArchiveInfo();
    archive.setNameRoot("archive_");
    archive.setOwner("admin");
    archive.setWorkCtxId(workCtxId);
    // An empty parameter value list and a report set name unique to this run; the archive info
    // supplies the file name root, owner and context.
    ReportBundleExecutor.Results results = ReportBundleExecutorFactory.getInstance().execute(
        new ReportBundleExecutor.ExecutionContainer(bundle, new ArrayList<ReportDefinitionParameterValue>(), "set" + System.nanoTime(), archive));
    assertEquals(1, results.getSuccessCount());
    assertEquals(0, results.getFailedCount());
    // The run also sets the bundle's last run date, read back from a fresh load.
    assertTrue(ReportBundleManagerFactory.getInstance().loadById(bundle.getId()).getLastRunDate() != null);

    // the bundle tied to a deployment, for its run when the deployment closes
    Id deploymentId = Id.generateId(Deployment.DATA_TYPE, (int) (System.nanoTime() % 1000000000));
    DeploymentBundleAssociation assoc = new DeploymentBundleAssociation();
    assoc.setBundleId(bundle.getId());
    assoc.setDeploymentId(deploymentId);
    assoc.setReportSetName("results");
    assoc.setArchiveNameRoot("results_");
    BundleAssociationManagerFactory.getInstance().save(assoc);
    // Associations are looked up by the associated element's id, here the deployment id.
    List<BundleAssociation> assocs = BundleAssociationManagerFactory.getInstance().loadAllByAssociatedElementId(deploymentId);
    assertEquals(1, assocs.size());
    assertEquals(bundle.getId(), assocs.get(0).getBundleId());
    // After the delete, the same lookup must return an empty list.
    BundleAssociationManagerFactory.getInstance().deleteById(assoc.getId());
    assertEquals(0, BundleAssociationManagerFactory.getInstance().loadAllByAssociatedElementId(deploymentId).size());
  }

  /**
   * A definition made available in two work contexts lists both with their titles; taken
   * out of one, it keeps the other. Listing with the child contexts is refused.
   */
  @Test
  public void definitionIsAvailableInSelectedContexts() throws Exception
  {
    long n = System.nanoTime();
    // One course and one operating unit context, their titles ending in this run's nanoTime so the
    // titles helper keeps only them.
    Id course = workContext("clp_course", "Course " + n);
    Id unit = workContext("clp_operating_unit", "Unit " + n);
    ReportDefinitionManager mgr = ReportDefinitionManagerFactory.getInstance();
    mgr.associateWithContexts(_def.getId(), Arrays.asList(course, unit));
    // The titles helper sorts, so "Course" comes before "Unit" whatever order the manager returns.
    assertEquals(Arrays.asList("Course " + n, "Unit " + n), titles(mgr.getAssociatedContexts(_def.getId(), false), n));

    // Taking the definition out of the course context must leave the unit context.
    mgr.dissociateFromContexts(_def.getId(), Arrays.asList(course));
    assertEquals(Arrays.asList("Unit " + n), titles(mgr.getAssociatedContexts(_def.getId(), false), n));
    try
    {
      // Passing true asks for child contexts as well, which the manager refuses with
      // UnsupportedOperationException.
      mgr.getAssociatedContexts(_def.getId(), true);
      fail("listed with child contexts");
    }
    catch (UnsupportedOperationException expected)
    {
    }
    // Removing the last context leaves no context of this run listed.
    mgr.dissociateFromContexts(_def.getId(), Arrays.asList(unit));
    assertEquals(0, titles(mgr.getAssociatedContexts(_def.getId(), false), n).size());
  }

  /** A report published in two contexts loads back both publications with their created date. */
  @Test
  public void publicationsLoadByReport() throws Exception
  {
    Report report = new Report();
    report.setName("published" + System.nanoTime());
    report.setReportDefinitionId(_def.getId());
    ReportManagerFactory.getInstance().save(report);
    ReportPublicationManager mgr = ReportPublicationManagerFactory.getInstance();
    // One publication in a new course context and one in a new operating unit context.
    for (Id ctx : Arrays.asList(workContext("clp_course", "Pub course"), workContext("clp_operating_unit", "Pub unit")))
    {
      ReportPublication pub = new ReportPublication();
      pub.setReportId(report.getId());
      pub.setWorkContextId(ctx);
      mgr.save(pub);
    }
    List<ReportPublication> pubs = mgr.loadByReportId(report.getId());
    // Both publications come back for the report, each with a created date and the same context
    // when loaded again by its own id.
    assertEquals(2, pubs.size());
    for (ReportPublication pub : pubs)
    {
      assertNotNull(pub.getCreatedDate());
      assertEquals(pub.getWorkContextId(), mgr.loadById(pub.getId()).getWorkContextId());
    }
    try
    {
      // pk1 Integer.MAX_VALUE stands for an id with no row, and loading it must throw
      // KeyNotFoundException.
      mgr.loadById(Id.generateId(ReportPublication.DATA_TYPE, Integer.MAX_VALUE));
      fail("an unknown publication loaded");
    }
    catch (KeyNotFoundException expected)
    {
    }
  }

  /** A new work context owned by a new row of the outcomes context table. */
  private static Id workContext(String ownerTable, String title) throws Exception
  {
    // Uses one connection for both inserts and releases it in the finally block, also when an
    // insert throws.
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    // The owner table name is spliced into the SQL text because JDBC placeholders bind values, not
    // table names.
    try (Statement stmt = con.createStatement();
         PreparedStatement owner = con.prepareStatement("INSERT INTO " + ownerTable + " (work_ctx_pk1, title) VALUES (?, ?)"))
    {
      // The new work_ctx row's generated pk1 becomes the owner row's work_ctx_pk1 and the returned
      // id.
      stmt.executeUpdate("INSERT INTO work_ctx (dtmodified) VALUES (NOW())", Statement.RETURN_GENERATED_KEYS);
      ResultSet keys = stmt.getGeneratedKeys();
      // Moves to the single generated key row; getInt(1) reads that key both times below.
      keys.next();
      owner.setInt(1, keys.getInt(1));
      owner.setString(2, title);
      owner.executeUpdate();
      return Id.generateId(WorkContext.DATA_TYPE, keys.getInt(1));
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }

  /** The sorted titles of this run's contexts. */
  private static List<String> titles(List<WorkContextInfo> contexts, long n)
  {
    // Keeps only titles ending in a space and this run's number, then sorts them; with n 42,
    // "Course 42" is kept and "Pub course" is dropped.
    List<String> titles = new ArrayList<String>();
    for (WorkContextInfo info : contexts)
    {
      if (info.getTitle().endsWith(" " + n))
      {
        titles.add(info.getTitle());
      }
    }
    Collections.sort(titles);
    return titles;
  }
}
