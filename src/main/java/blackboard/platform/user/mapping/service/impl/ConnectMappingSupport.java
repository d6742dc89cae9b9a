/*
 * Mapping support that admits a user only when a given name, a family name and at least one of two
 * phone fields are filled, and keys each mapping by the user's pk1. getRequiredUserProperties
 * builds the three property categories, and getInitialMappingFieldRestrictions turns them into an
 * SQL condition over the user table's columns. Unavailable users are excluded and no per-user key
 * is generated.
 */
package blackboard.platform.user.mapping.service.impl;

import blackboard.persist.Id;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.telephony.ConnectSynchronizationData;
import blackboard.platform.telephony.ConnectSynchronizationManagerFactory;
import blackboard.platform.user.mapping.service.MappingSupport;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ConnectMappingSupport extends MappingSupport {

    @Override
    public boolean includeUnavailableUsers() {
        return false;
    }
    
    @Override
    public String generateMappingKey(Id userId) {
        // No per-user key is generated here; the initial mapping key is pk1
        return null;
    }

    
    @Override
    public List<UserPropertyCategory> getRequiredUserProperties() {
        ArrayList<UserPropertyCategory> userProps = new ArrayList<MappingSupport.UserPropertyCategory>();
        userProps.add( new UserPropertyCategory("GivenName"));
        userProps.add( new UserPropertyCategory("FamilyName"));
        userProps.add( new UserPropertyCategory(getPhoneNumberFields()));
        return userProps;        
    }
    
    
    /**
     * Reads the getSmsPhoneField and getT2vPhoneField values from the Connect synchronization
     * data; any exception from that lookup falls back to MobilePhone and HomePhone1.
     */
    private String[]getPhoneNumberFields() {
        try {
            ConnectSynchronizationData synchData = ConnectSynchronizationManagerFactory.getInstance().getSynchronizationData();
            return new String[] { synchData.getSmsPhoneField(), synchData.getT2vPhoneField() };
        } catch (Exception e) {
        // In the off-chance that something goes wrong, just use legacy.
        }
        return new String[] { "MobilePhone", "HomePhone1" };
    }

    /**
     * Builds one parenthesized group per category, ORing a length test on the first mapped column
     * of each property, and joins the groups with and; with columns a, b, c, d this gives (len(a)
     * > 0) and (len(b) > 0) and (len(c) > 0 or len(d) > 0).
     */
    @Override
    public String getInitialMappingFieldRestrictions(Query query) {
        StringBuilder sql = new StringBuilder();
        String sizeFunc = "len";
        DbObjectMap userMap = UserDbMap.MAP;
        // Oracle's string length function is length, while the default len serves other databases.
        if (query.getBbDatabase().isOracle()) {
            sizeFunc = "length";
        }
        
        if (getRequiredUserProperties() != null) {
            for (UserPropertyCategory propCategory : getRequiredUserProperties()) {
                List<String> props = propCategory.getProperties();
                sql.append("(");
                for (String prop : props) {
                    String columnName = userMap.getMapping(prop).getColumns()[0];
                    sql.append(sizeFunc).append("(").append(columnName).append(") > 0 or ");
                }
                // Removes the four-character " or " left after the last property of the group.
                sql.delete(sql.length()-4, sql.length());
                sql.append(") and ");
            }
        }
        
        // Strips the final "and " so the condition ends with the last closing parenthesis and a
        // trailing space.
        return StringUtils.chomp(sql.toString(), "and ");
    }

    @Override
    public String getInitialMappingKeyGenerator(Query query) {
        return "pk1";
    }
}
