/*
 * Builds a MappingEntry from one reflected field by reading its mapping annotations. Fields
 * without @Column return null, so callers must skip those. The other annotations are optional and
 * replace MappingEntry's defaults only when they are present.
 */
package blackboard.persist.impl.mapping.annotation;

import java.lang.reflect.Field;
import java.util.Arrays;

public class MappingEntryFactory
{
  public static final MappingEntry create(final Field field)
  {
    if (!field.isAnnotationPresent(Column.class))
    {
      return null;
    }

    final MappingEntry entry = new MappingEntry();

    entry.setName(field.getName());

    final Column columnAnn = field.getAnnotation(Column.class);

    // Arrays.asList returns a fixed-size list, so calling add on getColumns() later would throw.
    entry.setColumns(Arrays.asList(columnAnn.value()));
    entry.setDef(columnAnn.def());
    entry.setLob(columnAnn.lob());
    entry.setMultiByte(columnAnn.multiByte());

    final InsertUse insertUseAnn = field.getAnnotation(InsertUse.class);

    if (insertUseAnn != null)
    {
      entry.setInsertUse(insertUseAnn.value());
    }

    final UpdateUse updateUseAnn = field.getAnnotation(UpdateUse.class);

    if (updateUseAnn != null)
    {
      entry.setUpdateUse(updateUseAnn.value());
    }

    entry.setPrimaryKey(field.isAnnotationPresent(PrimaryKey.class));

    final RefersTo refersToAnn = field.getAnnotation(RefersTo.class);

    if (refersToAnn != null)
    {
      entry.setRefersTo(refersToAnn.value());
      entry.setRefersToByName(refersToAnn.name());
    }

    if (field.isAnnotationPresent(NullRefersTo.class))
    {
      entry.setNullRefersTo(true);
    }

    entry.setFieldClass(field.getType());
    // This runs after setFieldClass, so fromClass sees the declared type. For example, an int
    // field matches int.class under Integer, and an unlisted class gives Unsupported.
    entry.setFieldType(MappingEntry.FieldType.fromClass(entry.getFieldClass()));

    return entry;
  }
}
