package blackboard.platform.branding.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.BrandingUtil;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.common.Theme;
import blackboard.platform.branding.service.BrandingManager;
import blackboard.platform.branding.service.BrandingManagerFactory;
import blackboard.platform.branding.service.ThemeDAO;
import blackboard.platform.branding.service.ThemeManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.BrandingFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.Version;
import blackboard.platform.plugin.VersionException;
import blackboard.util.FileUtil;
import blackboard.util.PropertiesUtil;
import blackboard.util.StringUtil;
import blackboard.util.ZipUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manages the creation, retrieval, update, deletion and other functions pertaining to {@link Theme} objects.
 * Additionally, the implementation verifies the theme files (<code>theme.css</code>, 
 * <code>theme.properties</code> and <code>theme_rtl.css</code>) imported from a theme zip file. 
 * In doing so, it uses functionality provided by the Bb FileSystem Manager.   
 * <p>
 * Theme data is kept through the {@link ThemeDAO}; the theme files are kept in the theme directory
 * provided by the {@link BrandingFileManager}.
 */
public class ThemeManagerImpl implements ThemeManager
{
  private ThemeDAO _themeDAO = null;

  private static final String THEME_CSS_FILE = "theme.css";
  private static final String THEME_RTL_CSS_FILE = "theme_rtl.css";
  private static final String THEME_PROPERTIES_FILE = "theme.properties";

  private static final String[] VERIFY_FILE_LIST = new String[] { THEME_CSS_FILE, THEME_RTL_CSS_FILE, THEME_PROPERTIES_FILE };

  public ThemeManagerImpl()
  {
  }

  @Override
  public Theme getThemebyBrandingId(Id brandingId) throws BrandingException
  {
    try
    {
      Theme theme = getThemeDAO().getThemeByBrandingId(brandingId);
      return theme;
    }
    catch (KeyNotFoundException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.retrieve.bybrandingid"), e);
    }
    catch (PersistenceRuntimeException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.retrieve.bybrandingid"), e);
    }
  }

  private ThemeDAO getThemeDAO()
  {
    // The DAO is created on first use and then reused by this instance.
    if (null == _themeDAO)
    {
      _themeDAO = ThemeDAO.DEFAULT.getInstance();
    }

    return _themeDAO;
  }

  @Override
  public List<Theme> getAllThemes()
  {
    return getThemeDAO().getAllThemes();
  }

  @Override
  public Theme getThemeByThemeId(Id id) throws BrandingException
  {
    try
    {
      Theme theme = getThemeDAO().getThemeByThemeId(id);
      return theme;
    }
    catch (KeyNotFoundException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.retrieve.byid"), e);
    }
    catch (PersistenceRuntimeException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.retrieve.byid"), e);
    }
  }

  @Override
  public void deleteThemeById(Id id) throws BrandingException
  {
    try
    {
      // Every Branding that uses the theme is switched to the "as_default" theme.
      BrandingManager brandingManager = BrandingManagerFactory.getInstance();
      List<Branding> brandingList = brandingManager.getBrandingsByThemeId(id);
      Theme defaultTheme = getThemeByExtRef("as_default");

      for (Branding branding : brandingList)
      {
        branding.setThemeId(defaultTheme.getId());
        brandingManager.updateBranding(branding);
      }
    
      // Remove the theme entry, then its directory
      Theme theme = getThemeByThemeId(id);
      getThemeDAO().deleteThemeByThemeId(id);

      // The directory is looked up with the default flag set to false.
      File themeDir = getThemeDir(theme.getExtRef(), false);
      FileUtil.delete(themeDir);
    }
    catch (KeyNotFoundException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.delete.byid"), e);
    }
    catch (PersistenceRuntimeException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.delete.byid"), e);
    }
    catch (FileSystemException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.delete.byid"), e);
    }
  }

  @Override
  public void createTheme(Theme theme, File tempThemeFileName) throws BrandingException
  {
    // We are using the extRef as the theme's directory name. If a theme
    // with the same extRef already exists the data in the desired dir would be 
    // replaced, so lets not allow it to happen.

    int ret = 1;
    // ret stays 1 unless a caught persistence, file system, IO or version error sets it to 0. Only
    // that path removes the theme directory in the finally block.
    try
    {
      // First things first, lets upload it to the ext_ref dir
      File themeDir = getThemeDir(theme.getExtRef(), false);
      // A directory that exists but is empty is reused. Only a non-empty one counts as a clash
      // with an existing extRef.
      if (themeDir.exists() && (themeDir.list().length > 0))
      {
        ret = 1; // keep the existing directory, finally must not clean it up
        throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.extRef"));
      }
      // Blindly upload the files without checking for the existing
      uploadThemeFile(tempThemeFileName, theme.getExtRef());

      // Theme is now physically visible on the file system, load up
      // the properties it has into the corresponding theme object
      updateThemeExtraProperties(theme);

      // Create the Theme DB entry
      getThemeDAO().createTheme(theme);
    }
    catch (KeyNotFoundException e)
    {
      ret = 0;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.create"), e);
    }
    catch (PersistenceRuntimeException e)
    {
      ret = 0;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.create"), e);
    }
    catch (FileSystemException e)
    {
      ret = 0;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.uploadtheme.fail"), e);
    }
    catch (IOException e)
    {
      ret = 0;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.create"), e);
    }
    catch (VersionException e)
    {
      ret = 0;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.create"), e);
    }
    finally
    {
      // Clean up if error... file dir(theme)
      if (ret == 0)
      {
        //need to get (default or not) first
        File themeDir = null;
        try
        {
          themeDir = getThemeDir(theme.getExtRef(), theme.getIsDefault());
        }
        catch (FileSystemException fse)
        {
          // just continue; without a directory there is nothing to clean up
        }

        if ( (null !=  themeDir) && (FileUtil.exists(themeDir)) )
          FileUtil.delete(themeDir);
      }
    }

  }
  
  private File getThemeDir(String ext_ref, boolean isDefault) throws FileSystemException
  {
    BrandingFileManager bMgr = (BrandingFileManager) FileSystemServiceFactory.getInstance().getFileManager(Branding.DATA_TYPE);    
    File themeDir = bMgr.getThemeDirectory(ext_ref, isDefault);
    return themeDir;
  }

  private void updateThemeExtraProperties(Theme theme) throws FileSystemException, IOException
  {
    File propertiesFile = new File(getThemeDir(theme.getExtRef(), theme.getIsDefault()), THEME_PROPERTIES_FILE);
    Properties themeProperties = loadProperties(propertiesFile);

    // Values come from the theme.properties that the upload just placed in the theme directory.
    theme.setFrameSize(Theme.FrameSize.getEnum(themeProperties.getProperty("frameSize")));

    String iconSetValue = themeProperties.getProperty("iconSet");
    // An empty or missing iconSet yields null, matching how buildThemePropertiesFile writes a null
    // icon set.
    if (StringUtil.isEmpty(iconSetValue))
    {
      theme.setIconSet(null);
    }
    else
    {
      theme.setIconSet(Theme.IconSet.getEnum(themeProperties.getProperty("iconSet")));
    }
    
    theme.setTabAlignment(Theme.TabAlignment.getEnum(themeProperties.getProperty("tabAlignment")));
    theme.setTabStyle(Theme.TabStyleValue.getEnum(themeProperties.getProperty("tabStyle")));
    theme.setCourseNameUsage(Theme.CourseNameUsage.getEnum(themeProperties.getProperty("courseNameUsage")));
  }

  private File buildThemePropertiesFile(Theme theme, File themeDir) throws FileNotFoundException, IOException
  {
    File propertiesFile = new File(themeDir, THEME_PROPERTIES_FILE);
    // Existing entries are loaded first, so keys this method does not set are kept.
    Properties themeProperties = loadProperties(propertiesFile);
    themeProperties.setProperty("frameSize", theme.getFrameSize().toString());
    Theme.IconSet iconSet = theme.getIconSet();
    if (iconSet != null)
    {
      themeProperties.setProperty("iconSet", String.valueOf(theme.getIconSet().toString()));
    }
    else
    {
      // An absent icon set is stored as an empty string, which updateThemeExtraProperties reads
      // back as null.
      themeProperties.setProperty("iconSet", "");
    }
    themeProperties.setProperty("tabAlignment", theme.getTabAlignment().toString());
    themeProperties.setProperty("tabStyle", theme.getTabStyle().toString());
    themeProperties.setProperty("courseNameUsage", theme.getCourseNameUsage().toString());
    
    // The downloaded theme requires the current platform version
    Version platFormVersion = PlugInManagerFactory.getInstance().getPlatformVersion();
    themeProperties.setProperty("theme.required.version", platFormVersion.toString());

    BbResourceBundle brandingBundle = BundleManagerFactory.getInstance().getBundle("branding");
    StringBuilder themeInfo = new StringBuilder();
    // Lines after the first start with "#  ", so each line of the stored header remains a
    // properties comment.
    themeInfo.append(brandingBundle.getString("theme.download.source") + ":\n").
      append("#  " + brandingBundle.getString("theme.properties.theme.name.label") + ": " + theme.getName() + "\n").
      append("#  " + brandingBundle.getString("theme.properties.reference.name.label") + ": " + theme.getExtRef());

    FileOutputStream fos = new FileOutputStream(propertiesFile);

    themeProperties.store(fos, themeInfo.toString());
    // The stream is closed only when store succeeds.
    fos.close();
    return propertiesFile;
  }

  /**
   * The User will be able to just update a Theme's properties, without also uploading a theme file.
   * In such cases passing null would just update the DB table with the new set of properties, and preserve the existing
   * files on the file system.
   * @see blackboard.platform.branding.service.ThemeManager#updateTheme(blackboard.platform.branding.common.Theme, java.io.File)
   */
  @Override
  public void updateTheme(Theme theme, File tempZipFile) throws BrandingException
  {
    try
    {
      // With a null file, only the database row changes and the files on disk are kept.
      if (null != tempZipFile)
      {
        // An upload replaces the theme directory before the row is updated. If the upload fails,
        // the database is left unchanged.
        uploadThemeFile(tempZipFile, theme.getExtRef());
      }

      getThemeDAO().updateTheme(theme);
    }
    catch (KeyNotFoundException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.update"), e);
    }
    catch (PersistenceRuntimeException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.update"), e);
    }
    catch (FileSystemException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.uploadtheme.fail"), e);
    }
    catch (VersionException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.uploadtheme.fail"), e);
    }
  }

  @Override
  public File downloadThemePackage(Theme theme) throws BrandingException
  {
    String ext_ref = theme.getExtRef();
    boolean isDefault = theme.getIsDefault();

    FileSystemService fileSysService = FileSystemServiceFactory.getInstance();
    try
    {
      //get the themeDir and create a zipFile in tmp dir
      BrandingFileManager bMgr = (BrandingFileManager) FileSystemServiceFactory.getInstance().getFileManager(Branding.DATA_TYPE);
      File themeDir = bMgr.getThemeDirectory(ext_ref, isDefault);
      File themeTempDir = fileSysService.getTempDirectory();

      // createTempFile creates an empty file to reserve a unique name. It is deleted so the zip is
      // written to that name from scratch.
      File fileToZip = File.createTempFile(ext_ref, ".zip", themeTempDir);
      if (fileToZip.exists())
      {
        FileUtil.delete(fileToZip);
      }

      //update the theme properties before zip.
      buildThemePropertiesFile(theme, themeDir);
      ZipUtil.zip(fileToZip, themeDir);

      return fileToZip;
    }
    catch (FileSystemException e1)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.file.download.fail"), e1);
    }
    catch (IOException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.file.download.fail"), e);
    }
  }

  private void uploadThemeFile(File fileFullName, String ext_ref) throws BrandingException, VersionException, FileSystemException
  {
    try
    {
      //Get the theme directory from the branding file manager
      File themeDir = getThemeDir(ext_ref, false);

      FileSystemService fileSysService = FileSystemServiceFactory.getInstance();
      // The temp directory name is derived from the uploaded file's name, for example upload.zip
      // becomes upload.zip_tempDir. It is reused if it already exists.
      File tempDir = new File(fileSysService.getTempDirectory(), fileFullName.getName() + "_tempDir");
      if (!tempDir.exists())
      {
        FileUtil.makeDirs(tempDir);
      }
      ZipUtil.unzip(fileFullName, tempDir);
      
      //remove the zip file ... dont need that anymore
      FileUtil.delete(fileFullName);
      
      //verify the files in the zip.
      verifyThemeFiles(tempDir);
      
      //merge the CSS files
      mergeThemeCssFiles(tempDir);
      
      //If Dir already exists, remove it and start over.
      if (themeDir.exists())
      {
        FileUtil.delete(themeDir);
      }
      // Create the themeDir
      themeDir.mkdirs();

      //move the themes from tempDir to real location
      FileUtil.moveDirectory(tempDir, themeDir);

      //remove tempDir
      FileUtil.delete(tempDir);

    }
    catch (IOException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.file.unzip.fail"), e);
    }
  }

  private void verifyThemeFiles(File themeDir) throws BrandingException, VersionException, IOException
  {
    //Verify each file needed in the zip...
    for (String fileName : VERIFY_FILE_LIST)
    {
      if (!FileUtil.exists(new File(themeDir, fileName)))
      {
        throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.file.upload.absent", fileName));
      }
    }
    
    //Check the version on theme.properties
    Properties themeProperties = loadProperties(new File(themeDir, THEME_PROPERTIES_FILE));
    // A theme.properties without theme.required.version is always refused, even when all three
    // files are present.
    if (null != themeProperties.getProperty("theme.required.version"))
    {
      Version themeVersion = Version.parse(themeProperties.getProperty("theme.required.version"));
      Version platFormVersion = PlugInManagerFactory.getInstance().getPlatformVersion();
      // Only major versions are compared. A theme whose required major is lower than the
      // platform's is refused; an equal or higher major passes. For example, a theme requiring 9.1
      // is refused on platform 10.0, while 10.3 is accepted on 10.0.
      if (platFormVersion.getMajor() > themeVersion.getMajor())
      {
        throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.file.upload.versioncheck", 
                                                                     String.valueOf(themeVersion), 
                                                                     String.valueOf(platFormVersion.getMajor())));
      }
    }
    else
    {
      //noversion
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.file.upload.noversion"));
    }
  }

  private Properties loadProperties(File propertyFile) throws IOException
  {
    return PropertiesUtil.loadFromFile(propertyFile);
  }

  private void mergeThemeCssFiles(File themeDir) throws IOException
  {
    File themeFile = new File(themeDir, THEME_CSS_FILE);
    File themeFileTmp = new File(themeDir, THEME_CSS_FILE + ".tmp");

    // The whole line must be one @import url('...'); statement with single or double quotes. An
    // @import written without url(...) or sharing a line with other CSS is copied through
    // unchanged. The capture is greedy, so it runs to the last quote before ");".
    Pattern importPattern = Pattern.compile("\\s*@import\\s*url\\([\"\'](.*)[\"\']\\);\\s*");

    BufferedReader reader = new BufferedReader(new FileReader(themeFile));

    // writes theme.css with the imported files inlined
    PrintWriter output = new PrintWriter(new BufferedWriter(new FileWriter(themeFileTmp)));

    String currentLine = reader.readLine();
    Set<String> filesToRemove = new HashSet<String>();
    while (currentLine != null)
    {
      Matcher m = importPattern.matcher(currentLine);
      if (m.matches())
      {
        // An @import url(...) line is replaced by the content of the imported file;
        // the imported css is removed afterwards
        String fileName = m.group(1);
        // Each import is resolved inside the theme directory before it is read. Imports inside the
        // imported file are not expanded again.
        File importedFile = resolveThemeFile(themeDir, fileName);

        // This is a Set, so a file imported twice is inlined twice but deleted once. Deletion
        // waits until after the merge, so every import can still be read.
        filesToRemove.add(fileName);

        BufferedReader cssReader = new BufferedReader(new FileReader(importedFile));
        String cssLine = cssReader.readLine();
        while (cssLine != null)
        {
          output.println(cssLine);
          cssLine = cssReader.readLine();
        }

        cssReader.close();
      }
      else
      {
        output.println(currentLine);
      }

      currentLine = reader.readLine();
    }

    reader.close();
    output.close();

    // remove the original theme.css
    themeFile.delete();
    // discard the suffix for final file naming
    themeFileTmp.renameTo(themeFile);

    for (String fileName : filesToRemove)
    {
      // delete all the imported css files
      resolveThemeFile(themeDir, fileName).delete();
    }

  }

  private File resolveThemeFile(File themeDir, String fileName) throws IOException
  {
    File baseDir = themeDir.getCanonicalFile();
    File file = new File(baseDir, fileName).getCanonicalFile();
    // Path.startsWith compares whole name elements, and both paths are canonical. So
    // "../other.css" or a symlink leading out of the theme directory is rejected, and a sibling
    // such as "theme2" does not pass as a prefix of "theme".
    if (!file.toPath().startsWith(baseDir.toPath()))
    {
      throw new IOException("Imported css file is outside the theme directory: " + fileName);
    }
    return file;
  }

  @Override
  public Theme getThemeByExtRef(String extRef) throws BrandingException
  {
    try
    {
      Theme theme = getThemeDAO().getThemeByExtRef(extRef);
      return theme;
    }
    catch (KeyNotFoundException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.retrieve.byextref"), e);
    }
    catch (PersistenceRuntimeException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.retrieve.byextref"), e);
    }
  }
}
