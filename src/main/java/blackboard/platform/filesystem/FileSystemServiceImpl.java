package blackboard.platform.filesystem;

import blackboard.base.FormattedText;
import blackboard.collab.data.CollabSession;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.discussionboard.Message;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.DataType;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.manager.CollaborationFileManager;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.filesystem.manager.DiscussionBoardFileManager;
import blackboard.platform.filesystem.manager.GradebookFileManager;
import blackboard.platform.filesystem.manager.SessionFileManager;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.FileFilterConfiguration;
import blackboard.platform.security.FileFilterConfigurationService;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.impl.BbSessionImpl;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.portal.data.Module;
import blackboard.portal.data.Sponsorship;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * FileSystemServiceImpl provides central access to all file handling operations for Blackboard.<br/>
 * <br/>
 * See the interface reference, FileSystemService, for more information on the various methods provided.<br/>
 */
public class FileSystemServiceImpl implements FileSystemService
{
  public static final String CONFIG_PARAM = "blackboard.service.filesystem.param.config";

  private File _fBlackboardDir;
  private File _fBlackboardSharedDir;
  private final FileFilterConfiguration _fileFilterConfig = FileFilterConfigurationService.getInstance();

  private static final String TEMP_FILE_DIR = "bb_tmp";
  
  /**
   * Character used for delimeters in web paths (i.e. file.separatorChar that isn't OS-specific)
   */
  public static final char WEB_DELIMITER = '/';
  private static final String VI_STUB = "vi"; //$NON-NLS-1$

  
  ////////////////////////////////////////////////////////////////////////////////////
  // constructors
  ////////////////////////////////////////////////////////////////////////////////////

  /**
   *  FileSystemServiceImpl constructor
   *
   */
  public FileSystemServiceImpl()
  {
  }




  /**
   * Initializes the file system by reading the configured file manager
   * definitions and registering each file manager.
   * This is called when the service is started.  This method should be
   * called after the ConfigurationService is initialized.
   * 
   * @param   configService  The Blackboard configuration service.
   */
  public void serviceInit(ConfigurationService configService)
  {
    _fBlackboardDir = configService.getBlackboardDir();
    _fBlackboardSharedDir = configService.getSharedContentDir();

    // The map is replaced on every init. If the config file is absent or unreadable, it stays
    // empty and every getFileManager call returns null.
    _fileMgrMap = new HashMap<DataType, FileManager>();
    
    // read in the file manager definitions
    Vector<FileManagerDescriptor> relDescList=null;
    File configFile=null;
    try
    {
      // obtain the configuration file from the configuration service, and process it
      configFile=configService.getConfiguredFile(CONFIG_PARAM, true);
      // does the file exist?
      if (configFile==null || !configFile.exists()) return;
      
      // parse the descriptors defined within it
      relDescList=FileManagerDescriptor.parseConfigFile(configFile);
    }
    catch (Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("config file not available", exc);
      return;
    }
    
    for (FileManagerDescriptor relDesc:relDescList)
    {
      for (FileManagerDescriptor.DescriptorItem impl:relDesc.getDescriptorItemList())
      {
        // Each manager is registered separately, so one bad class name or data type only skips
        // that entry.
        try
        {
          // register the file manager by adding it to the registration hashmap
          registerFileManager(impl);
        }
        catch (Exception exc)
        {
          LogServiceFactory.getInstance().logWarning("FileSystemService initialiation warning", exc);
        }
      }
    }

  }


  public void serviceStartup()
  { 
  }




  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.service.Service#getServiceInterface()
   */
  public Class<?> getServiceInterface()
  {
    // Returns the implementation class, not the FileSystemService interface.
    return getClass();
  }

 
  public void serviceShutdown()
  {
    
  }

  
  ////////////////////////////////////////////////////////////////////////////////////
  // FileSystemService VI methods
  ////////////////////////////////////////////////////////////////////////////////////


  /**
   * Returns the Bb Uid portion of the directory path for the current virtual
   * installation.
   */
  private String getVirtualInstallationBbUid() throws PersistenceException
  {
    ContextManager cm = ContextManagerFactory.getInstance();
    return getVirtualInstallationBbUid(cm.getContext().getVirtualInstallation());
  }

  
  /**
   * Returns the Bb Uid portion of the directory path for a virtual
   * installation.
   * The value is passed in to avoid having to do the lookup twice.
   */
  private String getVirtualInstallationBbUid(VirtualInstallation vi)
  {
    // The Bb Uid is the last segment of the VI directory paths built below.
    return vi.getBbUid();
  }
  
  
  
  /* (non-Javadoc)
   * @see blackboard.platform.filesystem.FileSystemService#getVIDataDirectory(blackboard.platform.vxi.data.VirtualInstallation)
   */
  public File getVIDataDirectory(VirtualInstallation vi) throws FileSystemException
  {
    File fVDataRoot = null;
    
    try
    {
      // create the directory path
      String strVDataRoot = _fBlackboardSharedDir.getAbsolutePath() +
        File.separatorChar + VI_STUB +
        File.separatorChar + getVirtualInstallationBbUid(vi);

      // create the root directory for this virtual install
      fVDataRoot = new File(strVDataRoot);
      if (!fVDataRoot.exists())
      {
        // create the root directory for my virtual install
        fVDataRoot.mkdirs();
      }
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.vidata");
      throw new FileSystemException(errMsg, e);
    }

    return fVDataRoot;
  }


  /**
   * Returns the data directory for the current virtual installation. (if any)
   * It first creates--if necessary--the virtual installation subdirectory
   * in the shared contents directory, then returns that subdirectory.
   */
  public File getVIDataDirectory() throws FileSystemException
  {
    File fVDataRoot = null;
    
    try
    {
      // create the directory path
      String strVDataRoot = _fBlackboardSharedDir.getAbsolutePath() +
        File.separatorChar + VI_STUB +
        File.separatorChar + getVirtualInstallationBbUid();

      // create the root directory for this virtual install
      fVDataRoot = new File(strVDataRoot);
      if (!fVDataRoot.exists())
      {
        // create the root directory for my virtual install
        fVDataRoot.mkdirs();
      }
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.vidata");
      throw new FileSystemException(errMsg, e);
    }

    return fVDataRoot;
  }


  /* (non-Javadoc)
   * @see blackboard.platform.filesystem.FileSystemService#getWebVIDataDirectory()
   */
  @Deprecated
  public String getWebVIDataDirectory(VirtualInstallation vi) throws FileSystemException
  {
    String strWebVIDataDir = null;

    try
    {
      // create the web path for the programmatic virtual installation
      strWebVIDataDir = "/" + FileSystemServiceImpl.VI_STUB + "/" + vi.getBbUid() + '/';
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.vidata");
      throw new FileSystemException(errMsg, e);
    }

    return strWebVIDataDir;
  }


  /* (non-Javadoc)
   * @see blackboard.platform.filesystem.FileSystemService#getWebVIDataDirectory()
   */
  @Deprecated
  public String getWebVIDataDirectory() throws FileSystemException
  {
    String strWebVIDataDir = null;

    try
    {
      // create the web path for my virtual install
      strWebVIDataDir = "/" + FileSystemServiceImpl.VI_STUB + "/" +
                           getVirtualInstallationBbUid() + '/';
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.vidata");
      throw new FileSystemException(errMsg, e);
    }

    return strWebVIDataDir;
  }


  /* (non-Javadoc)
   * @see blackboard.platform.filesystem.FileSystemService#getVISystemDataDirectory()
   */
  public File getVISystemDataDirectory() throws FileSystemException
  {
    File fVSystemDataRoot = null;
    
    try
    {
      // create the directory path
      String strVSystemDataRoot = _fBlackboardSharedDir.getAbsolutePath() +
        File.separatorChar + FileSystemServiceImpl.VI_STUB +
        File.separatorChar + getVirtualInstallationBbUid() +
        File.separatorChar + "systemdata";

      // create the root system data directory for this virtual install
      fVSystemDataRoot = new File(strVSystemDataRoot);
      if (!fVSystemDataRoot.exists())
      {
        // create the system data directory for my virtual install
        fVSystemDataRoot.mkdirs();
      }
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.vidata");
      throw new FileSystemException(errMsg, e);
    }

    return fVSystemDataRoot;
  }


  /**
   * Returns the web path of the system data directory.
   */
  public String getWebVISystemDataDirectory() throws FileSystemException
  {
    String strWebVISystemDataDir = null;

    // A fixed path that does not depend on the virtual installation.
    strWebVISystemDataDir = "/systemdata";

    return strWebVISystemDataDir;
  }


  ////////////////////////////////////////////////////////////////////////////////////
  // FileSystemService utility methods
  ////////////////////////////////////////////////////////////////////////////////////


  public File getWebServiceSessionDirectoryRoot() throws FileSystemException
  {
    File fSessionDir = null;
    
    try
    {
      fSessionDir = new File(getVIDataDirectory(),"ws_sessions");
      if (!fSessionDir.exists())
        fSessionDir.mkdirs();
      
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.webservice.session");
      throw new FileSystemException(errMsg,e);
    }
    
    return fSessionDir;
    
 
  }

 
  public File getWebServiceDirectoryRoot() throws FileSystemException
  {
    File fWebServiceDir = null;
    
    try
    {
     fWebServiceDir = new File(getVISystemDataDirectory(),"webservices");
     if (!fWebServiceDir.exists())
       fWebServiceDir.mkdirs();
     
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.webservice");
      throw new FileSystemException(errMsg,e);
    }
    
    return fWebServiceDir;
  }

 

  
  /**
   * Returns the recycle directory for the current virtual installation.(if any)
   * It first creates--if necessary--the virtual installation subdirectory
   * in the shared contents directory, then returns that subdirectory.
   */
  public File getRecycleDirectory() throws FileSystemException
  {
    File fRecycleDir = null;

    try
    {
      // create the string path for the recycle directory in my virtual install
      String strRecycleDir = _fBlackboardSharedDir.getAbsolutePath() +
        File.separatorChar + FileSystemServiceImpl.VI_STUB +
        File.separatorChar + getVirtualInstallationBbUid() +
        File.separatorChar + "recyclebin" +
        File.separatorChar;

      // create the recycle directories associated with the path
      fRecycleDir = new File(strRecycleDir);
      if (!fRecycleDir.exists())
      {
        // Unlike the other getters, a directory that cannot be created is reported as an error
        // instead of being returned anyway.
        if (!fRecycleDir.mkdirs())
        {
          throw new IOException("Could not create recycle directory: " +
                                fRecycleDir.toString());
        }
      }
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.temp");
      throw new FileSystemException(errMsg, e);
    }

    return fRecycleDir;
  }


  /**
   * Returns the recycle directory path for the given file -- the "courses"
   * portion of the file or directory path is replaced with "recyclebin".
   * Otherwise the path relative to the Blackboard root or shared directory
   * is placed under the recycle directory.  The recycle directory is created
   * if needed and returned.
   */
  public File getRecycleDirectory(File file) throws IOException, FileSystemException
  {
    // check if we have a file or directory -- need a directory
    if (!file.isDirectory())
    {
      // grab the parent directory for the given file
      file = file.getParentFile();
    }

    // grab the full absolute path name
    String path = file.getAbsolutePath();

    // replace "courses" with "recyclebin" if we see "courses" in the directory path
    int iCourses = path.indexOf("courses");
    // Only a "courses" segment after position 0 triggers this. The replacement affects every
    // occurrence in the path, not just the first, and the directory is created right here.
    if (iCourses > 0)
    {
      path = StringUtil.replace(path, "courses", "recyclebin");
      File recycleDir = new File(path);
      if (!recycleDir.exists())
      {
        if (!recycleDir.mkdirs())
        {
          throw new IOException("Could not create recycle directory: " +
                                recycleDir.toString());
        }
      }

      // this is the fully qualified directory path -- return it
      return recycleDir;
    }

    // grab the root to compare against
    String bbRoot = _fBlackboardSharedDir.getAbsolutePath();

    // is the file in the application server blackboard shared directory?
    int iBbRoot = path.indexOf(bbRoot);
    // The shared directory is checked before the Blackboard root. A path found in neither one is
    // refused below.
    if (iBbRoot < 0)
    {
      // grab the root to compare against
      bbRoot = _fBlackboardDir.getAbsolutePath();

      // is the file in the application server blackboard root directory
      // or not part of the blackboard directory structure?
      iBbRoot = path.indexOf(bbRoot);
    }

    // the file is in the blackboard root or shared directory, create the recycle directory
    if (iBbRoot >= 0)
    {
      // remove the root directory portion from the file path
      path = path.substring(bbRoot.length());

      // create the recycle directory
      File recycleDir = new File(getRecycleDirectory(), path);
      if (!recycleDir.exists())
      {
        if (!recycleDir.mkdirs())
        {
          throw new IOException("Could not create recycle directory: " +
                                recycleDir.toString());
        }
      }

      // this is the fully qualified directory path -- return it
      return recycleDir;
    }

    // this is an illegal recycle path
    String errMsg = buildMessage("filesys.err.recycle.illegal");
    throw new FileSystemException(errMsg);
  }


  /**
   * Returns a new, uniquely named temporary directory inside the recycle
   * directory of the current virtual installation.
   */
  public File getTempDirectory() throws FileSystemException
  {
    File fTempDir = null;

    try
    {
      // create the string path for a temporary directory in my virtual install
      File fRecycleDir = getRecycleDirectory();
      // A new UUID is used on each call, so each caller gets its own directory under
      // recyclebin/bb_tmp. A failed mkdirs is not reported here.
      String strTempDir = TEMP_FILE_DIR + File.separatorChar +
                          UuidFactory.createFormattedUuid() +
                          File.separatorChar;

      // create the temporary directories associated with the temp path
      fTempDir = new File(fRecycleDir, strTempDir);
      fTempDir.mkdirs();
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.temp");
      throw new FileSystemException(errMsg, e);
    }

    return fTempDir;
  }

  
  /**
   * Returns the log output directory for the Blackboard instance.
   */
  public File getLogsDirectory() throws FileSystemException
  {
    File fLogsDir = null;

    try
    {
      // create the string path for the logs directory for this Blackboard instance
      String strLogsDir = _fBlackboardDir.getAbsolutePath() +
                          File.separatorChar + "logs" +
                          File.separatorChar;

      fLogsDir = new File(strLogsDir);
      // create logs directory if needed
      if(!fLogsDir.exists())
      {
        fLogsDir.mkdirs();
      }
    }
    catch (Exception e)
    {
      String errMsg  = buildMessage("filesys.err.dir.logs");
      throw new FileSystemException(errMsg, e);
    }

    return fLogsDir;
  }


 /* (non-Javadoc)
  * @see blackboard.platform.filesystem.FileSystemService#processUpload(javax.servlet.http.HttpServletRequest)
  */
  public MultipartRequest processUpload(HttpServletRequest req) throws IOException
  {

    UploadUtil util = new UploadUtil(req.getSession().getServletContext());

    String contentType = req.getContentType();

    // Only multipart/form-data bodies are parsed, matched without regard to case. Any other
    // content type, or none, makes this method return null instead of an empty request.
    if (contentType != null
        && contentType.toLowerCase().startsWith("multipart/form-data"))
    {
      // The declared length is handed to the stream reader as-is. The servlet API returns -1 when
      // the length is unknown.
      int contentLength = req.getContentLength();

      // Extract the boundary string
      String boundary = util.getBoundary(contentType);
      if (boundary == null)
      {
        String errMsg = buildMessage("upload.err.no.boundary.def");
        throw new IOException(errMsg);
      }

      MultipartStreamReader msr = new MultipartStreamReader(req.getInputStream(),
                                                            boundary,
                                                            contentLength);

      MultipartRequest mr = new MultipartRequest();
      String line = msr.readLine();

      // RFC2046 5.1.1 says that multi parts should always start with a boundary
      // this should prevent a NullPointerException caused by a bad request
      if (null != line && line.startsWith(boundary))
      {
        // Each call consumes one whole part and adds it to mr. The loop stops when readPart finds
        // an empty or missing first line, meaning no more parts.
        while (util.readPart(msr, boundary, mr))
        ;
      }
      else
      {
        String errMsg = buildMessage("upload.err.no.boundary");
        throw new IOException(errMsg);
      }

      return mr;
    }

    return null;
  }


  ///////////////////////////////////////////////////////////////////////////////////////
  // private inner class --> UploadUtil
  ///////////////////////////////////////////////////////////////////////////////////////

  private class UploadUtil
  {

    // Constant for constructing an index out of range message
    private static final int NOT_FOUND = -1;

    ServletContext _servletContext = null;


    /**
     * Don't allow them to construct
     * without a servletContext
     */
    protected UploadUtil(ServletContext servletContext)
    {
      _servletContext = servletContext;
    }


    // Parse the MULTI_PART_FORM_CONTENT_TYPE and return the
    // boundary String
    protected String getBoundary(String type)
    {
      int pos = type.lastIndexOf("boundary");
      if (pos == NOT_FOUND)
        return null;

      // Skips the nine characters of "boundary=" and prepends the two dashes that begin each
      // delimiter line in the body. For "multipart/form-data; boundary=abc" the result is "--abc".
      // Because lastIndexOf is used, a later occurrence of the word wins.
      String boundary = "--" + type.substring(pos + 9); //9 for "boundary="
      return boundary;
    }


    private String getContentType(String line) throws IOException
    {
      String contentType = null;
      // Check for Content-Type
      if (line.toLowerCase().startsWith("content-type"))
      {

        // Get content type
        contentType = line.substring(line.indexOf(":")).trim();

      }
      else if (line.length() != 0)
      { // no content type, so should be empty

        throw new IOException(buildMessage("upload.err.bad.header"));
      }

      return contentType;
    }

    // Read the next part  Return false if there are no more parts.
    protected boolean readPart(MultipartStreamReader msr, String boundary,
                               MultipartRequest mr) throws IOException
    {

      // Read the first line, should look like this:
      // content-disposition: form-data; name="field1"; filename="file1.txt"

      String line = msr.readLine();
      // An empty or missing line where a Content-Disposition header is expected is taken as the
      // end of the parts.
      if (line == null || line.length() == 0)
      {
        // no parts left, we're done
        return false;
      }


      // Parse the content-disposition line
      Disposition disp = new Disposition(line);

      // Parse the next line
      // Depending on if its a file, may be content type
      {
        line = msr.readLine();
        
        // A stream that ends right after the disposition line also counts as having no further
        // parts, so the part just begun is dropped.
        if (line == null)
          return false;
        
        String contentType = getContentType(line);
        
        if (contentType != null)
        {
          // Content type is filled in, we can continue to
          // the next line, read blank line, continue on down
          line = msr.readLine();

          // A Content-Type header must be followed by exactly one blank line before the data.
          // Anything else is treated as a malformed header.
          if (line == null || line.length() > 0)
          {
            throw new IOException(buildMessage("upload.err.bad.header"));
          }
        }
        else
        {
          // Some MIME requests do not use Content type
          // we then set the default octet-stream
          contentType = "application/octet-stream";
        }
      }

      // get info. about the file in the current section
      String fileName = disp.getFileName();
      String fieldName = disp.getField();

      // file or field?
      if (fileName != null && !(fileName.length() == 0))
      { // its a file

        // Find the mime type and file extension
        String mimeType = _servletContext.getMimeType(fileName.toLowerCase());
        String fileType = FileUtil.getFileExtension(fileName);

        // check to see if the file is allowed for upload
        if (!_fileFilterConfig.isUploadPermittedMimeType(mimeType)
            || !_fileFilterConfig.isUploadPermittedFileType(fileType))
        { //throw exception

          BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
          throw new RuntimeException(bundle.getString("common.error.file.cannot.upload", fileName));
        }

        // read and write the file
        File file = readFile(msr, fileName);

        //check if the file needs xss filtering applied
        if(_fileFilterConfig.isFilteredMimeType(mimeType) || _fileFilterConfig.isFilteredFileType(fileType))
          FileUtil.xssFilterFile(file);

        // put in in request.files, request.parameters
        mr.addParameter(disp.getField(), disp.getFileName());
        // Files are keyed by the name the client sent, so two parts with the same file name
        // overwrite each other in this map.
        mr.addFile(disp.getFileName(), file);
        mr.addFileParameter(disp.getField(), file);
      }
      else
      { // its a field
        // readField always returns a String, possibly empty, so every field part is added, even an
        // empty one.
        String value = readField(msr, boundary);
        if(value != null)
          mr.addParameter(fieldName, value);
      }

      return true;
    }


    // Read a field
    private String readField(MultipartStreamReader msr, String boundary) throws IOException
    {
      StringBuilder buf = new StringBuilder();
      String line;
      boolean firstLoop = true;

      while ((line = msr.readLine()) != null)
      {
        // The field value runs up to the next delimiter line; that line is consumed here and is
        // not read again by the next readPart.
        if (line.startsWith(boundary))
          break;

        // Lines are joined with CRLF, with none after the last line, so a two-line value "a","b"
        // becomes "a\r\nb".
        if (!firstLoop)
        {
          // only append carriage return if not first or only line
          buf.append("\r\n");
        }

        firstLoop = false;

        buf.append(line);
      }

      return buf.toString();
    }


    // read file
    private File readFile(MultipartStreamReader msr, String fileName) throws IOException
    {
      // Just keep the filename not the path The path could be from a windows
      // client

      // need to get the filename regardless of the platform

      // first try to get the unix filename
      int pathDelim = fileName.lastIndexOf(WEB_DELIMITER);

      // if no unix, then try with windows
      if (pathDelim == NOT_FOUND)
        pathDelim = fileName.lastIndexOf('\\');

      // if found, extract filename
      if (pathDelim != NOT_FOUND)
        fileName = fileName.substring(pathDelim + 1);

      // Use a hash of the file name as the temp file prefix.
      fileName = SecurityUtil.getHashValue(fileName);
      

      // Get the BbSession directory
      BbSession session = ContextManagerFactory.getInstance().getContext().getSession();
      
      // Create temp file where it will be written
      File file;

      // Temporary files are created in the session directory.
      try {
      	// Temp files normally live in the session directory. If that directory cannot be provided,
      	// the default temporary directory is used instead.
      	file = File.createTempFile(fileName, ".tmp", session.getSessionDirectory());
      } catch(FileSystemException e) {
				// The session directory is not available; fall back to the default temp directory.
      	file = File.createTempFile(fileName, ".tmp");      	
      }
      

      FileChannel outChannel = null;

      // open up the file for writing
      try
      {
        FileOutputStream fout = new FileOutputStream(file);
        outChannel = fout.getChannel();

        // we've already read the first line, so fill the buffer
        int read = 0;

        // Reading stops at end of stream or when the reader reports no more data for this part.
        // Each buffer is written out even on the last read.
        do
        {
          read = msr.readBytes();
          msr.writeBytesToFileChannel(outChannel);
        }
        while (-1 != read && msr.hasMoreDataInBuffer());

        // setup the streamReader for the next section
        msr.resetAfterWrite();

        return file;
      }
      catch (IOException e)
      {
        throw e;
      }
      finally
      {
        // Only the channel is closed, which also closes its underlying file stream. If opening the
        // stream fails, nothing is held open.
        if(null != outChannel)
          outChannel.close();
      }
    }

  }
  

  
  ////////////////////////////////////////////////////////////////////////////////////
  // FileSystemService FileManager methods
  ////////////////////////////////////////////////////////////////////////////////////


  /**
   * @see blackboard.platform.filesystem.FileSystemService#getFileManager(blackboard.persist.DataType)
   */
  @SuppressWarnings("unchecked")
  public <T extends FileManager> T getFileManager(DataType dType)
  {
    T t= (T)_fileMgrMap.get(dType);
    return t;
  }

  
  /**
   * handle the registration of a file manager
   * 
   * @param relObj - relObj to register
   * @throws Exception
   */
  private void registerFileManager(FileManagerDescriptor.DescriptorItem relObj) throws Exception
  {
    // obtain the data type class for the blackboard data type
    DataType dType=new DataType(Class.forName(relObj.getDataType()));
    
    FileManager fMgr=(FileManager)Class.forName(relObj.getClassName()).newInstance();

    _fileMgrMap.put(dType,fMgr);
  }
  
  // Mapping of each file category to its file manager
  private Map<DataType,FileManager> _fileMgrMap;
  
  
  
  ////////////////////////////////////////////////////////////////////////////////////
  // FileSystemService embedded file methods
  ////////////////////////////////////////////////////////////////////////////////////

  
  /**
   * @see blackboard.platform.filesystem.FileSystemService#processEmbeddedFiles(Location, FormattedText)
   */
  public FormattedText processEmbeddedFiles(Location source, FormattedText body)  throws FileSystemException
  {
    return ContentSystemServiceExFactory.getInstance().
        getDocumentManagerEx().convertVTBELocalToContentSystem(source, body);
  }
  
  
  /* (non-Javadoc)
   * @see blackboard.platform.filesystem.FileSystemService#processEmbeddedFiles(blackboard.platform.filesystem.Location, blackboard.platform.filesystem.Location)
   */
  public void processEmbeddedFiles(Location source, Location target) throws FileSystemException
  {
    // ensure both source and target are specified
    if (source==null || target==null)
      return;
    // ensure there is an embedded file directory 
    if (null == source.getEmbeddedFileDirectory())
      return;
    File tmpDir = new File(source.getEmbeddedFileDirectory());
    if (!tmpDir.exists())
      return;
 
    // With a course in context, embedded files go to the content system; otherwise they are copied
    // on local disk.
    if ( ContextManagerFactory.getInstance().getContext().hasCourseContext() ) {
      processContentSystemFiles(source, target);
    } else {
      processLocalFileSystemFiles(source, target);
    }
  }

  //copy files to the contentSystem
  private void processContentSystemFiles(Location source, Location target) throws FileSystemException{
    
    String strNewDir = target.getEmbeddedFileDirectory();
    Course crs = ContextManagerFactory.getInstance().getContext().getCourse();
    File tmpDir = new File(source.getEmbeddedFileDirectory());

    //add all the files from the directory
    File children[] = tmpDir.listFiles();
    // Each file is stored under the target path that follows the course id, with backslashes
    // turned into slashes. A same-named existing file is replaced. The first failure aborts the
    // rest.
    for ( File child : children ) {
      int pos = strNewDir.indexOf(crs.getCourseId());
      String location = strNewDir.substring(pos + crs.getCourseId().length());
      location = StringUtil.replace(location, "\\", "/");
      //add the file
      try{
        ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().
            createFile(crs, location, child.getName(), new FileInputStream(child), IDocumentManager.DuplicateFileHandling.Replace, null);
      }catch(Exception exc ){
        throw new FileSystemException("Failure writig document", exc);}
      
    }
    // delete the temporary embedded files
    File src = new File(source.getEmbeddedFileDirectory());
    // The parent of the embedded-file directory is deleted, not only the directory itself.
    FileUtil.delete(src.getParentFile());
    
    // delete the course content and course root directories if they are left empty
    CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    File crsRoot = mgr.getRootDirectory(crs);
    File cntRoot = new File(crsRoot, "content");
    // The content directory is removed before the course root, so a root holding only an empty
    // content directory can also be removed.
    if (FileUtil.size(cntRoot) == 0) FileUtil.delete(cntRoot);
    if (FileUtil.size(crsRoot) == 0) FileUtil.delete(crsRoot);
    
  }
  
  //copy files to the local file system
  private void processLocalFileSystemFiles(Location source, Location target) throws FileSystemException{
    File tmpDir = new File(source.getEmbeddedFileDirectory());
    String strNewDir = target.getEmbeddedFileDirectory();
    File newDir = new File(strNewDir);
    // The target is created before the copy; the source is deleted only if the copy succeeded.
    newDir.mkdirs();

    // copy entire directory over
    try
    {
      FileUtil.copyDirectoryFiles(tmpDir, newDir);
    }
    catch (Exception exc)
    {
      throw new FileSystemException("directory copy failure", exc);
    }
    
	FileUtil.delete(tmpDir);
  }
  
  
  
  ////////////////////////////////////////////////////////////////////////////////////
  // FileSystemService deprecated file methods
  ////////////////////////////////////////////////////////////////////////////////////
  

  
  /**
   * Returns the docs directory associated with the Blackboard installation.
   * 
   * @return Docs directory in the Blackboard directory.
   */
  public File getDocsDirectory()  throws FileSystemException
  {
    try
    {
      File root = _fBlackboardDir;
      File docsDir = new File(root, "docs");
      // Only the last directory level is created; if the Blackboard directory is missing, mkdir
      // fails and the path is still returned.
      if(!docsDir.exists())
        docsDir.mkdir();
      return docsDir;
    }
    catch(Exception e)
    {
      throw new FileSystemException("could not locate docs directory", e);
    }
  }
  

  /**
   * Returns the file system path for a course in the current virtual installation.
   *
   * @param fileUri
   *            - The "FileUri" of the course directory
   * @return File path to course directory in my Blackboard data directory.
   * @throws FileSysemtException
   * @deprecated not to be used
   */
  public File getCourseDirectory(String courseFileUrl) throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    return mgr.getRootDirectory(courseFileUrl);
  }


  /**
   * Returns the file system path for a course in the current virtual installation.
   *
   * @param crs
   *            - The course
   * @return File path to course directory in my blackboard data directory.
   * @throws FileSysemtException
   * @deprecated use CourseFileManager.getRootDirectory instead 
   */
  public File getCourseDirectory(Course crs) throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    return mgr.getRootDirectory(crs);
  }


  /**
   * Return web-path for a course in the current virtual installation.
   *
   * @param fileUri
   *            - The "FileUri" of the course directory
   * @return Web-path directory relative to my VI web content directory.
   * @throws FileSysemtException
   * @deprecated use CourseFileManager.getWebRootDirectory instead
   */
  public String getWebCourseDirectory(String courseFileUrl) throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    return mgr.getWebRootDirectory(courseFileUrl);
  }


  /**
   * Return web-path for a course in the current virtual installation.
   *
   * @param crs
   *            - The course
   * @return Web-path directory relative to my VI web content directory.
   * @throws FileSysemtException
   * @deprecated use CourseFileManager.getWebRootDirectory instead
   */
  public String getWebCourseDirectory(Course crs) throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    return mgr.getWebRootDirectory(crs);
  }
  

  /**
   * Returns the absoluate root file directory for the course file system.
   *
   * @return Absolute system path to root course data.
   * @throws FileSysemtException
   * @deprecated use CourseFileManager.getRootDirectory instead
   */
  public File getRootCourseDirectory() throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    return mgr.getRootDirectory();
  }


  /**
   * Returns the file system content directory associated with a course in the
   * current virtual installation.
   *
   * @param fileUri
   *            - "FileUri" of the course containing the content
   * @param content
   *            - The content object
   * @return File path to subdirectory for content in my blackboard data directory.
   * @throws FileSysemtException
   * @deprecated use CourseContentFileManager.getContentDirectory instead with crs & cntId
   */
  public String getWebContentDirectory(String courseFileUri, Id contentId) throws FileSystemException
  {
    CourseContentFileManager mgr = (CourseContentFileManager)getFileManager(Content.DATA_TYPE);
    return mgr.getWebRootDirectory(courseFileUri, contentId);
  }


  /**
   * Returns the file system content directory associated with a course in the
   * current virtual installation.
   *
   * @param crs
   *            - The course containing the content
   * @param contentId
   *            - The unique content identifier that is used to create the web directory
   * @return File path to subdirectory for content in my blackboard data directory.
   * @throws FileSysemtException
   * @deprecated use CourseContentFileManager.getContentDirectory instead with cntId
   */
  public String getWebContentDirectory(Course crs, Id contentId) throws FileSystemException
  {
    CourseContentFileManager mgr = (CourseContentFileManager)getFileManager(Content.DATA_TYPE);
    return mgr.getWebRootDirectory(crs, contentId);
  }


  /**
   * Returns the file system content directory associated with a course in the
   * current virtual installation.
   *
   * @param fileUri
   *            - "FileUri" of the course containing the content
   * @param contentId
   *            - The unique content identifier that is used to create the web directory
   * @return File path to subdirectory for content in my blackboard data directory.
   * @throws FileSysemtException
   * @deprecated use CourseContentFileManager.getContentDirectory instead with crs & cntId
   */
  public String getWebContentDirectory(String fileUri, String contentId) throws FileSystemException
  {
   CourseContentFileManager mgr = (CourseContentFileManager)getFileManager(Content.DATA_TYPE);
   try
   {
       return mgr.getWebRootDirectory(fileUri, Id.generateId(Content.DATA_TYPE, contentId));
   }
   catch (Exception exc)
   {
     throw new FileSystemException(exc);
   }
  }


  /**
   * Returns a reference to the root directory for a content object.
   *
   * @param fileUri
   *            - The "FileUri" of the course directory
   * @param contentId
   *            - The unique content identifier that is used to create the web directory
   * @return File object reference to content directory in my blackboard data directory.
   * @throws FileSysemtException
   * @deprecated use CourseContentFileManager.getContentDirectory instead
   */
  public File getContentDirectory(String fileUri, Id contentId) throws FileSystemException
  {
    CourseContentFileManager mgr = (CourseContentFileManager)getFileManager(Content.DATA_TYPE);
    return mgr.getRootDirectory(fileUri, contentId);
  }

  /**
   * Returns a reference to the root directory for a content object.
   *
   * @param crs
   *            - The course
   * @param contentId
   *            - The unique content identifier that is used to create the web directory
   * @return File object reference to content directory in my blackboard data directory.
   * @throws FileSysemtException
   * @deprecated use CourseContentFileManager.getContentDirectory instead
   */
  public File getContentDirectory(Course crs, Id contentId) throws FileSystemException
  {
    CourseContentFileManager mgr = (CourseContentFileManager)getFileManager(Content.DATA_TYPE);
    return mgr.getRootDirectory(crs, contentId);
  }


  /**
   * Returns the web-based content directory associated with an attempt object
   * in the current virtual installation.
   *
   * @param fileUri
   *            - "FileUri" of the course
   * @param attemptId
   *            - The unique assessment attempt identifier
   * @param fileType
   *            - The type of folder (Active, History or Review).
   * @return Directory path for assessment attempt file contents in my blackboard data directory.
   * @throws FileSysemtException
   * @deprecated use GradebookFileManager.getAttemptDirectory instead
   */
  public String getWebAttemptDirectory(String fileUri, Id attemptId,
      AttemptFile.FileType fileType) throws FileSystemException
  {
    GradebookFileManager mgr = (GradebookFileManager)getFileManager(GradableItem.DATA_TYPE);
    return mgr.getWebAttemptDirectory(fileUri, attemptId.toExternalString(), fileType);
  }


  /**
   * Returns the web-based content directory associated with an attempt object
   * in the current virtual installation.
   *
   * @param fileUri
   *            - "FileUri" of the course
   * @param attemptId
   *            - The unique assessment attempt identifier
   * @param fileType
   *            - The type of folder (Active, History or Review). See AttemptFile.FileType.
   * @return Directory path for assessment attempt file contents in my blackboard data directory.
   * @throws FileSysemtException
   * @deprecated use GradebookFileManager.getAttemptDirectory instead
   */
  public String getWebAttemptDirectory(String fileUri, String attemptId,
      AttemptFile.FileType fileType) throws FileSystemException
  {
    GradebookFileManager mgr = (GradebookFileManager)getFileManager(GradableItem.DATA_TYPE);
    return mgr.getWebAttemptDirectory(fileUri, attemptId, fileType);
  }


  /**
   * Returns the web-based content directory associated with an attempt object
   * in the current virtual installation.
   *
   * @param crs
   *            - The course
   * @param attemptId
   *            - The unique assessment attempt identifier
   * @param fileType
   *            - The type of folder (Active, History or Review). See AttemptFile.FileType.
   * @return Directory path for assessment attempt file contents in my blackboard data directory.
   * @throws FileSysemtException
   * @deprecated use GradebookFileManager.getAttemptDirectory instead
   */
  public String getWebAttemptDirectory(Course crs, Id attemptId,
      AttemptFile.FileType fileType) throws FileSystemException
  {
    GradebookFileManager mgr = (GradebookFileManager)getFileManager(GradableItem.DATA_TYPE);
    return mgr.getWebAttemptDirectory(crs.getId(), attemptId, fileType);
  }


  /**
   * Returns the content directory associated with an attempt object
   * in the current virtual installation.
   *
   * @param fileUri
   *            - "FileUri" of the course
   * @param attemptId
   *            - The unique assessment attempt identifier
   * @param fileType
   *            - The type of folder (Active, History or Review).
   * @return Directory path for assessment attempt file contents in my blackboard data directory.
   * @throws FileSysemtException
   * @deprecated use GradebookFileManager.getAttemptDirectory instead
   */
  public File getAttemptDirectory(String fileUri, Id attemptId,
      AttemptFile.FileType fileType) throws FileSystemException
  {
    GradebookFileManager mgr = (GradebookFileManager)getFileManager(GradableItem.DATA_TYPE);
    return mgr.getAttemptDirectory(fileUri, attemptId, fileType);
  }


  /**
   * Returns the content directory associated with an attempt object
   * in the current virtual installation.
   *
   * @param crs
   *            - The course
   * @param attemptId
   *            - The unique assessment attempt identifier
   * @param fileType
   *            - The type of folder (Active, History or Review). See AttemptFile.FileType.
   * @return Directory path for assessment attempt file contents in my blackboard data directory.
   * @throws FileSysemtException
   * @deprecated use GradebookFileManager.getAttemptDirectory instead
   */
  public File getAttemptDirectory(Course crs, Id attemptId,
      AttemptFile.FileType fileType) throws FileSystemException
  {
    GradebookFileManager mgr = (GradebookFileManager)getFileManager(GradableItem.DATA_TYPE);
    return mgr.getAttemptDirectory(crs, attemptId, fileType);
  }


  /**
   * Returns the branding directory associated with a portal branding object
   * in the current virtual installation.
   *
   * @param portalBrandingId
   *            - The portal branding identifier
   * @return File object reference to branding directory in my blackboard data directory.
   * @throws FileSysemtException
   */
  @Deprecated
  public File getBrandingDirectory(Id portalBrandingId) throws FileSystemException
  {
    return getFileManager(Branding.DATA_TYPE).getRootDirectory(portalBrandingId);
  }


  /**
   * Returns the web-based branding directory associated with a portal branding object
   * in the current virtual installation.
   *
   * @param portalBrandingId
   *            - The branding identifier
   * @return Directory path for branding file contents in my blackboard data directory.
   * @throws FileSysemtException
   */
  @Deprecated
  public String getWebBrandingDirectory(Id portalBrandingId) throws FileSystemException
  {
    return getFileManager(Branding.DATA_TYPE).getWebRootDirectory(portalBrandingId);
  }


  /**
   * Returns the modules directory associated with a portal module object
   * in the current virtual installation.
   *
   * @param moduleId
   *            - The portal module identifier
   * @return File object reference to module directory in my blackboard data directory.
   * @throws FileSysemtException
   */
  @Deprecated
  public File getModuleDirectory(Id moduleId) throws FileSystemException
  {
    return getFileManager(Module.DATA_TYPE).getRootDirectory(moduleId);
  }


  /**
   * Returns the web-based modules directory associated with a portal module object
   * in the current virtual installation.
   *
   * @param moduleId
   *            - The module identifier
   * @return Directory path for modules file contents in my blackboard data directory.
   * @throws FileSysemtException
   */
  @Deprecated
  public String getWebModuleDirectory(Id moduleId) throws FileSystemException
  {
    return getFileManager(Module.DATA_TYPE).getWebRootDirectory(moduleId);
  }
  

  /**
   * Returns the purchasing directory associated with a purchasing object
   * in the current virtual installation.
   *
   * @param productId
   *            - The purchasing identifier
   * @return File object reference to purchasing directory in my blackboard data directory.
   * @throws FileSysemtException
   */
  @Deprecated
  public File getProductDirectory(Integer productId) throws FileSystemException
  {
    try
    {
      Class<?> clazz = Class.forName("blackboard.data.transaction.Transaction");
      DataType dType=new DataType(clazz);
      // The integer id is wrapped as a PkId of the Transaction data type, which is loaded by name,
      // so that the registered manager can resolve it.
      Id id=new PkId(DatabaseContainer.getDefaultInstance(), dType, productId.intValue(), 1);
      return getFileManager(dType).getRootDirectory(id);
    }
    catch(Exception exc)
    {
      throw new FileSystemException(exc);
    }
  }


  /**
   * Returns the web-based purchasing directory associated with a purchasing object
   * in the current virtual installation.
   *
   * @param productId
   *            - The purchasing identifier
   * @return Directory path for purchasing file contents in my blackboard data directory.
   * @throws FileSysemtException
   */
  @Deprecated
  public String getWebProductDirectory(Integer productId) throws FileSystemException
  {
    try
    {
      Class<?> clazz = Class.forName("blackboard.data.transaction.Transaction");
      DataType dType=new DataType(clazz);
      Id pId=new PkId(DatabaseContainer.getDefaultInstance(), dType, productId.intValue(), 1);
      return getFileManager(dType).getWebRootDirectory(pId);
    }
    catch(Exception exc)
    {
      throw new FileSystemException(exc);
    }
  }


  /**
   * Returns the sponsors directory associated with a sponsors object
   * in the current virtual installation.
   *
   * @param sponsorsId
   *            - The sponsors identifier
   * @return File object reference to sponsors directory in my blackboard data directory.
   * @throws FileSysemtException
   */
  @Deprecated
  public File getSponsorsDirectory(Id sponsorsId) throws FileSystemException
  {
    return getFileManager(Sponsorship.DATA_TYPE).getRootDirectory(sponsorsId);
  }


  /**
   * Returns the web-based sponsors directory associated with a sponsor object
   * in the current virtual installation.
   *
   * @param sponsorsId
   *            - The sponsors identifier
   * @return Directory path for sponsors file contents in my blackboard data directory.
   * @throws FileSysemtException
   */
  @Deprecated
  public String getWebSponsorsDirectory(Id sponsorsId) throws FileSystemException
  {
    return getFileManager(Sponsorship.DATA_TYPE).getWebRootDirectory(sponsorsId);
  }

  
  /**
   * Returns the absolute path to the root session storage directory.
   * 
   * @return Absolute directory path to session data.
   * @deprecated use getWebRootDirectory on specific manager
   */
  public File getSessionDirectoryRoot() throws FileSystemException
  {
    SessionFileManager mgr = (SessionFileManager)getFileManager(BbSessionImpl.DATA_TYPE);
    return mgr.getRootDirectory();
  }

  
  /**
   * Returns the absolute path to the root session storage directory.
   * 
   * @return Absolute directory path to session data.
   * @deprecated use getWebRootDirectory on specific manager
   */
  public String getWebSessionDirectoryRoot() throws FileSystemException
  {
    SessionFileManager mgr = (SessionFileManager)getFileManager(BbSessionImpl.DATA_TYPE);
    return mgr.getWebRootDirectory();
  }
  

  /**
   * Returns the regular course recycle directory for this course in the
   * current virtual installation.
   *
   * @param crs
   *            - The course
   * @return File object reference to the recycle directory for the course in my blackboard data directory.
   * @throws FileSysemtException
   * @deprecated use CourseFileManager.getRecycleDirectory(Id) instead
   */
  public File getRecycleDirectory(Course crs) throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    return mgr.getRecycleDirectory(crs.getId());
  }


  /**
   * Returns a reference to the directory containing message instance data.
   *
   * @param fileUri
   *            - "FileUri" of the course containing course discussion board
   *              information
   * @return Directory path for messages associated with a course.
   * @throws FileSysemtException
   * @deprecated use CourseFileManager only 
   */
  public File getMessagingDirectory(String fileUri)  throws FileSystemException
  {
	  CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
	  return mgr.getMessagingDirectory(fileUri);
  }


  /**
   * Returns a reference to the directory containing message instance data.
   *
   * @param crs
   *            - The course
   * @return Directory path for messages associated with a course.
   * @throws FileSysemtException
   * @deprecated use CourseFileManager only 
   */
  public File getMessagingDirectory(Course crs) throws FileSystemException
  {
	  CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    return mgr.getMessagingDirectory(crs.getCourseId());
  }


  /**
   * Returns a reference to the directory containing message instance data.
   * @param courseId
   *            - Id of the course containing course discussion board
   *              information
   * @return Directory path for messages associated with a course.
   * @throws FileSysemtException
   * @deprecated use CourseFileManager only 
   */
  public File getMessagingDirectory(Id courseId) throws FileSystemException
  {
	  CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    return mgr.getMessagingDirectory(courseId);
  }


  /**
   * Returns a web path to the directory containing message instance data.
   *
   * @param fileUri
   *            - "FileUri" of the course containing course discussion board
   *              information
   * @return Directory path for messages associated with a course.
   * @throws FileSysemtException
   * @deprecated use CourseFileManager only 
   */
  public String getWebMessagingDirectory(String fileUri) throws FileSystemException
  {
	  CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    try
    {
      Course crs = CourseDbLoader.Default.getInstance().loadByCourseId(fileUri);
      return mgr.getWebMessagingDirectory(crs.getId());
    }
    catch(PersistenceException exc)
    {
      throw new FileSystemException(exc);
    }
  }
  
  /**
   * Returns a web path to the directory containing message instance data.
   *
   * @param course The course containing the message.
   * @return Directory path for messages associated with a course.
   * @throws FileSysemtException
   * @deprecated use CourseFileManager only 
   */
  public String getWebMessagingDirectory(Course course) throws FileSystemException
  {
      CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
      return mgr.getWebMessagingDirectory(course.getId());
  }

  /**
   * Returns a web path to the directory containing message instance data.
   *
   * @param courseId The unique id of the course containing the message.
   * @return Directory path for messages associated with a course.
   * @throws FileSysemtException
   * @deprecated use CourseFileManager only 
   */
  public String getWebMessagingDirectory(Id courseId) throws FileSystemException
  {
      CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);  
      return mgr.getWebMessagingDirectory(courseId);
  }
  
  /**
   * Returns a reference to the directory containing collaboration document data.
   *
   * @return Directory path for collaboration documents.
   * @throws FileSysemtException
   * @deprecated Create a specific manager
   */
  public File getCollabDocDirectory() throws IOException
  {
	  CollaborationFileManager mgr = (CollaborationFileManager)getFileManager(CollabSession.DATA_TYPE);
	  return mgr.getCollabDocDirectory();
  }
  
  
  /**
   * Get web path of the associated discussion board for the given course.  Used for the message 
   * attachments in migrations and exports.
   * @deprecated Create a more specific method
   */
  public String getWebDbDirectory(String courseId, Id messageId) throws FileSystemException
  {
    DiscussionBoardFileManager mgr=(DiscussionBoardFileManager)getFileManager(Message.DATA_TYPE);

    try
    {
      Id courseIdObj=Id.UNSET_ID;
      // An empty course id maps to UNSET_ID instead of a course lookup.
      if (StringUtil.notEmpty(courseId))
      {
        Course crs = CourseDbLoader.Default.getInstance().loadByCourseId(courseId);
        courseIdObj=crs.getId();
      }
      return mgr.getWebRootDirectory(courseIdObj, messageId);
    }
    catch(PersistenceException exc)
    {
      throw new FileSystemException(exc);
    }
  }
  

  /**
   * Get web path of the associated discussion board for the given course.  Used for the message 
   * attachments in migrations and exports.
   * @deprecated Create a more specific method
   */
  public String getWebDbDirectory(Course course, Id messageId) throws FileSystemException
  {
	// A null course is passed on as UNSET_ID.
	Id courseIdObj=(course!=null?course.getId():Id.UNSET_ID);
	DiscussionBoardFileManager mgr=(DiscussionBoardFileManager)getFileManager(Message.DATA_TYPE);
	return mgr.getWebRootDirectory(courseIdObj, messageId);
  }
  

  /**
   * Get web path of the associated discussion board for the given course.  Used for the message 
   * attachments in migrations and exports.
   * @deprecated Create a more specific method
   */
  public String getWebDbDirectory(String courseId, String messageId) throws FileSystemException
  {
    DiscussionBoardFileManager mgr=(DiscussionBoardFileManager)getFileManager(Message.DATA_TYPE);

    try
    {
      Id courseIdObj=Id.UNSET_ID;
      if (StringUtil.notEmpty(courseId))
      {
        Course crs = CourseDbLoader.Default.getInstance().loadByCourseId(courseId);
        courseIdObj=crs.getId();
      }
      return mgr.getWebRootDirectory(courseIdObj, Id.generateId(blackboard.data.message.Message.DATA_TYPE, messageId));
    }
    catch(PersistenceException exc)
    {
      throw new FileSystemException(exc);
    }
  }


  /**
   * Get the directory of the associated discussion board for the given course.
   * @deprecated Create a more specific method
   */
  public File getDbDirectory(String courseId, Id messageId) throws FileSystemException
  {
    DiscussionBoardFileManager mgr=(DiscussionBoardFileManager)getFileManager(Message.DATA_TYPE);

    try
    {
      Id courseIdObj=Id.UNSET_ID;
      if (StringUtil.notEmpty(courseId))
      {
        Course crs = CourseDbLoader.Default.getInstance().loadByCourseId(courseId);
        courseIdObj=crs.getId();
      }
      return mgr.getRootDirectory(courseIdObj, messageId);
    }
    catch(PersistenceException exc)
    {
      throw new FileSystemException(exc);
    }
  }


  /**
   * Get the directory of the associated discussion board for the given course.
   * @deprecated Create a more specific method
   */
  public File getDbDirectory(Course course, Id messageId) throws FileSystemException
  {
  	Id courseIdObj=(course!=null?course.getId():Id.UNSET_ID);
  	DiscussionBoardFileManager mgr=(DiscussionBoardFileManager)getFileManager(Message.DATA_TYPE);
  	return mgr.getRootDirectory(courseIdObj, messageId);
  }  
  
  
  
  ////////////////////////////////////////////////////////////////////////////////////
  // private utilities
  ////////////////////////////////////////////////////////////////////////////////////

  
  /**
   * Creates a message from the platform resource bundle based on the specified key.
   * 
   * @param key   Key identifying the message in the platform resource bundle
   * @return   The compiled message from the resource bundle.
   */
  private String buildMessage(String key)
  {
    String msg = BundleManagerFactory.getInstance().getBundle("platform").getString(key);
      
    return msg;
  }
}
