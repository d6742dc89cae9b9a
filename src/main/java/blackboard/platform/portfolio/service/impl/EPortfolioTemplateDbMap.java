/*
 * Defines three column mappings over the prtfl_tmplt table, each filling EPortfolioTemplate
 * objects by reflection. MAP covers every column and is the one the loader queries with. LIST_MAP
 * leaves out instructions, the reflection, disclaimer, self-evaluation and comment flags, and the
 * tab status strings. TITLE_MAP keeps only the id, work context and parent ids, and the text and
 * instrument key columns. All three maps are filled once, in the static block, when the class is
 * initialized.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.workctx.WorkContext;

public class EPortfolioTemplateDbMap
{
  /**
   * The three maps are separate objects over the same table, so adding a mapping to one leaves the
   * other two unchanged.
   */
  public static final DbObjectMap MAP = new ReflectionObjectMap(EPortfolioTemplate.class, "prtfl_tmplt");
  public static final DbObjectMap LIST_MAP = new ReflectionObjectMap(EPortfolioTemplate.class, "prtfl_tmplt");
  public static final DbObjectMap TITLE_MAP = new ReflectionObjectMap(EPortfolioTemplate.class, "prtfl_tmplt");

  static
  {
    // The id entry differs from the others: its Use values are OUTPUT and NONE and its boolean is
    // true. Every other id mapping uses INPUT, INPUT and false.
    MAP.addMapping(new DbIdMapping("id", EPortfolioTemplate.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("portfolioStyleId", EPortfolioTemplate.DATA_TYPE, "prtfl_style_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("workContextId", WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // parentId refers to another row of this same table; the loader treats a null value as marking
    // a parent template.
    MAP.addMapping(new DbIdMapping("parentId", EPortfolioTemplate.DATA_TYPE, "parent_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("instructions", "instructions", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // The loader matches this key against the deployment collection key. MAP passes an extra true
    // here, while LIST_MAP and TITLE_MAP use the shorter constructor for this column.
    MAP.addMapping(new DbStringMapping("instrumentKey", "instrument_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("pageCustomizable", "page_customizable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("reflectionRequired", "reflection_required_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("disclaimerRequired", "disclaimer_required_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("public", "public_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("proxyDeploymentAllowed", "proxy_allowed_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("copyAllowed", "copy_allowed_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("selfEvaluationAllowed", "self_eval_allowed_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));    
    MAP.addMapping(new DbBooleanMapping("commentAllowed", "comment_allowed_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));    
    
    // Each tagStatus property is paired with the tab_status column of the same suffix; a property
    // and its column must be renamed together here.
    MAP.addMapping(new DbStringMapping("tagStatusStyle", "tab_status_style", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("tagStatusBuild", "tab_status_build", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("tagStatusBenchmark", "tab_status_benchmark", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("tagStatusRubric", "tab_status_rubric", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("tagStatusSettings", "tab_status_settings", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    
    // Creation and modification dates use their default mappings; MAP and LIST_MAP have them, but
    // TITLE_MAP does not.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
    
    // LIST_MAP repeats the MAP entries for the columns it keeps, so a change to a shared column in
    // MAP has to be copied here and in TITLE_MAP.
    LIST_MAP.addMapping(new DbIdMapping("id", EPortfolioTemplate.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    LIST_MAP.addMapping(new DbIdMapping("portfolioStyleId", EPortfolioTemplate.DATA_TYPE, "prtfl_style_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    LIST_MAP.addMapping(new DbIdMapping("workContextId", WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    LIST_MAP.addMapping(new DbIdMapping("parentId", EPortfolioTemplate.DATA_TYPE, "parent_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    LIST_MAP.addMapping(new DbStringMapping("title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    LIST_MAP.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    LIST_MAP.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    LIST_MAP.addMapping(new DbStringMapping("instrumentKey", "instrument_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The flags kept in the list mapping are pageCustomizable, public, proxyDeploymentAllowed and
    // copyAllowed; the other four flags stay unset on objects loaded through it.
    LIST_MAP.addMapping(new DbBooleanMapping("pageCustomizable", "page_customizable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    LIST_MAP.addMapping(new DbBooleanMapping("public", "public_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    LIST_MAP.addMapping(new DbBooleanMapping("proxyDeploymentAllowed", "proxy_allowed_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    LIST_MAP.addMapping(new DbBooleanMapping("copyAllowed", "copy_allowed_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    LIST_MAP.addMapping(new DateCreatedMapping());
    LIST_MAP.addMapping(new DateModifiedMapping());

    // TITLE_MAP carries no style id, no flags and no dates, only identity, ownership and text
    // fields.
    TITLE_MAP.addMapping(new DbIdMapping("id", EPortfolioTemplate.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    TITLE_MAP.addMapping(new DbIdMapping("workContextId", WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new DbIdMapping("parentId", EPortfolioTemplate.DATA_TYPE, "parent_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new DbStringMapping("title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    TITLE_MAP.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    TITLE_MAP.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    TITLE_MAP.addMapping(new DbStringMapping("instrumentKey", "instrument_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
