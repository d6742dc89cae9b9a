/*
 * Declares a single lookup that returns a user's bookmarks by user Id as a list of IBookmark
 * subtypes.
 */
package blackboard.platform.contentsystem.manager;

import blackboard.persist.Id;
import blackboard.platform.contentsystem.data.IBookmark;

import java.util.List;

public interface BookmarkManager
{
    /**
     * @param userId
     * @return List
     */
    public List<? extends IBookmark>  loadBookmarksByUserId(Id userId);
}
