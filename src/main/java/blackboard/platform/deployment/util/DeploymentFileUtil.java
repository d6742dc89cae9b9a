package blackboard.platform.deployment.util;

import blackboard.data.BbFile;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.EntityContentFile;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.FileRelationship;
import blackboard.persist.metadata.impl.BaseFileRelationship;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.impl.DeploymentException;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.DeploymentFileManager;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * helper class for methods related to managing files for deployments.
 */
public class DeploymentFileUtil
{
  /**
   * Gets the stub dir for deployment, which is the deployment's external id.
   * 
   * @param deploymentId  id of the deployment
   * @return   stub dir relative to the LFS location
   */
  public static String getStubDir(Id deploymentId)
  {
    // The directory is just the external id string, relative to the LFS location.
    String strDepId = deploymentId.toExternalString();
    String dir = strDepId;

      return dir;
  }
  
  /**
   * Given an REQUEST URI comes to a deploymentBridge servlet, gets the deployment id
   * in some URL format such as .../deployment/$DEP-ID$/...
   * @param requestUri  a request URI
   * @return   the DEP-ID parsed from the URI
   * @throws blackboard.persist.PersistenceException - If getInstance() fails. There may not be
   * a singleton registered for Id.DATA_TYPE
   */
  public static Id getDeploymentId(String requestUri) throws PersistenceException
  {
    // This finds the first "deployment" anywhere in the URI, even inside another path segment. No
    // match gives UNSET_ID.
    int i = requestUri.indexOf("deployment");

    if (-1 == i)
      return Id.UNSET_ID;

    // deployment + / --> +1 more char
    int j = i + "deployment".length() + 1;
    String subReqUri = requestUri.substring(j);
    // find the next '/'
    int k = subReqUri.indexOf('/');

    // A '/' must follow the id. If it is missing, indexOf returns -1 and substring throws. For
    // example, ".../deployment/_12_1/x.html" gives "_12_1".
    String strDepId = subReqUri.substring(0, k);

    Id depId = Id.generateId(Deployment.DATA_TYPE, strDepId);

    return depId;
  }

  /**
   * Gets a file URL for a file that is stored for a deployment (the user uploads both HTML and IMS-ZIP files).
   * @param deploymentId  id of a deployment
   * @param relObj   an Entity Content File that is related to the Deployment
   * @return   a URL that can be served by the bridge servlet
   */
  public static String getWebUrl(Id deploymentId, AbstractContentFile relObj) throws Exception
  {
    FileManager fMgr = FileSystemServiceFactory.getInstance().getFileManager(Deployment.DATA_TYPE);
    String webRootDir = fMgr.getWebRootDirectory(deploymentId);

    return getWebUrl(webRootDir, relObj);
  }

  private static String getWebUrl(String webRootDir, AbstractContentFile relObj)
  {
    // Only locally stored files have a web URL. The path is webRoot, then the file id, then '/',
    // then the file name.
    if (relObj.getStorageType() == AbstractContentFile.StorageType.LOCAL) {
      StringBuilder webUrl = new StringBuilder();
      webUrl.append(webRootDir);
      webUrl.append(relObj.getId().toExternalString());
      webUrl.append('/');
      webUrl.append(relObj.getName());

      return webUrl.toString();
    } else {
      throw new DeploymentException("Email lists are only uploaded locally.");
    }
  }

  /**
   * Gets the local file for a file that is stored for a deployment (the user uploads both HTML and IMS-ZIP files).
   * @param deploymentId  id of a deployment
   * @param relObj   an Entity Content File that is related to the Deployment
   * @return   the file in the deployment's root directory
   */
  public static File getFile(Id deploymentId, AbstractContentFile relObj) throws FileSystemException
  {
    DeploymentFileManager fMgr = new DeploymentFileManager();

    File dir = fMgr.getRootDirectory(deploymentId);

    return getFile(dir, relObj);
  }

  /**
   * Loads a deployment's files.
   * @param deployment  the parent Deployment object
   * @return  a list if files
   */
  public static List<BbFile> getBbFiles(Deployment deployment)
  {
    List<BbFile> bbFiles = new ArrayList<BbFile>();

    List<BbFile> files = loadEmailFiles(deployment);

    for (BbFile file : files) {
      // Each file is copied into a new BbFile built with false as the third argument.
      BbFile bbFile = new BbFile(file.getFile(), file.getFilename(), false);
      bbFiles.add(bbFile);
    }

    return bbFiles;
  }

  /**
   * Checks whether any of the deployment's files is non-empty.
   */
  public static boolean hasNonEmptyFile(Deployment deployment) {
    List<BbFile> emailFiles = getBbFiles(deployment);
    boolean isEmails = false;
    for (BbFile emailFile : emailFiles) {
      // The loop goes through every file even after one non-empty file is found. An empty list
      // gives false.
      if (emailFile.getFile().length() > 0){
        isEmails = true;
      }
    }
    return isEmails;
  }

  /**
   * Loads a deployment's file entities that are related to it.
   * @param deployment  the parent Deployment object
   * @return  a list if files
   * @throws PersistenceException in case of data exception
   */
  public static List<EntityContentFile> loadEmailFileEntities(Deployment deployment) throws PersistenceException
  {
    FileRelationship rel = new BaseFileRelationship();

    return rel.getRelatedObjects(deployment);
  }


  /**
   * Loads a deployment's files from the local file system.
   * @param deployment  the parent Deployment object
   * @return  a list if files
   */
  public static List<BbFile> loadEmailFiles(Deployment deployment)
  {
    List<BbFile> emailFiles = new ArrayList<BbFile>();
    try {
      List<EntityContentFile> theList = loadEmailFileEntities(deployment);

      for (EntityContentFile relObj : theList) {
        /*
        The relObj should always be local.
        In other words, the DeploymentFileManager is used for Deployments, not the DeploymentFileManagerImpl.
         */
        File f = getFile(deployment.getId(), relObj);
        emailFiles.add(new BbFile(f, relObj.getName()));
      }

      return emailFiles;
    } catch (Exception e) {
      throw new DeploymentException("Could not load email file.", e);
    }
  }

  /**
   * Addes a List of new files to the Deployment object.  Once this method is called the persist to the
   * database is immediate.
   *
   * @param deployment   a deployment
   * @param filesToAdd   a list of files to relate to the instrument
   * @throws blackboard.persist.PersistenceException when there is a DB error
   */
  public static void addEmailFiles(Deployment deployment, List<BbFile> filesToAdd) throws PersistenceException
  {
    // A null or empty list returns early, so no relationship persister is created.
    if (null == filesToAdd || filesToAdd.isEmpty())
      return;

    BaseFileRelationship fr = new BaseFileRelationship();
    fr.persist(deployment, filesToAdd, null);
  }

  /**
   * Removes a list if files from a Deployment.  Once this method is called the persist to the
   * database is immediate.
   *
   * @param deployment  a deployment object
   * @param filesToRemove List of files to remove. The list is of type Id
   * @throws blackboard.persist.PersistenceException when there is a DB error
   */
  public static void removeEmailFiles(Deployment deployment, List<Id> filesToRemove) throws PersistenceException
  {
    if (null == filesToRemove || filesToRemove.isEmpty())
      return;

    BaseFileRelationship fr = new BaseFileRelationship();
    fr.remove(deployment, filesToRemove, null);
  }
  
  private static File getFile(File deploymentDir, AbstractContentFile relObj)
  {
    if (relObj.getStorageType() == AbstractContentFile.StorageType.LOCAL) {
      File fileDir = new File(deploymentDir, relObj.getId().toExternalString());
      File oldFileRef = new File(fileDir, relObj.getName());
      // The name on disk may be encoded, so the stored file is looked up from its plain name.
      File encodedFileRef = FileUtil.findEncodedFileName(oldFileRef);
      return encodedFileRef;
    } else {
      throw new DeploymentException("Email lists are only uploaded locally.");
    }
  }
}
