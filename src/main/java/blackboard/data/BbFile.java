package blackboard.data;

import java.io.File;

/**
 *  This is a fairly generic representation of a file, or file pointer, that can
 *  be used by the file storage framework.
 */
public class BbFile
{
  /// Instance members
  /// The path to the file.
  private String _path = "";

  /// The File object backing this file.
  private File _file;

  /// This is the filename that will be used for the file, if a system created
  /// identifier
  private String _filename = "";

  /// Must the file be moved from the path provided or can the file remain in
  /// place and just be read from there.
  private boolean _bIsMovable = true;

  /**
   * Defines a flag value for the size of a file object.  This constant is
   * used to indicate that the file size is unknown.
   */
  public static final long UNKNOWN_SIZE = -1;

  /// The size of the file, in bytes
  private long _size = UNKNOWN_SIZE;

  /**
   * Constructor for an unknown BbFile (may be a placeholder for an identifier
   * for an existing BbFile in the database).
   */
  public BbFile()
  {
    _path = "";
    _size = UNKNOWN_SIZE;
  }

  /**
   * Constructor for a file that is upaloaded.
   *
   * @param file     File representing the already-uploaded file.
   * @param sFilename filename given by the uploading client, if available
   */
  public BbFile(File file, String sFilename)
  {
    // The path is taken from the absolute path, so two BbFiles for the same file compare equal
    // however it was named. The size is read from disk here; File.length() gives 0 for a missing
    // file, not UNKNOWN_SIZE.
    this(file.getAbsolutePath());
    _file = file;
    _filename = sFilename;
    _size = file.length();
  }

  /**
   * Constructor for a file that is already on the server.
   *
   * @param file     File representing the already-uploaded file.
   * @param sFilename filename given by the uploading client, if available
   * @param bIsMove  whether the file can be moved (true) or must remain
   *                 (false)
   */
  public BbFile(File file, String sFilename, boolean bIsMove)
  {
    // Same as the two-argument constructor, except that the movable flag is caller-chosen instead
    // of defaulting to true.
    this(file.getAbsolutePath());
    _file = file;
    _filename = sFilename;
    _size = file.length();
    _bIsMovable = bIsMove;
  }

  /**
   * Constructor for a file that has not yet been saved.
   *
   * @param sPath where to save the file after validation
   */
  public BbFile(String sPath)
  {
    // No File object is attached, so getFile() returns null for files built from a path alone.
    _path = sPath;
    _size = UNKNOWN_SIZE;
  }

  /**
   * Constructor for a file that has not yet been saved.
   *
   * @param sPath     where to save the file after validation
   * @param lFileSize size of the file, in bytes
   */
  public BbFile(String sPath, long lFileSize)
  {
    // The size is stored unchecked; callers pass UNKNOWN_SIZE (-1) when they do not know it.
    _path = sPath;
    _size = lFileSize;
  }

  /**
   * Accessor method to the File representation of this object. Used during
   * validation.
   *
   * @return the file
   */
  public File getFile()
  {
    return _file;
  }

  /**
   * Accessor method to file name. Used to create the file.
   * @return the filename
   */
  public String getFilename()
  {
    return _filename;
  }

  /**
   * Setter method to file name.
   *
   * @param filename the filename
   */
  public void setFilename(String filename)
  {
    _filename = filename;
  }

  /**
   * Accessor method to get the move-ability of this file.
   *
   * @return true if this file is moveable by system. False otherwise.
   */
  public boolean getIsMoveable()
  {
    return _bIsMovable;
  }

  /**
   * Mutator method to set the move-ability of this file.
   *
   * @param val
   */
  public void setIsMovable(boolean val)
  {
    _bIsMovable = val;
  }

  /**
   * Accessor method for path.
   *
   * @return the path
   */
  public String getPath()
  {
    return _path;
  }

  /**
   * Accessor method to the size of the file.
   *
   * @return the size of the file, in bytes
   */
  public long getSize()
  {
    return _size;
  }

  /**
   * Equals check
   *
   * @param obj Object to check
   * @return true if equal, false otherwise
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof BbFile)
    {
      BbFile target = (BbFile) obj;
      // Equality uses only size and path; filename, movability and the File object are ignored. A
      // null path here throws, although hashCode tolerates it.
      return (_size == target._size) &&
             (_path.equals(target._path));
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Folds path and size the same way equals compares them, so equal objects hash alike. The
    // size's high and low 32 bits are XORed, e.g. size 5 contributes 5.
    result = prime * result + ((_path == null) ? 0 : _path.hashCode());
    result = prime * result + (int) (_size ^ (_size >>> 32));
    return result;
  }

  /**
   * Returns String representation of this object.
   */
  @Override
  public String toString()
  {
    return "BbFile{" + "path=" + _path + ", size=" + _size + '}';
  }
}
