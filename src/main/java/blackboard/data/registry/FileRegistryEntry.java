/*
 * A registry entry tied to one content file by a file id, which starts as Id.UNSET_ID.
 */
package blackboard.data.registry;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * An entry of a content file's registry (table files_registries).
 */
public class FileRegistryEntry extends RegistryEntry
{
  public static final DataType DATA_TYPE = new DataType(FileRegistryEntry.class);

  public FileRegistryEntry()
  {
    super();
    _bbAttributes.setId("FileId", Id.UNSET_ID);
  }

  public FileRegistryEntry(String key, String value)
  {
    // Runs the no-argument constructor first, so the file id default is registered before the key
    // and value are set.
    this();
    setKey(key);
    setValue(value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getFileId()
  {
    return _bbAttributes.getSafeId("FileId");
  }

  public void setFileId(Id id)
  {
    _bbAttributes.setId("FileId", id);
  }
}
