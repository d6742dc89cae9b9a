package blackboard.platform.tracking;

import blackboard.persist.XmlContainer;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tracking.data.Product;
import blackboard.platform.tracking.persist.ProductXmlPersister;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.singleton.SingletonTimerTask;
import blackboard.xml.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import org.w3c.dom.Document;

/**
 * Builds the product tracking XML, posts it to the stats server over raw HTTP, and always saves a
 * local copy.
 */
public class TrackingReportTask extends SingletonTimerTask
{
  // Default post to page on the stats server
  private static final String BB_DEFAULT_STATS_PAGE = "/bin/6stats/post_stats.pl";

  // Local file system name to write XML doc off to
  private static final String DEFAULT_TRACKING_FILENAME = "tracking.xml";

  // How many chars of the POST response to log.
  private static final int DEFAULT_NUM_RESPONSE_CHARS = 30;

  private final LogService _log;

  private final VirtualInstallationManager _vMgr;

  private final ContextManager _cMgr;

  // Contains URL spec. used in POSTing tracking XML doc.
  private URL _postToUrl = null;

  // Domain to target in establishing a connection for tracking report POST.
  private String _hostName = null;

  // Name of script running on domain that handles the XML doc uploaded.
  private String _statsPage = null;

  // Directory name for saving off XML doc file; = <bb-home>/logs/system-info/
  private String _systemInfoDirName = null;

  // Uniquely identifies timed task.
  public static final String LOCK_ID = "bb.tracking.report";

  public TrackingReportTask()
  {
    super(LOCK_ID);
    _log = LogServiceFactory.getInstance();
    _vMgr = VirtualInstallationManagerFactory.getInstance();
    _cMgr = ContextManagerFactory.getInstance();

    // this returns the first installation in the list.
    try   {
      // The registry lookup needs a context; the first installation is used, and the finally block
      // always releases it.
      _cMgr.setContext((VirtualInstallation) _vMgr.getAllVirtualInstallations().get(0));
      _hostName = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("reg_server").getValue();

      if (_hostName == null || _hostName.length() == 0)
      {
        throw new Exception("No entry found for 'reg_server' in system_registry table.");
      }

      _statsPage = BB_DEFAULT_STATS_PAGE;

      if (_statsPage == null || _statsPage.length() == 0)
      {
        throw new Exception("Unable to find URI for the stats page.");
      }

      // Any failure above leaves the URL, host and directory null; execute still runs and the
      // upload fails its own checks.
      _postToUrl = new URL("http://" + _hostName + _statsPage);

      ConfigurationService cfgSvc = ConfigurationServiceFactory.getInstance();
      File blackboardDir = cfgSvc.getBlackboardDir();
      File logsDir = new File(blackboardDir, "logs");
      File systemInfoDir = new File(logsDir, "system-info");
      if (!systemInfoDir.exists())
      {
        systemInfoDir.mkdirs();
      }
      // Target directory for the saved copy, under the Blackboard home.
      _systemInfoDirName = systemInfoDir.getAbsoluteFile().toString();
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Unable to discover the URL for posting tracking information: "
          + e.getMessage(), e);
    }
    finally
    {
      if (_cMgr != null)
      {
        _cMgr.releaseContext();
      }
    }
  }

  public void execute() throws Exception
  {
    try
    {
      _log.logInfo("Execution application task: { Doing HTTP-POST of system tracking report XML doc  to " + _postToUrl + " }");

      // Use the product XML persister to create a tracking XML doc from scratch:
      Product product = new Product();
      // Product starts empty; the persister fills the XML from the installation state.
      ProductXmlPersister persister = (ProductXmlPersister) PersistenceServiceFactory.getInstance()
          .getXmlPersistenceManager().getPersister("ProductXmlPersister", XmlContainer.BB6X_APPVERSION );

      // Need to create an org.w3c.dom.Document doc object to create an XML doc
      // from the tracking XML doc WebApp persistable stuff.
      Document doc = XmlUtil.buildDocument();
      // ...tell persister to use XML doc named above as its container...
      doc.appendChild(persister.persist(product, doc));

      // ...finally, go ahead and POST it...
      doHttpPostUpload(doc);
    }
    catch (Throwable t)
    {
      _log.logError("Error in attempting to POST tracking report to server " + _postToUrl, t);
    }
  }

  /*
   * Uploads the org.w3c.dom.Document passed in to the APP server at _postToUrl with a POST method.
   */
  private void doHttpPostUpload(Document doc)
  {
    doSocketUpload(doc);
  } // end of doHttpPostUpload();

  /*
   * Uploads the tracking xml doc org.w3c.dom.Document object over a plain socket
   * and saves a copy to the file system afterwards.
   */
  private void doSocketUpload(Document doc)
  {
    Socket socket = null;
    OutputStream sockOut = null;
    InputStream sockIn = null;

    // Set up local var containing return and line-feed chars
    // needed for formatting the POST request headers.
    String CRLF = "\r\n";

    long docLength = 0;

    try
    {
      // May indicate a failure in resolving the hostname.
      if (_hostName == null || _hostName.length() == 0)
      {
        throw new Exception("Cannot proceed.  The tracking report task cannot find the host name"
            + " for the stats server.");
      }

      if (_statsPage == null || _statsPage.length() == 0)
      {
        throw new Exception("Cannot proceed.  The tracking report task cannot find the URI for the"
            + " script running on the stats server.");
      }

      String docString = XmlUtil.createStringFromDoc(doc);
      // Content-Length counts these encoded bytes, so the body must be written from this same
      // array.
      byte[] docBytes = docString.getBytes("ISO-8859-1");
      docLength = docBytes.length;
      _log.logDebug("*** XML doc as " + docLength + " byte string: " + docString);

      // Plain HTTP on port 80; no timeout is set, so a silent server blocks the task.
      socket = new Socket(_hostName, 80);
      sockOut = socket.getOutputStream();
      sockIn = socket.getInputStream();

      // Write http-header info to request stream...
      sockOut.write(("POST " + _statsPage + " HTTP/1.0" + CRLF).getBytes());
      sockOut.write(("CACHE-CONTROL: no-cache" + CRLF).getBytes());
      sockOut.write(("Content-Type: application/octet-stream " + CRLF).getBytes());
      // HTTP/1.0 with an explicit length lets the server know where the body ends.
      sockOut.write(("Content-Length: " + docLength + CRLF).getBytes());

      // Need extra line-feed to demarcate where headers end and XML doc text
      // string begins...
      sockOut.write(CRLF.getBytes());
      // Headers are flushed before the body; the server sees them in order either way.
      sockOut.flush();
      _log.logDebug("*** Request headers written to socket output stream.");

      sockOut.write(docBytes);
      // Do not close the output stream; it is shared with the socket-connection. Closing it
      // will render connection unusable.
      _log.logDebug("*** Entity body (XML doc bytes) written to socket output stream.");
      sockOut.flush();

      // Read the response stream (if any), then close it and the connection to the socket.
      ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int maxBytes = buf.length;
      int totalBytesReceived = 0;
      int bytesRead = 0;
      // Reading stops at end of stream; totalBytesReceived is never advanced, so the 1024 cap is
      // not enforced and each chunk is written from offset 0.
      while ((bytesRead = sockIn.read(buf)) != -1 && totalBytesReceived < maxBytes)
      {
        responseBytes.write(buf, totalBytesReceived, bytesRead);
      }

      String responseString = responseBytes.toString();
      int responseLength = responseString.length();
      // Only the first 30 characters go into the log or exception message, e.g. a 200-character
      // reply is cut to 30.
      int endIndex = (responseLength > DEFAULT_NUM_RESPONSE_CHARS) ? DEFAULT_NUM_RESPONSE_CHARS : responseLength;
      String responseSummary = responseString.substring(0, endIndex);
      // Use returned success code to determine success or failure here...
      if (responseString.indexOf("RECEIVED OK") == -1)
      {
        throw new Exception(responseSummary);
      }
      else
      {
        _log.logDebug("Successful POST to " + _postToUrl + " : " + responseSummary);
      }
    }
    catch (Throwable t)
    {
      // Failures are logged at debug level only, so they are silent under normal logging.
      _log.logDebug("Failed POST to " + _postToUrl, t);
    }
    finally
    {
      try
      {
        // Always write the XML doc file to the filesystem save-off location.
        File targetDir = new File(_systemInfoDirName);
        if (!targetDir.exists())
        {
          targetDir.mkdirs();
        }
        // Rechecked because mkdirs may fail; the file is then skipped without a message.
        if (targetDir.exists())
        {
          // Overwrites the same file each run, so only the latest report is kept.
          XmlUtil.createFileFromDoc(String.valueOf(new File(_systemInfoDirName, DEFAULT_TRACKING_FILENAME)), doc);
          _log.logInfo("Saved system tracking report XML doc as file to dir: " + _systemInfoDirName);
        }

        if (sockIn != null)
        {
          sockIn.close();
          sockIn = null;
        }
        if (sockOut != null)
        {
          sockOut.close();
          sockIn = null;
        }
        if (socket != null)
        {
          socket.close();
          socket = null;
        }
      }
      catch (IOException ie)
      {
        _log.logInfo("Problem getting rid of I/O resources after POST: ", ie);
      }
    }
  }
}
