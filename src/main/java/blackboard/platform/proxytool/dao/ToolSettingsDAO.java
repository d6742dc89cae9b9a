package blackboard.platform.proxytool.dao;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.BbServiceException;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores tool settings as one file per key under a base directory chosen by scope, vendor and
 * program. When that directory does not exist, the same key goes through the course's private
 * document store instead, using a course id built from the caller's id.
 */
public class ToolSettingsDAO
{

	private static LogService LOG = LogServiceFactory.getInstance();
	
	/**
	 * Scope of Tool Setting storage
	 * System 	-- system wide
	 * Course	-- Course Wide
	 * Content	-- Content item wide
	 */
	public enum ToolSettingScope
	{
		System,
		Course, 
		Content
	};
	
	/**
	 * Creates a new instance
	 * @return a new ToolSettingsDAO
	 */
	public static ToolSettingsDAO get()
	{
		// Instances hold no fields, so each call returns an independent object.
		return new ToolSettingsDAO();
	}
	
	private boolean saveSetting(File basedir, String key, String value) throws IOException
	{
		if(basedir == null)
			return false;
		// The key is mapped to a file name through FileDAOUtil, and the mapping is created if
		// absent. The raw key is never used as a path directly.
		File file = FileDAOUtil.getInstance().getActualFile(basedir, key, true);
		// This overwrites any earlier value for the key. It writes UTF-8, which loadSetting
		// expects when reading back.
		BufferedWriter os = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		os.write(value);
		os.close();
			
		return true;		
	}

	private boolean savePrivateSetting(File basedir, String key, String value, Id crsId)
	{
		if(basedir == null)
			return false;

        try
        {
        	Course crs = CourseDbLoader.Default.getInstance().loadById(crsId);
        	File file = FileDAOUtil.getInstance().getActualFile(basedir, key, true);
        	String name = file.getName();
        	// The document store addresses files by a link relative to the course, so the mapped
        	// file's parent directory is converted into that form.
        	String childLoc = LocationUtil.getRelativeLink(crs.getCourseId(), file.getParentFile());
        	ByteArrayInputStream iStream = new ByteArrayInputStream(value.getBytes());
        	// Replace makes a repeated save overwrite the stored document rather than fail or add
        	// a copy.
        	ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().createFile(crs, childLoc, name, iStream, IDocumentManager.DuplicateFileHandling.Replace, null);
        	return true;
        }
        catch(Exception exc)
        {
            // Any failure is logged and reported as false rather than thrown.
            LOG.logError("Error occurred saving private setting", exc);
                return false;
        }
	}

	private String loadSetting(File basedir, String key) throws IOException
	{
		String result = null;
		if(basedir == null) return result;
		// A read passes false so that it never creates a mapping. A key that was never saved can
		// yield null here.
		File file = FileDAOUtil.getInstance().getActualFile(basedir, key, false);
		if(file != null && file.exists())
		{
			BufferedReader is = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			char[] cbuf = new char[(int)file.length()];
			int cr = is.read(cbuf);
			result = new String(cbuf, 0, cr);
			is.close();
		}
		// Returns null when the base dir is null or the key has no file.
		return result;
	}
	
	private String loadPrivateSetting(File basedir, String key, Id crsId)
	{
		String result = null;
		if(basedir == null) return result;
		
		File file = FileDAOUtil.getInstance().getActualFile(basedir, key, false);
		if(file == null) return result;
		
        try
        {
			Course crs = CourseDbLoader.Default.getInstance().loadById(crsId);
			String link = LocationUtil.getRelativeLink(crs.getCourseId(), file);
			ResourceFile r = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().loadFile(crs, link);
			BufferedReader is = new BufferedReader(new InputStreamReader(r.getContents()));
			StringBuilder sb = new StringBuilder();
			char[] cbuf = new char[4096];
			int cr;
			while((cr = is.read(cbuf)) != -1)
				sb.append(cbuf, 0, cr);
			result = sb.toString();
			is.close();
			return result;
        }
        catch(Exception exc)
        {
            // A failure returns null, the same as a missing setting, so callers cannot tell the
            // two apart.
            LOG.logError("loadPrivateSetting failed", exc);
            return null;
        }
	}
	
	private boolean deleteSetting(File basedir, String key)
	{
		boolean result = true;
		// A missing base dir or key counts as deleted, which matches the public contract.
		if(basedir == null) return result;
		File file = FileDAOUtil.getInstance().getActualFile(basedir, key, false);
		if(file != null && file.exists())
		{
			result = file.delete();
			// The key mapping is dropped only after the file is gone. A failed delete therefore
			// leaves the key mapped and retryable.
			if(result)
			{
				result = FileDAOUtil.getInstance().deleteActualFileMap(basedir, key);
			}
		}
		return result;
	}
	
	private boolean deletePrivateSetting(File basedir, String key, Id crsId)
	{
		boolean result = true;
		if(basedir == null) return result;
		File file = FileDAOUtil.getInstance().getActualFile(basedir, key, false);
		if(file == null) return result;
		
        try
        {
			Course crs = CourseDbLoader.Default.getInstance().loadById(crsId);
			String link = LocationUtil.getRelativeLink(crs.getCourseId(), file);
			ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().removeResource(crs, link);
			result = FileDAOUtil.getInstance().deletePrivateActualFileMap(basedir, key, crsId);
        }
        catch(Exception exc)
        {
        	LOG.logError("Error deleteing setting setting " + key, exc);
        }
		return result;
	}
	
	/**
	 * Returns null when the course or content item cannot be found, or when the content item is a
	 * folder.
	 */
	private File getSettingsBaseDir(ToolSettingScope scope, String id, String vendor, String program) throws BbServiceException, FileSystemException, PersistenceException, KeyNotFoundException
	{
		FileSystemService fss = FileSystemServiceFactory.getInstance(); 
		if(scope == ToolSettingScope.System)
		{
			File systemdataDir = fss.getVISystemDataDirectory();
			// System scope has one tree for all courses, separated only by vendor and program.
			return FileDAOUtil.getInstance().getVendorProgramDir(systemdataDir, "proxysettings", vendor, program);
		}
		else if(scope == ToolSettingScope.Course)
		{
			Course course = CourseDbLoader.Default.getInstance().loadById(getCourseId(id));
			  
		    if (course == null)
		    {
		      return null;
		    }
		    else
		    {
		      
		      CourseFileManager fMgr = (CourseFileManager) fss.getFileManager(Course.DATA_TYPE);
		      File courseDir = fMgr.getRootDirectory(course.getCourseId());
		      File ppgDir = new File(courseDir, "ppg");
		      File proxyDir = new File(ppgDir, "blackboard");
		      // Vendor and program names go through the same key-to-file mapping as setting keys.
		      // Their mappings are created on first use.
		      File vendorDir = FileDAOUtil.getInstance().getActualFile(proxyDir, vendor, true);
		      return FileDAOUtil.getInstance().getActualFile(vendorDir, program, true);
		    }
		}
		else if(scope == ToolSettingScope.Content)
		{
			// Content scope does not use vendor or program, so every tool on one content item
			// writes into the same directory.
			Id contentId = Id.generateId(Content.DATA_TYPE, id);
			
		    try
		    {
		      Content content = ContentDbLoader.Default.getInstance().loadById(contentId);
	
		      if (content == null || content.getIsFolder())
		      {
		        return null;
		      }
	
		      Course course = CourseDbLoader.Default.getInstance().loadById(content.getCourseId());
	
		      if (course == null)
		      {
		        return null;
		      }
	
		      CourseContentFileManager cMgr = (CourseContentFileManager) FileSystemServiceFactory.getInstance().getFileManager(
		          Content.DATA_TYPE);
	
		      File contentDir = cMgr.getRootDirectory(course, contentId);

		      // The content directory is created on demand. The method returns null if the
		      // directory can neither be found nor created.
		      if ( contentDir.exists() || contentDir.mkdirs() )
		      {
		        return contentDir;
		      }
		      else
		      {
		        return null;
		      }
		    }
		    catch (KeyNotFoundException ignore)
		    {
		      // An unknown content id gives null rather than an error.
		      return null;
		    }
		}
		return null;
	}
	
	/**
	 * Save a ToolSetting
	 * @param scope	 -- Scope to save the setting in
	 * @param id	 -- Course or Content id
	 * @param vendor	 -- vendor who owns the setting
	 * @param program	 -- program id used to distinguish different settings inside the same tool
	 * @param key	 -- the name used to for the setting being saved (case senstive)
	 * @param value	 -- the String value that is to be saved
	 * @return	 -- TRUE if the setting was saved
	 */
	public boolean saveSetting(ToolSettingScope scope, String id, String vendor, String program, String key, String value)
	{	
		boolean result = false;
		try
		{
			File baseDir = getSettingsBaseDir(scope, id, vendor, program);

			// Whether the base dir exists decides the backend: plain files when it exists, the
			// private document store otherwise. A null base dir ends as false on either path.
			if(FileUtil.exists(baseDir))
			{
				result = saveSetting(baseDir, key, value);
			}
			else
			{
				// On this path the id is read as a course id for every scope, including Content.
				Id cId = getCourseId(id);
				result = savePrivateSetting(baseDir, key, value, cId);
			}

		}
		catch (Exception e)
		{
			LOG.logError("Error saving setting " + key + " for " + vendor + ":" + program, e);
		}
		return result;
	}

	/**
	 * Load a ToolSetting
	 * @param scope	 --	Scope to load the setting from
	 * @param id	 -- Course or Content id
	 * @param vendor	 -- vendor who owns the setting
	 * @param program	 -- program id used to distinguish different settings inside the same tool
	 * @param key	 -- the name used to for the setting being loaded (case sensitive)
	 * @return	 -- the value that was loaded. NULL if not found
	 */
	public String loadSetting(ToolSettingScope scope, String id, String vendor, String program, String key)
	{
		String result = null;
		try
		{
			File baseDir = getSettingsBaseDir(scope, id, vendor, program);
			if(FileUtil.exists(baseDir))
			{
				result = loadSetting(baseDir, key);
			}
			else
			{
				Id cId = getCourseId(id);
				result = loadPrivateSetting(baseDir, key, cId);
			}

		}
		catch (Exception e)
		{
			LOG.logError("Error loading setting " + key + " for " + vendor + ":" + program, e);
		}
		return result;
	}
	
	/**
	 * Load All Settings for a specified vendor+program
	 * @param scope	 -- scope to load settings from
	 * @param id	 -- Course or Content id
	 * @param vendor	 -- vendor who owns the settings
	 * @param program	 -- program id used to distinguish different settings inside the same tool
	 * @return	 -- HashMap with keys being the setting names and values being the loaded values;
	 * 	empty if none were found.
	 */
	public HashMap<String, String> loadSettings(ToolSettingScope scope, String id, String vendor, String program)
	{
		HashMap<String, String> result = new HashMap<String, String>();
		try
		{
			File baseDir = getSettingsBaseDir(scope, id, vendor, program);
			Map<String, String> keyMap = null;
			if(FileUtil.exists(baseDir))
			{
				// The key map lists every key saved under the base dir. The values are then read
				// one at a time.
				keyMap = FileDAOUtil.getInstance().loadKeyMap(baseDir);
			}
			else
			{
				keyMap = FileDAOUtil.getInstance().loadPrivateKeyMap(baseDir, getCourseId(id));
			}
			if(keyMap != null)
				for (String key : keyMap.keySet() )
				{
					String value = null;
					if(FileUtil.exists(baseDir))
					{
						value = loadSetting(baseDir, key);
					}
					else
					{
						value = loadPrivateSetting(baseDir, key, getCourseId(id));
					}
					// On the private path, a value that fails to load is stored as null. On the
					// file path, a read error ends the loop and returns only the keys read so far.
					result.put(key, value);
				}
	
		}
		catch(Exception e)
		{
			LOG.logError("Error loading settings for " + vendor + ":" + program, e);
		}
		return result;
	}
	
	/**
	 * Delete a ToolSetting from permament storage by its name (case sensitive).
	 * @param scope	 -- scope that found the setting indexed by key
	 * @param id	 -- Course or Content id
	 * @param vendor -- vendor who owns the setting
	 * @param program -- program id used to distingusih different settings inside the same tool
	 * @param key	 -- The name of the setting to delete
	 * @return	 -- TRUE if it was deleted or no setting existed by the name, FALSE if deleting failed
	 */
	public boolean deleteSetting(ToolSettingScope scope, String id, String vendor, String program, String key)
	{
		boolean result = false;
		try
		{
			File baseDir = getSettingsBaseDir(scope, id, vendor, program);
			if(FileUtil.exists(baseDir))
			{
				result = deleteSetting(baseDir, key);
			}
			else
			{
				Id cId = getCourseId(id);
				// A null base dir reaches this call and is reported as deleted.
				result = deletePrivateSetting(baseDir, key, cId);
			}
		
		}
		catch (Exception e)
		{
			LOG.logError("Error deleting setting " + key + " for " + vendor + ":" + program, e);
		}
		return result;
	}
	
	private Id getCourseId(String id) throws PersistenceException
	{
		return Id.generateId(Course.DATA_TYPE, id);
	}

}
