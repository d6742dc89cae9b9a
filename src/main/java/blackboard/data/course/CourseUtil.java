/*
 * Stores and removes a course's banner image. setBannerOnCourse moves the uploaded file into the
 * course's root directory, tries to copy it into the content system, and points the course at the
 * returned id. If that step fails before the local copy is deleted, the course keeps the local
 * file instead, after removeBannerImgFile recycles any earlier local banner. Only the Course
 * object's banner reference is changed.
 */
package blackboard.data.course;

import blackboard.data.BbFile;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CourseUtil 
{
	/**
	 * fileName is both the local name under the course root directory and the requested name in
	 * the content system, where a name clash is resolved by renaming.
	 */
	public static void setBannerOnCourse(Course crs, File sourceBannerFile,String fileName)  throws FileSystemException,
			IOException, Exception 
	{
		CourseFileManager fMgr = (CourseFileManager) FileSystemServiceFactory
				.getInstance().getFileManager(Course.DATA_TYPE);
		File bannerDir = fMgr.getRootDirectory(crs);
		File destBannerFile = new File(bannerDir, fileName);
		
		FileUtil.moveFile(sourceBannerFile, destBannerFile);
			
			try 
			{
			String targetCSFolder =ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getHomeDirectory(crs);
			try 
			{
				ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().loadFolder(targetCSFolder);
			} 
		 	catch (Exception e) 
			{
		 		// A failed load is treated as a missing course home folder, so one is created
		 		// under /courses, named by the course id.
		 		ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().createFolder("/courses", crs.getCourseId());
			}
			
			List<String> xythosIds = ContentSystemServiceExFactory
					.getInstance()
					.getDocumentManagerEx()
					.writeToContentSystem(destBannerFile,
							targetCSFolder, fileName,
							IDocumentManager.DuplicateFileHandling.Rename);
			// Deleting the local copy after a successful write makes the fallback check below
			// skip, so the content-system id stays as the banner reference.
			FileUtil.delete(destBannerFile);
			
			if(StringUtil.notEmpty(xythosIds.get(0)) ) 
			{		
				ContentSystemServiceExFactory.getInstance()
					.getDocumentManagerEx()
					.registerResourceLink(crs.getId(), crs.getId(), xythosIds.get(0));
				crs.setBannerImageFile(new BbFile(xythosIds.get(0)));				
			}
		}
		catch(Exception io) 
		{
	    	  // Any failure in the content-system step is logged and not rethrown, so the
	    	  // local-file fallback below takes over.
	    	  LogServiceFactory.getInstance().logError("Error in saving the course banner file ", io);
		}
		// A non-empty local file remains only when the content-system step failed before the
		// delete. For example, if writeToContentSystem throws, the course ends up pointing at the
		// bare file name relative to its root directory.
		if (destBannerFile.exists() && (destBannerFile.length() > 0))
		{
			// When setting the banner image, only one should ever be set.
			// So delete the previous one and create a new one - so the old file does not remain.
			if (crs.getBannerImageFile() == null
					|| !destBannerFile.equals(new File(bannerDir, crs.getBannerImageFile().getPath())))
			{
				removeBannerImgFile(crs);
			}
			crs.setBannerImageFile(new BbFile(destBannerFile.getName()));
		}
	}
	
	/**
	 * Resolves the stored banner path against the course root directory and passes the file to
	 * FileUtil.recycle. A course with no banner, or whose file is missing, is left as it is.
	 */
	public static void removeBannerImgFile(Course course) throws Exception 
	{
		if(null != course.getBannerImageFile())
		{
			CourseFileManager fMgr = (CourseFileManager) FileSystemServiceFactory
				.getInstance().getFileManager(Course.DATA_TYPE);
			File bannerDir = fMgr.getRootDirectory(course);
			String bannerFilePath = course.getBannerImageFile().getPath();
			File bannerFile = new File(bannerDir, bannerFilePath);
			if (StringUtil.notEmpty(bannerFilePath) && null != bannerFile
					&& bannerFile.exists())
			{
				 FileUtil.recycle(bannerFile);
			}
		}
	}
}
