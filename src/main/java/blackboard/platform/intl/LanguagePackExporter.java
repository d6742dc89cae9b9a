package blackboard.platform.intl;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.BadPackageDefException;
import blackboard.platform.session.BbSession;
import blackboard.util.FileUtil;
import blackboard.util.ZipUtil;
import blackboard.xml.XmlUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exports one installed locale as a zip holding a copy of its directory plus a generated manifest.
 * Steps are run in order by export(); each later step reads fields set by an earlier one.
 */
public class LanguagePackExporter implements LanguagePackXmlDef
{
    //set via ctor, must match an existing directory name
    private String _localeToExport;

    //this will be the xml file created via DOM
    private File _manifest;

    //reference to  this system's source language pack dir  -->[locale code]
    private File _systemLocaleDir;

    //the finished product of the export
    private File _zippedFile;

    //a temp dir that gets zipped
    private File _tempLocaleDir;

    //the temp dir holding the copied locale and the manifest
    private File _tempDirectory;

    //a sub-dir of the _sessionDirectory where the
    //zipped package is created
    private File _tempSessionDir;

    /**
     * Builds the source path from the configured locale root before calling setSelectedLocale,
     * which only accepts the locale when that path is an existing directory; otherwise
     * _localeToExport stays null.
     */
    public LanguagePackExporter(String locale) throws Exception
    {
        _localeToExport = null;
        _manifest = null;
        _systemLocaleDir = null;
        _zippedFile = null;
        _tempLocaleDir = null;
        _tempDirectory = null;
        _tempSessionDir = null;
        File systemLocaleTopDir = ConfigurationServiceFactory.getInstance().getLocaleDir();
        _systemLocaleDir = new File(systemLocaleTopDir, locale);
        // Each exporter gets its own temp directory, so the manifest and locale copy live side by
        // side and are zipped together.
        setTempDirectory(LanguagePackUtil.createTempLocaleDir());
        setSelectedLocale(locale);
    }

    /**
     * Copies the system locale directory into a sub-directory named after the given locale inside
     * the temp directory. The locale argument only names the copy; the source is always the
     * directory fixed in the constructor.
     */
    public void copyLocaleToTemp(String locale) throws LanguagePackInstallationException
    {
        try
        {
            _tempLocaleDir = new File(getTempDirectory(), locale);
            if(!_tempLocaleDir.exists()) {
                _tempLocaleDir.mkdirs();
                }
            FileUtil.copyDirectory(_systemLocaleDir, _tempLocaleDir);
        }
        catch (IOException e)
        {
        	LogServiceFactory.getInstance().logError("Error copying locale files");
            throw new LanguagePackInstallationException(e.getMessage(), e);
        }
    }

    /**
     * Writes the manifest of the selected locale into the temp directory.
     * Errors are printed and otherwise ignored.
     */
    public void buildManifest()
    {

        BbLocale bbLocale = null;
        //the final xml output file

        File manifestFullPath = null;
        String lpVersion = "";
        try
        {
        	LocaleManager lMgr = LocaleManagerFactory.getInstance();
        	bbLocale = lMgr.getLocale(_localeToExport);
            manifestFullPath = new File(getTempDirectory(), LanguagePackUtil.LPMANIFEST);
            //create the document object
            Document doc = XmlUtil.buildDocument();
            // Version is optional; an absent one is written as an empty element rather than
            // failing.
            if(bbLocale.getVersion() != null)
            	lpVersion = bbLocale.getVersion().toString();
        	
            //manifest
            Element rootElement = XmlUtil.buildElement(doc, "manifest", "");
            doc.appendChild(rootElement);
            //languagepack element
            Element childElementLanguagePack = XmlUtil.buildChildElement(doc, rootElement, "languagepack", "");
            rootElement.appendChild(childElementLanguagePack);
            //name
            Element childElementName = XmlUtil.buildChildValueElement(doc, childElementLanguagePack, "name", bbLocale.getName());
            childElementLanguagePack.appendChild(childElementName);
            //locale
            Element childElementLocale = XmlUtil.buildChildValueElement(doc, childElementLanguagePack, "locale", bbLocale.getLocale());
            childElementLanguagePack.appendChild(childElementLocale);
            //left to right
            Element childElementLeftToRight = XmlUtil.buildChildValueElement(doc, childElementLanguagePack, "leftToRight", XmlUtil.writeBoolean(bbLocale.getIsLeftToRight()));
            childElementLanguagePack.appendChild(childElementLeftToRight);
            //description
            Element childElementDesc = XmlUtil.buildChildValueElement(doc, childElementLanguagePack, "description", "");
            childElementLanguagePack.appendChild(childElementDesc);
            //version
            Element childElementVersion = XmlUtil.buildChildValueElement(doc, childElementLanguagePack, "version", lpVersion);
            childElementLanguagePack.appendChild(childElementVersion);
            //bb version
            Element childElementBbversion = XmlUtil.buildChildValueElement(doc, childElementLanguagePack, "bbversion", bbLocale.getBbVersion());
            childElementLanguagePack.appendChild(childElementBbversion);
            //vendor element
            Element childElementVendor = XmlUtil.buildChildElement(doc, childElementLanguagePack, "vendor", "");
            childElementLanguagePack.appendChild(childElementVendor);
            //vendor - id element
            Element childElementVendorId = XmlUtil.buildChildValueElement(doc, childElementVendor, "id", bbLocale.getVendorId());
            childElementVendor.appendChild(childElementVendorId);
            //vendor - id name
            Element childElementVendorName = XmlUtil.buildChildValueElement(doc, childElementVendor, "name", bbLocale.getVendorName());
            childElementVendor.appendChild(childElementVendorName);
            //vendor - id url
            Element childElementVendorUrl = XmlUtil.buildChildValueElement(doc, childElementVendor, "url", bbLocale.getVendorURL());
            childElementVendor.appendChild(childElementVendorUrl);
            //vendor - id desc
            Element childElementVendorDesc = XmlUtil.buildChildValueElement(doc, childElementVendor, "description", bbLocale.getVendorDescription());
            childElementVendor.appendChild(childElementVendorDesc);

            //write final file
            XmlUtil.createFileFromDoc(manifestFullPath.getAbsolutePath(), doc);
            // Records the manifest only if the file was actually written.
            setManifest(getTempDirectory());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * this method will validate the xml created by the
     * buildManifest method.
     *
     * @throws BadPackageDefException
     */
    public void validateManifest() throws BadPackageDefException
    {
        InputStream is = null;
        File manifestFile = new File(getTempDirectory(), LanguagePackUtil.LPMANIFEST);
        try
        {
            is = new BufferedInputStream(new FileInputStream(manifestFile));
        }
        catch (FileNotFoundException fnfe)
        {
            fnfe.printStackTrace();
            throw new BadPackageDefException("Error validating manifest: " + fnfe.getMessage());
        }

        // Parse failures propagate from here without closing the stream.
        LanguagePackUtil.readPackageDef(is);
        try
        {
            is.close();
        }
        catch (IOException ioe)
        {
            throw new BadPackageDefException(ioe.getMessage());
        }
    }



    /**
     * zip up the temp directory into the session
     * directory's sub-dir exportLocale
     *
     * @throws IOException
     */
    public void createLPPackage() throws IOException
    {
    	 try
         {
    		 if(null == _tempSessionDir)
    		 {
	    		 BbSession session = ContextManagerFactory.getInstance().getContext().getSession();
	    		 setTempSessionDir(session.getSessionDirectory());
    		 }
         }
         catch (FileSystemException e)
         {
             throw new IOException("Error creating temp directory:" + e.getMessage());
         }


        //create the temp directory in the session env
        if (!_tempSessionDir.exists())
            _tempSessionDir.mkdirs();

        //create the zip object
        File zipFile = new File(_tempSessionDir, _localeToExport + ".zip");
        //zip it up
        ZipUtil.zip(zipFile, _tempDirectory, true, true);
        setZippedFile(zipFile);
    }

    /**
     * Order matters: the manifest must be written after the copy and validated before zipping.
     */
    public void export() throws Exception
    {
        //create temp dir + copy local files + xml
        this.copyLocaleToTemp(this.getSelectedLocale());

        this.buildManifest();
        this.validateManifest();

        this.createLPPackage();
    }



    public File getZippedFile()
    {
        return _zippedFile;
    }

    public void setZippedFile(File file)
    {
        _zippedFile = file;
    }

    public String getSelectedLocale()
    {
        return _localeToExport;
    }

    /**
     * Silently ignores the locale when the matching system directory is missing, leaving the
     * previous value.
     */
    public void setSelectedLocale(String locale)
    {
        if(_systemLocaleDir.isDirectory())
        	_localeToExport = locale;
    }

    public File getManifest()
    {
        return _manifest;
    }

    /**
     * Sets the manifest to the manifest file in the given
     * dir, if that file exists
     *
     * @param tempDir
     */
    public void setManifest(File tempDir)
    {
        File xmlFile = new File(tempDir, LanguagePackUtil.LPMANIFEST);
        if (xmlFile.exists())
            _manifest = xmlFile.getAbsoluteFile();
    }

    public File getTempLocaleDir()
    {
        return _tempLocaleDir;
    }

    public void setTempLocaleDir(File localeDir)
    {
        _tempLocaleDir = localeDir;
    }

    public File getTempDirectory()
    {
        return _tempDirectory;
    }

    public void setTempDirectory(File directory)
    {
        _tempDirectory = directory;
    }

    /**
     * Appends a fixed "exportLocale" sub-directory, so every export in a session lands in the same
     * place and same-named locales overwrite each other.
     */
    protected void setTempSessionDir(File directory)
    {
        //the final location of the exported product
    	_tempSessionDir = new File(directory, "exportLocale");
    }

}
