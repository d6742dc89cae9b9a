package blackboard.platform.contentarea;

import blackboard.data.BbFile;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * A file attached to a content area, stored either locally or in the content system.
 */
public class Attachment implements Identifiable
{
  /** STATIC DATA TYPE */
  public static final DataType DATA_TYPE = new DataType(Attachment.class);

  /** Controls whether a local file is physically copied by {@link #copy} */
  public enum CopyMode
  {
    /**
     * Only affects LOCAL sources; CS sources are always downloaded to a new temporary file.
     */
    COPY_LOCAL_FILE,
    DO_NOT_COPY_LOCAL_FILE
  }

  /** Type of storage for the attachment data */
  public static enum StorageType
  {
    /** Indicates that the attachment data is stored locally */
    LOCAL,
    /** Indicates that the attachment data is contained within the CS engine */
    CS;

    private static final String[] DB_VALUES;

    /**
     * The names are built once in declaration order, so DB_VALUES[i] matches values()[i].
     */
    static
    {
      StorageType[] values = StorageType.values();
      DB_VALUES = new String[values.length];
      for (int i = 0; i < DB_VALUES.length; i++)
        DB_VALUES[i] = values[i].name();
    }

    public static final String[] dbValues()
    {
      // The shared array itself is returned; a caller that writes into it changes the values seen
      // by every caller.
      return DB_VALUES;
    }
  }

  public enum FileAction
  {
    /** Indicates that the file is displayed inline in the HTML */
    BRKIMG,
    /** Indicates that the file is displayed as a link on the screen */
    LINK,
    /** Indicates that the file is displayed as an iframe in the HTML */
    EMBED,
    /** Indicates that the entry was created from a package */
    PACKAGE;

    private static final String[] DB_VALUES;

    /**
     * Same ordering rule as StorageType: DB_VALUES[i] is the name of values()[i].
     */
    static
    {
      FileAction[] values = FileAction.values();
      DB_VALUES = new String[values.length];
      for (int i = 0; i < DB_VALUES.length; i++)
        DB_VALUES[i] = values[i].name();
    }

    public static final String[] dbValues()
    {
      return DB_VALUES;
    }
  }


  /** CONSTRUCTOR */
  public Attachment()
  {
  }

  /** METHODS */
  /**
   * Creates a local instance of the ContentArea attachment class
   * @param origFile   the file to copy
   * @return Attachment
   */
  public static final Attachment newLocalInstance(BbFile origFile)
  {
    Attachment attachment = new Attachment();
    attachment._storageType = StorageType.LOCAL;
    attachment._fileName = origFile.getFilename();
    attachment._fileSize = origFile.getSize();
    attachment._file = origFile.getFile();
    // Error check for sanity.
    if (null == attachment._file)
      throw new IllegalArgumentException();
    return attachment;
  }

  /**
   * This creates an instance of an Attachment where the file storageType is set to CS,
   * and the fileName and fileSize are taken from the BBFile provided.
   *
   * @param origFile  The BBFile to base the data from
   * @return Attachment
   */
  public static final Attachment newCSInstance(BbFile origFile)
  {
    Attachment attachment = new Attachment();
    attachment._storageType = StorageType.CS;
    attachment._fileName = origFile.getFilename();
    attachment._fileSize = origFile.getSize();

    // Obtain the webdav location for the attachment from the CMS.
    attachment._linkName = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()
        .getRelativeWebDAVURI(origFile.getPath());

    // Error if the linkname was not set by the above code.
    if (null == attachment._linkName)
      throw new IllegalArgumentException();
    return attachment;
  }

  /**
   * Copy an attachment that is hosted either in a file or in content system
   * @param source the source attach file to be copied
   * @param mode enum flag with COPY_LOCAL_FILE to copy the local file into a new temporary file;
   * this flag is ignored when the file is hosted in a content system service
   * @return newly created Attachment object with the file hosted in local file system
   * @throws IOException
   */
  public static final Attachment copy(Attachment source, CopyMode mode)
    throws IOException
  {
    Attachment target = new Attachment();
    // The copy is always LOCAL, whatever the source storage type.
    target._storageType = StorageType.LOCAL;
    target._fileName = source._fileName;
    target._fileSize = source._fileSize;
    target._fileAction = source._fileAction;
    // The link name is carried over even though the copy is local, so getFileName can still fall
    // back to it.
    target._linkName = source._linkName;

    if (source._storageType == StorageType.LOCAL)
    {
      // With DO_NOT_COPY_LOCAL_FILE the target's file stays null, so it shares no File with the
      // source.
      if (mode == CopyMode.COPY_LOCAL_FILE)
      {
        // Copy the data directly to a new file.
        if (null == source._file)
          throw new NullPointerException("source file cannot be null");
        // createTempFile needs a prefix of at least three characters, so a shorter file name
        // throws IllegalArgumentException.
        target._file = File.createTempFile(target._fileName, null);
        FileUtil.copyFile(source._file, target._file);
      }
      // if DO_NOT_COPY_LOCAL_FILE specified, we don't copy the physical file.
    }
    else if (source._storageType == StorageType.CS)
    {
      // Copying from a CMS file requires a call to the CMS WebDAV API to get
      // the data into a local file.

      if (null == source._linkName)
        throw new NullPointerException("source linkname cannot be null");

      // Obtain the filename from the linkName.
      String targetFileName = extractFileName(source);

      // The WebDAV call only needs the part of the link name that follows
      // "/bbcswebdav".
      String location = source._linkName.substring("/bbcswebdav".length());

      // Copy the data from CMS to the target local file.
      target._file = File.createTempFile(targetFileName, null);
      // The checked FileSystemException is wrapped unchecked so the method only declares
      // IOException.
      try
      {
        ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()
          .writeToLocalFileSystem(location, target._file);
      }
      catch (FileSystemException e)
      {
        throw new RuntimeException("Attachment File could not be copied from CMS to Local " +
            "File System", e);
      }

    }
    else
      throw new IllegalArgumentException();

    return target;

  }

  /**
   * Helper function to extract the filename from the file's linkName
   * @param source the attachment whose link name is used
   * @return the part of the link name after the last slash
   */
  private static String extractFileName(Attachment source)
  {
    // Obtain the filename from the linkName.
    int pos = source._linkName.lastIndexOf("/");
    // A link name without a slash is used whole, e.g. "a.txt" stays "a.txt"; "/x/a.txt" gives
    // "a.txt".
    if (pos == -1)
      return source._linkName;

    return source._linkName.substring(pos + 1);
  }

  /* @see blackboard.data.Identifiable#getDataType() */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  /**
   * Returns the createdDate
   * @return createdDate
   */
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }
  /**
   * Returns the file
   * @return the file
   */
  public File getFile()
  {
    return _file;
  }
  /**
   * Sets the file
   * @param file
   */
  public void setFile(File file)
  {
    _file = file;
  }
  /**
   * Helper function to display/mangle the file
   * @return the file action
   */
  public FileAction getFileAction()
  {
    return _fileAction;
  }
  /**
   * Helper function to display/mangle the file
   * @param fileAction
   */
  public void setFileAction(FileAction fileAction)
  {
    _fileAction = fileAction;
  }

  public String getFileName()
  {
    // A null or empty display name falls back to the last segment of the link name.
    if (_fileName == null || _fileName.length() == 0)
    {
      String name = getFileNameFronLinkName();

      return name;
    }

    return _fileName;
  }

  private String getFileNameFronLinkName()
  {
    if (_linkName == null)
      return _fileName;

    // With no slash lastIndexOf gives -1, which the increment turns into 0, so the whole link name
    // is returned.
    int index = _linkName.lastIndexOf('/');
    index++;

    return _linkName.substring(index);
  }

  public void setFileName(String fileName)
  {
    _fileName = fileName;
  }
  /**
   * Returns the size of the file
   * @return size of the file
   */
  public long getFileSize()
  {
    return _fileSize;
  }
  /**
   * Sets the size of the file
   * @param fileSize size of the file
   */
  public void setFileSize(long fileSize)
  {
    _fileSize = fileSize;
  }

  public String getLinkName()
  {
    return _linkName;
  }

  public void setLinkName(String linkName)
  {
    _linkName = linkName;
  }
  /**
   * Returns the id of the parent object
   * @return Id    the id of the parent object
   */
  public Id getParentId()
  {
    return _parentId;
  }
  /**
   * set the id of the parent object
   * @param id    the id of the parent object
   */
  public void setParentId(Id id)
  {
    _parentId = id;
  }
  /**
   * @return flag indicating whether attachment has been marked for deletion
   */
  public boolean isRecycled()
  {
    return _recycled;
  }

  /**
   * Mark attachment for deletion.
   * @param recycled
   */
  public void setRecycled(boolean recycled)
  {
    _recycled = recycled;
  }

  public StorageType getStorageType()
  {
    return _storageType;
  }

  public void setStorageType(StorageType storageType)
  {
    _storageType = storageType;
  }

  /**
   * Sets the created date
   * @param createdDate
   */
  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }
  /**
   * Returns the modifiedDate
   * @return modifiedDate
   */
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }
  /**
   * Sets the modified date
   * @param modifiedDate
   */
  public void setModifiedDate(Calendar modifiedDate)
  {
    _modifiedDate = modifiedDate;
  }
  /**
   * Gets the id
   * @return id
   */
  public Id getId()
  {
    return _id;
  }
  /**
   * Sets the id
   * @param id
   */
  public void setId(Id id)
  {
    _id = id;
  }

  /** DATA MEMBERS */
  private Id _id = Id.UNSET_ID;
  private Id _parentId = Id.UNSET_ID;
  private Calendar _createdDate;
  private Calendar _modifiedDate;
  private boolean _recycled = false;
  /** storageType default is LOCAL */
  private StorageType _storageType = StorageType.LOCAL;
  private FileAction _fileAction = FileAction.LINK;
  private String _fileName;        // the displayable file name
  /**
   * -1 marks a size that has not been set.
   */
  private long _fileSize = -1;
  private String _linkName;        // the non-displayable file name
  private File _file;
}
