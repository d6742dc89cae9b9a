package blackboard.platform.proxytool;

import blackboard.base.InitializationException;
import blackboard.data.ValidationException;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.proxytool.dao.ProxyLink;
import blackboard.platform.proxytool.dao.ProxyTool;

import java.util.List;

public interface ProxyToolManager
{

    /**
     * Inserts the proxy tool into the database.
     * 
     * @param proxyDef The proxy tool definition
     * @return The code that was created for this tool installation
     */
    @Transaction
    String installTool (ProxyToolDef proxyDef);

    @Transaction
    int makeToolAvailable (Id toolPk1) throws ValidationException, PersistenceException, InitializationException;

    @Transaction
    int makeToolUnavailable (Id toolPk1) throws ValidationException, PersistenceException, InitializationException;

    @Transaction
    int makeToolInactive (Id toolPk1) throws PersistenceException, InitializationException, ValidationException;

    boolean reregisterTool (Id proxyToolPk1, boolean notifyTool) throws InitializationException, ValidationException,
            PersistenceException;

    ProxyTool loadToolById (Id id);

    ProxyTool loadToolByWsClientId (Id wsClientId);

    ProxyTool loadToolByGuid (String guid);

    ProxyTool loadToolByApplication (String application);

    List<ProxyToolDef> getAllTools ();

    List<ProxyTool> getAllRawTools ();

    @Transaction
    int deleteTool (Id toolPk1);

    /**
     * Loads the link associated with the proxy tool id and link type.
     * 
     * @param proxyToolId
     * @param linkType
     * @param chId
     * @return the matching link
     */
    ProxyLink loadLinkByType (Id proxyToolId, String linkType, Id chId);

    @Transaction
    boolean editUserAckSettings (boolean value, String linkType, Id ptPk1);

    /**
     * Adds a new proxy link to the tool specified
     * 
     * @param tool
     * @param linkType
     * @param url
     * @param state
     */
    @Transaction
    void addProxyLink (ProxyTool tool, String linkType, String url, String state);

    @Transaction
    void updateTool (ProxyTool tool);

    /**
     * Returns the current state of a proxy tool.
     * 
     * @param proxyToolPk1
     * @return the tool's state
     */
    String getState (Id proxyToolPk1);
}
