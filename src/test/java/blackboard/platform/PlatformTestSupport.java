package blackboard.platform;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.impl.Bb5Util;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Constants;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;

/**
 * Starts the program for tests the way ApplicationLauncher does: BbServiceManager.init with the
 * project's service configuration (src/main/blackboard/config/service-config.properties, on the
 * MariaDB that .ci/run started), once per JVM; then sets the calling thread's context to the
 * default virtual host, as the launcher's running context does.
 */
public final class PlatformTestSupport
{
  public static final String SERVICE_CONFIG = "src/main/blackboard/config/service-config.properties";

  /**
   * Read and set only inside the synchronized start(), so BbServiceManager.init runs once per JVM
   * even with parallel callers.
   */
  private static boolean _started = false;

  private PlatformTestSupport()
  {
  }

  /**
   * Starts the services on the first call, and sets the context of the current thread to the
   * default virtual host ("localhost") on every call. The thread's old context is dropped first:
   * setContext merges into a context already on the thread, so ids an earlier test left there
   * (e.g. a course id set to null) would otherwise carry over.
   */
  public static synchronized void start() throws Exception
  {
    if (!_started)
    {
      // The path is made absolute against the working directory, so tests must run from the
      // project root.
      BbServiceManager.init(new File(SERVICE_CONFIG).getAbsolutePath(), new Properties(), true);
      _started = true;
    }
    ContextManagerFactory.getInstance().purgeContext();
    ContextManagerFactory.getInstance().setContext(
        VirtualInstallationManagerFactory.getInstance().getVirtualHost("localhost"));
  }

  /**
   * The web app (src/main/webapp, with the filters its web.xml maps) as the root context of the
   * embedded Tomcat, on a free port; the caller adds its pages and starts it.
   */
  public static Context webApp(Tomcat tomcat)
  {
    // Port 0 lets the OS pick a free port, so the real port is known only after Tomcat starts.
    tomcat.setPort(0);
    tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
    Context ctx = tomcat.addContext("", new File("src/main/webapp").getAbsolutePath());
    ContextConfig config = new ContextConfig();
    // No global default web.xml is applied, only the application's own web.xml.
    config.setDefaultWebXml(Constants.NoDefaultWebXml);
    ctx.addLifecycleListener(config);
    return ctx;
  }

  /**
   * Plain SQL on the default database, for rows a test makes or reads beside the code under test:
   * each value is bound as a parameter (an Id by its key).
   */
  private static void bind(PreparedStatement stmt, Object... args) throws Exception
  {
    // JDBC parameters are 1-based, hence i + 1. An Id goes through Bb5Util.setId, and every other
    // value through setObject.
    for (int i = 0; i < args.length; i++)
      if (args[i] instanceof Id)
        Bb5Util.setId(stmt, i + 1, (Id) args[i]);
      else
        stmt.setObject(i + 1, args[i]);
  }

  /** Runs an INSERT; returns the generated key, 0 where there is none. */
  public static int insert(String sql, Object... args) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try (PreparedStatement stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
    {
      bind(stmt, args);
      stmt.executeUpdate();
      ResultSet keys = stmt.getGeneratedKeys();
      // Only the first generated column is read. A statement that generates no key returns 0.
      return keys.next() ? keys.getInt(1) : 0;
    }
    finally
    {
      // The connection goes back to the manager even when the statement throws. The statement is
      // closed first, by the try-with-resources.
      cm.releaseConnection(con);
    }
  }

  /**
   * Runs an UPDATE or DELETE with bound parameters. The affected row count is not returned.
   */
  public static void update(String sql, Object... args) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try (PreparedStatement stmt = con.prepareStatement(sql))
    {
      bind(stmt, args);
      stmt.executeUpdate();
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }

  /** Runs a SELECT COUNT(*) (or any query whose first column is a number); returns its value. */
  public static int count(String sql, Object... args) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try (PreparedStatement stmt = con.prepareStatement(sql))
    {
      bind(stmt, args);
      ResultSet rs = stmt.executeQuery();
      // Expects at least one row. A COUNT(*) always returns one.
      rs.next();
      return rs.getInt(1);
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }
}
