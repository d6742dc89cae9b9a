/*
 * Resolves the folders that hold portal branding, theme and color palette files. The web form of a
 * branding folder is the server-relative path /branding/<id>/. The file form is
 * <vidata_dir>/branding/<id>. Theme and palette folders sit under a root picked by isDefault: the
 * Blackboard dir with docs, or the VI data dir with branding. The file methods create a folder
 * that does not yet exist before returning it. Any exception, including a null id, is rethrown as
 * a FileSystemException whose message is built from a message key.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

public class BrandingFileManager
    extends AbstractFileManager
{
    @Override
    public String getWebRootDirectory(Id portalBrandingId)
        throws FileSystemException
    {
        StringBuilder webBrandingDir = new StringBuilder();
        // A null portalBrandingId fails at toExternalString with a NullPointerException, which the
        // catch below rethrows as a FileSystemException.
        try
        {
            // The path is server-relative and does not depend on any course, so it always starts
            // with a slash. For an id whose external string is X the result is /branding/X/.
            webBrandingDir.append('/');
            webBrandingDir.append("branding");
            webBrandingDir.append('/');
            webBrandingDir.append(portalBrandingId.toExternalString());
            webBrandingDir.append('/');
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.branding");
            throw new FileSystemException(errMsg, e);
        }
        return webBrandingDir.toString();
    }
    
    @Override
    public File getRootDirectory(Id portalBrandingId)
        throws FileSystemException
    {
        try
        {
            // The file layout mirrors the web path under the VI data directory. This is the same
            // branding folder that holds the non-default themes and colorpalettes subfolders.
            File fBrandingDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), "branding");
            fBrandingDir = new File(fBrandingDir, portalBrandingId.toExternalString());
            // The folder is created on first lookup, so callers can write into the returned path
            // directly.
            if( fBrandingDir.exists() == false )
                fBrandingDir.mkdirs();
            return fBrandingDir;
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.branding");
            throw new FileSystemException(errMsg, e);
        }
    }
    
    /**
     * Gets the directory for a certain theme.  If it does not already exist, then it is created.
     * 
     * @param ext_ref
     * @param isDefault
     * @return
     * @throws FileSystemException
     */
    public File getThemeDirectory(String ext_ref, boolean isDefault)
        throws FileSystemException
    {
        try
        {
            // The theme folder is a direct child of the themes folder, so theme X with isDefault
            // false maps to <vidata_dir>/branding/themes/X.
            File fThemeDir = new File(getThemesDirectory(isDefault), ext_ref);
            if( fThemeDir.exists() == false )
                fThemeDir.mkdirs();
            return fThemeDir;
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.theme");
            throw new FileSystemException(errMsg, e);
        }
    }

    public File getColorPaletteDirectory(String ext_ref, boolean isDefault)
        throws FileSystemException
    {
        try
        {
            // Works like getThemeDirectory but under the colorpalettes folder.
            File fPaletteDir = new File(getColorPalettesDirectory(isDefault), ext_ref);
            if( fPaletteDir.exists() == false )
                fPaletteDir.mkdirs();
            return fPaletteDir;
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.branding");
            throw new FileSystemException(errMsg, e);
        }
    }

    /**
     * Gets the directory where theme files are stored.  If it does not exist, it is created.
     * 
     * If isDefault == true, the theme directory is found in the docs dir.
     *  e.g. <blackboard_dir>/docs/themes
     * 
     * If isDefault == false, then the theme directory is found in the VI data dir.   
     *  e.g. <vidata_dir>/branding/themes
     * 
     * @param isDefault
     * @return
     * @throws FileSystemException
     */
    public File getThemesDirectory(boolean isDefault)
        throws FileSystemException
    {
        try
        {
            File root = (isDefault ? ConfigurationServiceFactory.getInstance().getBlackboardDir() :
                FileSystemServiceFactory.getInstance().getVIDataDirectory());
            // For isDefault false this builds "branding" + sep + "themes" + sep. File drops the
            // trailing separator, so the result names the themes folder itself.
            String path = (isDefault ? "docs" : "branding") + File.separatorChar;
            path += "themes" + File.separatorChar;
            File dir = new File(root, path);
            if( dir.exists() == false )
            	dir.mkdirs();
            return dir;
        }
        catch (Exception e)
        {
        	String errMsg = buildMessage("filesys.err.dir.branding");
        	throw new FileSystemException(errMsg, e);
        }
    }

    public File getColorPalettesDirectory(boolean isDefault)
        throws FileSystemException
    {
        try
        {
            // The root is picked the same way as in getThemesDirectory. Only the last path segment
            // differs.
            File root = (isDefault ? ConfigurationServiceFactory.getInstance().getBlackboardDir() :
                FileSystemServiceFactory.getInstance().getVIDataDirectory());
            String path = (isDefault ? "docs" : "branding") + File.separatorChar;
            path += "colorpalettes" + File.separatorChar;
            File dir = new File(root, path);
            if( dir.exists() == false )
            	dir.mkdirs();
            return dir;
        }
        catch (Exception e)
        {
        	String errMsg = buildMessage("filesys.err.dir.branding");
        	throw new FileSystemException(errMsg, e);
        }
    }
}
