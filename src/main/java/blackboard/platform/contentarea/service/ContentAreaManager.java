package blackboard.platform.contentarea.service;

import blackboard.data.BbFile;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.security.AccessException;

import java.util.List;

/**
 * Service layer over the content area loaders and persisters, for use by pages.
 */
public interface ContentAreaManager {


    /**
     * Returns a list of content area views sorted by name for this user.
     * @param query - the query represent which user we seek
     * @return - the list of content areas.
     * @throws Exception
     */
    public List<ContentAreaView> getContentAreaListForUser(ContentAreaViewQuery query) throws Exception;

    /**
     * Returns the content area with this Id. return null if no content area exists
     * with this Id.
     * @param contentAreaId - the Id of the content area we seek.
     * @return - The content area with this contentAreaId.
     * @throws Exception
     */
    public ContentArea getContentAreaById(Id contentAreaId) throws Exception;

    /**
     * Persists a content area and associates attachments with the content area instance.
     *  
     * @param contentArea the content area to persist
     * @param files - the files to persist and associate with this Content Area
     * @param fileIdsToDelete - the ids of the files to remove from this content area.
     */
    public void saveContentArea(ContentArea contentArea,
            List<BbFile> files, List<Id> fileIdsToDelete) throws Exception;

    /**
     * Returns a list of Attachments associated with the this content area Id.
     * @param entityId - the Id of the content area to find the attachments.
     * @return - the list of attachments.
     * @throws Exception
     */
    public List<Attachment> getContentAttachmentsByContentId(Id entityId) throws Exception;

    /**
     * Persists the attachment and associated with this content area Id. 
     * @param entityId
     * @param c -the Content attachment
     * @throws Exception
     */
    public void storeFIleForContentArea(Id entityId, Attachment c) throws Exception;

    /**
     * Deletes a content area and the associated attachments and comments joined with the content area instance.
     * User can only delete a content area if he is the owner of the content area instance, if permission is denied
     * then an AccessException will be thrown.   
     * 
     * @param contentAreaId the id of the content area to delete
     * @throws AccessException - if the user does not have permission
     */
    public void deleteById(Id contentAreaId) throws AccessException;

    /**
     * Returns the number of content areas in the persistence for a user.
     * @return - the number of content areas.
     * @throws Exception
     */
    public int getContentAreaCountForLoggedOnUser() throws Exception;

    
    
    /**
     * permission check for operations on a content area,
     * the owner can always peform CRUD,
     * all others will be subject to privs and security  
     *
     * @param u the user
     * @param ca the content area
     * 
     * @return true/false if the access verification passed
     *
     *
     */
    public boolean canView(User u, ContentArea ca);


    
}
