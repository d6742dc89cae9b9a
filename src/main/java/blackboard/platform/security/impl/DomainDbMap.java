/*
 * Builds two mappings of the domain table in a static block. MAP reads and writes Domain objects.
 * STATISTICS_MAP copies all of MAP's mappings and adds an admin count computed by a database
 * function. Each collection mapping turns a group of prefixed columns into one collection
 * property.
 */
package blackboard.platform.security.impl;

import blackboard.data.BbAttribute;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFunctionMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainCollection;
import blackboard.platform.security.DomainStatistics;

public class DomainDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(Domain.class, "domain");
  public static final DbObjectMap STATISTICS_MAP = new DbBbObjectMap(DomainStatistics.class, "domain");

  static
  {
    MAP.addMapping(new DbIdMapping("id",Domain.DATA_TYPE,"pk1",
        Use.OUTPUT,Use.NONE,true));
    MAP.addMapping(new DbCalendarMapping("createdDate","dtcreated",Use.NONE, Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate","dtmodified",Use.NONE, Use.NONE, false));
    MAP.addMapping(new DbStringMapping("name","name",Use.INPUT,Use.INPUT,false, true));
    MAP.addMapping(new DbStringMapping("batchUid","batch_uid",Use.INPUT,Use.INPUT,false, true));
    MAP.addMapping(new DbStringMapping("description","description",Use.INPUT,Use.INPUT,false, true));
    // The default flag has both uses NONE, so this map does not supply it as input.
    MAP.addMapping(new DbBooleanMapping("isDefault","default_ind",Use.NONE,Use.NONE,false));
    try
    {
      // Course and organization collections share one mapping class and differ only in the type
      // passed. Tab and module use the base class, whose prefix table gives the "tab" and "mod"
      // column prefixes.
      MAP.addMapping(new CourseCollectionDbMapping("courseCollection", 
         DomainCollection.Type.Course));
      MAP.addMapping(new CourseCollectionDbMapping("orgCollection",
         DomainCollection.Type.Organization));
      MAP.addMapping(new UserCollectionDbMapping("userCollection",
         DomainCollection.Type.User));
      MAP.addMapping(new DomainCollectionDbMapping("tabCollection",
         DomainCollection.Type.Tab));
      MAP.addMapping(new DomainCollectionDbMapping("moduleCollection",
         DomainCollection.Type.Module));
    } catch(Exception e) {}
    
    // This one is for retrieving the admin counts as well as all that other stuff.
    STATISTICS_MAP.appendMap(MAP);
    
    // STATISTICS_MAP copies MAP after the collections are added, so it carries them as well.
    // adminCount is added only to STATISTICS_MAP and is never written. It comes from
    // count_domain_admins, called with the pk1 and default_ind columns as literal arguments and
    // read back as an integer.
    DbFunctionMapping FN_MAP = new DbFunctionMapping("adminCount", "count_domain_admins",
        Use.NONE, Use.NONE);
    FN_MAP.setResultType(BbAttribute.Type.INTEGER);
    FN_MAP.addLiteralParameter("pk1");
    FN_MAP.addLiteralParameter("default_ind");
    
    STATISTICS_MAP.addMapping(FN_MAP);
  }
}
