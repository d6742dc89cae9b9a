/*
 * Getter and setter pairs for one bookmark row: file entry path, title, folder flag, parent id and
 * user id, with no behaviour of its own.
 */
package blackboard.platform.contentsystem.data;

import blackboard.persist.Id;

/**
 * Represents a row in the Bookmark table.
 */
public interface IBookmark
{
  String getFileEntryPath();
  void setFileEntryPath(String path);

  String getTitle();
  void setTitle(String title);

  boolean getFolderInd();
  void setFolderInd(boolean folderInd);

  Id getParentId();
  void setParentId(Id parentId);

  Id getUserId();
  void setUserId(Id userId);
}
