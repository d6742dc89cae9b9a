/*
 * Wires a plug-in's webapp into the server according to its deploy type, and reverses that on
 * removal. For Java webapps it first copies a shared DWR config file into the webapp, under a
 * per-handle singleton lock, and then registers the webapp with the container adapter. Extension
 * webapps also have WEB-INF/bb-manifest.xml parsed into templates, which are added to or removed
 * from the extension registry, and lifecycle listeners are told of each added extension. .NET
 * webapps call an external IIS config executable to create or remove a virtual directory. Only
 * that executable path throws PlugInException; the other failures are logged and swallowed.
 */
package blackboard.platform.plugin;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.extension.service.impl.ExtensionRegistryService;
import blackboard.platform.log.LogService;
import blackboard.platform.servlet.ContainerAdapter;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;
import blackboard.xml.XmlUtil;

import com.xythos.exec.ExecFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * PlugIn deployer. 
 */
class Deployer 
{
  /**
   * Creates a new deployer.
   */
  Deployer(PlugInManager pinMgr,
           File blackboardDir,
           LogService logSvc)
  {
    _pinMgr = pinMgr;
    _bbRoot = blackboardDir;
    // The adapter is read once here; when it is null, webapp registration and removal do nothing.
    _adapter = _pinMgr.getContainerAdapter();
    _logSvc = logSvc;
  }

  /**
   * Deploys all components that need deployment for the plug-in irrespective of the enabled status of the plugin.
   * Ideally this should be called after the plugin's bits are expanded and are present
   * in the code area.
   * @param plugIn The PlugIn to deploy.
   * @param vi VirtualInstallation to deploy the webapps to.
   * @throws PlugInException if there is any error in the deployment and the PlugIn cannot continue.
   */
  void deploy(PlugIn plugIn, VirtualInstallation vi) throws PlugInException
  {
    // Deploy types other than the three handled fall through and do nothing. The location and
    // handle are recomputed from the manager for each call.
    if (plugIn.getDeployType() == PlugIn.DeployType.JAVA_WEBAPP)
    {
      registerWebApp(_pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi));
    }
    else if (plugIn.getDeployType() == PlugIn.DeployType.JAVA_EXT_WEBAPP)
    {
      // The webapp is registered before its extensions, and both steps only log their failures, so
      // extensions are still registered even if webapp registration failed.
      registerWebApp(_pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi));
      registerWebExtensions(_pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi));
    }
    else if (plugIn.getDeployType() == PlugIn.DeployType.NET_WEBAPP)
    {
      createPluginVirtualDirectory(_pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi));
    }
  }

  /**
   * Make the plugin Available.
   * This involves enabling its extensions.
   * @param plugIn The PlugIn to make available.
   * @param vi VirtualInstallation the PlugIn is part of.
   */
  void makeAvailable(PlugIn plugIn, VirtualInstallation vi)
  {
    // Only extension webapps have anything to toggle; the container registration is left in place
    // either way.
    if (plugIn.getDeployType() != PlugIn.DeployType.JAVA_EXT_WEBAPP)
      return;
      
    registerWebExtensions(_pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi));
  }

  /**
   * Make a plugin unavailable.
   * This involves disabling its extensions.
   * @param plugIn The PlugIn to make unavailable.
   * @param vi VirtualInstallation the PlugIn is part of.
   */
  void makeUnavailable(PlugIn plugIn, VirtualInstallation vi)
  {
    if (plugIn.getDeployType() != PlugIn.DeployType.JAVA_EXT_WEBAPP)
      return;
      
    unregisterWebExtensions(_pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi));
  }
  
  /**
   * Undeploys all components that were deployed for the plug-in when it was enabled.
   * @param plugIn The PlugIn to undeploy.
   * @param vi VirtualInstallation to undeploy the webapps to.
   * @throws PlugInException if there is any error in the undeployment and the PlugIn cannot continue.
   */
  void undeploy(PlugIn plugIn, VirtualInstallation vi) throws PlugInException
  {
    if (plugIn.getDeployType() == PlugIn.DeployType.JAVA_WEBAPP)
    {
      unregisterWebApp(_pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi));
    }
    else if (plugIn.getDeployType() == PlugIn.DeployType.JAVA_EXT_WEBAPP)
    {
      // Teardown runs in the reverse order of deploy: extensions first, then the container
      // registration.
      unregisterWebExtensions(_pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi));
      unregisterWebApp(_pinMgr.getWebAppLocation(plugIn, vi), _pinMgr.getUniqueHandle(plugIn, vi));
    }
    else if (plugIn.getDeployType() == PlugIn.DeployType.NET_WEBAPP)
    {
      // Only the handle is needed, because the virtual directory is named from it alone.
      removePluginVirtualDirectory(_pinMgr.getUniqueHandle(plugIn, vi));
    }
    
    System.gc();
  }

  /*
   * Remove plugin virtual directory under the website that contains it.
   * Called from undeploy. Only needed w/ IIS. 
   */
  private void removePluginVirtualDirectory(String uniqueHandle) throws PlugInException
  {
    StringBuilder subDir = new StringBuilder();
    subDir.append(Constants.IIS_CONFIG_EXE);
    
    // The executable is resolved under the Blackboard root; if it is absent, the method returns
    // without error, so .NET undeploy does nothing on such hosts.
    File adminToolDir = new File(_bbRoot,subDir.toString());
    ConfigurationService cs = ConfigurationServiceFactory.getInstance(); 
  
    // 
    // Don't do anything if executable does not exist
    // 
    if (!adminToolDir.exists()) {
      return;
    } 
    List<String> aList = new ArrayList<String>();
  
    // build up the String[] for the Runtime exec
    aList.add(adminToolDir.getAbsolutePath());
    // The arguments come out as [exe, /D, website name, webapps-net/<handle>]; with handle "h1"
    // the last one is "webapps-net/h1".
    aList.add("/D");
    aList.add(cs.getBbProperty("bbconfig.webserver.website.name"));
    aList.add("webapps-net/" + uniqueHandle);
    String[] runtimeArgs = new String[aList.size()];
    aList.toArray(runtimeArgs);
    int exitValue = 0;
    String message = "";
    try
    {
      // A non-zero exit code or any exception is turned into a PlugInException below; in the
      // exception case the message is the exception's own message.
      exitValue = ExecFactory.create(runtimeArgs).run(true);
      if (exitValue != 0)
      {
        message = "Failure occurred while removePluginVirtualDirectory: "
           + " Exit value:" + exitValue;
      }
    }
    catch(Exception e)
    {
      message = e.getMessage();
      // Forcing a non-zero value sends the exception case through the same throw as a failed exit
      // code.
      exitValue = 1;
    }
    if (exitValue != 0)
      throw new PlugInException(message);
  
  }
  
  /* 
   * Create plugin virtual directory under the website where it will reside.
   * Called from deploy. Only needed w/ IIS.
   */
  private void createPluginVirtualDirectory(File webappDir, String uniqueHandle) throws PlugInException
  {
    StringBuilder subDir = new StringBuilder();
    subDir.append(Constants.IIS_CONFIG_EXE);
    
    File adminToolDir = new File(_bbRoot,subDir.toString());
    ConfigurationService cs = ConfigurationServiceFactory.getInstance(); 
  
    // 
    // Don't do anything if executable does not exist
    // 
    if (!adminToolDir.exists()) {
      return;
    } 
    List<String> aList = new ArrayList<String>();
    
  
    // build up the String[] for the Runtime exec
    aList.add(adminToolDir.getAbsolutePath());
    // Unlike removal, there is no /D flag; the order is exe, website name, virtual path, webapp
    // directory, then the docs/net directory under the Blackboard root.
    aList.add(cs.getBbProperty("bbconfig.webserver.website.name"));
    aList.add("webapps-net/" + uniqueHandle);
    aList.add(webappDir.getAbsolutePath());
    File netPath = new File(_bbRoot, "docs" + File.separator +
                            "net");
    aList.add(netPath.getAbsolutePath());
    String[] runtimeArgs = new String[aList.size()];
    aList.toArray(runtimeArgs);
    int exitValue = 0;
    String message = "";
    try
    {
      exitValue = ExecFactory.create(runtimeArgs).run(true);
      if (exitValue != 0)
      {
        message = "Failure occurred in createPluginVirtualDirectory: " +
                                 adminToolDir.getAbsolutePath() + 
                                 " Exit value:" + exitValue;
      }
    }
    catch(Exception e)
    {
      message = e.getMessage();
      exitValue = 1;
    }
    if (exitValue != 0)
      throw new PlugInException(message);
  
  }

  private void registerWebApp(final File webappDir, final String uniqueHandle)
  {
    try
    {
      // Try to find the web.xml file
      File webXml = new File(webappDir, Constants.STR_WEB_XML);
  
      // With no web.xml, nothing is registered and the DWR file is not copied.
      if (_adapter == null || !webXml.exists())
      {
        return;  // Broke out If no adapter or no web.xml file found!
      }

      // The DWR copy runs first, so the file is already in the webapp directory when the adapter
      // registers it.
      AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
        public Boolean run()
        {
          TagLibAjaxDeployer ajaxDeployer = new TagLibAjaxDeployer(webappDir, uniqueHandle);
          ajaxDeployer.run();
          return Boolean.TRUE;
        }
      });
      _adapter.registerWebApp(webappDir, uniqueHandle);

    }
    catch (Exception e)
    {
      // Any failure is logged and not rethrown, so deploy carries on.
      _logSvc.logError("Could not register webapp for " + uniqueHandle + ". Reason: " + e.getMessage(), e);
    }
  }

  private void registerWebExtensions(final File webappDir, final String uniqueHandle)
  {
    try
    {
      // The cast assumes the factory returns the impl class; any other type throws
      // ClassCastException, which the catch below logs.
      ExtensionRegistryService extSvc = (ExtensionRegistryService)ExtensionRegistryFactory.getInstance();
      // If the manifest cannot be read or parsed, nothing is registered, because parsing finishes
      // before the first add.
      List<ExtensionTemplate> extensionTemplates = getPluginExtensions(webappDir);
      
      // Extension points and extensions are added in one pass, in manifest order.
      for (ExtensionTemplate template : extensionTemplates)
      {
        if (template.isExtensionPoint)
          extSvc.addPluginExtensionPoint(uniqueHandle, webappDir.getAbsolutePath(), template.module, template.id, template.className);
        else
          extSvc.addPluginExtension(uniqueHandle, webappDir.getAbsolutePath(), template.module, template.id, template.point, template.className, template.singleton);
      }
      
      // Listeners are looked up after every template has been added. Each listener hears about
      // each extension but not about extension points.
      Collection<PluginLifecycleListener> listeners = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.pluginLifecycleListener");
      for (ExtensionTemplate template : extensionTemplates)
      {
        if (template.isExtensionPoint)
          continue;
        
        for (PluginLifecycleListener listener : listeners)
        {
          // The id passed to listeners is namespace plus id, so module "ns" with id "tool" gives
          // "ns.tool".
          String extensionId = template.module + '.' + template.id;
          try
          {
            listener.eventRegisterExtension(template.point, extensionId);
          }
          catch (Exception e)
          {
            // One failing listener is logged and the rest are still called.
            _logSvc.logError("PluginLifecycleListener failed for " + extensionId, e);
          }
        }
      }
    }
    catch (Exception e)
    {
      _logSvc.logError("Could not register extensions for " + uniqueHandle + ". Reason: " + e.getMessage(), e);
    } 
  }
  
  private void unregisterWebExtensions(final File webappDir, final String uniqueHandle)
  {
    try
    {
      ExtensionRegistryService extSvc = (ExtensionRegistryService)ExtensionRegistryFactory.getInstance();
      List<ExtensionTemplate> extensionTemplates = getPluginExtensions(webappDir);
      
      for (ExtensionTemplate template : extensionTemplates)
      {
        if (template.isExtensionPoint)
          continue;
          
        // Extension points are skipped here, and no lifecycle listener is called on removal.
        extSvc.removePluginExtension(uniqueHandle, template.module, template.id);
      }
    }
    catch (Exception e)
    {
      _logSvc.logError("Could not register extensions for " + uniqueHandle + ". Reason: " + e.getMessage(), e);
    } 
  }
  
  
  private List<ExtensionTemplate> getPluginExtensions(File webappDir)
    throws FileNotFoundException, IOException, SAXException
  {
    List<ExtensionTemplate> result = new ArrayList<ExtensionTemplate>();
    // The manifest location is fixed relative to the webapp directory.
    File manifestXml = new File(webappDir, "WEB-INF/bb-manifest.xml");

    Document doc = XmlUtil.createDocFromFile(manifestXml.getAbsolutePath());
  
    // getElementsByTagName matches definitions at any depth, and each one must carry a namespace
    // attribute, or getNamedItem returns null and the NullPointerException aborts the whole parse.
    NodeList defList = doc.getElementsByTagName("definition");
    for (int loop1 = 0; loop1 < defList.getLength(); loop1++)
    {
      Node defNode = defList.item(loop1);
      NamedNodeMap defAttribs = defNode.getAttributes();
      String module = defAttribs.getNamedItem("namespace").getNodeValue();
      
      // Only direct children are examined; text nodes and elements with other names match neither
      // branch and are skipped.
      NodeList extList = defNode.getChildNodes();
      for (int loop2 = 0; loop2 < extList.getLength(); loop2++)
      {
        Node extNode = extList.item(loop2);
        if (StringUtil.isEqual(extNode.getNodeName(), "extension-point"))
        {
          NamedNodeMap extAttribs = extNode.getAttributes();
          String id = extAttribs.getNamedItem("id").getNodeValue();
          String className = extAttribs.getNamedItem("type").getNodeValue();
          
          // For an extension point, the type attribute is stored as the class name, and point and
          // singleton stay null.
          ExtensionTemplate template = new ExtensionTemplate(true, module, id, className, null, null);
          result.add(template);
        }
        else if (StringUtil.isEqual(extNode.getNodeName(), "extension"))
        {
          NamedNodeMap extAttribs = extNode.getAttributes();
          String id = extAttribs.getNamedItem("id").getNodeValue();
          String point = extAttribs.getNamedItem("point").getNodeValue();
          String className = extAttribs.getNamedItem("class").getNodeValue();
          // All four attributes (id, point, class, singleton) are required; a missing one throws,
          // and the caller logs the error.
          String singleton = extAttribs.getNamedItem("singleton").getNodeValue();
          
          ExtensionTemplate template = new ExtensionTemplate(false, module, id, className, point, singleton);
          result.add(template);
        }
      }
    }
    
    return result;
  }
  
  private void unregisterWebApp(File webappDir, String uniqueHandle) 
  {
    // Remove the webapp from the container
    try {
      // Removal is keyed by directory alone; the handle is used only in the log message.
      if ( _adapter != null) {
        _adapter.removeWebApp(webappDir);
      }
    }
    catch (Exception e)
    {
      _logSvc.logError("Could not register webapp for " + uniqueHandle + ". Reason: " + e.getMessage(), e);
    }
  }

  /**
   * Executes the code to update the DWR configuration file for the dwr enabled deployment.
   */
  private static class TagLibAjaxDeployer implements SingletonOperation
  {
    /**
     * The webapp directory and plug-in handle this copy is for; the handle also makes up the lock
     * id.
     */
    private final File _webDir;
    private final String _uniqueHandle;
    /**
     * The handle is appended with no separator, so handle "h1" gives lock id "bb.dwr.deployerh1".
     */
    private static String LOCK_ID = "bb.dwr.deployer";

    public TagLibAjaxDeployer(File webappDir, String uniqueHandle)
    {
      _webDir = webappDir;
      _uniqueHandle = uniqueHandle;
    }

    public void execute() throws IOException
    {
      // PrivilegedAction.run cannot throw a checked exception, so the IOException is returned as a
      // value and rethrown after the privileged block.
      IOException exc = AccessController.doPrivileged(new PrivilegedAction<IOException>() {
        public  java.io.IOException run()
        {
          try {
            File dwrTarget = new File(_webDir, Constants.STR_DWR_XML);
            
            StringBuilder sb = new StringBuilder();
            sb.append("config");
            sb.append(File.separator);
            sb.append("internal");
            sb.append(File.separator);
            sb.append("dwr-open.xml");
            
            // The source is read from the Blackboard dir reported by the configuration service,
            // not from the Deployer's root field, which this static class cannot see.
            File dwrSource = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), sb.toString());

            // The copy is skipped when the target already matches the source, so repeated deploys
            // leave an identical file alone.
            if (!FileUtil.exists(dwrTarget) || !FileUtil.isSameFileContent(dwrSource, dwrTarget))
            {
              FileUtil.copyFile(dwrSource, dwrTarget);
            }
            return null;
          }
          catch (IOException ioe)
          {
            return ioe;
          } 
        }
      }
      );
      if (exc != null) throw exc;
    }

    public int getInterval() { return 0; }

    public String getLockId() { return LOCK_ID + _uniqueHandle; }

    public void run() 
    {
      // The work is handed to SingletonManager with this object, which supplies the lock id.
      SingletonManager.execute(this);
    }
  }

  /**
   * One manifest entry, either an extension point or an extension; point and singleton are set
   * only for extensions.
   */
  private static class ExtensionTemplate
  {
    public final boolean isExtensionPoint;

    public final String module;
    public final String id;
    public final String point;
    public final String className;
    public final String singleton;
    
    public ExtensionTemplate(boolean isExtensionPoint, String module, String id, 
                             String className, String point, String singleton)
    {
      this.isExtensionPoint = isExtensionPoint;

      this.module = module;
      this.id = id;
      this.point = point;
      this.className = className;
      this.singleton = singleton;
    }
  }

  /**
   * These fields are set only in the constructor and are shared by every deploy and undeploy call.
   */
  PlugInManager        _pinMgr;
  File                 _bbRoot;
  ContainerAdapter     _adapter;
  LogService           _logSvc;
}
