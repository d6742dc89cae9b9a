package blackboard.persist;

class SequenceId extends Id
{
  private int _sequenceId;

  /**
   * The counter is shared by every SequenceId in the JVM and starts at 0. Keys are unique only
   * within one run, and count++ wraps to negative after Integer.MAX_VALUE.
   */
  private static int count = 0;

  private static Object lock = new Object();

  public SequenceId(DataType type)
  {
    super(type);
    // the counter is shared by all instances, so it is incremented under a lock
    synchronized (lock) {
      _sequenceId = count++;
    }
  }

  /**
   * Test if a sequence id is valid
   * @return true id valid
   */
  @Override
  public boolean isSet()
  {
    // A SequenceId always has a key from construction, so it is always set.
    return true;
  }

  /**
   * Key accessor method.
   * @return int the key value
   */
  public int getKey()
  {
    return _sequenceId;
  }

  /**
   *  If you edit this method, please edit hashCode as well.
   */
  @Override
  public boolean equals(Object obj)
  {
    if(this == obj)
    {
      return true;
    }
    else if(obj instanceof SequenceId)
    {
      SequenceId target = (SequenceId)obj;
      // hashCode uses only the key, which stays consistent because ids that are equal here always
      // have equal keys.
      return (hasSameDataType(target) &&
        hasSameContainer(target) && _sequenceId == target.getKey());
    }
    else
    {
      return false;
    }

  }

  /**
   * Provide ordering for collections
   * @param obj Id to compare to
   * @return zero if they are equal, negative if obj is bigger
   *         positive if you are greater than obj
   * @exception ClassCastException if obj is not an instance of SequenceId
   */
  @Override
  public int compareTo(Id obj) throws ClassCastException
  {
    // Ordering uses the key alone, ignoring data type and container. Any other Id type throws
    // ClassCastException at this cast.
    SequenceId anId = (SequenceId)obj;
    if(_sequenceId < anId._sequenceId)
    {
      return -1;
    }
    else if(_sequenceId > anId._sequenceId)
    {
      return 1;
    }
    else
    {
      return 0;
    }
  }

  /**
   * Return a hash code for the id
   * @return int the hash code value
   */
  @Override
  public int hashCode() {
    return _sequenceId;
  }

  /**
   * Turn this id into an external string.
   * @return String
   */
  @Override
  public String toExternalString()
  {
    return Integer.toString(_sequenceId);
  }

  /**
   * A human readable representation for debugger, debugging purposes only.
   */
  @Override
  public String toString()
  {
    return "SequenceId{key=" + toExternalString() + ", dataType="
    + getDataType() + ", container=" + getContainer() + "}";
  }

  /**
   * Can't change the container on a sequence id
   */
  @Override
  public void setContainer(Container container)
  {
    // The container is fixed by the super(type) constructor and cannot be replaced.
    throw new RuntimeException("Can't set container on a sequence id");
  }


}
