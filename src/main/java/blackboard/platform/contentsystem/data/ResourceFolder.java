package blackboard.platform.contentsystem.data;

import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * A specialization of Resource used to interact with a folder
 * 
 * 
 */
public interface ResourceFolder extends Resource
{
  /**
   * Retrieves a directory listing for this folder.  These entries
   * are just child paths relative to the current folder (not recursive).
   */
  public List<String> getDirectoryListing() throws PersistenceException;
}
