/*
 * Holds two strings for showing a folder, the path to the root and the current folder's id, which
 * are set and read through plain accessors.
 */
package blackboard.platform.portfolio.service;

public class PortfolioFolderView
{
    private String _pathToRoot;
    /**
     * Backs getCurrentFolderId and setCurrentFolderId.
     */
    private String _folderIdStr;

    public String getPathToRoot()
    {
        return _pathToRoot;
    }

    public void setPathToRoot(String pathToRoot)
    {
        this._pathToRoot = pathToRoot;
    }

    public String getCurrentFolderId()
    {
        return _folderIdStr;
    }

    public void setCurrentFolderId(String folderId)
    {
        this._folderIdStr = folderId;
    }
}
