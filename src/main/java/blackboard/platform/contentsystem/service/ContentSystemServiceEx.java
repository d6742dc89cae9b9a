package blackboard.platform.contentsystem.service;

import blackboard.data.ValidationException;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.contentsystem.manager.ArtifactDocumentManager;
import blackboard.platform.contentsystem.manager.BookmarkManager;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.manager.NavigationManager;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

/**
 * Extended interface to the Content System
 */
public interface ContentSystemServiceEx extends ContentSystemService
{
  /**
   * Gets the BookmarkManager instance capable of working with the Content System
   * @return BookmarkManager instance
   */
  public BookmarkManager getBookmarkManager();
  
  /**
   * Gets the DocumentManager instance capable of working with the Content System
   * @return DocumentManagerEx instance
   */
  public DocumentManagerEx getDocumentManagerEx();
  
  /**
   * Gets the DocumentManager instance capable of working with the Content System for Artifacts
   * @return ArtifactDocumentManager instance
   */
  public ArtifactDocumentManager getArtifactDocumentManager();
  
  /**
   * Gets the MetadataManager instance appropriate for use with the Content System
   * @return MetadataManager instance
   */
  public MetadataManager getMetadataManager();
  
  /**
   * Gets the PrivateDocumentManager instance appropriate for use with the Content System
   * @return PrivateDocumentManager instance
   */
  public PrivateDocumentManager getPrivateDocumentManager();
  
  /**
   * Gets the NavigationManager instance capable of working with the Content System
   * @return NavigationManager instance
   */
  public NavigationManager getNavigationManager();

  /**
   * Determine whether the Content System is enabled as a service or not.  If it is false,
   * the SecurityManager and DocumentManagers won't actually do anything.
   * @return true if the Content System service is enabled
   */
  public boolean isContentSystemEnabled();
  
  /**
   * Determine whether Portfolio is enabled.
   * @return true if Portfolio is enabled
   */
  public boolean isPortfolioEnabled();
  
  /**
   * Determine whether the current Portfolio user should be allowed to see personal files and directories.
   * This is a convenient short circuit for all personal directories and files. This flag allows options
   * to be turned on and off for this functionality.
   * @return true if the current user should have access to private files and directories.
   */
  public boolean isFileManagerAvailableToUser();
  
  /**
   * @return Return true if the content system is present and configured to support saving artifact files,
   * including upgrade preparedness.
   */  
  public boolean canSaveArtifactFiles();
  
  /**
   * Release the content system database connection and commit any outstanding changes to the database.
   * Only needed after most saves, but may be needed before, between, or after loads depending on
   * the circumstances.
   */
  public void commitTransaction() throws PersistenceException;
  
  /**
   * Release the content system database connection and discard any outstanding changes to the database.
   * Only needed after most modifications, but may be needed before, between, or after loads depending on
   * the circumstances.
   */
  public void rollbackTransaction();
  
  /**
   * Call to explicitly set enabled status.
   * @param enable - enable or disable system
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void setContentSystemEnabled(boolean enable) throws PersistenceException, ValidationException;
  
  
  /**
   * An extensible set of features that can be accessed by name to selectively turn on/off
   * functionality in the content system.
   */
  public static enum Feature
  {
    /**
     * Each constant carries the registry key it is checked against, so a new feature needs a
     * constant plus its key.
     */
    Metadata("bbcms_enable_author_metadata");
    
    /**
     * Registry key read by isAvailable; set once by the constructor.
     */
    String _setting;
    
    private Feature(final String setting)
    {
      _setting = setting;
    }
    
    /**
     * Reads the registry on every call, with nothing cached, so a changed entry takes effect at
     * the next check; a missing entry gives false.
     */
    public boolean isAvailable()
    {
      return getBoolean(_setting, false);
    }
    
    /**
     * A present entry is parsed with Boolean.valueOf, which yields true only for "true" in any
     * case. Any other stored value, including null, gives false rather than the default; the
     * default applies only when the entry is missing or the lookup fails.
     */
    private static boolean getBoolean(final String keyname, final boolean defaultboolvalue)
    {
      try
      {
        SystemRegistryEntry sre = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(keyname);
        if (sre == null)
        {
          return defaultboolvalue;
        }
        return Boolean.valueOf(sre.getValue()).booleanValue();
      }
      catch (Exception ex)
      {
        // Any failure is logged at DEBUG only and then swallowed, so a lookup failure looks the
        // same as a disabled feature to callers.
        LogService logger = LogServiceFactory.getInstance();
        logger.log("failed checking setting:" + keyname, LogService.Verbosity.DEBUG);
        return defaultboolvalue;
      }
    }
  }
}
