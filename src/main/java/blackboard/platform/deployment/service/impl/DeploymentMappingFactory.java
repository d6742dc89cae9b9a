/*
 * Builds the object-relational mapping that binds Deployment properties to database columns.
 * buildMapping adds one mapping per property to a map the caller supplies and returns that same
 * map. Each static getter creates a ReflectionObjectMap for Deployment on a different table, runs
 * it through buildMapping and caches the result in a static field. The loader map reads from a
 * stats view and adds two counts that the persister map lacks, so both maps share every base
 * column.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.workctx.WorkContext;

/**
 * Deployment database mapping factory.
 *
 */
public class DeploymentMappingFactory implements MappingStrategy<DbObjectMap> 
{
  /**
   * Return the plain, base mapping for Deployment.
   * 
   * @param dam Deployment DbObjectMap
   * @return Deployment DbObjectMap
   */
  public DbObjectMap buildMapping(DbObjectMap dam)
  {
    // Formatted-text mappings take two column names, the message column and a companion _tft
    // column, so each such property spans two columns.
    dam.addMapping(new DbFormattedTextClobMapping("alreadySubmittedFeedback", "already_submitted_msg", "already_submitted_tft", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true) );

    // Id mappings are given the data type of the object they reference: WorkContext for the work
    // context column, Deployment for the parent, so one deployment row can point at another row of
    // the same table.
    dam.addMapping(new DbIdMapping("contextId", WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false) );

    dam.addMapping(new DbIdMapping("parentDeploymentId", Deployment.DATA_TYPE, "parent_deployment_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false) );
    
    dam.addMapping(new DbStringMapping("courseAnnouncementSubject", "course_announce_subj",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true) );

    dam.addMapping(new DbFormattedTextClobMapping("courseAnnouncement", "course_announce_msg", "course_announce_tft",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true) );

    dam.addMapping(new DbStringMapping("courseAnnInstLinkMessage", "course_announce_link_msg",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true) );
    
    dam.addMapping(new DbStringMapping("systemAnnouncementSubject", "system_announce_subj",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true) );

    dam.addMapping(new DbFormattedTextClobMapping("systemAnnouncement", "system_announce_msg", "system_announce_tft",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true) );
    
    dam.addMapping(new DbStringMapping("systemAnnInstLinkMessage", "system_announce_link_msg",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true) );
    
    // The reminder manager passes this key to loadByInstrumentKey to find the deployment's
    // instrument, so this property must stay in step with that lookup.
    dam.addMapping(new DbStringMapping("deploymentCollectionKey", "collection_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
    // The email body uses a plain clob mapping with a single column, unlike the announcement and
    // feedback texts, which carry a second formatted-text column.
    dam.addMapping(new DbClobMapping("emailMessage", "email_announce_msg", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true) );
    dam.addMapping(new DbStringMapping("emailSubject", "email_announce_subj", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true) );
    dam.addMapping(new DbStringMapping("emailFrom", "email_announce_from", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true) );
    dam.addMapping(new DbStringMapping("emailInstLinkMessage", "email_announce_link_msg", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true) );
    
    dam.addMapping(new DbCalendarMapping("endDate", "end_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // The primary key is the only mapping here with Use.OUTPUT and Use.NONE instead of INPUT for
    // both, and unlike the other two Id mappings its trailing flag is true.
    dam.addMapping(new DbIdMapping("id", Deployment.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    dam.addMapping(new DbStringMapping("instrumentType", "instrument_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    dam.addMapping(new DbBooleanMapping("isAnonymous", "is_anonymous", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    dam.addMapping(new DbBooleanMapping("isCourseAnnouncement", "is_course_announce", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    dam.addMapping(new DbBooleanMapping("isEmailDeployment", "is_email_deploy", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    dam.addMapping(new DbBooleanMapping("generateContextList", "create_ctxt_list", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    dam.addMapping(new DbBooleanMapping("isPermanentSystemAnnouncement", "is_perm_system_announce", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    dam.addMapping(new DbBooleanMapping("isPermanentCourseAnnouncement", "is_perm_course_announce", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    dam.addMapping(new DbBooleanMapping("isSystemAnnouncement", "is_sys_announce", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    dam.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    dam.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    dam.addMapping(new DbFormattedTextClobMapping("notAvailableFeedback", "not_available_msg", "not_available_tft",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true) );

    dam.addMapping(new DbFormattedTextClobMapping("submittedFeedback", "submitted_msg", "submitted_tft",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true) );

    dam.addMapping(new DbCalendarMapping("startDate", "start_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false) );
    // Scheduled start and end dates are kept apart from startDate and endDate; the scheduling
    // manager clears them to null when a scheduled start or stop fails.
    dam.addMapping(new DbCalendarMapping("scheduledStartDate", "scheduled_start_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false) );
    dam.addMapping(new DbCalendarMapping("scheduledEndDate", "scheduled_end_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false) );

    // The enum mapping is handed every Deployment.Status constant; the reminder manager compares
    // this value with Status.Deployed before sending anything.
    dam.addMapping(new DbJavaEnumMapping("status", "status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, Deployment.Status.values()));

    dam.addMapping(new DateModifiedMapping());

    // The argument itself is changed and returned, so a caller may use either its own reference or
    // the return value, and both getters reassign from the return value.
    return dam;
  }

  /**
   * Returns Deployment persister map.
   * 
   * @return Deployment persister map.
   */
  @SuppressWarnings("unchecked")
  public static final DbObjectMap getPersisterMap()
  {
    // Built on the first call and cached; later calls return the same instance, so the mappings
    // are added only once.
    if (PERSISTER_MAP == null) {
        // Bound to the deployment table, this map has no mappings for the two count properties.
        DbObjectMap dam = new ReflectionObjectMap(Deployment.class, "deployment");
        dam = new DeploymentMappingFactory().buildMapping(dam);
        PERSISTER_MAP = dam;
    }

    return PERSISTER_MAP;
  }
  
  /**
   * Returns Deployment loader map.
   * 
   * @return Deployment loader map.
   */
  public static final DbObjectMap getLoaderMap()
  {
    if (LOADER_MAP == null) {
      // Reads from the deployment_stats_vw view; only this map gets the two integer counts,
      // appended after the shared base mappings.
      DbObjectMap dam = new ReflectionObjectMap(Deployment.class, "deployment_stats_vw");
      dam = new DeploymentMappingFactory().buildMapping(dam);
      dam.addMapping(new DbIntegerMapping("responseCount", "response_count", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      dam.addMapping(new DbIntegerMapping("recipientCount", "recipient_count", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      LOADER_MAP = dam;
    }
    return LOADER_MAP;
  }
  
  /** Persister map. */
  private static DbObjectMap PERSISTER_MAP;
  /** Loader map. */
  private static DbObjectMap LOADER_MAP;
}
