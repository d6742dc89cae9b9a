package blackboard.data.discussionboard.datamanager;

/**
 * The forum service as ForumManagerImpl offers it.
 */
public interface ForumManagerEx extends ForumManager
{
}
