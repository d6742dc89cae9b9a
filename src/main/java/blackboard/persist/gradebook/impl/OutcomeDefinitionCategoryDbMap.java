/*
 * Declares the static mapping between OutcomeDefinitionCategory properties and the gradebook_type
 * table. The loader uses it for queries and unmarshalling, and the persister uses it in doPersist.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * DB map for the <code>OutcomeDefinitionCategory</code> object
 * 
 */
public class OutcomeDefinitionCategoryDbMap
{
    /**
     * The DB map
     */
    public static final DbObjectMap MAP;
    
    static
    {
        MAP = new DbBbObjectMap(OutcomeDefinitionCategory.class, "gradebook_type");
        
        // As in OutcomeDbMap, the id is the only mapping flagged true and marked OUTPUT and NONE;
        // every other column uses INPUT on both sides.
        MAP.addMapping(new DbIdMapping("id", OutcomeDefinitionCategory.DATA_TYPE, "pk1", 
                                       DbMapping.Use.OUTPUT, DbMapping.Use.NONE, 
                                       true));
        // LoadByCourseIdQuery names crsmain_pk1 directly in its SQL, so renaming this column means
        // changing that query too.
        MAP.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "crsmain_pk1", 
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
                                       false));
        // The title property lives in the name column. The loader's upper(o.name) ordering and
        // loadByCourseIdAndTitle both depend on this mapping.
        MAP.addMapping(new DbStringMapping("title", "name", 
                                           DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
                                           false, true));
        // The description is mapped as a CLOB, not a plain string, and carries the same extra true
        // flag as title.
        MAP.addMapping(new DbClobMapping("description", "description", 
                                         DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
                                         false, true));
        MAP.addMapping(new DbFloatMapping("weight", "weight", 
                                          DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
                                          false));
        // These three boolean properties are stored in the _ind indicator columns.
        MAP.addMapping(new DbBooleanMapping("isUserDefined", "user_defined_ind", 
                                            DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
                                            false));
        MAP.addMapping(new DbBooleanMapping("isCalculated", "calculated_ind", 
                                            DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
                                            false));
        MAP.addMapping(new DbBooleanMapping("isScorable", "scorable_ind", 
                                            DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
                                            false));
        // Both dates are ordinary input columns, written from whatever values the object holds.
        MAP.addMapping(new DbCalendarMapping("dateCreated", "date_added", 
                                            DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
                                            false));
        MAP.addMapping(new DbCalendarMapping("dateModified", "date_modified", 
                                             DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
                                             false));
    }
}
