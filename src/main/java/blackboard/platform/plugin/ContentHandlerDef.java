package blackboard.platform.plugin;

import blackboard.data.BbObjectDef;

/**
 * Defines the additions to BbObjectDef for ContentHandler map.
 */
public interface ContentHandlerDef extends BbObjectDef
{
    /**
     * Name.
     */
    static final String NAME = "Name";

    /**
     * Handle.
     */
    static final String HANDLE = "Handle";

    /**
     * Create Action.
     */
    static final String HTTP_ACTION_CREATE = "HttpActionCreate";

    /**
     * Modify Action.
     */
    static final String HTTP_ACTION_MODIFY = "HttpActionModify";

    /**
     * Remove Action.
     */
    static final String HTTP_ACTION_REMOVE = "HttpActionRemove";

    /**
     * Icon List.
     */
    static final String ICON_LIST = "IconList";

    /**
     * Icon Toolbar.
     */
    static final String ICON_TOOLBAR = "IconToolbar";

    /**
     * Available.
     */
    static final String AVAILABLE = "Available";

    /**
     * Alignable.
     */
    static final String ALIGNABLE = "Alignable";

    /**
     * Copyable.
     */
    static final String CAN_COPY = "CanCopy";

    /**
     * PlugIn Handle.
     */
    static final String PLUGIN_HANDLE = "PlugInHandle";

    /**
     * PlugIn Id. This identifies the PlugInConfig record that installed this
     * ContentHandler (if any).
     */
    static final String PLUGIN_ID = "PlugInId";

    /**
     * ProxyTool Id.  This value identifies the id of a ProxyTool that 
     * is associated with the content handler. 
     */
    static final String PROXYTOOL_ID = "ProxyToolId";
    
    /**
     * View Action.
     */
    static final String HTTP_ACTION_VIEW = "HttpActionView";

    /**
     * Content Preview View Action.
     */
    static final String HTTP_ACTION_CPVIEW = "HttpActionCPView";

    /**
     * Application Handle.  Indicates how this content handler will be used by an {@link blackboard.data.navigation.Application}.
     */
    static final String APPLICATION = "Application";
    
    /**
     * Bind variable if it is associated with multiple {@link ContentHandlerType}s.
     */
    static final String TYPES = "Types";
}
