/*
 * Exposes JDBC parameter metadata by distinct parameter name instead of by placeholder position.
 * Each id passed in is a one-based name-number from the ParameterMap, and every lookup is
 * forwarded to the wrapped metadata at the first placeholder index recorded for that name.
 */
package blackboard.platform.reporting.service.birt.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Wrapper for the ParameterMetaData interface.
 * The wrapper is used to translate parameter name-numbers to the real metadata
 * indexes according to the parameter map.
 */

public class ParameterMetaDataWrapper implements ParameterMetaData {
    
    private final ParameterMetaData data;
    private final ParameterMap map;
    
    /**
     * Creates a new wrapper.
     * @param data the parameter metadata instance
     * @param map the parameter map
     */
    public ParameterMetaDataWrapper(ParameterMetaData data, ParameterMap map) {
        super();
        this.data = data;
        this.map = map;
    }

    @Override
    public String getParameterClassName(int id) throws SQLException {
        return data.getParameterClassName(getInternalId(id));
    }

    @Override
    public int getParameterCount() {
        // A name used at several placeholders counts once, so ":a = ? or :a" has three
        // placeholders but reports two names, a and $unnamed1.
        return map != null ? map.size() : 0;
    }

    @Override
    public int getParameterMode(int id) throws SQLException {
        return data.getParameterMode(getInternalId(id));
    }

    @Override
    public int getParameterType(int id) throws SQLException {
        return data.getParameterType(getInternalId(id));
    }

    @Override
    public String getParameterTypeName(int id) throws SQLException {
        return data.getParameterTypeName(getInternalId(id));
    }

    @Override
    public int getPrecision(int id) throws SQLException {
        return data.getPrecision(getInternalId(id));
    }

    @Override
    public int getScale(int id) throws SQLException {
        return data.getScale(getInternalId(id));
    }

    @Override
    public int isNullable(int id) throws SQLException {
        return data.isNullable(getInternalId(id));
    }

    @Override
    public boolean isSigned(int id) throws SQLException {
        return data.isSigned(getInternalId(id));
    }
        
    /**
     * Ids must lie between 1 and getParameterCount(), because map.get returns null outside that
     * range.
     */
    private int getInternalId(int id) {
        int[] internalIds = map.get(id);
        // Only the first placeholder stands for the name; in the example above, name-number 1 maps
        // to {1, 3}, so index 1 is queried.
        return internalIds[0];
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

}
