/*
 * Manages color palettes as a database row plus a directory of files named by the palette's
 * extRef, and keeps the two in step. Lookups and plain updates go through a lazily obtained
 * ColorPaletteDAO, and each persistence failure is wrapped in a BrandingException with a localized
 * message. Packages arrive as zip files: uploadColorPaletteFile unpacks them into a temp folder,
 * verifyColorPaletteFiles checks their contents, and the folder is then moved to the palette
 * directory. Create and copy write the files before the database row, and remove the directory
 * again when a caught failure follows. Download first writes the required version into the
 * properties file and then zips the palette directory.
 */
package blackboard.platform.branding.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.BrandingUtil;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.common.ColorPalette;
import blackboard.platform.branding.service.ColorPaletteDAO;
import blackboard.platform.branding.service.ColorPaletteManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.BrandingFileManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.Version;
import blackboard.platform.plugin.VersionException;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.PortalBrandingDbLoader;
import blackboard.portal.persist.PortalBrandingDbPersister;
import blackboard.util.CssUtil;
import blackboard.util.FileUtil;
import blackboard.util.PropertiesUtil;
import blackboard.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Implements ColorPaletteManager. Provides all the available operations that can be performed on
 * color palettes.
 * 
 */
public class ColorPaletteManagerImpl implements ColorPaletteManager {

  /**
   * Created on first use by getColorPaletteDAO and reused for every later call; use the getter,
   * not the field.
   */
  private ColorPaletteDAO _colorPaletteDAO = null;
  
  private static final String COLORPALETTE_CSS = "colorpalette.css";
  private static final String COLORPALETTE_PROPERTIES = "colorpalette.properties";
  /**
   * Files that must be at the top level of every unpacked package; verifyColorPaletteFiles rejects
   * a package that lacks either one.
   */
  private static final String[] VERIFY_FILE_LIST = {COLORPALETTE_CSS, COLORPALETTE_PROPERTIES};
  
  /**
   * Return an instance of ColorPaletteDAO.
   * 
   */
  private ColorPaletteDAO getColorPaletteDAO() {
    if (null == _colorPaletteDAO) {
      _colorPaletteDAO = ColorPaletteDAO.DEFAULT.getInstance();
    }
    return _colorPaletteDAO;
  }
  
  /**
   * Return a list of colorPalettes.
   * 
   */
  public List<ColorPalette> getAllColorPalettes() {
    return getColorPaletteDAO().getAllColorPalettes();
  }

  /**
   * Return a colorPalette of the given colorPalette id.
   * 
   */
  public ColorPalette getColorPaletteByColorPaletteId(Id colorPaletteId) 
  throws BrandingException {
    try {
      ColorPalette colorPalette = 
        getColorPaletteDAO().getColorPaletteByColorPaletteId(colorPaletteId);
      return colorPalette;
    } catch (KeyNotFoundException e) {
      // A missing key and a persistence failure both become the same localized BrandingException,
      // keeping the original as its cause.
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.retrieve.byid"), e);
    } catch (PersistenceRuntimeException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.retrieve.byid"), e);
    }
  }

  /**
   * Delete ColorPalette of the given colorPalette id.
   * 
   */
  public void deleteColorPaletteById(Id colorPaletteId) throws BrandingException {
    try {
      PortalBrandingDbLoader pbl = PortalBrandingDbLoader.Default.getInstance();
      PortalBrandingDbPersister pbp = PortalBrandingDbPersister.Default.getInstance();
      // Brandings that point at this palette are detached and saved first, so that no branding row
      // still refers to a palette that no longer exists.
      List<PortalBranding> portalBrandings = pbl.loadByColorPaletteId(colorPaletteId);
      for (PortalBranding branding : portalBrandings) {    	  
    	  branding.setColorPaletteId(null);
    	  pbp.persist(branding);
      }
      // The palette is loaded before its row is deleted, because its extRef is needed afterwards
      // to find the directory.
      ColorPalette colorPalette = getColorPaletteByColorPaletteId(colorPaletteId);
      getColorPaletteDAO().deleteColorPaletteByColorPaletteId(colorPaletteId);
      // Deletion always uses the non-default directory for this extRef, matching where create,
      // copy and upload put the files.
      File cpDir = getColorPaletteDir(colorPalette.getExtRef(), false);
      FileUtil.delete(cpDir);
    } catch (KeyNotFoundException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.delete.byid"), e);
    } catch (PersistenceRuntimeException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.delete.byid"), e);
    } catch (FileSystemException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.delete.byid"), e);
    } catch (PersistenceException e) {
		throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.delete.byid"), e);
	} catch (ValidationException e) {
		throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.delete.byid"), e);
	}	  
    
  }

  /**
   * Create the given colorPalette in data base and upload its files to the color palette directory.
   * 
   */
  public void createColorPalette(ColorPalette colorPalette, File tempColorPaletteFileName) 
  throws BrandingException { 
    // ret is a cleanup flag: only the catch blocks below set it to 0, and only then does the
    // finally block remove the palette directory.
    int ret = 1;
    try {
      //Upload settings and color assets files first. If something wrong happen, abort the procedure.
      File cpDir = getColorPaletteDir(colorPalette.getExtRef(), false);
      // A directory that exists and holds files means another palette already uses this extRef.
      // The BrandingException thrown here is not one of the caught types, so ret stays 1 and the
      // existing files are left alone.
      if(cpDir.exists() && cpDir.list().length > 0) {
        ret = 1;//skip the cleanup in finally
        throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.extRef"));
      }
      // Files are written before the database row, so a failed upload or verification never leaves
      // a row without files.
      uploadColorPaletteFile(tempColorPaletteFileName, colorPalette.getExtRef());
      
      getColorPaletteDAO().createColorPalette(colorPalette);
    } catch (KeyNotFoundException e) {
    	ret = 0;
        throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.create"), e);
    } catch (PersistenceRuntimeException e) {
    	ret = 0;
        throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.create"), e);
    } catch (FileSystemException e) {
    	ret = 0;
    	throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.uploadcolorpalette.fail"), e);
	} catch (VersionException e) {
		ret = 0;
		throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.create"), e);
    } finally {
    	if(ret == 0) {
    		File colorPaletteDir = null;
    		try {
				// The cleanup path looks the directory up with the palette's own isDefault flag. A
				// lookup failure is swallowed so it cannot hide the exception that is already
				// being thrown.
				colorPaletteDir = getColorPaletteDir(
						colorPalette.getExtRef(), colorPalette.getIsDefault());
			} catch (FileSystemException e) {
			}
    		if(null != colorPaletteDir){
    			if(FileUtil.exists(colorPaletteDir)){
    				FileUtil.delete(colorPaletteDir);
    			}
    		}     		
    	}    	
    }
  }

  /**
   * Update the properties for  given colorPalette.
   * 
   */
  public void updateColorPalette(ColorPalette colorPalette, File tempZipFile) 
  throws BrandingException { 
    
    try {
      // The zip is optional: with null, only the database row is updated. Otherwise the upload
      // runs first, so a bad package leaves the row unchanged.
      if (null != tempZipFile) {
	      //Upload the new colorPalette package
	      uploadColorPaletteFile(tempZipFile, colorPalette.getExtRef());
      }
      getColorPaletteDAO().updateColorPalette(colorPalette);
    } catch (KeyNotFoundException e) {
    	throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.update"), e);
    } catch (PersistenceRuntimeException e) {
        throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.update"), e);
    } catch (FileSystemException e) {
    	throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.uploadcolorpalette.fail"), e);
	} catch (VersionException e) {
		throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.uploadcolorpalette.fail"), e);
	} 
  }

  /**
   * Copy color palette files to the directory of the target color palette ext ref, and persist the new
   * color palette in database.
   * 
   */
  public void copyColorPalette(ColorPalette targetColorPalette, 
      File tempDir) throws BrandingException {
    // Same cleanup flag as in createColorPalette: 0 only when a caught exception means the copy or
    // insert failed.
    int ret = 1;
    try {
      //Copy the files first
      File targetCPDir = getColorPaletteDir(targetColorPalette.getExtRef(), false);
      // The prepared files are copied into the target extRef's directory before the new row is
      // inserted.
      FileUtil.copyDirectoryFiles(tempDir, targetCPDir);
      getColorPaletteDAO().createColorPalette(targetColorPalette);      
   } catch (FileSystemException e) {
	   ret = 0;
       throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.copy.files", 
           targetColorPalette.getExtRef()), e);
   } catch (IOException e) { 
	   ret = 0;
       throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.copy.files", 
           targetColorPalette.getExtRef()), e);
   } catch (KeyNotFoundException e) {
	   ret = 0;
       throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.create"), e);
   } catch (PersistenceRuntimeException e) {
	   ret = 0;
       throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.create"), e);
   } finally {
	   // The source temp directory is deleted on every exit, whether the copy succeeded or not.
	   FileUtil.delete(tempDir);
	   if(ret == 0) {
		   File colorPaletteDir = null;
		   try {
			   colorPaletteDir = getColorPaletteDir(
				   targetColorPalette.getExtRef(), targetColorPalette.getIsDefault());
		   } catch (FileSystemException e) {
		   }
		   if(null != colorPaletteDir){
			   if(FileUtil.exists(colorPaletteDir)){
				   FileUtil.delete(colorPaletteDir);
			   }
		   }     		
	   } 
   } 
  }

  /**
   * Return a colorPalette of the given extRef.
   * 
   */
  public ColorPalette getColorPaletteByExtRef(String extRef) throws BrandingException {
    try {
    	return getColorPaletteDAO().getColorPaletteByExtRef(extRef);
    } catch (KeyNotFoundException e) {
    	throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.retrieve.byextref"), e);
    } catch (PersistenceRuntimeException e) {
		throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.retrieve.byextref"), e);
    }
  }

  /**
   * Finds the palette attached to the given branding, turning a missing key or persistence failure
   * into a BrandingException.
   */
  public ColorPalette getColorPaletteByBrandingId(Id brandingId) 
      throws BrandingException {
	  try {
		  ColorPalette colorPalette = getColorPaletteDAO().getColorPaletteByBrandingId(brandingId);   
		  return colorPalette;
	  } catch (KeyNotFoundException e) {
		  throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.retrieve.bybrandingid"), e);
	  } catch (PersistenceRuntimeException e) {
		  throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.retrieve.bybrandingid"), e);
	  }	  
  }
  	  
  /**
   * upload colorPalette files.
   * 
   */
  private void uploadColorPaletteFile(File fileFullName, String ext_ref) 
  throws BrandingException, VersionException, FileSystemException {
	  File cpDir = getColorPaletteDir(ext_ref, false);
	  try {
	      FileSystemService fileSysService = FileSystemServiceFactory.getInstance();
	      // The unzip folder is named after the zip file plus "_tempDir", so an upload of
	      // "blue.zip" unpacks into "blue.zip_tempDir" under the service's temp directory.
	      File tempDir = new File(fileSysService.getTempDirectory(), fileFullName.getName() + "_tempDir");
	      if(!tempDir.exists()) {
	    	  FileUtil.makeDirs(tempDir);
	      }
	      ZipUtil.unzip(fileFullName, tempDir);
	      // The uploaded zip is deleted once it is unpacked, before the contents are verified.
	      FileUtil.delete(fileFullName);
	      verifyColorPaletteFiles(tempDir);		      
	      // The verified files become the palette directory. Every caller passes false here, so
	      // the files land in the non-default location.
	      FileUtil.moveDirectory(tempDir, cpDir);     
	      FileUtil.delete(tempDir);
	  } catch (IOException e) {
	    throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.file.unzip.fail"), e);
	  }
	}

  /**
   * Get the color palette directory based on extRef and color palette type (isDefault true or false).
   * 
   */
  private File getColorPaletteDir(String ext_ref, boolean isDefault) throws FileSystemException{
      // The branding file manager is looked up by Branding.DATA_TYPE and decides the actual path
      // from extRef and the isDefault flag.
      BrandingFileManager bMgr = (BrandingFileManager)FileSystemServiceFactory.getInstance().getFileManager(Branding.DATA_TYPE);      
      File colorPaletteDir =  bMgr.getColorPaletteDirectory(ext_ref,isDefault);
      return colorPaletteDir;
  }

  /**
   * Verify if the given files are valid for Color Palette package.
   * 
   */
	private void verifyColorPaletteFiles(File colorPaletteDir) throws BrandingException, IOException, VersionException {
		File file = null;
		// check if required files are all present
		for (String fileName : VERIFY_FILE_LIST) {
			file = new File(colorPaletteDir, fileName);
			// Stops at the first missing file and names it in the error message.
			if (!FileUtil.exists(file)) {
				throw new BrandingException(BrandingUtil.getLocalizedMessage(
						"error.colorpalette.file.upload.absent", fileName));
			} 
		}
		// check that the platform major version is not newer than the required version
		File propertyFile = new File(colorPaletteDir, COLORPALETTE_PROPERTIES);
		Properties cpProperties = PropertiesUtil.loadFromFile(propertyFile);
		Version cpVersion = Version.parse(cpProperties
				.getProperty("colorpalette.required.version"));
		Version platFormVersion = PlugInManagerFactory.getInstance()
				.getPlatformVersion();
		// Only major versions are compared. A palette that requires 9.1 is rejected on a platform
		// whose major is 10, while a palette that requires 10.0 is accepted on a 9.x platform.
		if (platFormVersion.getMajor() > cpVersion.getMajor()) {
			throw new BrandingException(BrandingUtil.getLocalizedMessage(
					"error.colorpalette.file.upload.versioncheck", String
							.valueOf(cpVersion), String.valueOf(platFormVersion
							.getMajor())));

		}
	}

	/**
	 * Generate a file in the temp directory that contains all the color palette package files.
	 * 
	 */
	public File downloadColorPalettePackage(ColorPalette colorPalette) 
	throws BrandingException {
	    String ext_ref = colorPalette.getExtRef();
	    boolean isDefault = colorPalette.getIsDefault();
	    FileSystemService fileSysService = FileSystemServiceFactory.getInstance();
	    try {
	        BrandingFileManager bMgr = (BrandingFileManager)FileSystemServiceFactory.getInstance().
	            getFileManager(Branding.DATA_TYPE);      
	        File colorPaletteDir =  bMgr.getColorPaletteDirectory(ext_ref,isDefault);
	    	File colorPaletteTempDir = fileSysService.getTempDirectory();  
	    	// File.createTempFile needs an extRef of at least three characters as the prefix, or
	    	// it throws IllegalArgumentException. The empty file it creates is removed so that
	    	// ZipUtil.zip writes the archive fresh under the unique name.
	    	File fileToZip = File.createTempFile(ext_ref, ".zip", colorPaletteTempDir);
	    	if (fileToZip.exists()) {
	    	    FileUtil.delete(fileToZip);
	    	}
	    	// Rewrites colorpalette.properties in the live palette directory before zipping, so
	    	// that the downloaded package carries a required version and passes
	    	// verifyColorPaletteFiles when it is uploaded again.
	    	buildColorPalettePropertiesFile(colorPaletteDir);//append version
            ZipUtil.zip(fileToZip, colorPaletteDir);
            return fileToZip;
	    } catch (FileSystemException e1) {
	    	throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.file.download.fail"), e1);
	    } catch (IOException e) {
	    	throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.file.download.fail"), e);
	    }
	}

    /**
     * Create or overwrite the property file for color palette which contains the version.
     * 
     */
    private File buildColorPalettePropertiesFile(File colorPaletteDir) 
    throws FileNotFoundException, IOException {
	    File propertiesFile = new File(colorPaletteDir, COLORPALETTE_PROPERTIES);
	    Properties colorPaletteProperties = PropertiesUtil.loadFromFile(propertiesFile);
	    // An existing required version is kept. The current platform version is added only when
	    // the key is absent.
	    if (null == colorPaletteProperties.getProperty("colorpalette.required.version")) {
	        Version platFormVersion = PlugInManagerFactory.getInstance().getPlatformVersion();
	        colorPaletteProperties.setProperty("colorpalette.required.version", platFormVersion.toString());
	    }
	    // The whole file is overwritten. Properties.store also writes a timestamp comment line at
	    // the top.
	    FileOutputStream fos = new FileOutputStream(propertiesFile);
	    colorPaletteProperties.store(fos, "");
	    fos.close();
	    return propertiesFile;
    }
    
	/**
	 * Reads the palette's colorpalette.css and returns just the moduleTitle, moduleBody and
	 * moduleBorder entries. A key missing from the parsed CSS is stored as null, and any
	 * exception, including a missing file, is wrapped in a BrandingException.
	 */
	public Map<String, String> getColorPaletteModuleCss(ColorPalette colorPalette) throws BrandingException {
	    Map<String,String> result = new HashMap<String,String>();
	    try {
	        BrandingFileManager bMgr = (BrandingFileManager)FileSystemServiceFactory.getInstance().getFileManager(Branding.DATA_TYPE);      
            File cssFile = new File(bMgr.getColorPaletteDirectory(colorPalette.getExtRef(), colorPalette.getIsDefault()), "colorpalette.css");
            Map<String,String> css = CssUtil.parseCSS(cssFile.getAbsolutePath());
            result.put("moduleTitle", css.get("moduleTitle"));
            result.put("moduleBody", css.get("moduleBody"));
            result.put("moduleBorder", css.get("moduleBorder"));
            
        } catch (Exception e) {
            throw new BrandingException(e);
        }	    
        
	    return result;
	}
}
