/*
 * Shared plugin constants: descriptor and tool paths relative to an installation or web app root,
 * plugin manager configuration keys, a web app directory name, and a class name.
 */
package blackboard.platform.plugin;

import java.io.File;

public interface Constants {
  /**
   * File.separator makes these paths match the host system, for example WEB-INF\web.xml on
   * Windows.
   */
  static final String STR_WEB_XML = "WEB-INF" + File.separator + "web.xml";
  static final String STR_DWR_XML = "WEB-INF" + File.separator + "dwr-open.xml";
  static final String IIS_CONFIG_EXE =
      "tools" + File.separator + "utils" + File.separator + "win" + File.separator + "iis-config.exe";
  static final String ADAPTER_PROP =
      "blackboard.service.pluginmanager.param.container-adapter";
  static final String CFG_DEPLOY_PLUGINS =
      "blackboard.service.pluginmanager.param.deploy-plugins";
  static final String NET_WEB_APP = "webapps-net";
  /**
   * This path uses a fixed '/' instead of File.separator, so its value is the same on every
   * platform.
   */
  static final String STR_MANIFEST_FILE = "WEB-INF/bb-manifest.xml";
  static final String NET_MODULE_CLASS = "blackboard.portal.servlet.DotNetProxyModuleClass";
}
