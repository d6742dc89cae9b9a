package blackboard.platform.reporting.impl;

import blackboard.platform.reporting.ReportPackage;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads ReportDefinition and other classes from JAR files.
 */
public class ReportPackageClassLoader extends URLClassLoader
{
  /**
   * Create a new instance.
   *
   * @param pkg ReportPackage that contains the dependency and resource information
   */
  public ReportPackageClassLoader(ReportPackage pkg)
  {
    // The parent defaults to the loader of this class, not the thread context loader.
    this(pkg, ReportPackageClassLoader.class.getClassLoader());
  }

  public ReportPackageClassLoader(ReportPackage pkg, ClassLoader parent)
  {
    super(findURLs(pkg), parent);
  }

  /**
   * Finds the URLs for package resources (including dependencies).
   *
   * @param pkg ReportPackage to inspect
   * @return URL[] of package resource locations
   */
  private static URL[] findURLs(ReportPackage pkg)
  {
    // The package's own URLs come first, then each dependency's URLs in declared order, so package
    // classes shadow same-named dependency classes. A dependency with no readable directory adds
    // nothing.
    URL[] pkgURLs = PackageURLs.findPackageURLs(pkg.getName());
    for(String depends : pkg.getDependencies())
    {
      URL[] dependsURLs = PackageURLs.findPackageURLs(depends);
      if(dependsURLs != null && dependsURLs.length > 0)
      {
        // For example, 4 package URLs plus 3 dependency URLs make an array of 7.
        URL[] tmp = new URL[pkgURLs.length + dependsURLs.length];
        System.arraycopy(pkgURLs, 0, tmp, 0, pkgURLs.length);
        System.arraycopy(dependsURLs, 0, tmp, pkgURLs.length, dependsURLs.length);
        pkgURLs = tmp;
      }
    }

    return pkgURLs;
  }
}
