/*
 * Stores a Java enum either as its ordinal in an integer column or, when explicit mapping is on,
 * as a string taken from a list indexed by ordinal. Explicit mapping comes from an
 * EnumValueMapping annotation on the enum class or from the values array given to the second
 * constructor. Reading reverses the path: column value to ordinal, ordinal to constant name
 * through _enumMapper, then Enum.valueOf on _enumClass.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages persistence of Java Enum types.
 *
 */
public class DbJavaEnumMapping extends DbOneColumnMapping {

    /**
     * Ordinal to constant name, filled only from the enum values passed to the constructor.
     */
    private final Map<Integer, String> _enumMapper;
    @SuppressWarnings("rawtypes")
    Class _enumClass = null;
    /**
     * A string's position in this list must equal its constant's ordinal, since both read and
     * write use the ordinal as the index.
     */
    List<String> _mappedValues = new ArrayList<String>();
    boolean useExplicitMapping;

    public DbJavaEnumMapping(String name, String column, DbMapping.Use insert, DbMapping.Use update, Enum[] enumValues) {
        super(name, column, insert, update, false);
        _enumMapper = new HashMap<Integer, String>();
        if (enumValues != null && enumValues.length > 0) {
            _enumClass = enumValues[0].getClass();
            // A constant with its own body is an instance of an anonymous subclass whose
            // getEnumConstants is null, so the declaring enum type is its superclass.
            if (_enumClass.getEnumConstants() == null) {
            	_enumClass = _enumClass.getSuperclass();
            }
            if (_enumClass.isAnnotationPresent(EnumValueMapping.class))
            {
            	useExplicitMapping = true;
            	EnumValueMapping valueMapping = (EnumValueMapping)_enumClass.getAnnotation(EnumValueMapping.class);
            	for (String val : valueMapping.values())
            	{
            		_mappedValues.add(val);
            	}
                
            }
            for (Enum e : enumValues) {
            	_enumMapper.put(e.ordinal(), e.name());
            }
        }
    }
    
    /**
     * Always turns explicit mapping on, using the given strings instead of any annotation, but
     * only when enumValues is non-empty.
     */
    public DbJavaEnumMapping(String name, String column, DbMapping.Use insert, DbMapping.Use update, Enum<?>[] enumValues, String[] values)
    {
    	super(name, column, insert, update, false);
    	_enumMapper = new HashMap<Integer, String>();
    	if (enumValues != null && enumValues.length > 0) 
    	{
    		_enumClass = enumValues[0].getClass();
    		if (null == _enumClass.getEnumConstants())
    		{
    			_enumClass = _enumClass.getSuperclass();
    		}
    		useExplicitMapping = true;
    		
    		for (String val : values)
    		{
    			_mappedValues.add(val);
    		}
    		
    		for (Enum<?> e : enumValues)
    		{
    			_enumMapper.put(e.ordinal(), e.name());
    		}
    	}
    }


    @SuppressWarnings("unchecked")
    @Override
    public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException {
    	int ord;
    	if (useExplicitMapping)
    	{
    		String value = rst.getString(getFullColumnName(strTableAlias));
            if (rst.wasNull()) {
                return null;
            }
            // For example, with values {"L","H"} a stored "H" gives index 1, which _enumMapper
            // turns into the name of the constant with ordinal 1.
            ord = _mappedValues.indexOf(value);
    	}
    	else
    	{
    		ord = rst.getInt(getFullColumnName(strTableAlias));
            if (rst.wasNull()) {
                return null;
            }
    	}
        	
        // Enum.valueOf resolves by name, so the result is the constant of _enumClass whose name
        // was recorded for that ordinal.
        return Enum.valueOf(_enumClass, _enumMapper.get(ord));

    }

    @Override
    public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException,
            PersistenceException {
        return null;
    }


    @Override
    public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException {
    	if (useExplicitMapping)
    	{
    		if (obj == null) {
    			stmt.setNull(nStartPos, java.sql.Types.VARCHAR);
    		} else {
    			// For example, the constant with ordinal 1 under values {"L","H"} is written as
    			// "H".
    			int ord = ((Enum) obj).ordinal(); 
    			String value = _mappedValues.get(ord);
    				
    			stmt.setString(nStartPos, value);
    		}
    	}
    	else
    	{
    		if (obj == null) {
    			stmt.setNull(nStartPos, java.sql.Types.INTEGER);
    		} else {
    			int value =  ((Enum) obj).ordinal();
    			// Without explicit mapping the raw ordinal is stored, so reordering the enum's
    			// constants changes what stored numbers mean.
    			stmt.setInt(nStartPos, value);
    		}
    	}
        return 1;
    }

    @Override
    public void registerOutParameter(CallableStatement stmt, int nStartPos) {
        return;
    }
}
