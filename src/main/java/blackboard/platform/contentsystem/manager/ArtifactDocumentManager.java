package blackboard.platform.contentsystem.manager;

import blackboard.platform.contentsystem.data.SimpleCSItem;
import blackboard.platform.contentsystem.data.artifact.ArtifactFile;
import blackboard.platform.filesystem.FileSystemException;

import java.util.List;

/**
 * Reads and writes content artifacts that learning objects and tools embed; most lookups take a
 * document reference path.
 */
public interface ArtifactDocumentManager
{
    /**
     * @return boolean
     */
    public boolean isContentArtifactEnabled();

    /**
     * @return boolean
     */
    public boolean isContentArtifactDiscoveryEnabled();

    /**
     * @param artifactInfo
     * @param shareComments
     * @return String
     * @throws FileSystemException
     */
    public String getArtifactTextForLearningObject(String artifactInfo, boolean shareComments) throws FileSystemException;

    /**
     * @param artifactInfo
     * @param shareComments
     * @return ArtifactFile
     * @throws FileSystemException
     */
    public ArtifactFile getArtifactContentForLearningObject(String artifactInfo, boolean shareComments) throws FileSystemException;

    /**
     * @param artifactInfo
     * @param shareComments
     * @return String
     * @throws FileSystemException
     */
    public String getContentForLearningObject(String artifactInfo, boolean shareComments) throws FileSystemException;

    /**
     * @param docRef
     * @return boolean
     */
    public boolean getIsStoredAsArtifact(String docRef);

    /**
     * @param name
     * @param docRef
     * @param fileName
     * @param artifactType
     * @param createNew
     * @param hasFile
     * @return ArtifactFile
     */
    public ArtifactFile populateArtifactFile(String name, String docRef, String fileName, String artifactType, boolean createNew, String hasFile);

    /**
     * @param artifactFile
     * @return String
     * @throws FileSystemException
     */
    public String saveArtifactForTools(ArtifactFile artifactFile) throws FileSystemException;

    /**
     * @param name
     * @param docRef
     * @param fileName
     * @param artifactType
     * @param createNew
     * @param hasFile
     * @return String
     * @throws FileSystemException
     */
    public String saveArtifactForTools(String name, String docRef, String fileName, String artifactType, boolean createNew, String hasFile) throws FileSystemException;

    /**
     * @param artifactTypeName
     * @return List
     * @throws Exception
     */
    public List<SimpleCSItem> getContentArtifactsByType(String artifactTypeName) throws Exception;

    /**
     * @param docRef
     * @param shareComments
     * @return ArtifactFile
     * @throws FileSystemException
     */
    public ArtifactFile getFormattedArtifactById(String docRef, boolean shareComments) throws FileSystemException;

    /**
     * @param docRef
     * @return String
     * @throws FileSystemException
     */
    public String getResolvedFileContent(String docRef) throws FileSystemException;

    /**
     * @param docRef
     * @param fileEntryPath
     * @return String
     * @throws FileSystemException
     */
    public String getResolvedFileContent(String docRef, String fileEntryPath) throws FileSystemException;

    /**
     * @param docRef
     * @return String
     * @throws FileSystemException
     */
    public String getMetadataAttributesContent(String docRef) throws FileSystemException;
}
