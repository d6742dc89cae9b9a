package blackboard.platform.telephony.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.log.Log;
import blackboard.platform.telephony.ConnectSynchronizationData;
import blackboard.platform.telephony.ConnectSynchronizationManager;
import blackboard.platform.telephony.SmsInitializeSendException;
import blackboard.platform.telephony.SmsRuntimeException;
import blackboard.platform.telephony.SynchronizationException;
import blackboard.platform.user.mapping.service.UserMapping;
import blackboard.platform.user.mapping.service.UserMappingManager;
import blackboard.platform.user.mapping.service.UserMappingManagerFactory;
import blackboard.util.ConnectUtils;
import blackboard.util.StringUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

public class ConnectSynchronizationManagerImpl implements ConnectSynchronizationManager {
	
	// Constants for building "file upload to web form"
	private final static String POST_BOUNDARY = "-----------------------------AaB03x";
	private final static String DISPOSITION_PREFIX = "Content-Disposition: form-data; name=";
   private static final UserMapping.MappingState
           VALID_IMPORT_STATES[] = {
                                    UserMapping.MappingState.None, UserMapping.MappingState.Modified, UserMapping.MappingState.New,
                                    UserMapping.MappingState.Deleted
   };
    
    private static final Log LOG = ConnectUtils.getLog();

    private static final String INVALID_CREDENTIALS_RESPONSE = "Incorrect login. Please check your user name and password and try again.";

    @Override
    public ConnectSynchronizationData getSynchronizationData() throws PersistenceException {
        SystemRegistryEntryDbLoader loader = SystemRegistryEntryDbLoader.Default.getInstance();
        ConnectSynchronizationData syncData = new ConnectSynchronizationData();
        try {
            // Every key must exist; if any one is missing the whole result is null rather than a
            // partially filled object.
            syncData.setConnectUserName(loader.loadByKey(ConnectSynchronizationData.getConnectUserNameKey()).getValue());
            syncData.setInstitutionSisCode(loader.loadByKey(ConnectSynchronizationData.getInstitutionSisCodeKey()).getValue());
            syncData.setSmsPhoneField(loader.loadByKey(ConnectSynchronizationData.getSmsPhoneFieldKey()).getValue());
            syncData.setT2vPhoneField(loader.loadByKey(ConnectSynchronizationData.getT2vPhoneFieldKey()).getValue());
            String lastSyncDate = loader.loadByKey(ConnectSynchronizationData.getLastSynchronzationDateKey()).getValue();
            syncData.setLastSynchronzationDate(DbUtil.stringToCalendar(lastSyncDate));
            return syncData;
        } catch (KeyNotFoundException knfe) {
            return null;
        }
    }

    @Override
    public void performFullSynchronization(ConnectSynchronizationData data) throws SynchronizationException {
        UserMappingManager umm = UserMappingManagerFactory.getInstance();
        // The user map is registered on first use so the mapping calls below always have a map to
        // work on.
        if ( ! umm.mapExists( ConnectSmsConstants.CONNECT_USER_MAP_NAME ) ) {
            umm.registerMap( ConnectSmsConstants.CONNECT_USER_MAP_NAME, true, "blackboard.platform.connectUserMappingSupport" );
        }
        
        // flag all mappings for synchronization 
        umm.mapAllUsers( ConnectSmsConstants.CONNECT_USER_MAP_NAME, UserMapping.SynchStatus.PendingFull );

        String requestData = buildImportFile(data);
        String response = "";
        try {
            String connectImportUrl = ConnectUtils.getConnectProperties().getProperty("connect.importer.url");
            response = postImportRequest(requestData,new URL( connectImportUrl ) );
            
            // delete mappings left in Deleted state, and switch all remaining pending mappings to None
            if ( ! response.contains( INVALID_CREDENTIALS_RESPONSE ) ) {
                umm.deleteMappingsByState( UserMapping.MappingState.Deleted, UserMapping.SynchStatus.PendingFull, ConnectSmsConstants.CONNECT_USER_MAP_NAME );
                umm.updateMappingStates( UserMapping.MappingState.None, UserMapping.SynchStatus.None, UserMapping.SynchStatus.PendingFull, ConnectSmsConstants.CONNECT_USER_MAP_NAME );
            }

            LOG.logInfo(("Response from Connect import request: " + response));
        } catch (Exception e) {
            LOG.logError("Error performing full synchronization", e);
            throw new SynchronizationException("Error performing full synchronization", e, SynchronizationException.ErrorKey.Other);
        }
        
        // The import service reports bad credentials in the response body rather than as an HTTP
        // error, so the text is checked and the mappings are left pending when it appears.
        if ( response.contains( INVALID_CREDENTIALS_RESPONSE ) ) {
            throw new SynchronizationException( SynchronizationException.ErrorKey.InvalidCredentials );
        }
    }

    @Override
    public void saveSynchronizationData(ConnectSynchronizationData info) throws PersistenceException, ValidationException {
                
        smartPersistToRegistry( ConnectSynchronizationData.getInstitutionSisCodeKey(), info.getInstitutionSisCode() );

        smartPersistToRegistry( ConnectSynchronizationData.getConnectUserNameKey(), info.getConnectUserName() );
        smartPersistToRegistry( ConnectSynchronizationData.getSmsPhoneFieldKey(), info.getSmsPhoneField() );
        smartPersistToRegistry( ConnectSynchronizationData.getT2vPhoneFieldKey(), info.getT2vPhoneField() );
        // The date is stored as a string so getSynchronizationData can turn it back into a
        // calendar with the matching DbUtil method.
        smartPersistToRegistry( ConnectSynchronizationData.getLastSynchronzationDateKey(), DbUtil.calendarToString(info.getLastSynchronzationDate()) );
    }

    @Override
    public void deleteSynchronizationData() throws PersistenceException {
        SystemRegistryEntryDbPersister persister = SystemRegistryEntryDbPersister.Default.getInstance();
        String[] keys = {
                ConnectSynchronizationData.getInstitutionSisCodeKey(), 
                ConnectSynchronizationData.getConnectUserNameKey(),
                ConnectSynchronizationData.getSmsPhoneFieldKey(), 
                ConnectSynchronizationData.getT2vPhoneFieldKey(), 
                ConnectSynchronizationData.getLastSynchronzationDateKey()};
        for (String key : keys) {
            try {
                // Deleting is per key, so a missing key does not stop the remaining keys from
                // being removed.
                persister.deleteByKey(key);
            } catch (KeyNotFoundException knfe) {
                continue;
            }
        }
        
    }
    
    /**
     * Takes the data for this connect import (synchronization) request and generates a formatted string that can be uploaded via an
     * html file upload control to the connect integration server
     * @param synchronizationData synchronization data containing information about this synchronization
     * @return The formatted import data
     */
    static String buildImportFile(ConnectSynchronizationData synchronizationData) {
        StringBuilder buf = new StringBuilder();
        // The body is a hand-built multipart form; each part starts with POST_BOUNDARY, that is
        // "--" and the boundary declared in the Content-Type header, and the final one gets a
        // trailing "--".
        buf.append(POST_BOUNDARY + "\r\n");
        buf.append(DISPOSITION_PREFIX + "\"fNTIUser\"\r\n\r\n");
        buf.append(synchronizationData.getConnectUserName() + "\r\n");
        buf.append(POST_BOUNDARY + "\r\n");
        buf.append(DISPOSITION_PREFIX + "\"fNTIPass\"\r\n\r\n");
        buf.append(synchronizationData.getConnectUserPassword() + "\r\n");
        buf.append(POST_BOUNDARY + "\r\n");
        // All we support at the moment is students
        buf.append(DISPOSITION_PREFIX + "\"fContactType\"\r\n\r\n");
        buf.append("student\r\n");
        buf.append(POST_BOUNDARY + "\r\n");
        buf.append(DISPOSITION_PREFIX + "\"fPreserveData\"\r\n\r\n");
        buf.append("1\r\n");        
        buf.append(POST_BOUNDARY + "\r\n");
        buf.append(DISPOSITION_PREFIX + "\"fSubmit\"\r\n\r\n");
        buf.append("1\r\n");
        buf.append(POST_BOUNDARY + "\r\n");
        buf.append(DISPOSITION_PREFIX + "\"fFile\"; filename=\"upload.txt\"\r\n");
        buf.append("Content-Type: text/plain\r\n\r\n");
        // Start of the csv file, generate the layout...
        if (synchronizationData.getInstitutionSisCode() != null)
            buf.append("Institution,");
        buf.append("LastName,FirstName,contacttype,SmsPhone,PrimaryPhone,ReferenceCode,Terminate,Group\r\n");

		// TODO building a list of mappings to be synced, but there may
		// be mappings in other states, such as those in the New, None, or
		// Modified states that represent users that were never synced so
		// are missing from Connect.  I think it would be useful to sync
		// those users as well
		//
		// BOTTOM LINE - we should consider if it's necessary to check the
		// SyncStatus, and just get all the current mappings
		//
        List<UserMapping> connectMappings = UserMappingManagerFactory.getInstance().getUserMappings(VALID_IMPORT_STATES, UserMapping.SynchStatus.PendingFull, ConnectSmsConstants.CONNECT_USER_MAP_NAME );
        try {
        	// Every row in this import file will have the same group name
        	String groupName = ConnectUtils.getWsClientProxyTool().getProxyTool().get_our_guid();
        	for (UserMapping mapping : connectMappings) {
        		try {
    				//get full db user object
    				UserDbLoader userLoader = UserDbLoader.Default.getInstance();
    				User user = userLoader.loadById(mapping.getUserId());        			
	        		if (synchronizationData.getInstitutionSisCode() != null)
	        			buf.append(synchronizationData.getInstitutionSisCode() + ",");
	        		String smsPhoneNumber = null;
	        		String primaryPhoneNumber = null;
	        		if (synchronizationData.getSmsPhoneField() != null)
	        			// Use the accessor method to get the property
	        			smsPhoneNumber = BeanUtils.getProperty(user, StringUtils.uncapitalize(synchronizationData.getSmsPhoneField()));
	        		if (synchronizationData.getT2vPhoneField() != null)
	        			// Use the accessor method to get the property
	        			primaryPhoneNumber = BeanUtils.getProperty(user, StringUtils.uncapitalize(synchronizationData.getT2vPhoneField()));
	        		
	        		//if we have neither an sms nor a t2v phone number, then skip adding this user
	        		if (StringUtil.isEmpty(smsPhoneNumber) && StringUtil.isEmpty(primaryPhoneNumber)) {
	        		    LOG.logWarning("No mobile or t2v number specified for user [" + user.getUserName() + "]. Not importing this user.");
	        			continue;
	        		}
	        		
	        		// A user with only an SMS number uses it as the primary phone as well, so
	        		// every imported row has a primary number.
	        		if ( StringUtils.isEmpty(primaryPhoneNumber)) { // we have an sms field, but no t2v field.  They really want to use the mobile as their primary receiving device
	        		    primaryPhoneNumber = smsPhoneNumber;
	        		}
	        		
	        		// These params in this order
					//	"Last Name, First Name, ContactType, Sms Phone, Phone1, Reference Code, Terminate, Group
	        		buf.append(StringUtil.join(new Object[] {
	        					csvField(user.getFamilyName()),
	        					csvField(user.getGivenName()),
	        					"Student",
	        					smsPhoneNumber,
	        					primaryPhoneNumber,
	        					mapping.getMappingKey(),
	        					(mapping.getMappingState()==UserMapping.MappingState.Deleted?"Y":""),
	        					groupName,
	        				}, ",") + "\r\n"
	        				);
        		} catch (Exception x) { //just log any problems
        		    LOG.logWarning("Error generating Connect import entry for user "+mapping.getUserId(),x);
        		}
        	}
            buf.append("\r\n" + POST_BOUNDARY + "--\r\n");			

            return buf.toString();
		} catch (SmsInitializeSendException sise) {
			LOG.logError("Could not get group name for initial synchronization", sise);
			throw new SmsRuntimeException("Could not get group name necessary for initial synchronization", sise);
		}


    }
    
    private static String csvField(String value) {
        if (value == null || (value.indexOf(',') < 0 && value.indexOf('"') < 0)) {
            return value;
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    private static String drainReader(Reader reader) throws IOException {
    	StringBuilder buffer = new StringBuilder();
    	char[] buf = new char[1024];
    	int count;
    	while ((count = reader.read(buf)) >= 0) {
    		buffer.append(buf, 0, count);
    	}
    	return buffer.toString();
    }
    
    /**
     * Does an HTTP post of the given importData as if it were a file uploaded on an 
     * HTML form with <INPUT type="file" ...>.  Returns the NTI server's response to the 
     * import (or an exception).
     * 
     * @param importData Import string (CSV)
     * @param importUrl The URL to post to
     * @return Response from servlet
     * @throws Exception if something goes wrong
     */
    private static String postImportRequest(String importData , URL importUrl) throws Exception {
        HttpURLConnection urlc = null;
        try {
            urlc = (HttpURLConnection) importUrl.openConnection();

            urlc.setRequestMethod("POST");
            urlc.setDoOutput(true);
            urlc.setDoInput(true);
            urlc.setUseCaches( false );
            urlc.setAllowUserInteraction(false);
            urlc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + POST_BOUNDARY.substring(2));
            urlc.setRequestProperty("Accept", "*/*");
            urlc.setRequestProperty("Connection", "Keep-Alive");
            urlc.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; Win32; WinHttp.WinHttpRequest.5)");

            
            OutputStream out = urlc.getOutputStream();

            try {
                DataOutputStream writer = new DataOutputStream(out);
                // writeBytes keeps only the low byte of each character, so non-Latin-1 characters
                // in names are not sent as written.
                writer.writeBytes(importData);
                writer.flush();
                writer.close();
            } catch (IOException ioe) {
                throw new Exception("IOException while posting data", ioe);
            } finally {
                if (out != null) out.close();
            }

            InputStream in = urlc.getInputStream();
            try {
                Reader reader = new InputStreamReader(in);
                String response = drainReader(reader);
                reader.close();
                return response;
            } catch (IOException ioe) {
                throw new Exception("IOException while reading response", ioe);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException ioe) {
            // Any connection or stream error not already wrapped ends up here with the target URL
            // in the message; the connection is always disconnected afterwards.
            throw new Exception("Connection error (is server running at " + importUrl + " ?): " + ioe);
        } finally {
            if (urlc != null) urlc.disconnect();
        }
    }

    /**
     * Helper method to persist an item to the registry by its key.
     * @param registryKey
     * @param valueToPersistToKey
     * @throws PersistenceException
     * @throws ValidationException
     */
    private void smartPersistToRegistry(String registryKey, String valueToPersistToKey) throws PersistenceException, ValidationException {

        SystemRegistryEntryDbLoader loader = SystemRegistryEntryDbLoader.Default.getInstance();

        SystemRegistryEntryDbPersister persister = SystemRegistryEntryDbPersister.Default.getInstance();

        SystemRegistryEntry syncConfigEntry = null;

        try { // load by key, edit it and persist it
            // An existing entry is updated in place; a missing key creates a new entry, so this
            // works both for first save and later saves.
            syncConfigEntry = loader.loadByKey(registryKey);
            syncConfigEntry.setValue( valueToPersistToKey );

        } catch (KeyNotFoundException knfe) { // it doesn't exist so make and persist a new object
            syncConfigEntry = new SystemRegistryEntry(registryKey,valueToPersistToKey);

        }

        persister.persist(syncConfigEntry);
    }
}
