package blackboard.platform.intl;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Describes one resource bundle file of a locale: its name, file name and modification time, and
 * gives the lines of the file in their order (for the language pack editor).
 */
public class BbResourceBundleBean
{
  private final String _bundleName;
  private final String _localeCode;
  private String _fileName;
  private long _lastModified;

  public BbResourceBundleBean(String bundleName, String localeCode)
  {
    _bundleName = bundleName;
    _localeCode = localeCode;
  }

  public String getBundleName()
  {
    return _bundleName;
  }

  public void setFileName(String fileName)
  {
    _fileName = fileName;
  }

  public void setLastModified(long lastModified)
  {
    _lastModified = lastModified;
  }

  /**
   * @return the lines of the bundle's properties file in this bean's locale, comments included
   */
  public List<String> getLineList()
  {
    // The cast fails with ClassCastException if the factory returns any other BundleManager class.
    BundleManagerImpl bMgr = (BundleManagerImpl) BundleManagerFactory.getInstance();
    // The locale is looked up by this bean's code on every call.
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale(_localeCode);
    File file = bMgr.getBundleFile(_bundleName, locale);
    try
    {
      return LanguagePackUtil.getLineListFromFile(file);
    }
    catch (IOException e)
    {
      // Rethrown unchecked, with the file in the message, because getLineList declares no checked
      // exception.
      throw new IllegalStateException("Cannot read bundle file " + file, e);
    }
  }
}
