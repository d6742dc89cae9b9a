/*
 * Maps each learning-object kind to a lookup name, a creation-page URL and the name of an
 * ArtifactType, which is read from ArtifactType when the constant is built. fromName resolves a
 * stored name string to a constant. getDefaultType returns ALL, the only constant whose URL and
 * type are null.
 */
package blackboard.platform.contentsystem.data.artifact;

public enum ArtifactLearningObjectType
{
    DIS_FORUM("discussion_thread", "/webapps/discussionboard/do/message?action=create&do=create&type=thread&nav=cp_discussion_board", ArtifactType.DISCUSSION_TOPIC.getName()),

    DIS_THREAD("discussion_forum", "/webapps/discussionboard/do/forum?action=create&nav=cp_discussion_board", ArtifactType.DISCUSSION_TOPIC.getName()),

    GRADEBOOK_ITEM("gradebook_item", "/webapps/gradebook/do/instructor/addModifyItemDefinition", ArtifactType.GRADEBOOK.getName()),

    ALL("all", null, null);

    private String _name;
    private String _url;
    private String _type;

    /**
     * @param name
     * @param url
     * @param type
     */
    ArtifactLearningObjectType(String name, String url, String type)
    {
        _name = name;
        _url = url;
        _type = type;
    }

    /**
     * @return String
     */
    public String getName()
    {
        return _name;
    }

    /**
     * @return String
     */
    public String getUrl()
    {
        return _url;
    }

    /**
     * @return String
     */
    public String getArtifactType()
    {
        return _type;
    }

    /**
     * @param name
     * @return ArtifactLearningObjectType
     */
    public static ArtifactLearningObjectType fromName(String name)
    {
        // Matches the stored name string, not the constant name, ignoring case; for example
        // "DIS_FORUM" matches nothing because that constant's stored name is "discussion_thread".
        for (ArtifactLearningObjectType type : ArtifactLearningObjectType.values())
        {
            if (type.getName().equalsIgnoreCase(name))
                return type;
        }
        // Null means no match, and this includes a null argument, since equalsIgnoreCase returns
        // false for null.
        return null;
    }

    /**
     * @return ArtifactLearningObjectType
     */
    public static ArtifactLearningObjectType getDefaultType()
    {
        return ALL;
    }
}
