package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.platform.query.Junction;
import blackboard.platform.query.Reference;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.workctx.service.impl.WorkContextDbMap;

/*
 * Selects the report definitions of the given type that are available in the given work context:
 * system availability must not be false, and either the report is available in all contexts,
 * or it is associated with the context itself, or with an ancestor context with children included.
 */
public class LoadAvailableQuery extends SimpleJoinQuery 
{     
    /**
     * Builds a query of the form: definitions where id is in a distinct subquery that applies the
     * availability rules.
     */
    public LoadAvailableQuery(ReportType rt, Id workContextId)
    {          
        super(AnnotationMappingFactory.getMap(ReportDefinition.class), "d"); //starting the query on the report definition itself ("d")
        setSingleObject(true);
        
        //subquery for reportdef table.
        DbObjectMapSubquery sub = new DbObjectMapSubquery(this, AnnotationMappingFactory.getMap(ReportDefinition.class), "s", "id");
        // Distinct is needed because several association or closure rows can match one definition.
        sub.setDistinct(true);
                
        //Joining association table onto subquery
        SimpleJoinQuery.Join av = sub.addJoin(SimpleJoinQuery.JoinType.LeftOuter, ReportDefContextAssociationMappingFactory.getMap(), "a", false);
        av.getCriteria().add(av.getCriteria().equal("reportDefinitionId", new Reference("s", "id")));       
        // Association rows are joined only when the definition is limited to selected contexts.
        av.getCriteria().add(sub.getCriteria().in("contextAvailability", new Object [] {ReportDefinition.Availability.Selected, ReportDefinition.Availability.SelectedWithChildren}));      
        
        //Joining the work context closure table onto the subquery, starting from the context association
        SimpleJoinQuery.Join x = sub.addJoin(SimpleJoinQuery.JoinType.LeftOuter, WorkContextDbMap.getClosureMap(), "x", false);
        // Closure rows are joined only for the SelectedWithChildren setting, so a selection
        // reaches descendant contexts only in that case.
        x.getCriteria().add(x.getCriteria().equal("ancestorId", new Reference("a", "workContextId")));
        x.getCriteria().add(sub.getCriteria().equal("contextAvailability", ReportDefinition.Availability.SelectedWithChildren));
        
        SimpleJoinQuery.Join typeAs = sub.addJoin(SimpleJoinQuery.JoinType.Inner, ReportDefinitionTypeMappingFactory.getMap(), "t", "reportDefinitionId", "id", false);
        typeAs.getCriteria().add(typeAs.getCriteria().equal("name", rt.getName()));
        
        //adding the criteria to the subquery
        sub.getCriteria().add(sub.getCriteria().notEqual("systemAvailability", false));
        
        Junction ctxId = sub.getCriteria().or(
            av.getCriteria().equal("workContextId", workContextId), 
            x.getCriteria().equal("descendantId", workContextId));        
        
        // Definitions available in all contexts pass without any association or closure match.
        Junction junction = sub.getCriteria().or(
            ctxId,
            sub.getCriteria().equal("contextAvailability", ReportDefinition.Availability.All));
        sub.getCriteria().add(junction);      
        getCriteria().add(getCriteria().in("id", new Object[] { sub}));
    }
}
