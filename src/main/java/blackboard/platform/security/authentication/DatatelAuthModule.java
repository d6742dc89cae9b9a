/*
 * Authenticates a login either by a keyed MD5 signature carried in request parameters or, when
 * there is no MAC parameter, by the inherited database login. On the signed path, doAuthenticate
 * gathers coll_id, class_id and MAC through getDatatelAuthParams and reads the shared key through
 * getSecretKey. It then hands these to authenticateDatatel. That method checks the signature with
 * validateCredentials, which hashes coll_id plus class_id followed by the key and compares the
 * lowercase hex digest with the supplied MAC. It also loads the user whose batch UID equals
 * coll_id, and that user's user name is the result.
 */
package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.plugin.PlugInConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Datatel specific authentication
 * 
  */
public class DatatelAuthModule extends BaseAuthenticationModule
{
    private static final String DATATEL_AUTH_TYPE = "datatel";

    private static final String SHAREDKEYPROP = "datatal.sharedkey";
    
    protected static String     _authTypeDisplayStr  = null; 

    /**
     * The only key this module reports through getPropKeys.
     */
    private static final String DATATEL_PROP_KEYS[] =
    {"impl"};


    public DatatelAuthModule()
    {

    }



    public String[] getPropKeys()
    {
            return DATATEL_PROP_KEYS;
    }

    public boolean isExternalAuth()
    {
    	return false;
    }
    
    public String doAuthenticate(HttpServletRequest request, HttpServletResponse response )
	throws BbAuthenticationFailedException,BbSecurityException,BbCredentialsNotFoundException
    {

    	String secretKey = null;
        Map<String, String>   authenticateParams = null;

        
	    // The presence of a MAC parameter alone chooses the signed path, so an empty MAC still
	    // enters here and is then rejected by getDatatelAuthParams returning null.
	    if(request.getParameter("MAC") != null)
	    {
			_logger.logDebug("Attempting Datatel authentication");


	        authenticateParams = getDatatelAuthParams( request );	
	        
	        if( authenticateParams == null ) {
	        	throw new BbCredentialsNotFoundException();
	        }
	        
	        String strCollId = authenticateParams.get("coll_id");
	        String strClassId = authenticateParams.get("class_id");
	        String strMAC     = authenticateParams.get("MAC");
	        // A failure while reading the key is only logged and leaves secretKey null, which
	        // validateCredentials treats as a signature that cannot match.
	        try {
				secretKey = getSecretKey();
			} catch (Exception ex) {
				_logger.logError("DatatelAuthModule: Error loading config file");
			}
        	String authUser = authenticateDatatel(strCollId,strClassId,strMAC,secretKey);
	        return authUser;
	    }
	    else
	    {
	    	_logger.logDebug("Attempting BB Database authentication");
	        getUseChallenge();
	        return super.doAuthenticate( request, response );
	    }


                
    }

    protected String authenticateDatatel(String collId, String classId,String Mac,String sharedSecret) throws BbAuthenticationFailedException, BbSecurityException
	{


		_logger.logDebug("Entering authenticateDatatel");

		// coll_id is used as the batch UID for the lookup, so it must match a stored batch UID
		// rather than a user name.
		String     userName = collId;
        boolean    goodCredentials = false;
        UserDbLoader  userDbLoader = null;
        User       user = null;
		

		try {
			// The signature result is computed first but only acted on after the lookup below has
			// returned a user.
			goodCredentials = validateCredentials(collId,classId,Mac,sharedSecret);
            userDbLoader = UserDbLoader.Default.getInstance();
            user = userDbLoader.loadByBatchUid(userName);
			
            if( null == user ) {
			    throw new BbAuthenticationFailedException(getBundle().getString("auth.impl.invalid.username"));
            }
		}catch(PersistenceException e){
			  _logger.logError("Error processing authentication request: ", e);
              throw new BbAuthenticationFailedException(getBundle().getString("auth.impl.general.error"), e);
		} catch(Exception e){
			  _logger.logError("Error processing external credentials: ", e);
              throw new BbSecurityException(getBundle().getString("auth.impl.general.error"));
		}
        // This exception is thrown outside the try block, so neither catch block turns it into a
        // different exception type.
        if( !goodCredentials ) {
    	  throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"));
        }

		_logger.logDebug("Leaving authenticateDatatel");

        return user.getUserName();
	}



    /**
     * Returns the SHAREDKEYPROP value from config.properties in the datatel-gateway plugin's
     * config directory, or null when the file or the property is absent or empty.
     */
    private String getSecretKey() throws IOException {
	  File _configFile = null;
      String sharedKey = "";
      PlugInConfig pic = null;

      try {
        pic = new PlugInConfig("bb","datatel-gateway");
      } 
      catch (Exception ex) {
        _logger.logError("DatatelAuthModule:getSecretKey: Error loading plugin config file" + ex.toString());
      }

      if ( _configFile == null )
          _configFile = new File(pic.getConfigDirectory(),"config.properties");

      Properties props = new Properties();

      if ( _configFile.exists() ) {
		  FileInputStream fis = new FileInputStream (_configFile);
          props.load(fis);
          sharedKey = props.getProperty(SHAREDKEYPROP);
          fis.close();
      }
      else {
        _logger.logError("Unable to find config file");
      }
      // An absent and an empty property both become null, so callers only need to test for null.
      if ( sharedKey != null && sharedKey.length() > 0) {
         return sharedKey;
      }  else { 
         return null;
      }
    }

    private Map<String,String> getDatatelAuthParams( HttpServletRequest request)
    {
    	_logger.logDebug("Entering getDatatelAuthParams");
	
    	Map<String, String> authParams=null;
	    String   collId     = request.getParameter("coll_id");
     	String   classId    = request.getParameter("class_id");
     	String   mac    = request.getParameter("MAC");

     	// A missing or empty class_id becomes "NOCOURSE", which is then part of the signed string;
     	// for example, coll_id "A1" alone is checked as "A1NOCOURSE".
     	if(classId==null || classId.length()==0)
             	classId = "NOCOURSE";
     	
     	// Without coll_id or MAC there is nothing to verify, and the null result tells
     	// doAuthenticate that credentials are missing.
     	if( collId == null || collId.length() ==0)
     		return null;
     	if( mac == null || mac.length() ==0)
     		return null;
    	
     	// everything is valid, fill the parameters
    	authParams = new Hashtable<String, String>();
    	// Hashtable rejects null values, and every value stored here has already been checked to
    	// be non-null.
    	authParams.put("class_id", classId);
    	authParams.put("coll_id", collId);
    	authParams.put("MAC", mac);

		_logger.logDebug("Exiting getDatatelAuthParams");

    	return authParams;
    }
    
  /**
   * Authenticate against the MD5 hash.
   */
  private boolean validateCredentials( String collId, String classId, String mac, String sharedSecret)
       throws UnsupportedEncodingException
    {
	   // Without a key, no signature can be computed, so the check fails outright.
	   if (sharedSecret == null || sharedSecret.length() == 0)
		   return false;
	   byte[] _key =  sharedSecret.getBytes("UTF-8");
	   byte[] authString = (collId + classId).getBytes("UTF-8");
	   byte[] macDigest = getKeyedDigest(authString,_key);
	   String macString = getHexStringFromByteArray(macDigest);

       // The incoming MAC is lowercased to match the lowercase hex produced below, so "3F…" and
       // "3f…" are accepted alike; isEqual returns false when the lengths differ.
       if(MessageDigest.isEqual(macString.getBytes("UTF-8"), mac.toLowerCase(Locale.ENGLISH).getBytes("UTF-8")))
    	   return true;
       return false;
    }
  /**
   * MD5 digest of the buffer followed by the key.
   */
  private byte[] getKeyedDigest(byte[] buffer, byte[] key)
  {
	  MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(buffer);
		}
		catch (NoSuchAlgorithmException e) {
			throw new SecurityException("DatatelAuthModule: No such Algorithm (md5)");
		}
		// digest(key) feeds the key after the buffer and finishes the hash, giving the 16-byte MD5
		// of buffer followed by key.
		return md5.digest(key);
  }


  private String getHexStringFromByteArray(byte[] digest) {
	    StringBuilder hexString = new StringBuilder();
	    for (byte element : digest) {
	    	// Masking with 0xff turns a negative byte into its unsigned value, so -1 becomes 255
	    	// and gives "ff"; a value such as 10 gives "a" and is padded to "0a", so 16 bytes
	    	// always yield 32 characters.
	    	String hex = Integer.toHexString(0xff & element);
	    	if (hex.length() == 1) {
	    		// pad single hex digits with a leading zero
	    		hexString.append("0" + hex);
	    	} else {
	    		hexString.append(hex); 
	    	}
	    }
	    return hexString.toString();
  }
	  
		
		@Override
		public String getAuthType() {
			return DATATEL_AUTH_TYPE;
		}

}
