package blackboard.platform.user.mapping.service;

import blackboard.persist.Id;
import blackboard.persist.impl.Query;

import java.util.Arrays;
import java.util.List;

/**
 * Base for per-map plugins: supplies the key generator, row restrictions and required properties
 * used when users are picked for a map.
 */
public abstract class MappingSupport {
    /**
     * If the user is unavailable, should the user be included in the mapping?
     */
    public abstract boolean includeUnavailableUsers();
    
    /**
     * Generate a mapping key for a given user id.
     */
    public abstract String generateMappingKey(Id userId) throws MappingSupportException;
    
    /**
     * The initial mapping key generator to use.
     * 
     * Typically pk1 or userName.
     */
    public abstract String getInitialMappingKeyGenerator(Query query);

    
    
    /**
     * In order to be picked for user mapping, a user must meet certain REQUIRED attributes.
     * 
     * Specify those attributes here. These restrictions are combined with AND.
     * 
     * Special Handling: You may append more than one field with OR if warranted. For example:
     *  return "WebServerAddress IS NOT NULL AND (BusinessPhone1 IS NOT NULL OR HomePhone1 IS NOT NULL)";
     *      
     * If you have nothing to do here, then simply return null. If on the other hand, you need to specify a where 
     * clause on some other fields, this is an opportunity to restrict the list of users.
     */
    public abstract String getInitialMappingFieldRestrictions(Query query);
    
    
    
    /**
     * What user properties are required by the class. 
     * 
     * Be as generous as possible. 
     * 
     * Special Handling: The UserPropertyCategory is a simple string family. You can specify property names in the category
     * and these are OR'd together when enforcing. You can have multiple categories, in which case you can think of the 
     * categories as AND'd together and the properties within the category as OR'd together. 
     */
    public abstract List<UserPropertyCategory> getRequiredUserProperties();
        
    /**
     * One OR group of property names; a list of these groups is combined with AND.
     */
    public static class UserPropertyCategory {
        private List<String> _properties;
        public UserPropertyCategory(String ... properties) {
            super();
            // Arrays.asList gives a fixed-size list backed by the varargs array, so add and remove
            // on getProperties() throw.
            _properties = Arrays.asList(properties);
        }
        public List<String> getProperties() {
            return _properties;
        }
    }
}
