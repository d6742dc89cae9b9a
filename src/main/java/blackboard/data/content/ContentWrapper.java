/*
 * Adds, lists, removes and loads the content files of one course. A wrapper is bound to a course
 * either explicitly through getInstance or through the current request context via
 * getDefaultInstance, which caches it on that context. addContentFile moves an uploaded file into
 * the course's directory for a content item, renames it on a name clash and then stores a
 * ContentFile record. The other methods pass straight through to the content and content-file
 * database loaders and persister, using the caller's connection.
 */
package blackboard.data.content;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Top-level abstraction of a Content wrapper.  Contents reside inside of a
 * course.  This class is responsible for managing that linkage.
 */
public final class ContentWrapper
{

    /**
     * Context attribute key under which getDefaultInstance caches its wrapper, so repeated calls
     * within one context share a single instance.
     */
    private static final String CONTENT_WRAPPER_ON_CONTEXT = "blackboard.data.content.ContentWrapper:Default";
    /**
     * Course whose id, together with a content id, selects the directory that addContentFile
     * writes into; for the default instance this is the context's course.
     */
    private final Course _course;
    
    private ContentWrapper(Course crs)
    {
        _course = crs;
    }
    
    /**
     * Builds a fresh wrapper on every call and stores nothing on the context, unlike
     * getDefaultInstance.
     */
    public static ContentWrapper getInstance(Course crs) 
    {
    	return new ContentWrapper(crs);
    }
    
    public static ContentWrapper getDefaultInstance() 
    {
        Context ctx = ContextManagerFactory.getInstance().getContext();
        ContentWrapper cw = (ContentWrapper) ctx.getAttribute(CONTENT_WRAPPER_ON_CONTEXT);
        // The first call in a context builds the wrapper from the context's course and stores it,
        // and later calls return that stored object even if the context's course has since
        // changed.
        if (cw == null) {
            cw = new ContentWrapper(ctx.getCourse());
            ctx.setAttribute(CONTENT_WRAPPER_ON_CONTEXT, cw);
        }
        return cw;
    }
    
    public Content loadAvailableContent(Id contentId, Id userId) throws KeyNotFoundException, PersistenceException
    {
        // Delegates with a null connection, leaving the choice of connection to the three-argument
        // overload's loader.
        return loadAvailableContent(contentId, userId, null);
    }

    public List<ContentFile> loadContentFiles(Content _content, Connection con) throws PersistenceException
    {

        List<ContentFile> contentFiles;

        // Don't load content files if content id isn't set
        if(_content.getId() instanceof PkId)
        {
            contentFiles = ContentFileDbLoader.Default.getInstance().loadByContentId(_content.getId(), con);
        }
        else
        {
            // just return an empty list
            contentFiles = new ArrayList<ContentFile>();
        }

        return contentFiles;
    }
    
	public ContentFile addContentFile(Content content, File file, String fileName, String linkName, ContentFile.Action contentFileAction, Connection con) throws PersistenceException, ValidationException, IOException, FileSystemException
	{
		ContentFile cf = null;
        // When the source file does not exist, nothing is moved or persisted and the method
        // returns null.
        if (file.exists()) {
            CourseContentFileManager cMgr = (CourseContentFileManager)FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
            // The destination directory is derived from both the course id and the content id, so
            // each content item gets its own folder.
            File contentDir = cMgr.getRootDirectory(_course.getId(), content.getId());
            File newFileDest = new File(contentDir, fileName);
            // Rejects a requested name that resolves outside the content directory, such as
            // "../other.txt", before any file is moved.
            if (!isInsideDirectory(contentDir, newFileDest)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            boolean fileExists = newFileDest.exists();
            if (fileExists) {
                //The filename already exists. 
                //try and make a new one ...
                int dotPos = fileName.lastIndexOf('.');
                // Only names with a dot are renamed on a clash; a name without a dot keeps its
                // original destination.
                if (dotPos > -1) {
                    String fileStub = fileName.substring(0, dotPos);
                    String fileExt  = fileName.substring(dotPos+1);
                    
                    // Numbers from 1 upward until a free name is found, splitting at the last dot,
                    // e.g. "report.v2.pdf" becomes "report.v2_1.pdf", then "report.v2_2.pdf".
                    int i = 1; 
                    while (fileExists) {
                        String newFileName = fileStub + "_" + String.valueOf(i) + "." + fileExt;
                        File tmpFile = new File(contentDir, newFileName);
                        if (!tmpFile.exists()) {
                            fileName = newFileName;
                            newFileDest = tmpFile;
                            break;
                        }
                        i++;
                    }
                }
            }
            
            cf = new ContentFile();
            cf.setContentId(content.getId());
            // A null or empty link name falls back to the final stored file name, which may be the
            // renumbered one.
            if (linkName !=null && !linkName.equals(""))
                cf.setLinkName(linkName);
            else
                cf.setLinkName(fileName);
            cf.setName(fileName);
            // The size is read from the source before the move, while the source path still points
            // at the file.
            cf.setSize(file.length());
            cf.setAction(contentFileAction);
            FileUtil.moveFile(file, newFileDest);
            // The record is written only after the file has been moved, so a failed move throws
            // before any database row is created.
            ContentFileDbPersister.Default.getInstance().persist(cf, con);
        }
		return cf;
	}

    private static boolean isInsideDirectory(File dir, File file) throws IOException
    {
        // Compares canonical paths so that ".." segments and symbolic links are resolved before
        // the prefix test.
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The trailing separator stops a sibling directory from matching: with base "/data/12",
        // the target "/data/123/x" fails because it lacks the prefix "/data/12/".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    public void removeContentFile(Id removeId, Connection con) throws PersistenceException 
    {
        ContentFileDbPersister.Default.getInstance().deleteById(removeId, con);
    }

    public Content loadAvailableContent(Id contentId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException 
    {
        Content content = ContentDbLoader.Default.getInstance().loadById(contentId, con, true, false);
        // A null result from the loader is turned into KeyNotFoundException with an empty message,
        // so callers never receive null.
        if(content == null)
        {
            throw new KeyNotFoundException("");
        }

        return content;
    }

}
