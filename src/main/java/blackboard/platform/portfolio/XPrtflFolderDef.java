/*
 * Gives constant names to the three attribute keys that XPrtflFolder reads and writes.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

public interface XPrtflFolderDef extends BbObjectDef
{
    public static final String ANCESTOR_ID = "ancestorId";
    public static final String DESCENDANT_ID = "descendantId";
    public static final String DISTANCE = "distance";
}
