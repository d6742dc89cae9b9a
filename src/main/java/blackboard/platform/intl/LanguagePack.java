package blackboard.platform.intl;

import blackboard.base.GenericFieldComparator;
import blackboard.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents a language pack. It currently represents only
 * Standard Resource bundles.
 */
public class LanguagePack
{
  private final List<BbResourceBundleBean>  _bundleList = new ArrayList<BbResourceBundleBean>();
  private BbLocale                          _localeObject;
  private String                            _locale;
  private LocaleManager                     _locMgr;

  /**
   * Creates an instance representing a particular locale string.
   *
   * @param locale String representing locale name.
   */
  public LanguagePack(String locale)
  {
    // The locale object is looked up by the name given; an unknown name throws
    // BbLocaleNotFoundException.
    _locale = locale;
    _locMgr = LocaleManagerFactory.getInstance();
    _localeObject = _locMgr.getLocale(locale);
  }

  /**
   * Creates an instance representing a particular locale object.
   *
   * @param object A particular locale object.
   */
  public LanguagePack(BbLocale object)
  {
    // The locale manager is not set on this path; nothing in this class reads it afterwards.
    _localeObject = object;
  }

  /**
   * @return the locale object
   */
  public BbLocale getLocaleObject()
  {
    return this._localeObject;
  }

  /**
   * @param object locale object
   */
  public void setLocaleObject(BbLocale object)
  {
      this._localeObject = object;
  }

  /**
   * @return locale name
   */
  public String getLocale()
  {
      if (this._localeObject != null)
      {
          return this._localeObject.getLocale();
      }

      return _locale;
  }

  /**
   * @param locale locale name
   */
  public void setLocale(String locale)
  {
      this._locale = locale;
  }

  /**
   * @return List of BbResourceBundleBean objects representing resource bundles in this locale.
   */
  public List<BbResourceBundleBean> getBundles()
  {
    return getBundles(null);
  }

  /**
   * Gets a list of bundles mapping to the (optional) search term. If a search term is provided,
   * it is used to match against bundle names.
   *
   * @param searchString (Optional) search term to return subset of matching bundles.
   * @return List of BbResourceBundleBean objects representing resource bundles in this locale.
   */
  public List<BbResourceBundleBean> getBundles(String searchString)
  {
    BundleManagerImpl   bMgr             = (BundleManagerImpl) BundleManagerFactory.getInstance();
    File                bundleDir        = null;
    File                bundleDirCollab  = null;
    String              bundleName       = "";
    String              fileName         = null;
    bundleDir        = bMgr.getBundleDir(getLocaleObject());
    bundleDirCollab  = bMgr.getCollabBundleDir(getLocaleObject());
    List<File>          fileArray        = new ArrayList<File>();
    // listFiles returns null when the directory is missing, so a locale without a messages or
    // collab folder contributes no files from that folder.
    File[]              bundleFiles       = bundleDir.listFiles();
    File[]              collabFiles       = bundleDirCollab.listFiles();
    if (bundleFiles != null)
    {
      fileArray.addAll(Arrays.asList(bundleFiles));
    }
    if (collabFiles != null)
    {
      fileArray.addAll(Arrays.asList(collabFiles));
    }
    // matches() requires the whole name to match, so only simple word-character names ending in
    // .properties count. cs_ overrides match too, unless they are in the excluded set.
    Pattern             pattern          = Pattern.compile("(\\w+?)\\.properties");
    Matcher             matcher          = null;
    BbResourceBundleBean rbBean           = null;

    // The same list instance is reused and returned, so each call replaces the contents that an
    // earlier caller holds.
    _bundleList.clear();

    for (File file : fileArray)
    {
      fileName = file.getName();
      matcher = pattern.matcher(fileName);
      if (matcher.matches())
      {
        bundleName = matcher.group(1);
        // Exclude excluded bundles
        if (!LanguagePackUtil.EXCLUDED_BUNDLES.contains(bundleName))
        {
          rbBean = new BbResourceBundleBean(bundleName, this.getLocale());
          rbBean.setFileName(fileName);
          rbBean.setLastModified(file.lastModified());
          if (StringUtil.isEmpty(searchString))
          {
            // Matching properties files are automatically added if search string is empty
            _bundleList.add(rbBean);
          }
          else if (LanguagePackUtil.bundleMatchFound(searchString, bundleName, getLocale()))
          {
            _bundleList.add(rbBean);
          }
        }
      }
    }

    GenericFieldComparator<BbResourceBundleBean> gcf =
      new GenericFieldComparator<BbResourceBundleBean>("getBundleName", BbResourceBundleBean.class);

    // Sorted by bundle name. A name present in both the standard and collab folders appears twice.
    Collections.sort(_bundleList, gcf);

    return _bundleList;
  }
}
