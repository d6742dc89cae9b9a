package blackboard.platform.proxytool.dao;

import blackboard.persist.Id;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.proxytool.ProxyToolManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class provides access to read and write persisted deferred events
 * 
 */
public final class DeferredEventDAO 
{
  private static LogService LOG = LogServiceFactory.getInstance();
  
  private final static String DEFERRED_EVENTS_FOLDER = "deferredEvents";  // folder under systemdata
  private final static String DEFERRED_EVENTS_FILE = "events.binary";
  private final static String DEFERRED_EVENTS_LOCK_FILE = "events.lock";
  
  private static DeferredEventDAO _instance = new DeferredEventDAO();
  
  private DeferredEventDAO() {}
  
  public static DeferredEventDAO getInstance() { return _instance; }
  
  /**
   * With forCreate true, the file is returned even if it does not exist yet, so it can be written;
   * otherwise a missing file gives null.
   */
  private File getDeferredEventFile(final String vendorId, final String programId, boolean forCreate) {
    File eventFile = null;
    
    File pgmdir = getDeferredEventsBaseDir(vendorId,programId);
    if (pgmdir == null)
      return null;
    
    // now look for the file.
    eventFile = new File(pgmdir,DEFERRED_EVENTS_FILE);
    if (forCreate)
      return eventFile;
    
    if (!eventFile.exists()) {
      eventFile = null;
    }
    return eventFile;
  }
  
  /*
   * This method reads the directory structure and returns the base directory for deferred events
   */
  private File getDeferredEventsBaseDir(final String vendorId, final String programId) {
    File pgmdir = null;
    try {
      FileSystemService fss = FileSystemServiceFactory.getInstance();
      File systemdataDir = fss.getVISystemDataDirectory();
      pgmdir = FileDAOUtil.getInstance().getVendorProgramDir(systemdataDir, DEFERRED_EVENTS_FOLDER, vendorId, programId);
    } catch (Exception e) {
      LOG.logError("Error getting deferred events directory for "+vendorId+":"+programId,e);
      return null;
    }    
        
    return pgmdir;
  }
  
  private File getDeferredEventLockFile(final String vendorId, final String programId) {
    File pgmDir = getDeferredEventsBaseDir(vendorId,programId);
    if (pgmDir == null)
      return null;
    return new File(pgmDir,DEFERRED_EVENTS_LOCK_FILE);
  }
  
  /**
   * Locks the deferred events for the given vendor and program so it can be safely modified.  
   * The lock must be released via unlockDeferredEvents() regardless of errors
   * 
   * @param vendorId the vendor
   * @param programId the program
   * @return the lock or null if unable to obtain a lock
   */
  public FileLock lockDeferredEvents(final String vendorId, final String programId) {
    File lockFile = getDeferredEventLockFile(vendorId,programId);
    try {
      // The stream is not kept; the lock's channel is closed in unlockDeferredEvents, which closes
      // it.
      FileOutputStream os = new FileOutputStream(lockFile);
      return os.getChannel().lock();
    } catch (FileNotFoundException e) {
      LOG.logError("Cannot find file "+lockFile.getAbsolutePath(),e);
      return null;
    } catch (IOException e) {
      LOG.logError("Error locking file "+lockFile.getAbsolutePath(),e);
      return null;
    }
  }
  
  /**
   * Releases the lock, then closes its channel, which also closes the lock file handle opened in
   * lockDeferredEvents.
   */
  public void unlockDeferredEvents(FileLock fl) {
    if (fl == null)
      return;
    try {
      fl.release();
      FileChannel fc = fl.channel();
      if (fc != null)
        fc.close();
    } catch (IOException e) {
      LOG.logError("Error unlocking file", e);
    }
  }

  /** This adds settings to the given event */
  private void addSettingsToEvent(HashMap<String, String> settings, DeferredEvent event) {
    if(event.deferArgs==null)
      event.deferArgs = new HashMap<>();
    event.deferArgs.putAll(settings);
  }

  
  /**
   * Synchronized only guards threads in this JVM; the file lock guards other processes. Returns
   * false on read or write failure, but the lock is always released.
   */
  public synchronized boolean saveDeferredEvent(final String vendorId, final String programId, final DeferredEvent event,final ProxyTool proxyTool) {
    
    FileLock fileLock = null;
    try {
      
      // May be null if the lock file cannot be opened; the save then goes ahead unlocked.
      fileLock = lockDeferredEvents(vendorId,programId);
      
      // load existing events
      List<DeferredEvent> events = loadDeferredEvents(vendorId,programId);
      if (events == null) {
        // an existing file that could not be read must not be overwritten
        if (getDeferredEventFile(vendorId,programId,false) != null)
          return false;
        events = new ArrayList<>();    
      }
      String courseIdOverride = event.courseId;
      String contentIdOverride = event.contentId;
      
      Context context = ContextManagerFactory.getInstance().getContext();
      
      // Settings merge order is system, course, content, so with the same key in course and
      // content, the content value wins.
      HashMap<String,String> systemSettings = ToolSettingsDAO.get().loadSettings(ToolSettingsDAO.ToolSettingScope.System, null, vendorId, programId);
      addSettingsToEvent(systemSettings, event);

      // if overrides are present then ignore for lookup of current context course
      String courseId = courseIdOverride == null ? (context.getCourseId()==null ? null : context.getCourseId().toExternalString()) : courseIdOverride;
        
      if(courseId!=null)
      {
        HashMap<String,String> courseSettings = ToolSettingsDAO.get().loadSettings(ToolSettingsDAO.ToolSettingScope.Course, courseId, vendorId, programId);
        addSettingsToEvent(courseSettings, event);
      }
      
      // if overrides are present then ignore for lookup of current context content
      String contentId = contentIdOverride == null ? (context.getContentId()==null ? null : context.getContentId().toExternalString()) : contentIdOverride;
      
      // content settings are only loaded for a set content id
      if(contentId!=null && !contentId.equals(Id.UNSET_ID.toExternalString()))
      {
        HashMap<String,String> contentSettings = ToolSettingsDAO.get().loadSettings(ToolSettingsDAO.ToolSettingScope.Content, contentId, vendorId, programId);
        addSettingsToEvent(contentSettings, event);
      }
 
      events.add(event);
      
      File f = getDeferredEventFile(vendorId,programId,true);
      try {
        
        // The whole list is rewritten each time, so the file always holds every pending event for
        // this vendor and program.
        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(f));
        os.writeObject(events);
        os.close();
        
        // The pending flag is set only after a successful write and updated only when it changes,
        // which avoids a tool update on every save.
        if (proxyTool != null && !proxyTool.getPendingEventsInd()) {
          proxyTool.setPendingEventsInd(true);
          ProxyToolManagerFactory.getInstance().updateTool(proxyTool);
        }
        
        return true;
      } catch (FileNotFoundException e) {
        LOG.logError("Cannot find file "+f.getAbsolutePath(),e);
        return false;
      } catch (IOException e) {
        LOG.logError("Error writing to file "+f.getAbsolutePath(),e);
        return false;
      }
    } finally {
      // always release this lock
      unlockDeferredEvents(fileLock);
    }
  }
  
  /**
   * Returns null both when no file exists and when reading fails, so callers cannot tell the two
   * apart.
   */
  public List<DeferredEvent> loadDeferredEvents(final String vendorId, final String programId) {
    File f = getDeferredEventFile(vendorId,programId,false);
    if ((f != null) && f.exists()) {
      try {
        ObjectInputStream is = new ObjectInputStream(new FileInputStream(f));
        List<DeferredEvent> events = (List<DeferredEvent>) is.readObject();
        is.close();
        return events;
      } catch (FileNotFoundException e) {
        LOG.logError("Cannot find file "+f.getAbsolutePath(),e);
        return null;
      } catch (IOException e) {
        LOG.logError("Error reading from file "+f.getAbsolutePath(),e);
        return null;       
      } catch (ClassNotFoundException e) {
        LOG.logError("Class error reading from file "+f.getAbsolutePath(),e);
        return null;
      }
    } else {
      return null;
    }
  }
  
  /**
   * The pending flag is cleared first. The finally block still deletes the file if the tool update
   * throws, and the return in finally then swallows that exception.
   */
  public boolean deleteDeferredEvents(final String vendorId, final String programId, final ProxyTool proxyTool) {
    try {
      if (proxyTool.getPendingEventsInd()) {
        proxyTool.setPendingEventsInd(false);
        ProxyToolManagerFactory.getInstance().updateTool(proxyTool);
      }
    } finally {
      File f = getDeferredEventFile(vendorId,programId,false);
      if ((f != null) && f.exists())
        return f.delete();
    }
    return true;
  }
  
}
