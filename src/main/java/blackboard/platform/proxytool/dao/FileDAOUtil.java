package blackboard.platform.proxytool.dao;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * A utility class that maps external keys to files on disk.
 * 
 */
public final class FileDAOUtil 
{
  private static LogService LOG = LogServiceFactory.getInstance();
  
  private final static String KEY_FILE_MAPPING_FILE = "key_mapping.txt";  // Maintains mapping of external key to file 
  
  private final static String KEYMAP_DIVIDER = ":";

  
  private FileDAOUtil() {}
  
  public static FileDAOUtil getInstance() {
    return  new FileDAOUtil();

  }
  
  /**
   * The file has one key:value per line. Lines without a divider are skipped, and on a read error
   * the entries read so far are returned.
   */
  public Map<String, String> loadKeyMap(File basedir) {
    HashMap<String, String> keyMap = new HashMap<String, String>();
    File kmf = new File(basedir,KEY_FILE_MAPPING_FILE);
    if (kmf.exists()) {
      try {
        BufferedReader is = new BufferedReader(new InputStreamReader(new FileInputStream(kmf),"UTF-8"));
        String line = null;
        do {
          line = is.readLine();
          if (line != null) {
            // The last divider is used, so keys may hold colons but values may not. For example
            // "a:b:c" gives key "a:b" and value "c".
            int sep = line.lastIndexOf(KEYMAP_DIVIDER);
            if (sep != -1) {
              String key = line.substring(0, sep);
              String value = line.substring(sep+1);
              keyMap.put(key, value);
            }                  
          }
        } while (line != null);
        
        is.close();
        
      } catch (IOException e) {
        LOG.logError("Error reading from file "+kmf.getAbsolutePath(),e);
      }
    }
    return keyMap;
  }
  
  /**
   * This reads the same mapping file from the course's private content store instead of local
   * disk. Any failure is logged and yields an empty or partial map.
   */
  public Map<String, String> loadPrivateKeyMap(File basedir, Id crsId) {
    HashMap<String, String> keyMap = new HashMap<String, String>();
    File kmf = new File(basedir,KEY_FILE_MAPPING_FILE);
    try {
      Course crs = CourseDbLoader.Default.getInstance().loadById(crsId);
      String link = LocationUtil.getRelativeLink(crs.getCourseId(), kmf);
      ResourceFile r = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().loadFile(crs,link);
      
      // No charset is given here, unlike the UTF-8 reader in loadKeyMap.
      BufferedReader is = new BufferedReader(new InputStreamReader(r.getContents()));
      String line = null;
      do {
        line = is.readLine();
        if (line != null) {
          int sep = line.lastIndexOf(KEYMAP_DIVIDER);
          if (sep != -1) {
            String key = line.substring(0, sep);
            String value = line.substring(sep+1);
            keyMap.put(key, value);
          }                  
        }
      } while (line != null);
      
      is.close();
    } catch (Exception e) {
      LOG.logError("Error reading "+kmf.getAbsolutePath(),e);
    }
    return keyMap;
  }
  
  private boolean saveKeyMap(File basedir, Map<String, String> keyMap) {
    File kmf = new File(basedir,KEY_FILE_MAPPING_FILE);
    try {
      BufferedWriter os = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(kmf),"UTF-8"));
      for (Map.Entry<String,String> entry : keyMap.entrySet()) {
        os.write(entry.getKey()+KEYMAP_DIVIDER+entry.getValue()+"\n");
      }
      os.close();
      return true;
    } catch (Exception e) {
      LOG.logError("Error writing to file "+kmf.getAbsolutePath(),e);
      return false;
    }
  }
  
  /**
   * The map is written to a temp file first and then uploaded to the private store, replacing any
   * existing file of that name.
   */
  private boolean savePrivateKeyMap(File basedir, Map<String, String> keyMap, Id crsId) {
    File kmf = new File(basedir,KEY_FILE_MAPPING_FILE);
    try {
      Course crs = CourseDbLoader.Default.getInstance().loadById(crsId);
 
      String name = kmf.getName();
      String childLocation = LocationUtil.getRelativeLink(crs.getCourseId(), kmf.getParentFile());
      
      // This reassigns kmf, so a later error message reports the temp path, not the store path.
      kmf = new File(FileSystemServiceFactory.getInstance().getTempDirectory(),KEY_FILE_MAPPING_FILE);
      BufferedWriter os = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(kmf),"UTF-8"));
      for (Map.Entry<String,String> entry : keyMap.entrySet()) {
        os.write(entry.getKey()+KEYMAP_DIVIDER+entry.getValue()+"\n");
      }
      os.close();
      
      ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().createFile(crs,childLocation,name,new FileInputStream(kmf), IDocumentManager.DuplicateFileHandling.Replace, null);
      
      return true;
    } catch (Exception e) {
      LOG.logError("Error writing to file "+kmf.getAbsolutePath(),e);
      return false;
    }
  }
  
  /*
   * Returns the actual file for the given key.  If forCreate is true and
   * the key has no current mapping, one will be made, else will return null
   * if no mapping exists
   */
  public File getActualFile(File basedir, String key, boolean forCreate) {
    File file = null;
    Map<String, String> keyMap = loadKeyMap(basedir);
    
    // Note: Avoid a \r or \n in keys since the key map is stored one entry per line
    key = key.replace('\r',' ').replace('\n',' ');
    
    // we need to map the key to a filename
    String realName = keyMap.get(key);
    if (StringUtil.isEmpty(realName)) {
      if (!forCreate)
        return null;
      // Colons are replaced so generated names cannot be confused with the divider and stay valid
      // file names.
      realName = UuidFactory.createUuid().replace(":", "_");
      keyMap.put(key, realName);
      // The save result is ignored, so the file may still be returned when the mapping was not
      // persisted.
      saveKeyMap(basedir,keyMap);
    }
    
    file = new File(basedir,realName);
    return file;
  }
  
  public boolean deleteActualFileMap(File basedir, String key) {
    boolean res = true;
    Map<String, String> keyMap = loadKeyMap(basedir);
    
    // Note: Avoid a \r or \n in keys since the key map is stored one entry per line
    key = key.replace('\r',' ').replace('\n',' ');
    
    // we need to map the key to a filename
    String realName = keyMap.get(key);
    if (StringUtil.notEmpty(realName)) {
      keyMap.remove(key);
      res = saveKeyMap(basedir,keyMap);
    }
    return res;
  }
  
  public boolean deletePrivateActualFileMap(File basedir, String key, Id crsId) {
    boolean res = true;
    Map<String, String> keyMap = loadPrivateKeyMap(basedir,crsId);
    
    // Note: Avoid a \r or \n in keys since the key map is stored one entry per line
    key = key.replace('\r',' ').replace('\n',' ');
    
    // we need to map the key to a filename
    String realName = keyMap.get(key);
    if (StringUtil.notEmpty(realName)) {
      keyMap.remove(key);
      res = savePrivateKeyMap(basedir,keyMap,crsId);
    }
    return res;
  }
  
  /**
   * Vendor and program names map to generated directory names through key files at each level.
   * Returns null if any level cannot be created.
   */
  public File getVendorProgramDir(File baseDir, String subDir, String vendor, String program) {
      // first create base dir if it does not exist
      File proxyDir = new File(baseDir,subDir);
      if (!proxyDir.exists()) {
        if (!proxyDir.mkdirs())
          return null;
      }
      
      // now make vendor directory
      File vendorDir = getActualFile(proxyDir, vendor,true);
      if (!vendorDir.exists()) {
        if (!vendorDir.mkdirs())
          return null;
      }
      
      // now make program directory
      File pgmDir = getActualFile(vendorDir, program,true);
      if (!pgmDir.exists()) {
        if (!pgmDir.mkdirs())
          return null;
      } 
      
      return pgmDir;      
  }
}
