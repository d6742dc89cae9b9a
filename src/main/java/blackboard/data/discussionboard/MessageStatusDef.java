/*
 * Attribute keys under which MessageStatus stores each value in its attribute map; a getter and
 * its setter must use the same key.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObjectDef;
import blackboard.util.lang.Prerelease;

/**
 * Prerelease
 *  Definitions
 *
 */

@Prerelease
public interface MessageStatusDef extends BbObjectDef
{

    /**
     * MessageStatus seeds these three keys with -1, and getAncestorObject reads an ANCESTOR of -1
     * as no ancestor.
     */
    public static final String ANCESTOR_DISTANCE = "Ancestor_Distance";
    public static final String ANCESTOR = "Ancestor";
    public static final String PARENT_POSITION = "Parent_Position";
    public static final String READ_IND = "Read_Ind";
    public static final String IMPORTANT_IND = "Important_Ind";
    public static final String ATTACHMENT_IND = "Attachment_Ind";
    public static final String SUBSCRIBED_IND = "Subscribed_Ind";
    public static final String TOPIC = "topic";
    public static final String NUMBER_OF_CHILDREN = "number_of_children";
    public static final String NUMBER_OF_CHILDREN_NODRAFT = "number_of_children_nodraft";
    public static final String TOTAL_VIEWS = "Total_Views";
    public static final String AVERAGE_RATING = "Average_Rating";

    /**
     * These start at 0; unread counts subtract READ_COUNT from TOTAL_COUNT, so 5 total and 3 read
     * give 2 unread.
     */
    public static final String TOTAL_COUNT = "TotalCount";
    public static final String READ_COUNT = "ReadCount";
}
