package blackboard.platform.proxytool.dao;

import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.proxytool.KnownProxyServer;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.util.UuidFactory;
import blackboard.xml.NonValidatingDOMParser;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * This dao keeps track of known proxy servers that are not registered as
 * Webapp Webservices
 * 
 */
public final class KnownProxyServersDAO
{
  private static LogService LOG = LogServiceFactory.getInstance();
  
  private KnownProxyServersDAO() {}
  
  public static KnownProxyServersDAO getInstance() {
    return new KnownProxyServersDAO();
  }
  
  /**
   * Compares the locator against already known servers, then writes a new file with a unique name.
   * Errors are only logged.
   */
  public void saveKnownServer(ProxyToolExportVO knownServer) {
    
    List<KnownProxyServer> alreadyKnown = getKnownServers();
    // This relies on equals between the export value and KnownProxyServer; if they never match, a
    // duplicate file is written on each call.
    if (alreadyKnown.contains(knownServer))
      return;
    
    try {
      FileSystemService fss = FileSystemServiceFactory.getInstance();
      File systemdataDir = fss.getVISystemDataDirectory();
      File knownServersDir = new File(systemdataDir,"knownProxyServers");
      
      // create directory if it does not exist
      if (!knownServersDir.exists()) {
        // mkdir, not mkdirs, so this fails if the system data directory itself is missing.
        if (!knownServersDir.mkdir()) {
          LOG.logError("Failed to create "+knownServersDir.getAbsolutePath());
          return;
        }
      }

      // we will simply write a proxy locator to a file so it can be used as a 'known' possibility later
      Document doc = XmlUtil.buildDocument();
      doc.appendChild(ProxyToolDAO.get().buildProxyServerLocatorXML(doc, knownServer));
      // make file.  we will use uuid so it is unique
      File file = new File(knownServersDir,UuidFactory.createUuid().replace(':', '_'));
      XmlUtil.createFileFromDoc(file.getAbsolutePath(),doc);
      
    } catch (Exception e) {
      LOG.logError("Error saving known server "+knownServer,e);
    }
    
  }
  
  /**
   * Unparseable files are skipped. Servers that now have a registered webservice client are
   * filtered out, but their files remain on disk.
   */
  public List<KnownProxyServer> getKnownServers() {
    List<KnownProxyServer> knownServers = new ArrayList<KnownProxyServer>();
    
    try {
      FileSystemService fss = FileSystemServiceFactory.getInstance();
      File systemdataDir = fss.getVISystemDataDirectory();
      File knownServersDir = new File(systemdataDir,"knownProxyServers");
      
      if (knownServersDir.exists()) {
        File[] servers = knownServersDir.listFiles();
        if (servers != null && servers.length > 0) {
          for (File f : servers) {
            KnownProxyServer server = parseServerFile(f);
            // only servers without a registered webservice client count as known
            if (server != null && WebserviceConfiguration.getClientByName(server.getVendor(),server.getProgram()) == null) {
              knownServers.add(server);
            }
          }
        }
      }
    } catch (Exception e) {
      LOG.logError("Error loading known servers",e);
    }
    
    return knownServers;
  }

  /*
   * Parses a server locator from an individual file
   */
  private KnownProxyServer parseServerFile(File f) {
    try {
      InputSource is = new InputSource(new FileInputStream(f));
      NonValidatingDOMParser parser = new NonValidatingDOMParser();
      Document doc = parser.parse(is);
      
      Element rootElem = doc.getDocumentElement();
      KnownProxyServer server = new KnownProxyServer(ProxyToolDAO.get().parseProxyServerLocator(rootElem));
      return server;
    } catch (Exception e) {
      LOG.logError("Error parsing known server file "+f.getAbsolutePath(),e);
      return null;
    }
  }
}
