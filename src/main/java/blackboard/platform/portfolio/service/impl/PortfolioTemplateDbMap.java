/*
 * Describes how a portfolio template is stored as a row of the prtfl_tmplt table, one mapping per
 * property. The shared MAP is built once when the class loads. The persister and loader for
 * templates use it to read and write rows. Identifier properties use id mappings, text fields use
 * string mappings and flags use boolean mappings, with the creation and modification dates added
 * last.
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
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.workctx.WorkContext;

public class PortfolioTemplateDbMap
{
    /**
     * Filled entirely by the static block below. Callers should treat it as finished once the
     * class is initialised.
     */
    public static final DbObjectMap MAP;

    static
    {
        // Binds the PortfolioTemplate class to the prtfl_tmplt table, so every mapping added below
        // names a property of that class and a column of that table.
        MAP = new ReflectionObjectMap(PortfolioTemplate.class, "prtfl_tmplt");
        // The primary key is the one mapping that uses OUTPUT and NONE with the final flag true;
        // all other id mappings here use INPUT, INPUT and false.
        MAP.addMapping(new DbIdMapping("id", PortfolioTemplate.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        // Links the template to its style row. The persister fills this id with a new style before
        // the first insert when it is unset.
        MAP.addMapping(new DbIdMapping("portfolioStyleId", PortfolioTemplate.DATA_TYPE, "prtfl_style_pk1", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("instructions", "instructions", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbBooleanMapping("available", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("pageCustomizable", "page_customizable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("commentAllowed", "comment_allowed_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("workContextId", WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // These five properties begin with tagStatus while their columns begin with tab_status, so
        // a rename must change both names together.
        MAP.addMapping(new DbStringMapping("tagStatusStyle", "tab_status_style", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("tagStatusBuild", "tab_status_build", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("tagStatusBenchmark", "tab_status_benchmark", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("tagStatusRubric", "tab_status_rubric", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("tagStatusSettings", "tab_status_settings", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        // The date mappings take no arguments, so their property and column names come from those
        // classes.
        MAP.addMapping(new DateCreatedMapping());
        MAP.addMapping(new DateModifiedMapping());
    }
}
