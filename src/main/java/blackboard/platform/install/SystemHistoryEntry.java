/*
 * Holds one row of the system_history table as a plain mutable bean. The @Column annotations tie
 * each private field to a column so the annotation-driven mapping can fill it when rows are
 * loaded, and getDataType hands back one DataType shared by the whole class. The accessors only
 * read and write the fields with no checks, so any field may be null.
 */
package blackboard.platform.install;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

@Table("system_history")
public class SystemHistoryEntry extends AbstractIdentifiable
{
  /**
   * Built once when the class loads and returned by every getDataType call, so all entries share
   * one DataType instance.
   */
  private static final DataType DATA_TYPE = new DataType(SystemHistoryEntry.class);

  @Override
  public DataType getDataType() throws RuntimeException
  {
    return DATA_TYPE;
  }

  /**
   * The DAO sorts loaded entries on installDate, newest first, so this value sets each entry's
   * position in the returned list.
   */
  @Column("install_date")
  private Calendar _installDate;

  @Column("install_type")
  private String _type;

  @Column("install_description")
  private String _description;

  @Column("bbuid")
  private String _bbUid;

  @Column("install_data")
  private String _data;

  @Column("install_version")
  private String _version;

  /**
   * The Xythos version recorded for this history entry.
   */
  @Column("xythos_version")
  private String _xythosVersion;

  public Calendar getInstallDate()
  {
    return _installDate;
  }

  public void setInstallDate(Calendar installDate)
  {
    _installDate = installDate;
  }

  public String getType()
  {
    return _type;
  }

  public void setType(String type)
  {
    _type = type;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public String getBbUid()
  {
    return _bbUid;
  }

  public void setBbUid(String bbUid)
  {
    _bbUid = bbUid;
  }

  public String getData()
  {
    return _data;
  }

  public void setData(String data)
  {
    _data = data;
  }

  public String getVersion()
  {
    return _version;
  }

  public void setVersion(String version)
  {
    _version = version;
  }

  public String getXythosVersion()
  {
    return _xythosVersion;
  }

  public void setXythosVersion(String xythosVersion)
  {
    _xythosVersion = xythosVersion;
  }
}
