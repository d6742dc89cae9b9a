/*
 * Names the Response properties as strings. ResponseDbMap keys its column mappings by these names,
 * and the loader and persister use the same strings in query criteria, so renaming a value changes
 * which mapping those queries reach.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.BbObjectDef;

/**
 * Defines the fields for ResponseDef
 */
public interface ResponseDef extends BbObjectDef
{

    public static final String DEPLOYMENT_PK1 = "deploymentId";
    public static final String MATERIALIZED_LIST_PK1 = "parentMaterializedListId";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final String TOKEN = "token";
    public static final String STATUS = "status";
    public static final String RECEIVED_DATE = "receivedDate";
    public static final String INCLUDE_IN_REPORT = "includeInReports";
    public static final String USER_ID = "userId";

}
