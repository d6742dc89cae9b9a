/*
 * Installs a zipped language pack. The constructor opens the archive, parses its manifest into a
 * BbLocale and checks that the archive's top-level directory is named after that locale. install()
 * then unzips the archive into a temp directory, moves the locale folder into the system locale
 * directory and persists the locale record, in that order, before registering a bundle cache
 * listener. The temp location comes from the constructor, and the optional custom code and name
 * come from setters that must be called before install(). Package problems surface as
 * BadPackageDefException while constructing, and failures in the later steps as
 * LanguagePackInstallationException.
 */
package blackboard.platform.intl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.persistence.impl.Bb6PersistenceService;
import blackboard.platform.plugin.BadPackageDefException;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class LanguagePackInstaller {
	static String SETTINGS_FILE_NAME = "messages/LocaleSettings.properties"; // corresponds with location in zip file

	/**
	 * Archive opened by the constructor and read there for the manifest and the entry list.
	 */
	private ZipFile _zip;

	private ZipEntry _manifest = null;

	/**
	 * First path segment of an archive entry, set by the constructor; copyLPToSystemLocale renames
	 * the unpacked folder of this name when a custom locale code is given.
	 */
	String _topLevelDir = null;

	/**
	 * Directory the archive is unpacked into by extractLPToTempDir; it stays null until that runs.
	 */
	File _tempLocaleDir = null;

	File systemLocaleDir = null;
	
	File _pathToZipFile = null;

	/**
	 * Locale parsed from the manifest; copyLPToSystemLocale may overwrite its code, name and
	 * alias, and persistLocale stores it.
	 */
	BbLocale _importLocale = null;

	/**
	 * Base location for the temp directory, handed to LanguagePackUtil.createTempLocaleDir; stays
	 * null unless the constructor receives a non-empty location.
	 */
	String specifiedTempDir = null;
	
	/**
	 * When true and the locale code already exists, persistLocale gives the imported locale the
	 * stored record's id.
	 */
	boolean _localeOverride = false;
	
	LocaleManager _lMgr = null;
	
	/**
	 * Custom name and code from setLocaleName and setLocaleCode; an empty code means the
	 * manifest's own locale code is used.
	 */
	String _localeName = "";
	
	String _localeCode = "";

	public LanguagePackInstaller() {
		super();
	}

	/**
	 * Use the default manifest name
	 * 
	 * @param pathToZip
	 * @throws BadPackageDefException
	 */
	public LanguagePackInstaller(String pathToZip) throws BadPackageDefException {
		this(pathToZip, LanguagePackUtil.LPMANIFEST);
	}

	/**
	 * Use this ctor if you have a custom manifest name
	 * 
	 * @param pathToZip
	 * @throws BadPackageDefException
	 */
	public LanguagePackInstaller(String pathToZip, String manifestFileName)
			throws BadPackageDefException {
		// Passes no temp location, so specifiedTempDir stays null.
		this(new File(pathToZip), manifestFileName, null);
	}

	/**
	 * Use this ctor if you have a custom manifest name. Specify a temp
	 * directory to install packages.
	 * 
	 * @param pathToZip
	 * @throws BadPackageDefException
	 */
	public LanguagePackInstaller(String pathToZip, String manifestFileName,
			String tempLocation) throws BadPackageDefException {
		this(new File(pathToZip), manifestFileName, tempLocation);
	}

	/**
	 * Use the default manifest name
	 * 
	 * @param zipFile
	 * @throws BadPackageDefException
	 */
	public LanguagePackInstaller(File zipFile) throws BadPackageDefException {
		this(zipFile, LanguagePackUtil.LPMANIFEST, null);
	}

	/**
	 * Opens the package, reads its manifest and checks that the top-level
	 * directory matches the manifest's locale
	 */
	public LanguagePackInstaller(File zipFile, String manifestFileName,
			String tempLocation) throws BadPackageDefException {
		// Captured here and used by install() as the directory the unpacked locale folder is moved
		// into.
		systemLocaleDir = ConfigurationServiceFactory.getInstance()
				.getLocaleDir();

		setPathToZipFile(zipFile);

		// Only a non-empty location is recorded.
		if (StringUtil.notEmpty(tempLocation))
			setSpecifiedTempDir(tempLocation);

		try {
			// A ZipException and any other IOException are both logged and reported with the same
			// localized zip-error message.
			_zip = new ZipFile(zipFile);
		} catch (ZipException e) {
			LogServiceFactory.getInstance().logError(
					"Error on Language Pack installation:"
							+ e.getLocalizedMessage());
			throw new BadPackageDefException(LocalizationUtil.getBundleString(
					"language_pack_editor", "error.languagepack.import.zip-error")); //i18n
		} catch (IOException e) {
			LogServiceFactory.getInstance().logError(
					"Error on Language Pack installation:"
							+ e.getLocalizedMessage());
			throw new BadPackageDefException(LocalizationUtil.getBundleString(
					"language_pack_editor", "error.languagepack.import.zip-error")); //i18n
		}

		// The manifest must be an entry at exactly this name in the archive; without it
		// construction fails.
		ZipEntry manifestEntry = _zip.getEntry(manifestFileName);
		if (manifestEntry == null) {
			LogServiceFactory.getInstance().logError(
					"No manifest file:" + LanguagePackUtil.LPMANIFEST
							+ " found in package.");
			throw new BadPackageDefException(LocalizationUtil.getBundleString(
					"language_pack_editor",
					"error.languagepack.import.bad-manifest")); //i18n
		} else
			setLPManifest(manifestEntry);

		try {
			// The manifest XML is parsed into the locale that the later checks and the install
			// steps rely on.
			_importLocale = LanguagePackUtil.readPackageDef(_zip
					.getInputStream(manifestEntry));
		} catch (IOException e1) {
			LogServiceFactory.getInstance().logError(
					"Error on Language Pack installation:"
							+ e1.getLocalizedMessage());
			throw new BadPackageDefException(LocalizationUtil.getBundleString(
					"language_pack_editor",
					"error.languagepack.import.bad-manifest")); //i18n
		}

		/*
		 * Take the top-level directory name from the tenth entry of the
		 * archive (or the last one, if there are fewer)
		 */
		ZipEntry entry = null;
		Enumeration<? extends ZipEntry> entries = _zip.entries();
		// Reads at most ten entries and keeps the last one read: x counts reads and stops at 10,
		// so an archive of 25 entries yields its 10th entry and one of 3 entries yields its 3rd.
		for (int x = 0; ((entries.hasMoreElements()) && (x != 10)); x++) {
			entry = entries.nextElement();
		}

		// entry is null only when the archive has no entries at all.
		if (entry == null)
		{
			throw new BadPackageDefException(LocalizationUtil.getBundleString(
					"language_pack_editor", "error.languagepack.import.bad-manifest")); //i18n
		}

		String entryName = entry.getName();

		// A backslash is looked for first, then a forward slash; an entry with neither, such as a
		// file at the archive root, is rejected. Example: "fr_FR/messages/a.properties" has no
		// backslash, "/" is at index 5, and the top-level dir becomes "fr_FR".
		int index = entryName.indexOf("\\");
		if (index < 0) {
			index = entryName.indexOf("/");
			if (index < 0) {

				// The two localized parts are joined into one message through the common bundle's
				// colon-pair pattern.
				Object[] err_args = {LocalizationUtil.getBundleString("language_pack_editor", 
                "error.languagepack.import.bad-package"), //i18n
                LocalizationUtil.getBundleString("language_pack_editor", "error.languagepack.import.bad-entry-name")}; //i18n
				BbResourceBundle commonBundle = BundleManagerFactory.getInstance().getBundle("common");
                throw new BadPackageDefException(commonBundle.getString("common.pair.colon", err_args));
			}
		}

		String topLevelDirName = entryName.substring(0, index);

		setTopLevelDir(topLevelDirName);

		// The directory name must equal the manifest's locale code exactly, because
		// copyLPToSystemLocale finds the unpacked folder by that code or by _topLevelDir.
		if (!topLevelDirName.equals(_importLocale.getLocale())) {
			
			Object[] err_args = {LocalizationUtil.getBundleString("language_pack_editor", 
            "error.languagepack.import.bad-package"), //i18n
            LocalizationUtil.getBundleString("language_pack_editor", "error.languagepack.import.dirname-mismatch")}; //i18n
			BbResourceBundle commonBundle = BundleManagerFactory.getInstance().getBundle("common");
            throw new BadPackageDefException(commonBundle.getString("common.pair.colon", err_args));
		}
	}

	/**
	 * 
	 * @param tempLocaleDir
	 * @param sysLocaleDir
	 * @throws LanguagePackInstallationException
	 */
	public void copyLPToSystemLocale(File tempLocaleDir, File sysLocaleDir)
			throws LanguagePackInstallationException {
		// Deletes a manifest with the default name from the temp directory root, if one is there.
		File manifestFile = new File(tempLocaleDir,
				LanguagePackUtil.LPMANIFEST);
		if (FileUtil.exists(manifestFile))
			FileUtil.delete(manifestFile);

		// With a custom code, that code is checked first, then the locale's code, name and alias
		// are rewritten and the unpacked folder is renamed from the top-level dir to the new code,
		// all before anything is moved.
		if (StringUtil.notEmpty(_localeCode))
		{
			// user specified a custom locale code
			checkLocaleDirName(tempLocaleDir, sysLocaleDir, _localeCode);
			_importLocale.setLocale(_localeCode);
			_importLocale.setName(_localeName);
			_importLocale.setAlias(_localeName);
			LanguagePackUtil.renameLocaleDir(tempLocaleDir, _topLevelDir, _localeCode);
		}
		// Checks the final code, which is the manifest's code when no custom one was given; codes
		// such as "../x", "a/b" or "" fail here because they do not name an immediate child of
		// both directories.
		checkLocaleDirName(tempLocaleDir, sysLocaleDir, _importLocale.getLocale());
		LanguagePackUtil.testLocaleOverwrite(_importLocale.getLocale());

		File _sourceDir = new File(tempLocaleDir, _importLocale.getLocale());

		File _targetDir = new File(sysLocaleDir, _importLocale.getLocale());
		try {
			// renameTo reports failure by returning false rather than throwing; the exception
			// raised for that is caught by the generic catch below and wrapped again, so callers
			// get the install-error message with the inner message appended and the first
			// exception as cause.
			boolean success = _sourceDir.renameTo(_targetDir);
			if (!success) {
				throw new LanguagePackInstallationException(LocalizationUtil.getBundleString(
						"language_pack_editor",
						"error.languagepack.import.install.error") //i18n
						+ "("
						+ _sourceDir.getAbsolutePath() + "-->"
						+ _targetDir.getAbsolutePath() + ")");
			}
		} catch (Exception e) {
			LogServiceFactory.getInstance().logError(
					"Error copying Locale files");
			throw new LanguagePackInstallationException(LocalizationUtil.getBundleString(
					"language_pack_editor",
					"error.languagepack.import.install.error") //i18n
					+ " " + e.getLocalizedMessage(), e);
		}

		try {
			// Runs only after the move, so an IOException here is reported when the locale folder
			// is already in the system directory.
			LanguagePackUtil.generateCollabLocaleJar(_importLocale
					.getLocale());
		} catch (IOException e1) {
			LogServiceFactory.getInstance().logError(
					"Error generating collab locale jar");
			throw new LanguagePackInstallationException(LocalizationUtil.getBundleString(
					"language_pack_editor",
					"error.languagepack.import.install.error") //i18n
					+ " " + e1.getLocalizedMessage(), e1);
		}
	}

	private static void checkLocaleDirName(File tempLocaleDir, File sysLocaleDir, String locale)
			throws LanguagePackInstallationException {
		// Both the unpacked source folder and the install target must be immediate children of
		// their base directories under the same code.
		if (!isDirectChild(tempLocaleDir, locale) || !isDirectChild(sysLocaleDir, locale)) {
			throw new LanguagePackInstallationException(LocalizationUtil.getBundleString(
					"language_pack_editor",
					"error.languagepack.import.install.error") //i18n
					+ " (" + locale + ")");
		}
	}

	private static boolean isDirectChild(File baseDir, String name) {
		if (name == null) {
			return false;
		}
		try {
			// Canonical paths resolve "." and ".." segments before the parent comparison; a null
			// name or an IOException both count as not a direct child.
			File base = baseDir.getCanonicalFile();
			File child = new File(base, name).getCanonicalFile();
			return base.equals(child.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	public void persistLocale() throws LanguagePackInstallationException {
		BbLocale dbLocale = null;
		LocaleManager lMgr = LocaleManagerFactory.getInstance();

		// With override on and the code already present, the stored record's id is moved onto the
		// imported locale, which is then persisted with that id.
		if (_localeOverride
				&& LanguagePackUtil.localeExists(_importLocale.getLocale())) {
			dbLocale = lMgr.getLocale(_importLocale.getLocale());

			Id dbId = dbLocale.getId();

			dbLocale = _importLocale;
			dbLocale.setId(dbId);
		} else
			dbLocale = _importLocale;

		// Each locale persisted here is marked editable.
		dbLocale.setIsEditable(true);

		BbLocaleDbPersister BbLp = null;

		// A ValidationException is rethrown unchecked; a PersistenceException is logged and
		// wrapped in the checked installation exception.
		try {
			BbLp = BbLocaleDbPersister.Default.getInstance();
			BbLp.persist(dbLocale);
		} catch (ValidationException ve) {
			throw new RuntimeException(ve);
		} catch (PersistenceException e) {
			LogServiceFactory.getInstance().logError(
					"Error on Language Pack installation:"
							+ e.getLocalizedMessage());
			throw new LanguagePackInstallationException(LocalizationUtil.getBundleString(
					"language_pack_editor",
					"error.languagepack.import.install.error") //i18n
					+ " " + e.getLocalizedMessage(), e);
		}
	}

	public void extractLPToTempDir(File pathToZip)
			throws LanguagePackInstallationException {
		// Gets a temp directory from LanguagePackUtil based on specifiedTempDir and stores it in
		// _tempLocaleDir, which install() passes to the copy step.
		_tempLocaleDir = LanguagePackUtil
				.createTempLocaleDir(getSpecifiedTempDir());

		try {
			ZipUtil.unzip(pathToZip, _tempLocaleDir);

		} catch (IOException e1) {
			// An IOException and any other exception from unzip both become installation
			// exceptions; only the second kind is logged.
			throw new LanguagePackInstallationException(LocalizationUtil.getBundleString(
					"language_pack_editor",
					"error.languagepack.import.install.error") //i18n
					+ e1.getLocalizedMessage(), e1);
		} catch (Exception e) {

			LogServiceFactory.getInstance().logError(
					"Error Unziping Language Pack:" + e.getLocalizedMessage());
			throw new LanguagePackInstallationException(LocalizationUtil.getBundleString(
					"language_pack_editor",
					"error.languagepack.import.install.error") //i18n
					+ e.getLocalizedMessage(), e);
		}

	}

	/**
	 * The order is required: extraction sets _tempLocaleDir for the copy step, and the database
	 * record is written only after the files are in place.
	 */
	public void install() throws LanguagePackInstallationException {
		extractLPToTempDir(getPathToZipFile());
		copyLPToSystemLocale(getTempLocaleDir(), systemLocaleDir);
		persistLocale();

		((Bb6PersistenceService) PersistenceServiceFactory.getInstance()).getAdministrativeDbPersistenceManager().registerCacheListener(new BundleCacheListener());
	}

	public ZipFile getLPPackage() {
		return _zip;
	}

	public void setLPPackage(ZipFile _zip) {
		this._zip = _zip;
	}

	public ZipEntry getLPManifest() {
		return _manifest;
	}

	public void setLPManifest(ZipEntry _manifest) {
		this._manifest = _manifest;
	}

	public String getTopLevelDir() {
		return _topLevelDir;
	}

	public void setTopLevelDir(String leveDir) {
		_topLevelDir = leveDir;
	}

	public File getPathToZipFile() {
		return _pathToZipFile;
	}

	public void setPathToZipFile(File toZipFile) {
		_pathToZipFile = toZipFile;
	}

	public String getSpecifiedTempDir() {
		return specifiedTempDir;
	}

	public void setSpecifiedTempDir(String specifiedTempDir) {
		this.specifiedTempDir = specifiedTempDir;
	}

	public BbLocale getImportLocale() {
		return _importLocale;
	}

	public void setImportLocale(BbLocale locale) {
		_importLocale = locale;
	}

	public File getTempLocaleDir() {
		return _tempLocaleDir;
	}

	public void setTempLocaleDir(File localeDir) {
		this._tempLocaleDir = localeDir;
	}
	
	/**
	 * Read by copyLPToSystemLocale, so call it before install(); the name is used only when a
	 * custom code is also set.
	 */
	public void setLocaleName(String name) {
			_localeName = name;
	}
	
	public void setLocaleCode(String code) {
			_localeCode = code;
	}
}
