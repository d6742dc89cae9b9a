/*
 * Declares how evidence area template objects map onto columns of the evdnc_tmplt table, as three
 * static column maps built once when the class is initialised. MAP carries every mapped property
 * and is the one the persister below uses for inserts, the work context update and row deletes.
 * LIST_MAP and TITLE_MAP map the same table with fewer columns, so any load through them fills
 * only the properties they list. In each mapping call the first string names the object property
 * and the second names the column; queries such as the persister's criteria refer to properties by
 * those first strings.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

public class EvidenceAreaTemplateDbMap
{
  /**
   * Full column set for EvidenceAreaTemplate, including the formatted instructions, disclaimer,
   * tab flags and resubmit rule.
   */
  public static final DbObjectMap MAP;
  /**
   * Reduced map with identity, title, description, the availability, sharing and copy flags, the
   * two timestamps and instantEvalInd.
   */
  public static final DbObjectMap LIST_MAP;
  /**
   * Smallest map, with only the six identity and text columns.
   */
  public static final DbObjectMap TITLE_MAP;
  
  static
  {
    // All three maps target the same table, so a column renamed in the schema must change in each
    // map that lists it.
    MAP = new ReflectionObjectMap(EvidenceAreaTemplate.class, "evdnc_tmplt");

    // The id is the only mapping given OUTPUT and NONE uses and a true last argument, and all
    // three maps declare it identically.
    MAP.addMapping(new DbIdMapping(
      "id", 
      EvidenceAreaTemplate.DATA_TYPE, 
      "pk1", 
      DbMapping.Use.OUTPUT, 
      DbMapping.Use.NONE, true));

    // Typed with the work context data type rather than the template's, so this column refers to a
    // row of another kind; updateWorkContextId in the persister sets it through the
    // "workContextId" property name.
    MAP.addMapping(new DbIdMapping(
      "workContextId", 
      blackboard.platform.workctx.WorkContext.DATA_TYPE, 
      "work_ctx_pk1", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    
    // Typed with the template's own data type, so a template can point at another row of this
    // table as its parent; the persister deletes children by matching this property.
    MAP.addMapping(new DbIdMapping(
      "parentId", 
      EvidenceAreaTemplate.DATA_TYPE, 
      "parent_pk1", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    
    // Here instrumentKey gets a sixth argument of true, while LIST_MAP and TITLE_MAP use the
    // five-argument form for the same column.
    MAP.addMapping(new DbStringMapping(
      "instrumentKey", 
      "instrument_key", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
    
    MAP.addMapping(new DbStringMapping(
      "title", 
      "title", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
      
    MAP.addMapping(new DbStringMapping(
      "description", 
      "description", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
      
    // One property spans two columns: the text goes to instructions and its format type goes to
    // instructions_format_type.
    MAP.addMapping(new DbFormattedTextClobMapping(
      "instructions", 
      "instructions", 
      "instructions_format_type",
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
      
    MAP.addMapping(new DbStringMapping(
      "artifactInstructions", 
      "artifact_instructions", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
    
    MAP.addMapping(new DbBooleanMapping(
      "reflectionRequired", 
      "reflection_required_ind", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    
    MAP.addMapping(new DbBooleanMapping(
      "available", 
      "available_ind", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    
    MAP.addMapping(new DbBooleanMapping(
      "public", 
      "public_ind", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    
    MAP.addMapping(new DbBooleanMapping(
      "proxyDeploymentAllowed", 
      "proxy_allowed_ind", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    
    MAP.addMapping(new DbBooleanMapping(
      "copyAllowed", 
      "copy_allowed_ind", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    
    MAP.addMapping(new DbBooleanMapping(
      "disclaimerRequired", 
      "disclaimer_required_ind", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    
    MAP.addMapping(new DbClobMapping(
      "disclaimer", 
      "disclaimer", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
    
    MAP.addMapping(new DbBooleanMapping(
        "selfEvaluationAllowed", 
        "self_eval_allowed_ind", 
        DbMapping.Use.INPUT,
        DbMapping.Use.INPUT,
        false));
    
    MAP.addMapping(new DbBooleanMapping(
        "commentAllowed", 
        "comment_allowed_ind", 
        DbMapping.Use.INPUT,
        DbMapping.Use.INPUT,
        false));
    
    MAP.addMapping(new DbBooleanMapping(
      "tabHiddenBuild", 
      "tab_hidden_build", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    
    MAP.addMapping(new DbBooleanMapping(
      "tabHiddenBenchmarks", 
      "tab_hidden_benchmark", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    
    MAP.addMapping(new DbBooleanMapping(
      "tabHiddenRubrics", 
      "tab_hidden_rubric", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    
    // Property names start with tagStatus while the columns start with tab_status; both strings
    // must match their side exactly, whatever the spelling.
    MAP.addMapping(new DbStringMapping(
      "tagStatusBuild", 
      "tab_status_build", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
    
    MAP.addMapping(new DbStringMapping(
      "tagStatusBenchmark", 
      "tab_status_benchmark", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
    
    MAP.addMapping(new DbStringMapping(
      "tagStatusRubric", 
      "tab_status_rubric", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
      
    MAP.addMapping(new DbStringMapping(
      "tagStatusSettings", 
      "tab_status_settings", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
    
    MAP.addMapping(new DbBooleanMapping(
      "instantEvalInd", 
      "instant_eval_ind", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    
    // Passing ResubmitRule.values() gives the mapping every constant of the enum, so a constant
    // added there is accepted here with no change to this line.
    MAP.addMapping(new DbJavaEnumMapping(
      "resubmitRule", 
      "resubmit_rule", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      EvidenceAreaTemplate.ResubmitRule.values()));
    
    // These two mappings name no property or column, so the created and modified timestamps come
    // from the mapping classes themselves.
    MAP.addMapping(new blackboard.persist.impl.mapping.DateCreatedMapping());
    MAP.addMapping(new blackboard.persist.impl.mapping.DateModifiedMapping());

    // Has no mapping for instructions, artifact instructions, the disclaimer fields, the
    // reflection, self-evaluation and comment flags, the tab fields or resubmitRule.
    LIST_MAP = new ReflectionObjectMap(EvidenceAreaTemplate.class, "evdnc_tmplt");
    LIST_MAP.addMapping(new DbIdMapping(
      "id", 
      EvidenceAreaTemplate.DATA_TYPE, 
      "pk1", 
      DbMapping.Use.OUTPUT, 
      DbMapping.Use.NONE, true));
    LIST_MAP.addMapping(new DbIdMapping(
      "workContextId", 
      blackboard.platform.workctx.WorkContext.DATA_TYPE, 
      "work_ctx_pk1", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    LIST_MAP.addMapping(new DbIdMapping(
      "parentId", 
      EvidenceAreaTemplate.DATA_TYPE, 
      "parent_pk1", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    LIST_MAP.addMapping(new DbStringMapping(
      "instrumentKey", 
      "instrument_key", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    LIST_MAP.addMapping(new DbStringMapping(
      "title", 
      "title", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
    LIST_MAP.addMapping(new DbStringMapping(
      "description", 
      "description", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
    LIST_MAP.addMapping(new DbBooleanMapping(
      "available", 
      "available_ind", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    LIST_MAP.addMapping(new DbBooleanMapping(
      "public", 
      "public_ind", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    LIST_MAP.addMapping(new DbBooleanMapping(
      "proxyDeploymentAllowed", 
      "proxy_allowed_ind", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    LIST_MAP.addMapping(new DbBooleanMapping(
      "copyAllowed", 
      "copy_allowed_ind", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    LIST_MAP.addMapping(new blackboard.persist.impl.mapping.DateCreatedMapping());
    LIST_MAP.addMapping(new blackboard.persist.impl.mapping.DateModifiedMapping());
    // Listed after the date mappings here, unlike in MAP.
    LIST_MAP.addMapping(new DbBooleanMapping(
      "instantEvalInd", 
      "instant_eval_ind", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    
    // Covers id, work context, parent, instrument key, title and description, and nothing else.
    TITLE_MAP = new ReflectionObjectMap(EvidenceAreaTemplate.class, "evdnc_tmplt");
    TITLE_MAP.addMapping(new DbIdMapping(
      "id", 
      EvidenceAreaTemplate.DATA_TYPE, 
      "pk1", 
      DbMapping.Use.OUTPUT, 
      DbMapping.Use.NONE, true));
    TITLE_MAP.addMapping(new DbIdMapping(
      "workContextId", 
      blackboard.platform.workctx.WorkContext.DATA_TYPE, 
      "work_ctx_pk1", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    TITLE_MAP.addMapping(new DbIdMapping(
      "parentId", 
      EvidenceAreaTemplate.DATA_TYPE, 
      "parent_pk1", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    TITLE_MAP.addMapping(new DbStringMapping(
      "instrumentKey", 
      "instrument_key", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false));
    TITLE_MAP.addMapping(new DbStringMapping(
      "title", 
      "title", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
    TITLE_MAP.addMapping(new DbStringMapping(
      "description", 
      "description", 
      DbMapping.Use.INPUT,
      DbMapping.Use.INPUT,
      false, true));
  } 
}
