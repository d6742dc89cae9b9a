/*
 * Attribute key names that match the literal keys EntityContentFile uses for its entity id, file
 * id, link type and external storage id.
 */
package blackboard.data.content;

public interface EntityContentFileDef extends ContentFileDef
{
    public static final String ENTITY_ID = "entityId";
    public static final String FILE_ID = "filePk1";
    public static final String LINK_TYPE = "linkType";
    public static final String XYTHOS_ID = "xythosId";
}
