package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.data.registry.Registry;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.io.File;

/**
 * Class to deal with attempt file, an attachment of an attempt.
 * Only the file's size, not its contents, is kept by this object.
 *
 */
public class AttemptFile
   extends BbObject
{

  /**
   * Action. Conforms to the classification of the File.
   * 
   */
  public static final class Action extends BbEnum
  {

    private Action(String externalString)
    {
      super(externalString);
    }
    
    public static Action[] getValues() 
    {
      return (Action[])BbEnum.getValues(Action.class);
    }

    public static Action fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Action)BbEnum.fromExternalString(externalString, Action.class);
    }

    public static Action fromFieldName(String fieldName)
    {
      return (Action)BbEnum.fromFieldName(fieldName, Action.class);
    }
    
    public static final Action LINK = new Action("LINK");
    public static final Action EMBED = new Action("EMBED");
    public static final Action PACKAGE = new Action("PACKAGE");        
    /**
     * LINK is the default action that new attempt files start with in the constructor.
     */
    public static final Action DEFAULT = (Action)defineDefault(LINK);
  }
  
  /**
   * FileType.
   * 
   * 
   */
  public static final class FileType extends BbEnum
  {

    private FileType(String externalString)
    {
      super(externalString);
    }

    public static FileType[] getValues() 
    {
      return (FileType[])BbEnum.getValues(FileType.class);
    }
            
    public static FileType fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (FileType) BbEnum.fromExternalString(externalString, FileType.class);
    }

    public static FileType fromFieldName(String fieldName)
    {
      return (FileType)BbEnum.fromFieldName(fieldName, FileType.class);
    }
    
    /**the file is a student file */
    public static final FileType STUDENT = new FileType("STUDENT");
    /**the file is an instructor comment file */
    public static final FileType INSTRUCTOR_COMMENTS = new FileType("INSTRUCTOR_COMMENTS");
    /**the file is an instructor notes file */
    public static final FileType INSTRUCTOR_NOTES = new FileType("INSTRUCTOR_NOTES");
    /**default file type */
    public static final FileType DEFAULT = (FileType) defineDefault(STUDENT); 
    
  }
  
  /**
   * This is the bbType that internally represents All the bbAttributes.
   */
  public static final DataType DATA_TYPE=new DataType(AttemptFile.class);

  /**
   * Constructs new empty AttemptFile initialized appropriately.
   */
  public AttemptFile()
  {
    // initialize IS_RECYCLED as false
    _bbAttributes.setBoolean(AttemptFileDef.IS_RECYCLED, false);
    // initalize the SIZE as 0L
    _bbAttributes.setLong(AttemptFileDef.SIZE, 0L);
    // initialize the ACTION
    _bbAttributes.setBbEnum(AttemptFileDef.ACTION, Action.DEFAULT);
    // initialize the FILE_TYPE
    _bbAttributes.setBbEnum(AttemptFileDef.FILE_TYPE, FileType.DEFAULT);    
    // initialize NAME
    _bbAttributes.setString(AttemptFileDef.NAME, null);
    // initialize LINK_NAME
    _bbAttributes.setString(AttemptFileDef.LINK_NAME, null);
    // initialize PARENT_ID
    _bbAttributes.setId(AttemptFileDef.PARENT_ID, null);    
    // initialize ATTEMPT_ID
    _bbAttributes.setId(AttemptFileDef.ATTEMPT_ID, Id.UNSET_ID);
    // intialize REGISTRY
    _bbAttributes.setObject(AttemptFileDef.REGISTRY); 
  }
  
  /**
   * Constructs new AttemptFile from a BbFile.<p>
   *
   * Only the size of the given file is taken over.
   * @param file BbFile
   */
  public AttemptFile(BbFile file)
  {
    this();
    // Only the size is taken from a BbFile; the name and everything else keep the defaults set by
    // this().
    setSize(file.getSize());
  }

  /**
   * Constructs new AttemptFile from a File.<p>
   *
   * The size and name of the given file are taken over; the file must exist.
   * 
   * 
   * @param file File
   */
  public AttemptFile(File file)
  {
    this();
    // A missing file is rejected before anything is read, because File.length() returns 0 for a
    // file that does not exist and would pass silently.
    if (!file.exists())
    {
      throw new IllegalArgumentException();
    }

    setSize(file.length());
    
    // Only the last path element is stored as the name, not the full path.
    setName(file.getName());
  }

  /**
   * @return the action being performed on the file
   */
  public Action getAction()
  {
    return (Action) _bbAttributes.getBbEnum(AttemptFileDef.ACTION);        
  }
  
  /**
   * Sets the action to be performed on the files
   * @param action
   */
  public void setAction(Action action)
  {
    _bbAttributes.setBbEnum(AttemptFileDef.ACTION, action);
  }
  
    
  /**
   * get file size
   * @return size (long)
   */
  public long getSize ()
  {
    return _bbAttributes.getSafeLong(AttemptFileDef.SIZE);
  }

  /**
   * set file size
   * @param size
   */
  public void setSize (long size)
  {
    _bbAttributes.setLong(AttemptFileDef.SIZE, size);
  }

  /**
   * get the name associated with the file 
   * @return The name associated with the file 
   */
  public String getName()
  {
    return _bbAttributes.getSafeString(AttemptFileDef.NAME);
  }

  /**
   * set the name of the file 
   * @param name name of file to set
   */
  public void setName(String name)
  {
    _bbAttributes.setString(AttemptFileDef.NAME, name);
  }

  /**
   * get the name associated with the link file pointer
   * @return the name associated with the score file link
   */
  public String getLinkName()
  {
    return _bbAttributes.getSafeString(AttemptFileDef.LINK_NAME);
  }

  /**
   * set the name associated with the link file pointer
   * @param name file name to set for a score file link
   */
  public void setLinkName(String name)
  {
    _bbAttributes.setString(AttemptFileDef.LINK_NAME, name);
  }
  
  /**
   * get the parentId associated with the file link
   * @return The parentId associated with the score file link
   */
  public Id getParentId()
  {
    return _bbAttributes.getSafeId(AttemptFileDef.PARENT_ID);
  }

  /**
   * set the parent id associated with the score file link
   * @param parentId parent id to set for a score file link
   */
  public void setParentId(Id parentId)
  {
    _bbAttributes.setId(AttemptFileDef.PARENT_ID, parentId);
  }

  /**
   * set the attempt id
   * @param attemptId attempt id
   */
  public void setAttemptId(Id attemptId)
  {
    _bbAttributes.setId(AttemptFileDef.ATTEMPT_ID, attemptId);
  }

  /**
   * get the attempt's id
   * @return the attempt id
   */
  public Id getAttemptId()
  {
    return _bbAttributes.getId(AttemptFileDef.ATTEMPT_ID);
  }

  /**
   * determine the file type for the attempt
   * @return the file's type
   */
  public FileType getFileType()
  {
    return (FileType) _bbAttributes.getBbEnum(AttemptFileDef.FILE_TYPE);
  }

  /**
   * set the file's type
   * @param fileType file type to set
   */
  public void setFileType(FileType fileType)
  {
    _bbAttributes.setBbEnum(AttemptFileDef.FILE_TYPE, fileType);
  }

  /**
   * @return the registry
   */
  public Registry getRegistry()
  {
      return (Registry) _bbAttributes.getObject(AttemptFileDef.REGISTRY);      
  }

  /**
   * @param reg registry to set
   */
  public void setRegistry(Registry reg)
  {
      _bbAttributes.setObject(AttemptFileDef.REGISTRY, reg);
  }

  /**
   * Return the data type for this object.
   * @return The DataType for this class.
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
