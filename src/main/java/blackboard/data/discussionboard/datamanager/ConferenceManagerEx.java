package blackboard.data.discussionboard.datamanager;

/**
 * The conference service as ConferenceManagerImpl offers it.
 */
public interface ConferenceManagerEx extends ConferenceManager
{
}
