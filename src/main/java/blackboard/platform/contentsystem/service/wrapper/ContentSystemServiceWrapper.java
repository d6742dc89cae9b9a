/*
 * Creates the content system implementation by reflection from a fixed class name during
 * serviceInit, then forwards each ContentSystemServiceEx call to it. If creating or initializing
 * it fails, _impl is pointed at the wrapper itself, and every method compares _impl with this to
 * pick a fallback. In that state manager getters throw RuntimeException, the enabled checks return
 * false, canSaveArtifactFiles returns true, and lifecycle, setter and transaction calls do
 * nothing. serviceInit must run first, because _impl stays null until then and any other call
 * would throw NullPointerException.
 */
package blackboard.platform.contentsystem.service.wrapper;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.BbServiceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.contentsystem.manager.ArtifactDocumentManager;
import blackboard.platform.contentsystem.manager.BookmarkManager;
import blackboard.platform.contentsystem.manager.DocumentManager;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.manager.NavigationManager;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.manager.SearchManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;

/**
 * 
 * Acts as thin wrapper class around the CS services so that we are able to provide
 * a generic signature for the CoreServiceManager
 * 
 *
 */
public class ContentSystemServiceWrapper implements ContentSystemServiceEx {

    /**
     * Because the class is loaded by name with Class.forName at runtime, this package needs no
     * compile-time dependency on the implementation.
     */
    private static final String CLASS_NAME = "blackboard.cms.platform.contentsystem.service.impl.ContentSystemServiceImpl"; 
    
    /**
     * Holds either the loaded implementation or this wrapper, which marks that no implementation
     * is available.
     */
    ContentSystemServiceEx _impl;
    
   
    public void serviceInit(ConfigurationService config) 
    {
        try 
        {
            // newInstance needs an accessible no-argument constructor. Failures here, and any
            // exception thrown by the implementation's serviceInit on the next line, both lead to
            // the catch, which drops the created instance.
            _impl = (ContentSystemServiceEx) Class.forName( CLASS_NAME ).newInstance();
            _impl.serviceInit( config );
        } 
        catch (Exception exc) 
        {
            // above method of obtaining implementation can fail but this is a core service we should
            // try to start regardless so just substitute self has our implementation so that we don't
            // generate NPE later
           _impl = this;
        }
    }
    
    public void serviceStartup() throws BbServiceException 
    {
        // Skipping the call when _impl is this keeps the wrapper from calling its own
        // serviceStartup again and recursing without end.
        if( _impl != this )
            _impl.serviceStartup();
    }
    
    /**
     * After a failed init this returns ContentSystemServiceWrapper.class, because _impl is the
     * wrapper itself.
     */
    public Class<?> getServiceInterface() 
    {
        /*
         * returns the implementation class rather than the interface
         */
        return this._impl.getClass();
    }
    
    public void serviceShutdown() throws BbServiceException 
    {
        if( _impl != this )
            _impl.serviceShutdown();
        
    }

    public MetadataManager getMetadataManager() 
    {
        if (_impl != this) 
        {
            return _impl.getMetadataManager();
        }
        // Every manager getter fails loudly here rather than returning null, so callers never get
        // a null manager back from the fallback.
        throw new RuntimeException("Manager not available");
    }

    public DocumentManager getDocumentManager() 
    {
        if (_impl != this)
            return _impl.getDocumentManager();
        
        throw new RuntimeException("Manager not available");
    }

    public DocumentManagerEx getDocumentManagerEx()
    {
        if (_impl != this)
            return _impl.getDocumentManagerEx();
        
        throw new RuntimeException("Manager not available");

    }
    
    public BookmarkManager getBookmarkManager()
    {
        if (_impl != this)
            return _impl.getBookmarkManager();
        
        throw new RuntimeException("Manager not available");
    }

    public ArtifactDocumentManager getArtifactDocumentManager() 
    {
        if (_impl != this)
            return _impl.getArtifactDocumentManager();
        
        throw new RuntimeException("Manager not available");
    }

    public blackboard.platform.contentsystem.manager.SecurityManager getSecurityManager() 
    {
        if (_impl != this)
            return _impl.getSecurityManager();
        
        throw new RuntimeException("Manager not available");
    }

    public SearchManager getSearchManager() 
    {
        if (_impl != this)
            return _impl.getSearchManager();
        
        throw new RuntimeException("Manager not available");
    }

    public NavigationManager getNavigationManager() 
    {
        if (_impl != this)
            return _impl.getNavigationManager();
        
        throw new RuntimeException("Manager not available");
    }

    public PrivateDocumentManager getPrivateDocumentManager() 
    {
        if (_impl != this)
            return _impl.getPrivateDocumentManager();
        
        throw new RuntimeException("Manager not available");
    }
    
    public boolean isContentSystemEnabled() 
    {
        if (_impl != this)
            return _impl.isContentSystemEnabled();
        
        // With no implementation, the content system reports itself disabled.
        return false;
    }
    
    public boolean isPortfolioEnabled() 
    {
        if (_impl != this)
            return _impl.isPortfolioEnabled();

        return false;
    }
    
    public void setContentSystemEnabled(boolean isEnabled) 
    throws PersistenceException, ValidationException
    {
        // In fallback mode the requested state is silently ignored, so no exception tells the
        // caller the change did not happen.
        if (_impl != this)
            _impl.setContentSystemEnabled(isEnabled);
    }

    /* (non-Javadoc)
     * @see blackboard.platform.contentsystem.service.ContentSystemServiceEx#isFileManagerAvailableToUser()
     */
    public boolean isFileManagerAvailableToUser() 
    {
        boolean isAvailable = false;
        
        if (_impl != this)
            isAvailable = _impl.isFileManagerAvailableToUser();
        
        return isAvailable;
    }

    /* (non-Javadoc)
     * @see blackboard.platform.contentsystem.service.ContentSystemServiceEx#canSaveArtifactFiles()
     */
    public boolean canSaveArtifactFiles() 
    {
        // Starts at true, unlike the other boolean checks, so fallback mode reports that artifact
        // files can be saved.
        boolean canSave = true;
        
        if (_impl != this)
            canSave = _impl.canSaveArtifactFiles();
        
        return canSave;
    }

    public void commitTransaction()
    throws PersistenceException
    {
        // Without an implementation there is no connection to commit, so the call returns without
        // action.
        if (_impl != this)
            _impl.commitTransaction();
    }

    /* (non-Javadoc)
     * @see blackboard.platform.contentsystem.service.ContentSystemServiceEx#rollbackTransaction()
     */
    public void rollbackTransaction() 
    {
        if (_impl != this)
            _impl.rollbackTransaction();
    }
}
