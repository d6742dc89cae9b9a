/*
 * Declares the operations for managing web services: service records, clients, IP filters,
 * operation restrictions, sessions, one-time passwords, tool entitlements and uploaded service
 * archives. Callers get an implementation from WsServiceManagerFactory, which passes it to
 * TransactionInterfaceFactory together with this interface, the type that carries the @Transaction
 * marks.
 */
package blackboard.platform.ws;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.filesystem.FileSystemException;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

/**
 * Service interface for managing and interacting with web services
 */

public interface WsServiceManager {

    // Text for the prefix of a webservice filename
    static public final String WS_FILENAME_PREFIX = "uploaded_ws_";
    // Text for the JAR extension for pojo files
    static public final String WS_POJO_EXT = ".jar";
    // Text for the AAR extension for stock and full webservice files
    static public final String WS_SERVICE_EXT = ".aar";

    /**
     * Each type's stored code is the file extension paired by position: UNKNOWN has the empty
     * string, POJO the .jar value and SERVICE the .aar value, so changing either constant also
     * changes how stored types are read.
     */
    @EnumValueMapping(values={"", WS_POJO_EXT, WS_SERVICE_EXT})
    public enum WebserviceType {
        UNKNOWN,
        POJO,
        SERVICE
    }

    /**
     * Creates a new service from the given service settings.
     * @param per
     * @return the created service
     */
    @Transaction
    WsService createService(PerService per) throws PersistenceException;

    /**
     * Update the service passed in
     * @param service
     * @return the updated service
     */
    @Transaction
    WsService updateService(WsService service) throws PersistenceException;

    /**
     * Update the services and ip filters passed in
     * @param service
     * @param ipFilters
     * @return the updated service
     */
    @Transaction
    WsService updateService(WsService service, List<IpFilter> ipFilters) throws PersistenceException;

    @Transaction
    void updateClient(WsClient client) throws PersistenceException;

    @Transaction
    void updateIpFilters(String serviceName, List<IpFilter> ipFilters) throws PersistenceException;

    @Transaction
    void updateClientIpFilters(String serviceName, String clientId, List<IpFilter> ipFilters) throws PersistenceException;

    /**
     * The restriction uses PerService.RestrictionType, the same value type held in the table
     * returned by getRestrictedOperations.
     */
    @Transaction
    void setOperationStatus(String serviceName, String operationName, PerService.RestrictionType restriction) throws PersistenceException;

    @Transaction
    void setSessionSecret(String secret);

    @Transaction
    void addClient(String vendorId, String programId, String sharedSecret, String description, boolean allowReregister) throws PersistenceException;

    @Transaction
    boolean registerEntitlements(Id toolId, String[] operations, WsToolEntitlements.UsageType usageType) throws PersistenceException;

    @Transaction
    void deleteClient(String clientId) throws PersistenceException;

    @Transaction
    void setAllowUnknownClients(boolean allow);

    @Transaction
    void setToolRegistrationPassword(String password);

    @Transaction
    void setExposeToolConsumerProfile(boolean expose);

    @Transaction
    void saveSession(WsSession session);

    @Transaction
    void deleteSession(String sessionId);

    @Transaction
    boolean validOnetimePassword(String otp);

    @Transaction
    String generateOnetimePassword();

    @Transaction
    void deleteExpiredOnetimePasswords();

    /**
     * Unlike loadAllSessions, this single-session load declares PersistenceException, so callers
     * must handle a failed lookup.
     */
    WsSession loadSession(String session) throws PersistenceException;

    List<WsSession> loadAllSessions();

    String generateInboundTicket();

    SessionVO validateInboundTicket(String ticket);

    WsService getServiceById(Id serviceId);

    /**
     * Clients can be looked up by raw integer key, by Id, or by the vendor and program id pair
     * stored on the client record.
     */
    WsClient getClientByIntId(Integer clientId);

    WsClient getClientById(Id clientId);

    WsClient getClientByName(String vendorId, String programId);

    boolean doesServiceExist(String name);

    List<WsService> getAllServices();

    WsService getServiceByName(String name);

    /**
     * Client filters are looked up by service name plus client name, while getIpFilters takes only
     * the service name.
     */
    List<IpFilter> getClientIpFilters(String name, String clientName);

    List<IpFilter> getIpFilters(String name);

    /**
     * A Hashtable accepts no null keys or values, so an unset restriction cannot appear in it as a
     * null entry.
     */
    Hashtable<String, PerService.RestrictionType> getRestrictedOperations(String name);

    List<WsClient> loadClients();

    List<WsToolEntitlements> loadToolEntitlements(Id toolId);

    List<WsToolEntitlements> loadTicketEntitlements(Id ticketId);

    /**
     * The only file method that returns the updated WsService. All four file methods report
     * failure as FileSystemException rather than PersistenceException.
     */
    @Transaction
    WsService replaceWebserviceFile( File wsFile, String wsServiceName, String newFilename) throws FileSystemException;

    @Transaction
    void installWebserviceFile( File wsFile, String wsServiceName) throws FileSystemException;

    boolean doesWebserviceFileExist( String wsFileName ) throws FileSystemException;

    @Transaction
    void deleteWebservice( String name, String filename) throws FileSystemException;
}
