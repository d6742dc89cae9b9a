package blackboard.data.discussionboard.datamanager;

/**
 * The message service as MessageManagerImpl offers it.
 */
public interface MessageManagerEx extends MessageManager
{
}
