/*
 * Attribute key for the group id, matching the literal key GroupUpload reads and writes.
 */
package blackboard.data.content;

public interface GroupUploadDef extends UploadDef
{
	public static final String GROUP_ID = "GroupId";
}
