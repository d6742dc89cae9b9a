/*
 * Builds the fixed path <Blackboard dir>/apps/collab-server/http/webapps/client-lib from the
 * configured Blackboard directory. It neither checks that the folder exists nor creates it.
 */
package blackboard.platform.filesystem.manager;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.filesystem.AbstractFileManager;

import java.io.File;
import java.io.IOException;

public class CollaborationFileManager
    extends AbstractFileManager
{
    /**
     * Gets the collab doc folder
     * 
     * @return collab doc file handle
     * @throws IOException
     */
    public File getCollabDocDirectory()
        throws IOException
    {
        try
        {
            File fCollabDocDir = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "apps");
            fCollabDocDir = new File(fCollabDocDir, "collab-server");
            fCollabDocDir = new File(fCollabDocDir, "http");
            fCollabDocDir = new File(fCollabDocDir, "webapps");
            fCollabDocDir = new File(fCollabDocDir, "client-lib");
            return fCollabDocDir;
        }
        catch (Exception e)
        {
            // A failure, such as one from the configuration service, comes back as an IOException
            // that carries only the localized message, not the original cause.
            throw new IOException(e.getLocalizedMessage());
        }
    }
}
