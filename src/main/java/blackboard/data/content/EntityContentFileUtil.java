/*
 * Converts entity file records into BbFile objects. Locally stored files are resolved to an
 * on-disk path under the entity's root directory, and other files are described only by their name
 * and size. The list overload applies the single-item conversion to each record in order.
 */
package blackboard.data.content;

import blackboard.data.BbFile;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This utility class is used to convert EntityContentFile's
 * to concrete content files.
 */
public class EntityContentFileUtil
{
  public static List<BbFile> extractBbFile(List<EntityContentFile> source)
     throws FileSystemException
  {
    // Keeps the input order; an empty list yields an empty list, and a FileSystemException from
    // any element stops the whole conversion.
    Iterator<EntityContentFile> iterObj = source.iterator();
    List<BbFile> objValue = new ArrayList<BbFile>();
    while (iterObj.hasNext()) 
    {
      objValue.add(extractBbFile(iterObj.next()));
    }
    return objValue;
  }
  
  public static BbFile extractBbFile(EntityContentFile source)
     throws FileSystemException
  {
    BbFile bbFile = null;
    if (source.getStorageType() == EntityContentFile.StorageType.LOCAL)
    {
      // The file manager is chosen by the data type of the entity id, so courses and other entity
      // kinds can each resolve their own root directories.
      FileManager fMgr = FileSystemServiceFactory.getInstance().getFileManager(source.getEntityId().getDataType()); 
      File fPath = fMgr.getRootDirectory(source.getEntityId());
      // Path layout: entity root, then the file record's external id as a folder, then the file
      // name.
      fPath = new File(fPath, source.getId().toExternalString());
      fPath = new File(fPath, source.getName()); 
      // Resolves the name actually used on disk, which may be an encoded form of the record's
      // name; the BbFile keeps the original name for display.
      fPath = FileUtil.findEncodedFileName(fPath);
      bbFile = new BbFile(fPath, source.getName(), false);
    }
    else
    {
      // Files not stored locally carry no path, only their name and recorded size.
      bbFile = new BbFile(source.getName(), source.getSize());
    }
    return bbFile;
  }
}
