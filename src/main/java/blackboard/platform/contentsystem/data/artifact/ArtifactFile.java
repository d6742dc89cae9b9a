package blackboard.platform.contentsystem.data.artifact;

/**
 * Artifact settings as exchanged with the content system; most flags are read and written as
 * strings, so callers convert them.
 */
public interface ArtifactFile
{
    /**
     * @return String
     */
    public String getName();

    /**
     * @return String
     */
    public String getPath();

    /**
     * @return String
     */
    public String getContent();

    /**
     * @return String
     */
    public String getTypeAsString();

    /**
     * @param type
     */
    public void setArtifactType(String type);

    /**
     * @return String
     */
    public String getLockFileAsString();

    /**
     * @param lockFile
     */
    public void setLockFile(String lockFile);

    /**
     * @return String
     */
    public String getShareCommentsAsString();

    /**
     * @param shareComments
     */
    public void setShareComments(String shareComments);

    /**
     * @return String
     */
    public String getEnableVersioning();

    /**
     * @return String
     */
    public String getEnableTracking();

    /**
     * @return boolean
     */
    public boolean isArtifactEnabled();

    /**
     * @return String
     */
    public String getEntryId();

    /**
     * @return boolean
     */
    public boolean isCreateNew();

    /**
     * @return boolean
     */
    public boolean isOverwriteIfSameName();

    /**
     * @param flag
     */
    public void setOverwriteIfSameName(boolean flag);
}
