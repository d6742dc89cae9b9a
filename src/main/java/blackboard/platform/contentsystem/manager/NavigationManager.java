package blackboard.platform.contentsystem.manager;

import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceURL;
import blackboard.platform.session.UserData;

import java.util.List;

/**
 * Holds view and picker state for the content system file browser, plus the preference keys that
 * store the user's view choices.
 */
public interface NavigationManager
{
    public enum ViewOption {  ADVANCED, BASIC };

    /**
     * List or icon display of the file listing.
     */
    public enum ListIconViewOption { LIST, ICON };

    public enum UploadFilesViewOption { SINGLE, MULTIPLE };

    /**
     * These preference keys store the view, list or icon, thumbnail and upload choices for each
     * user.
     */
    public static final String FM_VIEW_OPTIONS_KEY = "fm.view.options";

    public static final String FM_LIST_ICON_OPTIONS_KEY = "fm.view.list.icon.options";

    /**
     * This request key turns off the palette.
     */
    public static final String REQ_SUPPRESS_PALETTE = "req.suppress.palette";

    /**
     * Free form text field, can be used for thumbnail sizing
     */
    public static final String FM_ICON_VIEW_THUMBNAIL_SIZE_KEY = "fm.icon.view.thumbnail.size";

    /**
     * The picker keeps its own thumbnail size, separate from the main icon view.
     */
    public static final String FM_PICKER_ICON_VIEW_THUMBNAIL_SIZE_KEY = "fm.picker.icon.view.thumbnail.size";

    public static final String FM_UPLOAD_MULTIPLE_OPTIONS_KEY = "fm.upload.multiple.options";

    /**
     * This is for embedding the Content System in an iframe
     * @return isEmbeddedView
     */
    public boolean isEmbeddedView();

    /**
     * Are we viewing the CS in advanced mode?
     */
    public boolean isAdvancedView();

    /**
     * Do we display an advanced search for a folder?
     */
    public boolean displayAdvancedSearch();

    /**
     * Is the Content System being used as a picker
     * @return isPicker
     */
    public boolean isPicker();

    /**
     * Are we exluding folders from the picker? That is to only have the user
     * select a file and not an entire folder.
     */
    public boolean isExcludeFolderPicker();

    /**
     * Selects what a picker may return; EXCLUDE_FOLDER allows files only.
     */
    public enum PickerType { VERSIONED, FILE, FOLDER, FILE_AND_FOLDER, EXCLUDE_FOLDER };

    /**
     * Create the URL to call the Content System as a picker
     * @return getPickerURL
     */
    public String getPickerURL(PickerType pickerType, String parentFile, String targetFrame, boolean folderParam);

    /**
     * Create the URL to call the Content System as a picker
     * @return getPickerURL
     */
    public String getPickerURL(PickerType pickerType, String parentFile, String targetFrame);

    /**
     * Create the URL to call the Content System as a picker
     * @return getPickerURL
     */
    public String getPickerURL(PickerType pickerType);

    /**
     * Do we support dynamic creation? Basically this is some place where we call the DM?
     * @return hasDynamicCreation
     */
    public boolean hasDynamicCreation(String parentName);

    /**
     * return true if the user has requested the list view (as opposed to icon)
     * @return isListView
     */
    public boolean isListView();

    /**
     * @return List
     */
    public List<String> getTopLevelFolders();

    /**
     * @param picker
     * @return UserData
     */
    public UserData getIconViewThumbnailSize(boolean picker);

    /**
     * return true if the user has requested the upload multiple view (as opposed to single)
     * @return isUploadMultipleView
     */
    public boolean isUploadMultipleView();

    /**
     * Extract the file object as well as additional parameters from the filePath of the request
     * @return parseResourceLocation
     */
    public ResourceURL parseResourceLocation(String path);

    /**
     * WebDAV version of getTransactionalAccessUrl without the file path
     * @return getWebDAVUrl
     */
    public String getWebDAVUrl(String resource);

    /**
     * WebDAV version of getTransactionalAccessUrl without the file path
     * @return getWebDAVUrl
     */
    public String getWebDAVUrl(String resource, int version);

    /**
     * @param resource
     * @return getWebDAVUrl
     */
    public String getWebDAVUrl(Resource resource);
    
    /**
     * Enumeration mapping for thumbnail information stored in user preferences.
     *
     */
    public enum ThumbnailSize
    {
    	/**
    	 * The stored preference values are the strings "1" to "5", ordered from smallest to
    	 * largest; changing them would break sizes users have already saved.
    	 */
    	XSMALL("1"), SMALL("2"), NORMAL("3"), LARGE("4"), XLARGE("5");

    	private final String _size;

    	private ThumbnailSize(String size)
    	{
    		_size = size;
    	}

    	public String getSize()
    	{
    		return _size;
    	}

    };
}
