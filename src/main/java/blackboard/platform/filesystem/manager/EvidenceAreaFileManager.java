package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

/**
 * Manages files in the file system for the Evidence Area: like the content area, a direct mapping
 * from the persisted evidence area to a folder of its own under the Vi data folder (evidence areas
 * and content areas are keyed by different tables, so they do not share a folder).
 */
public class EvidenceAreaFileManager
    extends ContentAreaFileManager
{

    /**
     * The evidence area file root. This is placed inside the Vi data folder.
     */
    public static final String ROOT = "evidence_area";

    @Override
    public File getRootDirectory(Id evidenceAreaId)
        throws FileSystemException
    {
        // This replaces the content area root, so an evidence area's folder never mixes with a
        // content area that has an equal key.
        return new File(new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), ROOT), evidenceAreaId.getExternalString());
    }

    @Override
    public String getWebRootDirectory(Id evidenceAreaId)
    {
        // This uses a literal '/' rather than WEB_DELIMITER; for example, it gives
        // "/evidence_area/<id>/".
        return "/" + ROOT + "/" + evidenceAreaId.getExternalString() + '/';
    }
}
