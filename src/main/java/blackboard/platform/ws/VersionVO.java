/*
 * Mutable holder for a single long version number, set when constructed and changeable through its
 * setter; the annotation lists that one long field.
 */
package blackboard.platform.ws;

import blackboard.platform.ws.anns.FinalObjectDoNotChange;

@FinalObjectDoNotChange(fields = { "version" }, fieldTypes = { "long" }, releaseVersionDate = "Release 9.0 Dec. 2008")
/**
 * Holds a version number.
 */
public class VersionVO
  {
  private long version;

  public VersionVO(long versionNumber)
    {
    version = versionNumber;
    }

  public long getVersion()
    {
    return version;
    }

  public void setVersion(long newVersion)
    {
    version = newVersion;
    }
  }
