package blackboard.data;

import java.util.List;

/**
 * Special implementation of BbAttributes that allows for delegating to an existing set of BbAttribute data until such
 * time as changes are made to <b>this</b> set of BbAttribute data. Once any change is made to this particular object,
 * a clone is made of the original BbAttribute data to preserve the original data.
 */
class CopyOnWriteAttributes extends BbAttributes
{
  private BbAttributes _delegate;
  private boolean _cloned = false;

  /**
   * Constructor that sets the delegate for the attribute/value collection.
   * @param delegate delegate for BbAttribute data backing this class
   */
  public CopyOnWriteAttributes(BbAttributes delegate)
  {
    // For a copy-on-write attribute we never delegate to another copy of
    // on-write attributes. Instead, we just climb back to the first delegate.
    if(delegate instanceof CopyOnWriteAttributes)
    {
      // Delegates are never chained: wrapping a wrapper points at its root, so every copy is at
      // most one level from the real data.
      _delegate = ((CopyOnWriteAttributes)delegate).getDelegate();
    }
    else
    {
      _delegate = delegate;
    }
  }

  /**
   * Getter for _delegate.
   * @return delegate for BbAttribute data backing this class
   */
  BbAttributes getDelegate()
  {
    return _delegate;
  }

  /**
   * Get the type based value of an attribute with a particular name.
   * @param strName unique name of the attribute
   * @param eType the expected Type of the attribute
   * @return the value of the BbAttribute; null if the BbAttribute is not set
   * @throws BbAttributeException if the attribute is not of the correct type
   */
  @Override
  protected Object getValue(String strName, BbAttribute.Type eType)
      throws BbAttributeException
  {
    // Reads go straight to the delegate, shared until this instance first writes.
    return _delegate.getValue(strName, eType);
  }

  /**
   * Set the type based value of an attribute with a particular name.
   * @param strName name specified for the attribute
   * @param eType the expected Type of the attribute
   * @throws BbAttributeException if the attribute is not of the correct type
   */
  @Override
  protected void setValue(String strName, Object val, BbAttribute.Type eType)
      throws BbAttributeException
  {
    // Clone before the first write so other wrappers over the same data do not see the change.
    ensureDelegateIsCloned();
    _delegate.setValue(strName, val, eType);
  }

  /**
   * Get BbAttribute value with specified name.
   *
   * @param strName name of BbAttribute to return
   * @return BbAttribute with the specified name
   */
  @Override
  public BbAttribute getBbAttribute(String strName)
  {
    return _delegate.getBbAttribute(strName);
  }

  /**
   * Inserts a new BbAttribute. If replacing the value of an existing BbAttribute then only use setXXX method to set the
   * value. Use addXXX method only if the BbAttribute doesn't already exist.
   *
   * @param theAttrib BbAttribute to be added
   */
  @Override
  @Deprecated
  public void addBbAttribute(BbAttribute theAttrib)
  {
    // Every mutating method clones first, including those that only change dirty flags.
    ensureDelegateIsCloned();
    _delegate.addBbAttribute(theAttrib);
  }

  /**
   * Removes the bbAttribute with the specified name. If no bbAttribute with the specified name is set, then this
   * method has no effect.
   *
   * @param strName the name of the bbAttribute to remove
   */
  @Override
  public void removeBbAttribute(String strName)
  {
    ensureDelegateIsCloned();
    _delegate.removeBbAttribute(strName);
  }

  /**
   * <b>System Use Only</b>.
   * <p>
   * Determines whether any BbAttributes have been changed since the last
   * time these attributes were made 'clean'.
   *
   * @return True if any BbAttributes have been changed; otherwise,
   *         returns false.
   */
  @Override
  public boolean getIsDirty()
  {
    // Before any write, this reports the shared data's dirty state, which may have been changed
    // through another wrapper.
    return _delegate.getIsDirty();
  }

  /**
   * <b>System Use Only</b>.
   * <p>
   * Sets the state of each BbAttribute appropriately. If bIsDirty is
   * true, then it sets the state of BbAttribute objects as modified.
   * If bIsDirty is false, then it sets the BbAttribute objects as
   * non-modified. This routine will set the state of every
   * BbAttribute except those of type BbAttributeSet; therefore,
   * any embedded attributes sets will not be affected.
   *
   * @param bIsDirty Indicates the value of the isModified property to set
   *                 for the attributes in this set.
   */
  @Override
  public void setIsDirty(boolean bIsDirty)
  {
    ensureDelegateIsCloned();
    _delegate.setIsDirty(bIsDirty);
  }

  /**
   * <b>System Use Only</b>.
   * <p>
   * Sets the state of each BbAttribute appropriately. If isModified is
   * true, then it sets the state of BbAttribute objects as modified.
   * If isModified is false, then it sets the BbAttribute objects as
   * non-modified. This routine will set the state of every BbAttribute,
   * including those of type BbAttributeSet.
   *
   * @param bIsDirty Indicates the value of the isModified property
   *                 to set for the attributes in this set.
   */
  @Override
  public void setIsDirtyCascading(boolean bIsDirty)
  {
    ensureDelegateIsCloned();
    _delegate.setIsDirtyCascading(bIsDirty);
  }

  /**
   * Gets a list of BbAttributes stored in this container.
   *
   * @return List of BbAttributes
   */
  @Override
  public List<BbAttribute> getBbAttributeList()
  {
    return _delegate.getBbAttributeList();
  }

  /**
   * Gets a clone of this bbAttributes.
   *
   * @return Cloned version of this BbAttributes object.
   */
  @Override
  public Object clone()
  {
    // The clone wraps the same underlying data rather than wrapping this
    // wrapper. Both now share that data, so this instance copies again before its next write.
    _cloned = false;
    return new CopyOnWriteAttributes(_delegate);
  }

  /**
   * Called when this attribute set is in danger of being modified from its
   * original state. (These are the points at which clones of the data would be
   * needed to preserve the integrity of the original data.) This only clones
   * the client data for this particular instance.
   */
  private void ensureDelegateIsCloned()
  {
    // Copies at most once per instance; later writes go to the private copy.
    if(!_cloned)
    {
      try
      {
        _delegate = (BbAttributes)_delegate.clone();
      }
      catch(CloneNotSupportedException e)
      {
        // Rethrown unchecked because setters declare no CloneNotSupportedException.
        throw new RuntimeException(e);
      }
      _cloned = true;
    }
  }
}
