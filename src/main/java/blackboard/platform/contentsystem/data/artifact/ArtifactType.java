/*
 * Enumerates artifact kinds, each carrying a lowercase lookup name, a message resource key and an
 * ArtifactDataType (TEXT_ENTRY for every constant here). fromName resolves a name
 * case-insensitively to a constant or to null. getResourceKeyByName uses fromName and falls back
 * to HTML's key. HTML's name is also the default type string.
 */
package blackboard.platform.contentsystem.data.artifact;

public enum ArtifactType
{
    ASSIGNMENT("assignment", "cms.content.artifact.type.assignment", ArtifactDataType.TEXT_ENTRY),

    COURSE_CONTENT("course_content", "cms.content.artifact.type.coursecontent", ArtifactDataType.TEXT_ENTRY),

    DISCUSSION_TOPIC("discussion_topic", "cms.content.artifact.type.discussiontopic", ArtifactDataType.TEXT_ENTRY),

    PORTFOLIO_CONTENT("portfolio_content", "cms.content.artifact.type.portfoliocontent", ArtifactDataType.TEXT_ENTRY),

    HTML("html", "cms.content.artifact.type.html", ArtifactDataType.TEXT_ENTRY),

    GRADEBOOK("gradebook", "cms.content.artifact.type.gradebook", ArtifactDataType.TEXT_ENTRY);

    private String _name;
    private String _resourceKey;
    private ArtifactDataType _dataType;

    /**
     * @param name
     * @param resourceKey
     * @param dataType
     */
    ArtifactType(String name, String resourceKey, ArtifactDataType dataType)
    {
        _name = name;
        _resourceKey = resourceKey;
        _dataType = dataType;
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
    public String getResourceKey()
    {
        return _resourceKey;
    }

    /**
     * @return ArtifactDataType
     */
    public ArtifactDataType getDataType()
    {
        return _dataType;
    }

    /**
     * @param name
     * @return ArtifactType
     */
    public static ArtifactType fromName(String name)
    {
        for (ArtifactType type : ArtifactType.values())
        {
            if (type.getName().equalsIgnoreCase(name))
                return type;
        }
        // Null covers both an unknown name and a null argument, because equalsIgnoreCase(null) is
        // false; getResourceKeyByName depends on this to keep its HTML default.
        return null;
    }

    /**
     * @param name
     * @return String
     */
    public static String getResourceKeyByName(String name)
    {
        // Starts from HTML's key so that any unmatched name still yields a key. For example,
        // "Gradebook" gives cms.content.artifact.type.gradebook, while "foo" or null gives
        // cms.content.artifact.type.html.
        String resourceKey = HTML.getResourceKey();

        ArtifactType type = fromName(name);

        if (type != null)
        {
            resourceKey = type.getResourceKey();
        }

        return resourceKey;
    }

    /**
     * @return String
     */
    public static String getDefaultTypeAsString()
    {
        // Returns "html", the same constant whose key getResourceKeyByName uses as its fallback.
        return HTML.getName();
    }
}
