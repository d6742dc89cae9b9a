package blackboard.platform.session.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.Registry;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.registry.UserRegistryEntryDbLoader;
import blackboard.persist.registry.UserRegistryEntryDbPersister;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.ScopeNotSupportedException;
import blackboard.platform.session.UserDataService;
import blackboard.util.Base64Codec;
import blackboard.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the UserDataService interface using the session and the database to store the data.
 */
public class UserDataServiceImpl implements UserDataService
{
	
  /**
   * Prefix used for the session key to prevent clashing with other session entries.
   */
  private static final String SESSION_KEY_PREFIX = "UserDataService_";

	/* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#getBoolean(java.lang.String, blackboard.platform.session.UserDataService.Scope, boolean)
   */
  public boolean getBoolean(String key, Scope scope, boolean def) 
  {
  	// An absent key yields def; any stored text other than "true" (case-insensitive) reads as
  	// false rather than falling back to def.
  	boolean result = def;
  	String str = getString(key, scope, null);
  	if (str != null) 
  	  result = Boolean.parseBoolean(str);
  	return result;
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#getByteArray(java.lang.String, blackboard.platform.session.UserDataService.Scope, byte[])
   */
  public byte[] getByteArray(String key, Scope scope, byte[] def) 
  {
  	byte[] result = def;
  	String str = getString(key, scope, null);
  	if (str != null)
    {
  		try
      {
        // Values are stored as Base64 text by setByteArray, so a string that fails to decode is
        // treated as foreign data and def is returned.
        result = Base64Codec.decodeString(str);
      }
      // If we had no way of decoding the string, 
      // we assume that it was not an encoded result 
      // in the first place.  Thus just return the 
      // default result.
      catch (Exception exc) { /* Ignored. */ }
    }
  	return result;
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#getDouble(java.lang.String, blackboard.platform.session.UserDataService.Scope, double)
   */
  public double getDouble(String key, Scope scope, double def) 
  {
  	// The numeric getters share one rule: a missing key or text that does not parse yields def,
  	// never an exception.
  	double result = def;
  	String str = getString(key, scope, null);
  	if (str != null) 
  	{
  		try
  		{
  	    result = Double.parseDouble(str);
  	  }
  	  catch (NumberFormatException nfexc)
  	  {
  	  	// Use default value in this case
  	  }
  	}
  	return result;
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#getFloat(java.lang.String, blackboard.platform.session.UserDataService.Scope, float)
   */
  public float getFloat(String key, Scope scope, float def) 
  {
  	float result = def;
  	String str = getString(key, scope, null);
  	if (str != null) 
  	{
  		try
  		{
  	    result = Float.parseFloat(str);
  	  }
  	  catch (NumberFormatException nfexc)
  	  {
  	  	// Use default value in this case
  	  }
  	}
  	return result;
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#getInt(java.lang.String, blackboard.platform.session.UserDataService.Scope, int)
   */
  public int getInt(String key, Scope scope, int def) 
  {
  	int result = def;
  	String str = getString(key, scope, null);
  	if (str != null) 
  	{
  		try
  		{
  	    result = Integer.parseInt(str);
  	  }
  	  catch (NumberFormatException nfexc)
  	  {
  	  	// Use default value in this case
  	  }
  	}
  	return result;
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#getLong(java.lang.String, blackboard.platform.session.UserDataService.Scope, long)
   */
  public long getLong(String key, Scope scope, long def) 
  {
  	long result = def;
  	String str = getString(key, scope, null);
  	if (str != null) 
  	{
  		try
  		{
  	    result = Long.parseLong(str);
  	  }
  	  catch (NumberFormatException nfexc)
  	  {
  	  	// Use default value in this case
  	  }
  	}
  	return result;
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#getString(java.lang.String, blackboard.platform.session.UserDataService.Scope, java.lang.String)
   */
  public String getString(String key, Scope scope, String def) 
  {
  	// Starts as null rather than def so that a found-but-null session value and a missing key both
  	// fall through to def at the end.
  	String result = null;
  	Context ctx = ContextManagerFactory.getInstance().getContext();
    // Any scope other than TEMPORARY or PERMANENT reaches default and returns def without touching
    // session or database; a null scope throws NullPointerException from the switch.
    switch (scope)
    {
      case TEMPORARY:
        BbSession session = ctx.getSession();
        // This may occur when the scope is requested from outside 
        // the scope of an HTTP request as there is no session in those 
        // case.
        if (session != null)
        {
        	try 
        	{
  	      	// The prefix keeps these keys apart from other global session keys; setString and
  	      	// removeValue must use the same prefix or reads will miss.
  	      	result = session.getGlobalKey(SESSION_KEY_PREFIX + key);
          } 
          catch (Exception exc) 
          {
        		// Session failures are wrapped unchecked so callers of the getters need no checked
        		// exceptions.
        		throw new PersistenceRuntimeException(exc);
          } 
        }
        else
        {
          throw new ScopeNotSupportedException("TEMPORARY scope is unavailable.");
        }
        break;
      default:
      	break;
      case PERMANENT:
      	// The whole registry for the user is loaded once per context and cached under this
      	// attribute; setString and removeValue read the same map, so the attribute name must match
      	// in all three places.
      	Map<String, UserRegistryEntry> permanentAttributes = (Map<String, UserRegistryEntry>)ctx.getAttribute("UserDataService.permanent_scope.cache");
      	if (permanentAttributes == null)
      	{
          try
    			{
      			permanentAttributes = new HashMap<String, UserRegistryEntry>();
      			UserRegistryEntryDbLoader loader = UserRegistryEntryDbLoader.Default.getInstance();
      			// One query loads every entry for the user, so later lookups for any key hit the
      			// map instead of the database.
      			Registry r = loader.loadRegistryByUserId(ctx.getUserId());
      			Collection<UserRegistryEntry> registryEntries = r.entries();
      			for (UserRegistryEntry e : registryEntries)
      			{
      				permanentAttributes.put(e.getKey(), e);
      			}
      			// The map is stored only after a full successful load; a failed load leaves no
      			// partial cache behind.
      			ctx.setAttribute("UserDataService.permanent_scope.cache", permanentAttributes);
    			}
    			catch (PersistenceException pexc)
    			{
    				throw new ScopeNotSupportedException("PERMANENT scope is unavailable.", pexc);
    			}
    		}
      	UserRegistryEntry entry = permanentAttributes.get(key);
        if (entry != null)
        {
          // The long value, when non-empty, overrides the short value, because setString puts text
          // over 255 characters there instead.
          result = entry.getPersistentValue();
          String longValue = entry.getLongValue();
          if (StringUtil.notEmpty(longValue))
          {
          	result = longValue;
          }
        }
        break; 
    }    
    // A stored entry whose values are both null is indistinguishable from a missing key.
    if (result == null)
      result = def;
    return result;
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#removeValue(java.lang.String, blackboard.platform.session.UserDataService.Scope)
   */
  public void removeValue(String key, Scope scope) 
  {
  	Context ctx = ContextManagerFactory.getInstance().getContext();
		switch (scope)
    {
      case TEMPORARY:
        BbSession session = ctx.getSession();
        // This may occur when the scope is requested from outside 
        // the scope of an HTTP request as there is no session in those 
        // case.
        if (session != null)
        {
          try 
          {
          	session.removeGlobalKey(SESSION_KEY_PREFIX + key);
          } 
          catch (Exception pexc) 
          {
          	throw new PersistenceRuntimeException(pexc);
          }    
        }
        else
        {
          throw new ScopeNotSupportedException("TEMPORARY scope is unavailable.");
        }
        break;   
      default:
      	break;
      // The cached entry is dropped before the database delete so a later read cannot return it;
      // if the delete fails the cache already lacks the key until the context is rebuilt.
      case PERMANENT:
      	try
      	{
      		Map<String, UserRegistryEntry> m = (Map<String, UserRegistryEntry>)ctx.getAttribute("UserDataService.permanent_scope.cache");
      		if (m != null)
      		{
      			m.remove(key);
      		}
      		UserRegistryEntryDbPersister.Default.getInstance().deleteByKeyAndUserId(key, ctx.getUserId());
      	}
      	catch (PersistenceException pexc)
      	{
      		throw new ScopeNotSupportedException("PERMANENT scope is unavailable.", pexc);
      	}
      	break; 
    }
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setBoolean(java.lang.String, boolean, blackboard.platform.session.UserDataService.Scope)
   */
  public void setBoolean(String key, boolean value, Scope scope) 
  {
  	// The three-argument setters all default required to true.
  	setBoolean(key, value, scope, true);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setBoolean(java.lang.String, boolean, blackboard.platform.session.UserDataService.Scope, boolean)
   */
  public void setBoolean(String key, boolean value, Scope scope, boolean required)
  {
  	setString(key, String.valueOf(value), scope, required);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setByteArray(java.lang.String, byte[], blackboard.platform.session.UserDataService.Scope)
   */
  public void setByteArray(String key, byte[] value, Scope scope) 
  {
  	setByteArray(key, value, scope, true);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setByteArray(java.lang.String, byte[], blackboard.platform.session.UserDataService.Scope, boolean)
   */
  public void setByteArray(String key, byte[] value, Scope scope, boolean required)
  {
  	// Encoded as Base64 text so binary data survives string storage; getByteArray reverses this.
  	String str = Base64Codec.encode(value);
  	setString(key, str, scope, required);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setDouble(java.lang.String, double, blackboard.platform.session.UserDataService.Scope)
   */
  public void setDouble(String key, double value, Scope scope) 
  {
  	setDouble(key, value, scope, true);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setDouble(java.lang.String, double, blackboard.platform.session.UserDataService.Scope, boolean)
   */
  public void setDouble(String key, double value, Scope scope, boolean required)
  {
  	setString(key, String.valueOf(value), scope, required);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setFloat(java.lang.String, float, blackboard.platform.session.UserDataService.Scope)
   */
  public void setFloat(String key, float value, Scope scope) 
  {
  	setFloat(key, value, scope, true);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setFloat(java.lang.String, float, blackboard.platform.session.UserDataService.Scope, boolean)
   */
  public void setFloat(String key, float value, Scope scope, boolean required)
  {
  	setString(key, String.valueOf(value), scope, required);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setInt(java.lang.String, int, blackboard.platform.session.UserDataService.Scope)
   */
  public void setInt(String key, int value, Scope scope) 
  {
  	setInt(key, value, scope, true);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setInt(java.lang.String, int, blackboard.platform.session.UserDataService.Scope, boolean)
   */
  public void setInt(String key, int value, Scope scope, boolean required)
  {
  	setString(key, String.valueOf(value), scope, required);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setLong(java.lang.String, long, blackboard.platform.session.UserDataService.Scope)
   */
  public void setLong(String key, long value, Scope scope) 
  {
  	setLong(key, value, scope, true);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setLong(java.lang.String, long, blackboard.platform.session.UserDataService.Scope, boolean)
   */
  public void setLong(String key, long value, Scope scope, boolean required)
  {
  	setString(key, String.valueOf(value), scope, required);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setString(java.lang.String, java.lang.String, blackboard.platform.session.UserDataService.Scope)
   */
  public void setString(String key, String value, Scope scope) 
  {
  	setString(key, value, scope, true);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.session.UserDataService#setString(java.lang.String, java.lang.String, blackboard.platform.session.UserDataService.Scope, boolean)
   */
  public void setString(String key, String value, Scope scope, boolean required)
  {
  	Context ctx = ContextManagerFactory.getInstance().getContext();
    switch (scope)
    {
      case TEMPORARY:
        BbSession session = ctx.getSession();
        // This may occur when the scope is requested from outside 
        // the scope of an HTTP request as there is no session in those 
        // case.
        if (session != null)
        {
          try 
          {
          	// A null value is passed through unchanged; getString then reports the key as missing
          	// and returns def.
          	session.setGlobalKey(SESSION_KEY_PREFIX + key, value);
          } 
          catch (Exception pexc) 
          {
            throw new PersistenceRuntimeException(pexc);
          }    
        }
        else
        {
          throw new ScopeNotSupportedException("TEMPORARY scope is unavailable.");
        }
        break;
      default:
      	break;
      case PERMANENT:
      	try 
      	{
      		UserRegistryEntry entryToUpdate = null;
      		// Same lazy cache load as in getString, so a write before any read still fills the
      		// cache for this context.
      		Map<String, UserRegistryEntry> permanentAttributes = (Map<String, UserRegistryEntry>)ctx.getAttribute("UserDataService.permanent_scope.cache");
      		if (permanentAttributes == null)
      		{
      			permanentAttributes = new HashMap<String, UserRegistryEntry>();
      			UserRegistryEntryDbLoader loader = UserRegistryEntryDbLoader.Default.getInstance();
      			Registry r = loader.loadRegistryByUserId(ctx.getUserId());
      			Collection<UserRegistryEntry> registryEntries = r.entries();
      			for (UserRegistryEntry e : registryEntries)
      			{
      				permanentAttributes.put(e.getKey(), e);
      			}
       			ctx.setAttribute("UserDataService.permanent_scope.cache", permanentAttributes);
      		}
      		
      		if (permanentAttributes.containsKey(key))
      		{
      			entryToUpdate = permanentAttributes.get(key);
      			entryToUpdate.setIsRequired(required);
          	// Values over 255 characters go to the long value; a null value throws
          	// NullPointerException here. A short value clears the long value, so getString
          	// does not prefer older long text over the new value.
          	if (value.length() > 255)
          		entryToUpdate.setLongValue(value);
          	else
          	{
          		entryToUpdate.setValue(value);
          		entryToUpdate.setLongValue(null);
          	}
      		}
      		else
      		{
            try
      			{
      				UserRegistryEntryDbLoader loader = UserRegistryEntryDbLoader.Default.getInstance();
      				// On a cache miss the database is checked again, since the key may have been
      				// stored after this context cached the registry.
      				entryToUpdate = loader.loadByKeyAndUserId(key, ctx.getUserId());
      			}
      			catch (KeyNotFoundException knfexc)
      			{
      				entryToUpdate = null;
      			}
      			
      			if (entryToUpdate != null)
      			{
            	entryToUpdate.setIsRequired(required);
            	if (value.length() > 255)
            		entryToUpdate.setLongValue(value);
            	else
            	{
            		entryToUpdate.setValue(value);
            		entryToUpdate.setLongValue(null);
            	}
      			}
      			else
      			{
      				entryToUpdate = new UserRegistryEntry();
      				entryToUpdate.setIsRequired(required);
      				entryToUpdate.setKey(key);
      				entryToUpdate.setUserId(ctx.getUserId());
      				// Values longer than 255 characters go into the long value.
      				if (value.length() > 255)
      					entryToUpdate.setLongValue(value);
      				else
      	        entryToUpdate.setValue(value);
      			}
      		}
      		UserRegistryEntryDbPersister persister = UserRegistryEntryDbPersister.Default.getInstance();
      		// Persist happens before the cache update, so a failed write never leaves an unsaved
      		// value in the cache.
      		persister.persist(entryToUpdate);
      		// Add it back if it wasn't already cached.
      		permanentAttributes.put(key, entryToUpdate);
      	} 
        catch (PersistenceException pexc)
        {
        	// Make sure the exception gets chained to ours.
        	throw new ScopeNotSupportedException("PERMANENT scope is unavailable.", pexc);
        }
        catch (ValidationException vexc)
        {
        	// Validation failures are reported as the scope being unavailable, just like database
        	// errors.
        	throw new ScopeNotSupportedException("PERMANENT scope is unavailable.", vexc);
        }
        break;
    }
  }
  
}
