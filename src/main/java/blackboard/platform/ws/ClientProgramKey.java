package blackboard.platform.ws;

/**
 * A web-service client's vendor and program, compared by value (a key of per-client tables).
 */
public final class ClientProgramKey
{
  private final String _vendorId;
  private final String _programId;

  public ClientProgramKey(String vendorId, String programId)
  {
    _vendorId = vendorId;
    _programId = programId;
  }

  @Override
  public boolean equals(Object obj)
  {
    // A null argument also gives false, since instanceof is false for null.
    if (!(obj instanceof ClientProgramKey))
    {
      return false;
    }
    ClientProgramKey o = (ClientProgramKey) obj;
    // Either part may be null; two null vendors count as equal.
    return java.util.Objects.equals(_vendorId, o._vendorId) && java.util.Objects.equals(_programId, o._programId);
  }

  @Override
  public int hashCode()
  {
    // This hash is built from the same two fields as equals, as hash-based map keys require.
    return java.util.Objects.hash(_vendorId, _programId);
  }
}
