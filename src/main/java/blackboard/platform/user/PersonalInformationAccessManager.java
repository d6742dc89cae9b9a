/*
 * Loads every PersonalInformationAccess record through the default database loader and indexes the
 * records by column name in a new HashMap on each call.
 */
package blackboard.platform.user;

import blackboard.data.system.PersonalInformationAccess;
import blackboard.persist.system.PersonalInformationAccessDbLoader;
import blackboard.platform.log.LogServiceFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PersonalInformationAccessManager {

    /**
     * Returns a Map {key:name, value:PersonalInformationAccess} keyed on the names of
     * the PersonalInformationAccess.columnName entries in the table. 
     *
     * This class doesn't cache its return value.
     */
    public Map<String, PersonalInformationAccess> getColumnNameMappings() {

        List<PersonalInformationAccess> _list = null;
        Map<String, PersonalInformationAccess> _map =
            new HashMap<String, PersonalInformationAccess>();

        try {
            _list = PersonalInformationAccessDbLoader.Default.getInstance().
                loadAll();
        } catch(Exception e) {
            LogServiceFactory.getInstance().logError("Unexpected exception",e);
            // A failed load is logged and rethrown unchecked, so callers never get a partial map.
            throw new RuntimeException(e);
        }

        Iterator<PersonalInformationAccess> itr = _list.iterator();
        while(itr.hasNext()) {
            PersonalInformationAccess pia = itr.next();
            // Records sharing a column name overwrite earlier ones, so the last one loaded wins;
            // an empty list yields an empty map.
            _map.put(pia.getColumnName(), pia);
        }

        return _map;

    }

}
