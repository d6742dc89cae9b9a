package blackboard.platform.session;

/**
 * Interface for the session API to set/get the data specific to a BbSession
 *
 *  
 */
public interface UserDataService
{
  /**
   * Enumeration for the different scopes for which we want to store the
   * data: permanent, or temporary for the duration of the session.
   *
   */
  public enum Scope
  {
      /**
       * Data kept only for the life of the session.
       */
      TEMPORARY,
      /**
       * Data kept past the session; PERMANENT_SCOPE_CACHE names the cache settings for this scope.
       */
      PERMANENT;
  }
  
  /**
   * Key to fetch the Cache settings from Cache Properties file  
   */
  public static final String PERMANENT_SCOPE_CACHE = "UserDataService.permanent_scope.cache";
  /**
   * Set a boolean value in the cache with the given key and scope.
   * 
   * @param key the key.
   * @param value the value to store.
   * @param scope the scope
   */
  public void setBoolean(String key, boolean value, Scope scope);
  
  /**
   * Set a boolean value in the cache with the given key, scope, and 
   * with the flag denoting whether the write throughto cache being asnyc or not.
   * @param key the key.
   * @param value the value to store.
   * @param scope the scope
   * @param throughAsync  in normal cases, true is the value. 
   * With false, cache write throught(at the time of insertion) will be disabled
   */
  public void setBoolean(String key, boolean value, Scope scope, boolean throughAsync);
  
  /**
   * Set a byte array in the cache with the given key and scope.
   * 
   * @param key the key.
   * @param value the byte array to store.
   * @param scope the scope.
   */
  public void setByteArray(String key, byte[] value, Scope scope);
  
  /**
   * Set a byte array in the cache with the given key, scope, and 
   * with the flag denoting whether the write throughto cache being asnyc or not.
   * @param key the key.
   * @param value the value to store.
   * @param scope the scope
   * @param throughAsync  in normal cases, true is the value. 
   * With false, cache write throught(at the time of insertion) will be disabled
   */
  public void setByteArray(String key, byte[] value, Scope scope, boolean throughAsync);
  
  /**
   * Set a double value in the cache with the given key and scope.
   * 
   * @param key the key.
   * @param value the value to store.
   * @param scope the scope.
   */
  public void setDouble(String key, double value, Scope scope);
  
  /**
   * Set a double value in the cache with the given key, scope, and 
   * with the flag denoting whether the write throughto cache being asnyc or not.
   * @param key the key.
   * @param value the value to store.
   * @param scope the scope
   * @param throughAsync  in normal cases, true is the value. 
   * With false, cache write throught(at the time of insertion) will be disabled
   */
  public void setDouble(String key, double value, Scope scope, boolean throughAsync);
  
  /**
   * Set a float value in the cache with the given key and scope.
   * 
   * @param key the key.
   * @param value the value to store.
   * @param scope the scope.
   */
  public void setFloat(String key, float value, Scope scope);
  
  
  /**
   * Set a float value in the cache with the given key, scope, and 
   * with the flag denoting whether the write throughto cache being asnyc or not.
   * @param key the key.
   * @param value the value to store.
   * @param scope the scope
   * @param throughAsync  in normal cases, true is the value. 
   * With false, cache write throught(at the time of insertion) will be disabled
   */
  public void setFloat(String key, float value, Scope scope, boolean throughAsync);
  
  /**
   * Set an integer value in the cache with the given key and scope.
   * 
   * @param key the key.
   * @param value the value to store.
   * @param scope the scope.
   */
  public void setInt(String key, int value, Scope scope);
  
  /**
   * Set an integer value in the cache with the given key, scope, and 
   * with the flag denoting whether the write throughto cache being asnyc or not.
   * @param key the key.
   * @param value the value to store.
   * @param scope the scope
   * @param throughAsync  in normal cases, true is the value. 
   * With false, cache write throught(at the time of insertion) will be disabled
   */
  public void setInt(String key, int value, Scope scope, boolean throughAsync);
  
  /**
   * Set a long value in the cache with the given key and scope.
   * 
   * @param key the key.
   * @param value the value to store.
   * @param scope the scope.
   */
  public void setLong(String key, long value, Scope scope);
  
  /**
   * Set a long value in the cache with the given key, scope, and 
   * with the flag denoting whether the write throughto cache being asnyc or not.
   * @param key the key.
   * @param value the value to store.
   * @param scope the scope
   * @param throughAsync  in normal cases, true is the value. 
   * With false, cache write throught(at the time of insertion) will be disabled
   */
  public void setLong(String key, long value, Scope scope, boolean throughAsync);
  
  /**
   * Set a string value in the cache with the given key and scope.
   * 
   * @param key the key.
   * @param value the value to store.
   * @param scope the scope.
   */
  public void setString(String key, String value, Scope scope);
  
  /**
   * Set a string value in the cache with the given key, scope, and 
   * with the flag denoting whether the write throughto cache being asnyc or not.
   * @param key the key.
   * @param value the value to store.
   * @param scope the scope
   * @param throughAsync  in normal cases, true is the value. 
   * With false, cache write throught(at the time of insertion) will be disabled
   */
  public void setString(String key, String value, Scope scope, boolean throughAsync);
  
  /**
   * Returns the value associated with the given key from the given scope.
   * 
   * @param key the key.
   * @param scope the Scope associated with the value.
   * @param defaultValue the default value to be returned in case of a miss.
   * @return the stored value, or defaultValue
   */
  public boolean getBoolean(String key, Scope scope, boolean defaultValue);
  
  /**
   * Returns the value associated with the given key from the given scope.
   * 
   * @param key the key.
   * @param scope the Scope associated with the value.
   * @param defaultValue the default value to be returned in case of a miss.
   * @return the stored value, or defaultValue
   */
  public byte[] getByteArray(String key, Scope scope, byte[] defaultValue);
  
  /**
   * Returns the value associated with the given key from the given scope.
   * 
   * @param key the key.
   * @param scope the Scope associated with the value.
   * @param defaultValue the default value to be returned in case of a miss.
   * @return the stored value, or defaultValue
   */
  public double getDouble(String key, Scope scope, double defaultValue);
 
  /**
   * Returns the value associated with the given key from the given scope.
   * 
   * @param key the key.
   * @param scope the Scope associated with the value.
   * @param defaultValue the default value to be returned in case of a miss.
   * @return the stored value, or defaultValue
   */
  public float getFloat(String key, Scope scope, float defaultValue);
 
  /**
   * Returns the value associated with the given key from the given scope.
   * 
   * @param key the key.
   * @param scope the Scope associated with the value.
   * @param defaultValue the default value to be returned in case of a miss.
   * @return the stored value, or defaultValue
   */
  public int getInt(String key, Scope scope, int defaultValue);
 
  /**
   * Returns the value associated with the given key from the given scope.
   * 
   * @param key the key.
   * @param scope the Scope associated with the value.
   * @param defaultValue the default value to be returned in case of a miss.
   * @return the stored value, or defaultValue
   */
  public long getLong(String key, Scope scope, long defaultValue);
 
  /**
   * Returns the value associated with the given key from the given scope.
   * 
   * @param key the key.
   * @param scope the Scope associated with the value.
   * @param defaultValue the default value to be returned in case of a miss.
   * @return the stored value, or defaultValue
   */
  public String getString(String key, Scope scope, String defaultValue);
 
  /**
   * Removes the key value pair from the cache associated with the given key
   * and scope.
   * 
   * @param key the key.
   * @param scope the Scope associated with the value.
   */
  public void removeValue(String key, Scope scope);
 
}
