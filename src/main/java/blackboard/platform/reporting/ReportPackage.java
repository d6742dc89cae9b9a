package blackboard.platform.reporting;

import blackboard.platform.reporting.impl.ReportPackageClassLoader;
import blackboard.platform.reporting.util.ReportingPaths;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.collections.IteratorUtils;

/**
 * A named report package: a directory below the report definition root with
 * its own class loader and a common set of package-level resources.
 *
 */
public class ReportPackage
{
  /**
   * The bundle to return if the common bundle cannot be loaded.
   */
  private static final ResourceBundle NOOP_BUNDLE = new NoopResourceBundle();

  /**
   * The names of the packages upon which every report package depends.
   */
  private static final String[] COMMON_PACKAGES = { "blackboard.common" };

  /**
   * The name of the report package that this instance represents. See {@link
   * #getName()}.
   */
  private final String _name;

  /**
   * The class loader of code contained within this package.
   */
  private final ClassLoader _classLoader;

  /**
   * The path to the root of the report package on the file system.
   */
  private final File _path;

  /**
   * The path to the manifest file of the report package.
   */
  private final File _manifest;

  /**
   * Indicates the time stamp of the load of the report package.
   */
  private final long _timeCreated;

  /**
   * Creates a new report package instance representing the package named.
   *
   * @param name the name of the report package
   */
  public ReportPackage(String name)
  {
    _name = name;
    // The package directory is resolved under the report definition root, using the name as a
    // subdirectory.
    _path = new File(ReportingPaths.getReportDefRoot(), _name);
    _manifest = new File(getPath(), "manifest.xml");
    // Stamped before the class loader is built; isModified() compares the manifest time against
    // this value.
    _timeCreated = System.currentTimeMillis();
    // The loader receives this partly built instance, so it must not rely on state assigned after
    // this line. _classLoader is the last field set.
    _classLoader = new ReportPackageClassLoader(this);
  }

  /**
   * Returns the name of the package.
   *
   * @return the name of the package
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Returns the class loader of things contained within this package.
   *
   * @return the class loader of things contained within this package
   */
  public ClassLoader getClassLoader()
  {
    return _classLoader;
  }

  /**
   * Returns the common resources bundle for this report package and the given
   * locale.
   *
   * @param locale the locale for which to obtain the bundle
   * @return the common resources bundle for this report package and the given
   *   locale
   */
  public ResourceBundle getCommonBundle(Locale locale)
  {
    try
    {
      // The "common" bundle is resolved through the package's own class loader, so each package
      // supplies its own resources.
      return ResourceBundle.getBundle("common", locale, getClassLoader());
    }
    catch (MissingResourceException err)
    {
      // A missing bundle gives an empty bundle instead of an exception; every key lookup on it
      // throws MissingResourceException, which callers treat as a miss.
      return NOOP_BUNDLE;
    }
  }

  /**
   * Returns the path to the root of the package on the file system.
   *
   * @return the path to the root of the package on the file system
   */
  public File getPath()
  {
    return _path;
  }

  /**
   * Reports whether the report package has been modified since it was first
   * loaded.
   *
   * @return whether the report package has been modified since it was first
   *   loaded
   */
  public boolean isModified()
  {
    try
    {
      // lastModified() returns 0 for a missing manifest, so a deleted manifest never counts as
      // modified.
      return _timeCreated < _manifest.lastModified();
    }
    catch (SecurityException err)
    {
      return false;
    }
  }

  /**
   * Returns the names of the packages upon which this report package depends.
   *
   * @return the names of the packages upon which this report package depends
   */
  public String[] getDependencies()
  {
    // The shared array itself is returned, so a caller that writes into it changes the result for
    // every package.
    return COMMON_PACKAGES;
  }

  /**
   * A resource bundle that will return no entries ever and will report no keys
   * to any enumerator requested.
   */
  private static final class NoopResourceBundle extends ResourceBundle
  {
    /**
     * Always fails to handle a resource bundle key.
     *
     * @param key the key being attempted
     * @return nothing; throws a missing resource exception
     */
    protected Object handleGetObject(String key)
    {
      // Throwing here, rather than returning null, makes getString report the key as missing.
      throw new MissingResourceException("Noop resource bundle has no keys",
        "common", key);
    }

    /**
     * Always returns an enumerator that has no elements.
     *
     * @return an empty enumerator
     */
    public Enumeration<String> getKeys()
    {
      return IteratorUtils.asEnumeration(Collections.EMPTY_LIST.iterator());
    }
  }
}
