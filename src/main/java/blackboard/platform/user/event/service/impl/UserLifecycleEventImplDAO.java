package blackboard.platform.user.event.service.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.user.event.UserLifecycleEventImpl;
import blackboard.platform.user.event.UserLifecycleEventPropertyImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserLifecycleEventImplDAO extends SimpleDAO<UserLifecycleEventImpl>
{

  public UserLifecycleEventImplDAO()
  {
    super(UserLifecycleEventImpl.class, "UserLifecycleEventImpl");
  }

  /**
   * Loads a list of UserLifecycleEventImpls that have the given status.
   * 
   * @param status
   *          the Status of the events we want to retrieve
   * @param loadProperties
   *          flag indicating whether to load UserLifecycleEventPropertyImpls as well.
   * 
   * @return a list of UserLifecycleEventImpls that have the given status
   */
  public List<UserLifecycleEventImpl> loadByStatus(final UserLifecycleEventImpl.Status status,
      final boolean loadProperties)
  {
    // Insertion order keeps events in query row order while several rows for one event are merged.
    final Map<Id, UserLifecycleEventImpl> events = new LinkedHashMap<Id, UserLifecycleEventImpl>();
    final DbObjectMap propertyMap = AnnotationMappingFactory
        .getMap(UserLifecycleEventPropertyImpl.class);

    SimpleJoinQuery q = new SimpleJoinQuery(this.getDAOSupport().getMap(), "e")
    {
      @Override
      protected Object transformRow(List<Object> objects)
      {
        if (loadProperties)
        {
          UserLifecycleEventImpl dbEvent = (UserLifecycleEventImpl) objects.get(0);
          // With the join, each event comes back once per property row; rows after the first add
          // their property to the event already collected.
          UserLifecycleEventImpl event = events.get(dbEvent.getId());
          if (event == null)
          {
            event = dbEvent;
            events.put(event.getId(), event);
          }
          UserLifecycleEventPropertyImpl property = (UserLifecycleEventPropertyImpl) objects.get(1);
          // The outer join gives a null property for an event that has none, and that event is
          // still kept.
          if (property != null)
          {
            event.getProperties().add(property);
          }
          // Null is returned because results are collected into the events map, not taken from the
          // query's list.
          return null;
        }
        return objects.get(0);
      }
    };

    if (loadProperties)
    {
      // A left outer join keeps events that have no properties.
      q.addJoin(SimpleJoinQuery.JoinType.LeftOuter, propertyMap, "p", "parentEvent", "id", true);
    }

    Criteria crit = q.getCriteria();
    CriterionBuilder b = crit.createBuilder("e");
    crit.add(b.equal("status", status));

    List<UserLifecycleEventImpl> result = this.getDAOSupport().loadList(q);
    if (loadProperties)
    {
      // Replaces the query's list with the merged events when properties were loaded.
      result = new ArrayList<UserLifecycleEventImpl>(events.values());
    }

    return result;
  }

  /**
   * Updates the status for a number of UserLifecycleEvents.
   * 
   * @param numberOfEvents
   *          the number of events we want to update the status for.
   * @param status
   *          the new status value.
   */
  public void updateStatus(int numberOfEvents, UserLifecycleEventImpl.Status status)
  {
    ExternalModificationQuery q = ExternalQueryFactory.getInstance().loadModify(
        "user/user_lifecycle_event_db_specific/update.status", this.getDAOSupport().getMap());

    q.setValue("status", status);
    // The number of rows changed depends on the database-specific update.status statement, which
    // receives this count.
    q.setVariable("count", numberOfEvents);
    this.getDAOSupport().execute(q);
  }

  /**
   * Deletes UserLifecycleEventImpls that have a given status.
   * 
   * @param status
   *          the status of the UserLifecycleEventImpls to delete.
   */
  public void deleteByStatus(UserLifecycleEventImpl.Status status)
  {
    SimpleDeleteQuery q = new SimpleDeleteQuery(this.getDAOSupport().getMap());
    // Deletes every event with this status; property rows are not removed here.
    q.addWhere("status", status);

    this.getDAOSupport().execute(q);
  }
}
