package blackboard.platform.batch.enroll;

import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An operation to be queued after batch enrollment completes.
 */

public class PostBatchEnrollOperation extends BaseQueuedOperation
{

    /**
     * Constant for source name argument.
     */
    public static final String SOURCE_NAME_ARG = "source.name";

    /**
     * Constant for argument whether request is from command line or UI.
     */
    public static final String IS_COMMAND_LINE_ARG = "is.command.line";

    /**
     * Constant for argument list of course Ids.
     */
    public static final String COURSE_IDS = "course.ids";

    /**
     * Listeners are loaded once per class load; if the registry fails, the list stays empty and
     * execute notifies no one.
     */
    static List<BatchEnrollmentEventListener> _handlerClasses = new ArrayList<BatchEnrollmentEventListener>();

    static
    {
        try
        {
            Collection<BatchEnrollmentEventListener> batchEnrollEventListeners =
                    ExtensionRegistryFactory.getInstance().getExtensions(
                            BatchEnrollmentEventListener.POST_BATCH_ENROLL_EXTENSION_POINT);
            _handlerClasses.addAll(batchEnrollEventListeners);
        }
        catch (Exception e)
        {
            LogServiceFactory.getInstance().logWarning("Could not load event handlers", e);
        }
    }

    /**
     * Sets the initial status of the operation to complete.
     */
    public PostBatchEnrollOperation()
    {
        // The status starts as COMPLETE; execute reports listener failures through its result key,
        // not through this status.
        _status = QueueTask.Status.COMPLETE;
    }

    /**
     * Process the operation by notifying every registered batch enrollment listener.
     */
    public String execute()
    {
        String results = "post.enroll.users.msg.post.operation.successful";
        // Unreadable arguments turn into an empty map, so listeners are still called, with a null
        // course set, a null source and false.
        Map<String, ?> argMap = getArguments(_task.getArguments());
        String sourceName = (String)argMap.get(SOURCE_NAME_ARG);
        boolean isCommandLineRequest = Boolean.parseBoolean((String)argMap.get(IS_COMMAND_LINE_ARG));
        Set<String> courseIdSet = (Set<String>)argMap.get(COURSE_IDS);
        // A listener that fails does not stop the rest; any single failure changes the overall
        // result to the error key.
        for (BatchEnrollmentEventListener listener : _handlerClasses)
        {
            try
            {
                listener.batchEnrollCompleted(courseIdSet, sourceName, isCommandLineRequest);
            }
            catch (Exception e)
            {
                LogServiceFactory.getInstance().logError(
                        "Error processing Batch Enrollment event handler:" + listener.getClass().getName(), e);
                results = "post.enroll.users.msg.post.operation.error";

            }
        }

        // The result is "bundle|key" and names the batch_tools bundle.
        return "batch_tools|" + results;
    }

    /*
     * Converts the serialized arguments string to a map
     * 
     * @param args serialized arguments
     * 
     * @return map of arguments, empty if they could not be deserialized
     */
    private Map<String, ?> getArguments(String args)
    {
        Map<String, ?> argMap = null;
        try
        {
            argMap = (Map<String, ?>)ObjectSerializer.deSerializeObject(args);
        }
        catch (Exception e)
        {
            // Any deserialization failure, including a null argument string, yields an empty map
            // instead of an exception.
            argMap = new HashMap<String, Object>();
        }
        return argMap;
    }
}
