package blackboard.platform.intl;

import blackboard.collab.data.CollabSession;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CollaborationFileManager;
import blackboard.platform.plugin.BadPackageDefException;
import blackboard.platform.plugin.Version;
import blackboard.util.FileUtil;
import blackboard.util.JarUtil;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;
import blackboard.xml.NonValidatingDOMParser;
import blackboard.xml.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Static helpers for validating, unpacking, copying and renaming locale directories. Each locale
 * directory is named by its locale code under the configured locale directory.
 */
public class LanguagePackUtil {

  public final static String EDITOR_APP = "language_pack_editor";
  static String LPMANIFEST = "bb-lp-manifest.xml";
  public final static String FORMDATA_KEY_PREFIX = "key.";
  public final static String INVALID_LOCALE_MSG_KEY = "error.invalid.locale.code";

  // suffix for collaboration locale jar
  static String JAR_FILE_APPENDIX = "-collab-locale.jar";

  // chars to escape in properties files
  public static final String specialSaveChars = "=: \t\r\n\f#!";

  // hexadecimal digit set
  public static final char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  // locale bundle files we don't want to parse
  public static final Set<String> EXCLUDED_BUNDLES = new HashSet<String>(Arrays.asList(new String[] { "Images", "LocaleSettings", "license_info" }));

  // bundles that don't support locales other than the default
  public static final Set<String> LOCALE_INDEPENDENT_BUNDLES = new HashSet<String>(Arrays.asList(new String[] { "locales" }));

  // collab bundle files to add to collab-locale jar
  public static final Set<String> COLLAB_BUNDLES = new HashSet<String>(Arrays.asList(new String[] { "CollabEntry", "Images", "ToolTipText", "UIText" }));

  // pattern to find key in a properties file
  static String KEY_PATTERN = "^([a-zA-Z0-9-_/.]+)=";

  /**
   * Zips up the locale top-level collab directory into a jar file
   * 
   * @param localeCode
   * @throws IOException
   */
  public static void generateCollabLocaleJar(String localeCode) throws IOException {

    // For "fr_FR" this jars <locale dir>/fr_FR/collab into "fr_FR-collab-locale.jar" in the
    // collaboration document directory.
    File localeCollabDir = new File(getLocaleTopLevelDir(localeCode), "collab");
    String collabJarFileName = localeCode + JAR_FILE_APPENDIX;
    try {
      // The cast requires the file manager registered for the collab data type to be a
      // CollaborationFileManager. Any other type fails with ClassCastException.
      CollaborationFileManager cMgr = (CollaborationFileManager) FileSystemServiceFactory
          .getInstance().getFileManager(
              CollabSession.DATA_TYPE);
      File collabDocDir = cMgr.getCollabDocDirectory();
      File localeCollabJar = new File(collabDocDir, collabJarFileName);
      JarUtil.jar(localeCollabJar, localeCollabDir, true, false);
    }
    catch (IOException e) {
      throw new IOException(e.getLocalizedMessage());
    }
  }

  /**
   * Checks to see whether a locale key/value pair matches a given search string
   * 
   * @param searchString
   *          the search string
   * @param bundleName
   *          the bundle to check for the key/value pair
   * @param localeCode
   *          the locale
   * @return true if we have a match
   */
  public static boolean bundleMatchFound(String searchString, String bundleName, String localeCode) {

    // get whole list of locale key/value pairs
    BbResourceListBeanList searchList = new BbResourceListBeanList(bundleName, localeCode);

    // apply search filter and return results
    BbResourceListBeanList resultList = new BbResourceListBeanList();
    // This method only reports whether at least one pair passes the filter. What counts as a match
    // is decided by BbResourceSearchFilter.
    BbResourceSearchFilter searchFilter = new BbResourceSearchFilter(searchString);
    resultList = searchList.getFilteredSubList(searchFilter);

    // check if have a match
    if (resultList.size() > 0) { return true; }

    return false;

  }

  /**
   * Checks for the existence of a locale
   * 
   * @param code
   *          the locale code
   * @return true if locale exists
   */
  public static boolean localeExists(String code) {
    LocaleManager _lMgr = LocaleManagerFactory.getInstance();
    try {
      // Existence is decided by whether the lookup throws BbLocaleNotFoundException. Other
      // exceptions propagate to the caller.
      _lMgr.getLocale(code);
      return true;
    }
    catch (BbLocaleNotFoundException e) {
      return false;
    }
  }

  /**
   * Determines if Blackboard can overwrite an existing locale
   * 
   * @param code
   *          locale code
   * @return true if locale can be overwritten
   * @throws LanguagePackInstallationException
   */
  public static boolean testLocaleOverwrite(String code) throws LanguagePackInstallationException {

    // The bundle is loaded first so that either conflict message can be built below.
    BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle(EDITOR_APP);
    LocaleManager _lMgr = LocaleManagerFactory.getInstance();
    BbLocale localeCheck = null;
    try {
      localeCheck = _lMgr.getLocale(code);
    }
    catch (BbLocaleNotFoundException e) {
      // did not find a locale with the same code. So no duplicate locale conflict
      return true;
    }

    // From here the method never returns. Any existing locale with this code blocks the import,
    // editable or not, and only the message differs. A true result therefore only means that no
    // locale with this code exists.
    Object[] argList = { code };

    // we have a locale conflict: an existing locale with the same code exists.

    // the locale exists and can be edited, overwriting is not allowed
    if (localeCheck.getIsEditable()) throw new LanguagePackInstallationException(_bundle.getString(
        "error.languagepack.import.no-overwrite", argList));
    // the locale exists and cannot be edited, overwriting is not allowed
    else
      throw new LanguagePackInstallationException(_bundle.getString("error.languagepack.import.non-editable",
          argList));
  }

  /**
   * Validate a language pack locale code
   * 
   * @param code
   *          the locale code
   * @return always true
   * @exception LanguagePackInstallationException
   *              Thrown if locale code is not valid
   */
  public static boolean validateLocaleCode(String code) throws LanguagePackInstallationException {
    BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle(EDITOR_APP);
    String sub;
    try {
      // Codes shorter than five characters fail here with the length error. A null code is not
      // caught and fails with NullPointerException.
      sub = code.substring(0, 5);
    }
    catch (IndexOutOfBoundsException iex) {
      Object[] argList = { _bundle.getString("error.invalid.locale.code.length") };
      throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
    }

    // For "en_US" this gives language "en", delimiter "_" and country "US". Checks run in this
    // order: subtag, language case, country case, then the main delimiter, so the first failing
    // rule decides the message. Only case is tested, so characters without case, such as digits,
    // pass the language and country checks.
    String languageCode = sub.substring(0, 2);
    String countryCode = sub.substring(3, 5);
    String delimiter = sub.substring(2, 3);

    // check subTag
    if (code.length() > 5) {
      // check subTag length
      if (code.length() == 6) {
        Object[] argList = { _bundle.getString("error.invalid.locale.code.subTag") };
        throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
      }

      String subDelimiter = code.substring(5, 6);
      // Only the subtag delimiter and its first character are checked. "en_US_x1" passes, while
      // "en_US__" and "en_USx1" fail.
      String subChar1 = code.substring(6, 7);

      if (!subDelimiter.equals("_")) {
        // check delimiter
        Object[] argList = { _bundle.getString("error.invalid.locale.code.subTag.delimiter") };
        throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
      }
      else if (subChar1.equals("_")) {
        // check subTag
        Object[] argList = { _bundle.getString("error.invalid.locale.code.subTag.invalid") };
        throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
      }
    }

    // determine whether the language code is lower case
    if (!languageCode.equals(languageCode.toLowerCase())) {
      // language code not lowercase
      Object[] argList = { _bundle.getString("error.invalid.locale.code.language") };
      throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
    }

    // determine whether country code is upper case
    if (!countryCode.equals(countryCode.toUpperCase())) {
      // country code not uppercase
      Object[] argList = { _bundle.getString("error.invalid.locale.code.country") };
      throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
    }

    // check to make sure the delimiter is actually an underscore
    if (!delimiter.equals("_")) {
      // delimiter is not "_"
      Object[] argList = { _bundle.getString("error.invalid.locale.code.delimiter") };
      throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
    }

    // if we get here, the locale code is ok

    return true;
  }

  /**
   * Creates a directory into which the language pack will be extracted. Uses the specified directory, or the
   * default file system temp directory if none is given.
   * 
   * @param specifiedTemp
   *          path of the directory to use; may be empty
   * @return the created temporary directory
   */
  public static File createTempLocaleDir(String specifiedTemp) throws LanguagePackInstallationException {

    File _tmpDir = null;

    // An empty path falls back to the shared "tempLocale" directory. A given path is created with
    // its parents if missing and is used as is, keeping whatever it already holds.
    if (StringUtil.isEmpty(specifiedTemp)) _tmpDir = createTempLocaleDir();
    else {
      _tmpDir = new File(specifiedTemp);
      if (!_tmpDir.exists()) _tmpDir.mkdirs();
    }

    return _tmpDir;
  }

  /**
   * Creates a directory into which the language pack will be extracted. Uses the default file system temp
   * directory.
   * 
   * @return the created temporary directory
   * @exception LanguagePackInstallationException
   *              in case of file system errors
   */
  public static File createTempLocaleDir() throws LanguagePackInstallationException {

    FileSystemService fileService = FileSystemServiceFactory.getInstance();
    File fileDir = null;
    try {
      // Because the name is fixed, every call returns the same directory, and nothing here clears
      // files left by earlier imports.
      fileDir = new File(fileService.getTempDirectory(), "tempLocale");
      if (!fileDir.exists()) {
        fileDir.mkdirs();
      }
    }
    catch (FileSystemException e) {
      // A FileSystemException from the temp directory lookup is wrapped with its cause.
      throw new LanguagePackInstallationException(e.getMessage(), e);
    }
    return fileDir;
  }

  /**
   * Reads "bb-lp-manifest.xml" and instantiates a BbLocale
   * 
   * @param is
   *          InputStream of the manifest file (bb-lp-manifest.xml)
   * @return the BbLocale instance
   * @exception BadPackageDefException
   *              in case of malformed XML document
   */
  public static BbLocale readPackageDef(InputStream is) throws BadPackageDefException {

    BbLocale manifestLocale = null;

    try {
      // The stream is not closed here; the caller owns it.
      InputSource inputSource = new InputSource(is);
      // create a non-validating parser
      NonValidatingDOMParser parser = new NonValidatingDOMParser();

      Document doc = parser.parse(inputSource);
      Element rootElem = doc.getDocumentElement();
      // Values are read from child elements of the languagepack element under the document root.
      Element languagePackElem = XmlUtil.getFirstNamedElement(rootElem, LanguagePackXmlDef.STR_XML_LANGUAGEPACK);
      String locale = XmlUtil.getValueElementValue(languagePackElem, LanguagePackXmlDef.STR_XML_LOCALE);
      String name = XmlUtil.getValueElementValue(languagePackElem, LanguagePackXmlDef.STR_XML_NAME);
      String bbVersion = XmlUtil.getValueElementValue(languagePackElem, LanguagePackXmlDef.STR_XML_BBVERSION);
      String strLpVersion = XmlUtil.getValueElementValue(languagePackElem, LanguagePackXmlDef.STR_XML_VERSION);
      String leftToRight = XmlUtil.getValueElementValue(languagePackElem, LanguagePackXmlDef.STR_XML_LEFT_TO_RIGHT);

      Version lpVersion = Version.parse(strLpVersion);

      // now create BbLocale instance
      manifestLocale = new BbLocale();
      manifestLocale.setLocale(locale);
      manifestLocale.setName(name);
      // The alias is set from the name; no alias element is read.
      manifestLocale.setAlias(name);
      manifestLocale.setBbVersion(bbVersion);
      manifestLocale.setVersion(lpVersion);
      manifestLocale.setIsLeftToRight(XmlUtil.parseBoolean(leftToRight, true));
    }
    catch (Exception e) {
      // Any failure, including XML parse errors and an unparsable version, becomes a
      // BadPackageDefException carrying only the message.
      e.printStackTrace();
      throw new BadPackageDefException(e.getMessage());
    }

    return manifestLocale;
  }

  /**
   * Returns the top level directory for a given locale code.
   * 
   * @param localeCode
   *          a given locale code
   * @return the top level directory
   */
  public static File getLocaleTopLevelDir(String localeCode) {

    File systemLocaleDir = ConfigurationServiceFactory.getInstance().getLocaleDir();
    // There is no existence check. For "fr_FR" this is <locale dir>/fr_FR whether or not that
    // locale has been installed.
    File localeDir = new File(systemLocaleDir, localeCode);
    return localeDir;
  }

  /**
   * Copies the locale dir of a source locale instance to a new locale dir
   * 
   * @param srcLocale
   *          the source locale instance to be copied
   * @param targetLocaleCode
   *          the new locale code of the copied locale
   * @exception Exception
   *              in case of file system errors
   */
  public static void copyLocaleDir(BbLocale srcLocale, String targetLocaleCode) throws Exception {

    String srcLocaleCode = srcLocale.getLocale();

    // Creates a directory into which the language pack will be extracted. Uses the default file system temp directory.
    File tempLocale = new File(LanguagePackUtil.createTempLocaleDir(), srcLocaleCode);

    // copy the source locale into the temporary locale
    FileUtil.copyDirectory(getLocaleTopLevelDir(srcLocale.getLocale()), tempLocale);

    // rename the temporary locale to the target locale
    boolean renamed = tempLocale.renameTo(getLocaleTopLevelDir(targetLocaleCode));

    // File.renameTo is platform dependent and can fail, for example across file systems. When it
    // does, the temp copy is left in place.
    if (!renamed) {
      // move failed, something is wrong operationally
      BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle(EDITOR_APP);
      throw new Exception(_bundle.getString("error.languagepack.import.install.error"));
    }
  }

  /**
   * Copies the locale dir of a source locale instance to a target directory. If target directory does not
   * exists, it will be created.
   * 
   * @param srcLocale
   *          the source locale instance to be copied
   * @param targetDirPath
   *          the absolute file path of the target directory
   * @exception IOException
   *              in case of IO errors
   */
  public static void copyLocaleDirToTargetDir(BbLocale srcLocale, String targetDirPath) throws IOException {

    File targetDir = new File(targetDirPath);

    // The target is created with its parents, and existing files in it are not removed first.
    if (!targetDir.exists()) targetDir.mkdirs();

    // now copy all local files into it build dir
    FileUtil.copyDirectory(getLocaleTopLevelDir(srcLocale.getLocale()), targetDir);
  }

  /**
   * Creates a List<String> out of the input properties file by normalizing line breaks.
   * 
   * @param fInputFile
   *          properties file
   * @return normalized List of lines in this file
   * @throws IOException
   */
  public static List<String> getLineListFromFile(File fInputFile) throws IOException {

    // open a stream to the file
    List<String> lineList = new ArrayList<String>();
    String strEOL = PlatformUtil.EOL();

    // The file is read as UTF-8. The reader is opened outside the try, so if opening fails there
    // is nothing to close.
    BufferedReader buffReader = new BufferedReader(new InputStreamReader(new FileInputStream(fInputFile), "UTF-8"));

    try {
      boolean bReadingFile = true;
      // variables to keep track of what we find in a given line
      boolean continuation = false, foundContinue = false, foundKey = false;
      // This matches a backslash followed only by trailing whitespace. An escaped backslash at the
      // end of a line also matches.
      Pattern pContinue = Pattern.compile("(\\\\)\\s*$");
      // A key line must start with key characters followed directly by "=". A line such as "key =
      // value" or "key:value" is therefore treated as a non-key line.
      Pattern pKey = Pattern.compile(KEY_PATTERN);
      StringBuilder comments = new StringBuilder(); // used to assemble line continuations and comments
      String sTmp = null;

      // while there is still data to read from the file
      while (bReadingFile) {
        sTmp = buffReader.readLine();
        if (sTmp != null) { // if we actually have a line to process
          // determine whether our line is a continuation line
          Matcher mContinue = pContinue.matcher(sTmp);
          foundContinue = mContinue.find();

          // determine whether the line contains a key
          Matcher mKey = pKey.matcher(sTmp);
          foundKey = mKey.find();

          // if we're not already in a continuation of a line or comment
          if (!continuation) {
            // check to see if we have a key in our line
            if (foundKey) {
              // if we have some continuation lines to store, attach to key in list
              if (comments.length() > 0) {
                // Non-key lines gathered before a key become one element placed just before that
                // key. They are joined by EOL with the last EOL dropped, so "# a" and "# b" give
                // "# a" EOL "# b".
                lineList.add(comments.substring(0, comments.length() - strEOL.length()));
                comments = new StringBuilder(); // clear the comment buffer
              }
              lineList.add(sTmp);// line is a key
            }
            else { // this is a continuation line, store in comments
              // Lines that follow a line ending in a backslash are joined by EOL to the line they
              // continue. Non-key lines after the last key are never flushed, so they
              // are not returned.
              comments.append(sTmp + strEOL);
            }
          }
          else if (comments.length() > 0) {
            comments.append(sTmp + strEOL);
          }
          else {
            int last = lineList.size() - 1;
            lineList.set(last, lineList.get(last) + strEOL + sTmp);
          }

          // if the current line ends in a line continuation character, continue on to next line and take
          // note that we are in a line continuation
          if (foundContinue) {
            continuation = true;
          }
          // otherwise, we have hit the end of the continuation and we mark as such
          else {
            continuation = false;
          }
        }
        else {
          // we're done reading since readLine returned null
          bReadingFile = false;

        }

      }
    }
    finally {
      if (buffReader != null) buffReader.close();
    }

    return lineList;
  }

  /**
   * Renames the top-level locale dir
   * 
   * @param lpLocaleDir
   *          directory containing the locale's top-level dir
   * @param topLevelDir
   *          name of the current top-level dir
   * @param code
   *          new name of the top-level dir
   * @exception LanguagePackInstallationException
   */
  public static void renameLocaleDir(File lpLocaleDir, String topLevelDir, String code)
      throws LanguagePackInstallationException {
    // Both paths share the same parent, so this renames in place. renameTo reports failure only
    // through its return value, which becomes the generic install error.
    File localeDir = new File(lpLocaleDir.getAbsolutePath(), topLevelDir);
    File newLocaleDir = new File(lpLocaleDir.getAbsolutePath(), code);
    boolean success = localeDir.renameTo(newLocaleDir);
    if (!success) {
      BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle(EDITOR_APP);
      throw new LanguagePackInstallationException(_bundle.getString("error.languagepack.import.install.error"));
    }
  }

  /**
   * Reads the disclaimer file.
   * 
   * @param disclaimerFile
   * @return the contents of the disclaimer file as string
   */
  public static String readDisclaimer(File disclaimerFile) {
    String DOCSDIR = "docs"; // name of the docs folder in the blackboard directory

    BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle(EDITOR_APP);
    StringBuilder contents = new StringBuilder();

    File bbDir = ConfigurationServiceFactory.getInstance().getBlackboardDir();
    File docsDir = new File(bbDir, DOCSDIR);
    // Only the name of the given file is used. The file is always looked up in the docs folder of
    // the Blackboard directory.
    File disclaimerFileObj = new File(docsDir, disclaimerFile.getName());

    try {
      // The file is read with the platform default charset.
      BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(
          disclaimerFileObj.getAbsolutePath())));
      String line = "";
      while ((line = br.readLine()) != null) {
        // Line endings become the platform EOL, and one is also added after the last line.
        contents.append(line);
        // add back the end of line characters to keep original format
        contents.append(PlatformUtil.EOL());
      }
      br.close();
    }
    catch (FileNotFoundException e) {
      // On failure, the localized error text is appended to whatever has already been read.
      contents.append(_bundle.getString("error.languagepack.disclaimer.file.error"));
    }
    catch (IOException e) {
      contents.append(_bundle.getString("error.languagepack.disclaimer.file.error"));
      e.printStackTrace();
    }
    return contents.toString();
  }
}
