/*
 * Builds data maps from a class's @Table and @Column annotations. It checks the table and key
 * column for a mapped class, and that a class without @Table is refused with a runtime exception.
 */
package blackboard.persist.impl.mapping.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.reporting.ReportSet;

import org.junit.Test;

/**
 * Data maps built from @Table and @Column.
 */
public class AnnotationMappingFactoryTest
{
  @Test
  public void mapNamesTheTableAndThePrimaryKeyColumn()
  {
    // The map is built from ReportSet's annotations alone; no platform start is needed.
    DbObjectMap map = AnnotationMappingFactory.getMap(ReportSet.class);
    assertEquals("report_set", map.getTableName());
    // The "id" property maps to the single column pk1.
    assertEquals("pk1", map.getMapping("id").getColumns()[0]);
  }

  @Test
  public void classWithoutTableIsRefused()
  {
    try
    {
      // String carries no @Table, so getMap must throw; the empty catch accepts any
      // RuntimeException.
      AnnotationMappingFactory.getMap(String.class);
      fail("a class without @Table has no map");
    }
    catch (RuntimeException expected)
    {
    }
  }
}
