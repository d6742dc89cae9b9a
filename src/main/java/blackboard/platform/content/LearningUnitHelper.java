package blackboard.platform.content;

import blackboard.data.content.Content;
import blackboard.data.content.Lesson;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;

import java.util.List;

/**
 * This class contains some utility methods for manipulating and finding Content Items.
 */
public class LearningUnitHelper
{
    /**
     * Find the Learning Unit that the current Context is in relation to.
     * 
     * @return  The Learning Unit that should be used.
     * @throws PersistenceException
     */
    public static Lesson getContainingLearningUnit() throws PersistenceException
    {
        // Only a content context yields a unit; any other context returns null without touching
        // the database.
        Context context = ContextManagerFactory.getInstance().getContext();

        // If we're in a content context, we'll query the ContentDbLoader for the content.
        if (context.hasContentContext())
        {
            return getContainingLearningUnit(context.getContent());
        }

        return null;
    }

    /**
     * Find the Learning Unit that contains the specified Content item.
     * 
     * @param aContent A Content Item to get the Learning Unit for.
     * @return  The Learning Unit that should be used.
     * @throws PersistenceException
     */
    public static Lesson getContainingLearningUnit(Content aContent) throws PersistenceException
    {
        // Get the parent path from the ContentDbLoader
        List<Content> contentList = ContentDbLoader.Default.getInstance().loadContentPath(
                aContent.getId());

        // Find the first Learning Unit and return.
        for (Content content : contentList)
        {
            // The path list is walked in the order loadContentPath returns it, so the first lesson
            // in that order wins when lessons are nested.
            if (content.getIsLesson())
            {
                // The cast relies on getIsLesson() being true only for objects that are Lesson
                // instances.
                return (Lesson) content;
            }
        }

        // There might not be a Learning Unit in the list if there is no parent,
        // or that parent is a top level folder. Since we can use the content we
        // started with if it is a Learning Unit.
        if (aContent.getIsLesson())
        {
            // The item itself is checked only after its path, so an enclosing lesson found in the
            // path takes precedence over the item.
            return (Lesson) aContent;
        }

        // Null means neither the path nor the item is a lesson; callers must handle it.
        return null;
    }
}
