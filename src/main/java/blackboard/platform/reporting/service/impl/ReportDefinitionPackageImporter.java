/*
 * Imports a zipped package of report definitions. The archive is unpacked into a randomly named
 * folder under the report definition root, and manifest.xml is parsed into one pending importer
 * per definition. Then, in one database transaction, it updates the definitions already stored
 * under the package name, creates the new ones and deletes stored ones the manifest no longer
 * lists. The unpacked folder replaces the package's folder on disk before the commit, and the
 * temporary folder is removed on exit if it is still there. The maps and counters are filled
 * during a run and are not reset by execute.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.Version;
import blackboard.platform.plugin.VersionException;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportPackage;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.service.ImportResults;
import blackboard.platform.reporting.service.ImportValidationException;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;
import blackboard.platform.reporting.service.ReportDefinitionDbPersister;
import blackboard.platform.reporting.service.ReportDefinitionTypeDbPersister;
import blackboard.platform.reporting.service.ReportTypeManagerFactory;
import blackboard.platform.reporting.util.ReportingPaths;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.ZipUtil;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipInputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.xml.sax.SAXException;

public class ReportDefinitionPackageImporter
{
	private ZipInputStream _zipIn;
	private File _zipFileIn;

	private String _packageName;
	private String _source;
	private File _tempFolder;
	private String _catalogName;
	private String _packageProvider;

	/**
	 * Keyed by definition name in manifest order, so definitions are imported in the order listed
	 * and a repeated name can be detected.
	 */
	private final Map<String, ReportDefinitionImporter> _reportDefinitionImporters = new LinkedHashMap<String, ReportDefinitionImporter>();
	/**
	 * Stored definitions of this package keyed by persistent name. doUpdate removes each entry it
	 * matches, so whatever is left after the updates is what removeDefinitionsNotInNewPackage
	 * deletes.
	 */
	private final Map<String, ReportDefinition> _nameToRDMap = new HashMap<String, ReportDefinition>();
	/**
	 * When set before execute, newly created definitions carry this plug-in id and are stored with
	 * system availability off.
	 */
	private Id _pluginId = null;
	
	private int _numUpdated = 0;
	private int _numDiscarded = 0;
	private int _numCreated = 0;

	/**
	 * Provider used when neither the package element nor a definition element names one.
	 */
	private static final String DEFAULT_PROVIDER = "BIRT";
	
	public ReportDefinitionPackageImporter(ZipInputStream zipStream)
	{
		_zipIn = zipStream;
	}

	public ReportDefinitionPackageImporter(File zipFile)
	{
		_zipFileIn = zipFile;
	}

	/**
	 * ImportValidationException reports bad package content. IO and database failures surface as
	 * RuntimeException instead, and any of them leaves the temporary folder deleted.
	 */
	public ImportResults execute() throws ImportValidationException
	{
		_tempFolder = null;

		try
		{
			initDirs();
    		if (_zipIn != null)
    		{
    			ZipUtil.unzipWithZipInputStream(_zipIn, _tempFolder);
    		}
    		else if (_zipFileIn != null)
    		{
    			ZipUtil.unzip(_zipFileIn, _tempFolder);
    		}
    		else
    		{
    			// Thrown inside the try so the finally block still removes the folder that
    			// initDirs already created.
    			throw new RuntimeException("A null File or ZipInputStream was passed to constructor");
    		}
			parseAndValidateManifest();
			doImport();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			// After a successful import the temp folder has already been renamed to the package
			// folder, so exists() is false and nothing is deleted; after a failure the partly
			// unpacked files are removed.
			if (_tempFolder != null && _tempFolder.exists())
			{
				FileUtil.delete(_tempFolder);
			}
		}
		return new ImportResults(new ReportPackage(_packageName), _numCreated, _numUpdated, _numDiscarded);
	}

	/**
	 * The order of steps matters. Stored definitions must be loaded before updates so matches can
	 * be found, and deletions must follow updates so only unmatched rows remain. The commit comes
	 * only after the folder move, so a failed move rolls the database back. The done flag decides
	 * the rollback in finally, and auto-commit is restored before the connection goes back to the
	 * manager.
	 */
	private void doImport()
	{
		Connection con = null;
		boolean done = false;
		try
		{
			con = startTransaction();
			loadAllDefinitionsForPackage(con);
			updateOrAddDefinitions(con);
			removeDefinitionsNotInNewPackage(con);
			changeTempFolderToPackageName();
			con.commit();
			done = true;
		}
		catch (ConnectionNotAvailableException e)
		{
			throw new RuntimeException(e);
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
		catch (PersistenceException e)
		{
			throw new RuntimeException(e);
		}
		catch (ValidationException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			try
			{
				if (con != null)
				{
					if (!done)
					{
						con.rollback();
					}
					con.setAutoCommit(true);
					ConnectionManager.releaseDefaultConnection(con);
				}
			}
			catch (SQLException e)
			{
				LogServiceFactory.getInstance().logError("could not close connection", e);
			}
		}
	}

	/**
	 * Swaps the unpacked folder in under the package name. An existing package folder is first
	 * renamed aside, for example "math" becomes "unpack_temp_42_old" when the temp folder is
	 * "unpack_temp_42". If moving the temp folder then fails, the old folder is renamed back and
	 * an exception is thrown. The old copy is deleted only after the move succeeds.
	 */
	private void changeTempFolderToPackageName()
	{
		File packageFolder = new File(ReportingPaths.getReportDefRoot(), _packageName);
		File oldFolder = null;
		if (packageFolder.exists())
		{
			oldFolder = new File(ReportingPaths.getReportDefRoot(), _tempFolder.getName() + "_old");
			if (!packageFolder.renameTo(oldFolder))
			{
				throw new RuntimeException("Could not move existing package folder");
			}
		}
		// The package name may resolve to a nested path under the root, so the parent folders are
		// created first.
		packageFolder.getParentFile().mkdirs();
		if (!_tempFolder.renameTo(packageFolder))
		{
			if (oldFolder != null)
			{
				oldFolder.renameTo(packageFolder);
			}
			throw new RuntimeException("Could not move report definitions to package folder");
		}
		if (oldFolder != null)
		{
			FileUtil.delete(oldFolder);
		}
	}

	/**
	 * Must run after updateOrAddDefinitions, because only then does the map hold just the
	 * definitions with no match in the new manifest.
	 */
	private void removeDefinitionsNotInNewPackage(Connection con)
		throws PersistenceException
	{
		ReportDefinitionDbPersister reportDefinitionPersister = ReportDefinitionDbPersister.Default.getInstance();
		for (ReportDefinition rd : _nameToRDMap.values())
		{
			reportDefinitionPersister.deleteById(rd.getId(), con);
			_numDiscarded++;
		}
	}

	private void updateOrAddDefinitions(Connection con)
		throws PersistenceException, ValidationException
	{
		for (ReportDefinitionImporter rdi : _reportDefinitionImporters.values())
		{
			rdi.doImport(con);
		}
	}

	private void loadAllDefinitionsForPackage(Connection con)
		throws PersistenceException
	{
		Collection<ReportDefinition> reportDefinitions;
		// These persistent names are matched against each manifest definition's name attribute in
		// ReportDefinitionImporter.doImport.
		reportDefinitions = ReportDefinitionDbLoader.Default.getInstance().loadPackageDefinitions(_packageName, con);
		for (ReportDefinition rd : reportDefinitions)
		{
			_nameToRDMap.put(rd.getPersistentName(), rd);
		}
	}

	/**
	 * Refuses a connection that already has auto-commit off, because doImport commits or rolls
	 * back this connection itself and would otherwise end a transaction it did not start.
	 */
	private Connection startTransaction() throws ConnectionNotAvailableException, SQLException
	{
		Connection con = ConnectionManager.getDefaultConnection();
		if (con.getAutoCommit())
		{
			con.setAutoCommit(false);
		}
		else
		{
			throw new IllegalStateException("Request already in a transaction");
		}
		return con;
	}

	/**
	 * The root element supplies the package name, an optional catalog attribute and provider
	 * attribute, and a source child. Every definition element must name a file present in the
	 * archive and a parseable version, and must have title and description children. Each of its
	 * type children must be known to the report type manager. The first failed check aborts the
	 * whole import before any database work.
	 */
	private void parseAndValidateManifest()
			throws ImportValidationException
	{
		File manifest = new File(_tempFolder, "manifest.xml");
		if (!manifest.exists())
		{
			throw new ImportValidationException("report.import.error.no_manifest");
		}
		try
		{
			DOMBuilder builder = new DOMBuilder();
			Document doc = builder.build(XmlUtil.createDocFromFile(manifest.getAbsolutePath()));
			Element packageElement = doc.getRootElement();
			
			_packageName = packageElement.getAttributeValue("name");
			_catalogName = packageElement.getAttributeValue("catalog");
			_source = packageElement.getChild("source").getText();
			checkPkgNameFormatValid(_packageName);
			// Read after the name check, with DEFAULT_PROVIDER as the fallback; each definition
			// below falls back to this package value in turn.
			_packageProvider = StringUtil.valueOf(packageElement.getAttributeValue("provider"), DEFAULT_PROVIDER);

			if (StringUtil.notEmpty(_catalogName))
			{
				// A catalog is optional, but when named it must exist among the unpacked files.
				checkFileExists(_catalogName);
			}
			checkPkgSourceFormatValid(_source);
			
			List<Element> definitions = packageElement.getChildren("definition");
			for (Element element : definitions)
			{
				ReportDefinitionImporter rdi = new ReportDefinitionImporter();
				rdi.clsFileName = element.getAttributeValue("file");
				rdi.customParameterHandler = element.getAttributeValue("parameterHandler");
				checkFileExists(rdi.clsFileName);
				rdi.name = element.getAttributeValue("name");
				rdi.version = element.getAttributeValue("version");
				checkVersionFormatValid(rdi.version);
				rdi.title = element.getChild("title").getTextTrim();
				rdi.description = element.getChild("description").getTextTrim();
				rdi.provider = StringUtil.valueOf(element.getAttributeValue("provider"), _packageProvider);
				checkFormatValid(rdi.name, rdi.title, rdi.description);

				@SuppressWarnings("unchecked")
				List<Element> typeElements = (List<Element>)element.getChildren("type");
				for (final Object typeObj : typeElements) {
					Element type = (Element)typeObj;
					ReportType reportType = ReportTypeManagerFactory.getInstance().getReportType(type.getTextTrim());
					if(reportType == null)
					{
						throw new ImportValidationException("report.import.error.invalid_type", type.getTextTrim());
					}
					// The trimmed text is stored, the same form that was just looked up, and later
					// becomes the type row's name.
					rdi.types.add(type.getTextTrim());
				}

				// A repeated name rejects the whole package, even though the element itself passed
				// every other check.
				if (_reportDefinitionImporters.containsKey(rdi.name))
				{
					throw new ImportValidationException("report.import.error.duplicate_names");
				}
				_reportDefinitionImporters.put(rdi.name, rdi);
			}
		}
		catch (FileNotFoundException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		catch (SAXException e)
		{
			 // Malformed XML becomes a validation error for the caller, while IO failures become a
			 // RuntimeException.
			 throw new ImportValidationException("report.import.error.malformed_xml");
		}
	}


	/**
	 * Paths in the manifest are resolved against the unpacked folder, so they are relative to the
	 * archive root.
	 */
	private void checkFileExists(String fileName) throws ImportValidationException
	{
		File file = new File(_tempFolder, fileName);
		if (!file.exists())
		{
			throw new ImportValidationException("report.import.error.missing_resource");
		}
	}

	/**
	 * Both the length check (1 to 255 characters after trimming) and the location check report the
	 * same message key.
	 */
	private void checkPkgNameFormatValid(String name) throws ImportValidationException
	{
		if (name == null || name.trim().equals("") || name.trim().length() > 255)
		{
			throw new ImportValidationException("report.import.error.invalid_pkg_name_length");
		}
		if (!isInsideReportDefRoot(name))
		{
			throw new ImportValidationException("report.import.error.invalid_pkg_name_length");
		}
	}

	/**
	 * Canonicalizes the root and root/name, then walks up from the resolved path's parent until
	 * the root is found. For example, "reports/math" gives root/reports, then root, so true; "a"
	 * gives root at once, so true; "." resolves to the root itself, whose parent is above it, so
	 * false; "../x" never meets the root, so false. An IO failure also counts as outside.
	 */
	private boolean isInsideReportDefRoot(String name)
	{
		try
		{
			File root = ReportingPaths.getReportDefRoot().getCanonicalFile();
			File parent = new File(root, name).getCanonicalFile().getParentFile();
			while (parent != null)
			{
				if (parent.equals(root))
				{
					return true;
				}
				parent = parent.getParentFile();
			}
			return false;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	private void checkPkgSourceFormatValid(String source) throws ImportValidationException
	{
		if (source == null || source.trim().equals("") || source.trim().length() > 255)
		{
			throw new ImportValidationException("report.import.error.invalid_pkg_source_length");
		}
	}

	/**
	 * Limits apply after trimming: name and title 1 to 255 characters, description 1 to 1000. They
	 * are checked in that order, so only the first failure is reported.
	 */
	private void checkFormatValid(String name, String title, String description) throws ImportValidationException
	{
		if (name == null || name.trim().equals("") || name.trim().length() > 255)
		{
			throw new ImportValidationException("report.import.error.invalid_name_length");
		}
		else if (title == null || title.trim().equals("") || title.trim().length() > 255)
		{
			throw new ImportValidationException("report.import.error.invalid_title_length");
		}
		else if (description == null || description.trim().equals("") || description.trim().length() > 1000)
		{
			throw new ImportValidationException("report.import.error.invalid_description_length");
		}
	}

	private void checkVersionFormatValid(String version) throws ImportValidationException
	{
		if (version == null || version.trim().equals(""))
		{
			throw new ImportValidationException("report.import.error.invalid_version_format");
		}
		else
		{
			try
			{
				// Parsed only to validate the format; the raw string is what gets stored.
				Version.parse(version);
			}
			catch (VersionException e)
			{
				throw new ImportValidationException("report.import.error.invalid_version_format");
			}
		}
	}

	/**
	 * The report definition root must already exist. The first name tried is "unpack_temp_N" with
	 * N from 0 to 999998. When mkdir fails, the code retries with "temp_N" names. safetyNet is
	 * checked before each retry, so the code gives up after 302 failed attempts in total.
	 */
	private void initDirs()
	{
		Random random = new Random();
		if (!ReportingPaths.getReportDefRoot().exists())
		{
			throw new IllegalStateException("No reporting definitions folder, cannot unpack report definitions");
		}

		String tempName = "unpack_temp_" + random.nextInt(999999);
		_tempFolder = new File(ReportingPaths.getReportDefRoot(), tempName);
		int safetyNet = 0;
		while (!_tempFolder.mkdir())
		{
			if (safetyNet > 300)
			{
				throw new RuntimeException("Could not create temporary definition folder");
			}
			tempName = "temp_" + random.nextInt(999999);
			_tempFolder = new File(ReportingPaths.getReportDefRoot(), tempName);
			safetyNet++;
		}
	}

	public int getNumberOfCreatedDefinitions()
	{
		return _numCreated;
	}

	public int getNumberOfUpdatedDefinitions()
	{
		return _numUpdated;
	}

	public int getNumberOfDeletedDefinitions()
	{
		return _numDiscarded;
	}

	/**
	 * Only affects definitions created by a later execute; updated definitions keep their stored
	 * plug-in id.
	 */
	public void setPluginId(Id pluginId)
	{
		_pluginId = pluginId;
	}

	/**
	 * Holds one manifest definition's values. As an inner class it reads the outer package name,
	 * catalog, source and plug-in id, and updates the shared name map and counters.
	 */
	private class ReportDefinitionImporter
	{
		String name;
		String title;
		String version;
		String description;
		String clsFileName;
		String customParameterHandler;
		String provider;
		Collection<String> types = new ArrayList<String>();
		ReportDefinitionDbPersister reportDefinitionPersister;
		
		
		/**
		 * Updates the persisted definition with this name, or creates it if none exists.
		 *
		 * @param con the connection of the running import transaction
		 */
		void doImport(Connection con)
				throws PersistenceException, ValidationException
		{
			// The persister field is assigned here, so doCreate and doUpdate rely on being reached
			// only through this method.
			reportDefinitionPersister = ReportDefinitionDbPersister.Default.getInstance();
			ReportDefinition currentRD = _nameToRDMap.get(name);
			if (currentRD != null)
			{
				doUpdate(currentRD,con);
			}
			else
			{
				doCreate(con);
			}
		}

		/**
		 * Combines this definition's manifest values with the package-level catalog and source,
		 * stamped with the current time. Type rows reference newRD.getId(), so they are written
		 * after persist.
		 */
		private void doCreate(Connection con)
			throws PersistenceException, ValidationException
		{
			ReportDefinition newRD = new ReportDefinition();
			newRD.setPackageName(_packageName);
			newRD.setCatalogFile(_catalogName);
			newRD.setDefinitionFile(clsFileName);
			newRD.setCustomParameterHandler(customParameterHandler);
			newRD.setName(name);
			newRD.setVersion(version);
			newRD.setDescription(description);
			newRD.setTitle(title);
			newRD.setImportedDate(new GregorianCalendar());
			newRD.setSource(_source);
			newRD.setProvider(provider);

			// check if has plugin id set and set availability false
			newRD.setPlugInId(_pluginId);
			// Availability is switched off only for a non-null id that reports it is set;
			// otherwise it is left at the new object's default.
			if (null != _pluginId
					&& _pluginId.getIsSet())
			{
				newRD.setSystemAvailability(false);
			}
			
			reportDefinitionPersister.persist(newRD, con);
			_numCreated++;
			addTypes(newRD,con);
		}

		private void addTypes(ReportDefinition newRD, Connection con)
			throws PersistenceException, ValidationException
		{
			ReportDefinitionTypeDbPersister typePersister = ReportDefinitionTypeDbPersister.Default.getInstance();
			for (String type : types)
			{
				ReportDefinitionType rdType = new ReportDefinitionType();
				rdType.setName(type);
				rdType.setReportDefinitionId(newRD.getId());			
				typePersister.persist(rdType,con);
			}
		}

		/**
		 * Keeps the stored name, package, plug-in id and availability, and overwrites the other
		 * fields from the manifest. Types are replaced by deleting all rows and re-adding the
		 * manifest list, so a type dropped from the manifest disappears.
		 */
		private void doUpdate(ReportDefinition currentRD, Connection con)
			throws PersistenceException, ValidationException
		{
			currentRD.setCatalogFile(_catalogName);
			currentRD.setDefinitionFile(clsFileName);
			currentRD.setCustomParameterHandler(customParameterHandler);
			currentRD.setVersion(version);
			currentRD.setDescription(description);
			currentRD.setTitle(title);
			currentRD.setImportedDate(new GregorianCalendar());
			currentRD.setSource(_source);
			currentRD.setProvider(provider);
			reportDefinitionPersister.persist(currentRD, con);
			dropAllTypes(currentRD, con);
			addTypes(currentRD, con);
			// Removing the entry keeps this definition out of removeDefinitionsNotInNewPackage and
			// marks it as matched.
			_nameToRDMap.remove(name);
			_numUpdated++;
		}

		private void dropAllTypes(ReportDefinition currentRD, Connection con)
			throws PersistenceException
		{
			ReportDefinitionTypeDbPersister typePersister = ReportDefinitionTypeDbPersister.Default.getInstance();
			typePersister.deleteAllTypesByResourceDefinition(currentRD.getId(),con);
		}
	}
}
