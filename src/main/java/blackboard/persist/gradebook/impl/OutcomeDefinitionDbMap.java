/*
 * Declares how OutcomeDefinition properties map to columns of the gradebook_main table. A static
 * initializer fills the shared MAP once when the class loads, and the loader and its queries then
 * refer to properties by name. Enum-valued properties are stored as short string codes bound here.
 * The raw SQL in the loader uses column names such as crsmain_pk1, pk1 and deleted_ind directly,
 * so renaming a column here also requires changing that SQL.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class OutcomeDefinitionDbMap {
    
    /**
     * One shared map instance, fully populated by the static block below before any loader can use
     * it.
     */
    public static final DbObjectMap MAP = new DbBbObjectMap(OutcomeDefinition.class, "gradebook_main");
    static {
        DataType ASI_OBJECT_DATA_TYPE = new DataType("blackboard.data.qti.asi.AsiObject");
    
        // The pk1 key is the only mapping not marked INPUT in both use slots, and the only one
        // whose final flag is true.
        MAP.addMapping(new DbIdMapping("id", OutcomeDefinition.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        // ASI object ids are typed through a DataType built from a class name string, declared
        // locally above because no constant for it is used here.
        MAP.addMapping(new DbIdMapping("asiObjectId", ASI_OBJECT_DATA_TYPE, "qti_asi_data_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("contentId", Content.DATA_TYPE, "course_contents_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // categoryId and scaleId hold the foreign keys that loadByCategoryId, loadByScaleId and
        // the category-title lookups filter on.
        MAP.addMapping(new DbIdMapping("categoryId", OutcomeDefinitionCategory.DATA_TYPE, "gradebook_type_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("scaleId", OutcomeDefinitionScale.DATA_TYPE, "gradebook_translator_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
        MAP.addMapping(new DbStringMapping("title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        // position is the field whose value the persister's reposition operation takes as its
        // argument.
        MAP.addMapping(new DbIntegerMapping("position", "position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbCalendarMapping("date", "due_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("linkId", "linkrefid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        
        MAP.addMapping(new DbFloatMapping("possible", "possible", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbFloatMapping("weight", "weight", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        
        MAP.addMapping(new DbBooleanMapping("isVisible", "visible_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("isHideAttempt", "hide_attempt_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("ignoreUnscoredAttempts", "ignore_unscored_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
        // Calculation types are stored as one-letter codes in calculated_ind; because existing
        // rows hold these letters, changing a binding changes how stored data reads back.
        DbBbEnumMapping calculationTypeMapping = new DbBbEnumMapping("calculationType", "calculated_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
        calculationTypeMapping.bind(OutcomeDefinition.CalculationType.TOTAL, "T");
        calculationTypeMapping.bind(OutcomeDefinition.CalculationType.WEIGHTED_TOTAL, "W");
        calculationTypeMapping.bind(OutcomeDefinition.CalculationType.NON_CALCULATED, "N");
        MAP.addMapping(calculationTypeMapping);
    
        MAP.addMapping(new DbBooleanMapping("isScorable", "scorable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
        MAP.addMapping(new DbCalendarMapping("dateCreated", "date_added", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbCalendarMapping("dateModified", "date_modified", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
        MAP.addMapping(new DbStringMapping("handlerUrl", "ext_atmpt_handler_url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("analysisUrl", "ext_asmt_analysis_url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("scoreProviderHandle", "score_provider_handle", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // Aggregation models are stored as the strings 1 to 5, with AggregationModel.DEFAULT
        // registered as the mapping's default value.
        DbBbEnumMapping AGGREGATION_MODEL = new DbBbEnumMapping("aggregationModel", "aggregation_model", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
        AGGREGATION_MODEL.bind(OutcomeDefinition.AggregationModel.LAST, "1");
        AGGREGATION_MODEL.bind(OutcomeDefinition.AggregationModel.HIGHEST, "2");
        AGGREGATION_MODEL.bind(OutcomeDefinition.AggregationModel.LOWEST, "3");
        AGGREGATION_MODEL.bind(OutcomeDefinition.AggregationModel.FIRST, "4");
        AGGREGATION_MODEL.bind(OutcomeDefinition.AggregationModel.AVERAGE, "5");
        AGGREGATION_MODEL.setDefault(OutcomeDefinition.AggregationModel.DEFAULT);
        MAP.addMapping(AGGREGATION_MODEL);
    
        // Loader queries filter this property with Boolean.FALSE, while the loader's raw SQL
        // compares the same column against Y and N.
        MAP.addMapping(new DbBooleanMapping("deleted_ind", "deleted_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
        MAP.addMapping(new DbIntegerMapping("multiple_attempts", "multiple_attempts", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }

}
