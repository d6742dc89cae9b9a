/*
 * Declares group file exchange operations: listing, adding and deleting a group's files, and
 * checking access; add and delete are marked @Transaction.
 */
package blackboard.platform.group.fileexchange;

import blackboard.db.Transaction;
import blackboard.persist.Id;

import java.io.File;
import java.util.Collection;

public interface GroupFileManager
{
  Collection<GroupFile> getGroupFiles(Id groupId);

  @Transaction
  void addFile(Id groupId, String givenFileName, File file, String fileName);

  @Transaction
  boolean deleteFile(Id fileId, Id groupId);

  boolean canAccessFileExchange(Id groupId);
}
