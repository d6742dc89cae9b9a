/*
 * Builds a class loader over one web folder: its WEB-INF/lib directory, each entry inside it, then
 * WEB-INF/classes, with the given loader as parent.
 */
package blackboard.platform.extension.service;

import blackboard.util.FileUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

public class ExtensionClassLoader extends URLClassLoader {

  public ExtensionClassLoader(final ClassLoader loader, final String webFolder) {
    super(new URL[] {}, loader);
    addWebPath(webFolder);
  }

  private void addWebPath(final String path) {
    try {
      File appDir = new File(path, "WEB-INF/lib");
      // URLs are searched in the order they are added, so jars in WEB-INF/lib are found before
      // WEB-INF/classes.
      addURL(FileUtil.toURL(appDir));
      File[] libFiles = appDir.listFiles();
      // a web folder without WEB-INF/lib still gets its classes directory
      if (libFiles != null)
        for (File file : libFiles)
          addURL(FileUtil.toURL(file));
      appDir = new File(path, "WEB-INF/classes");
      addURL(FileUtil.toURL(appDir));
    } catch (Exception exc) {
      // A failure is only printed, so the loader can end up with fewer paths than intended.
      exc.printStackTrace();
    }
  }

  /**
   * Widened to public so callers can append further paths after construction.
   */
  @Override
  public void addURL(final URL url) {
    super.addURL(url);
  }

}
