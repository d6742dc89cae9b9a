/*
 * Holds property attribute definitions in three sets by definition type (Core, System and Custom),
 * plus a fourth set that holds the Core and System ones together, and presents them all as one
 * Set. add sorts each definition into its sets. size sums the three typed sets, and the iterator
 * walks those sets in turn. The iterator remembers which set supplied the last element, so that
 * removal reaches the right one.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public class AttributeDefinitionSet extends AbstractSet<PropertyAttributeDefinition>
  {
    private final HashSet<PropertyAttributeDefinition> _coreAtts = new HashSet<PropertyAttributeDefinition>();
    private final HashSet<PropertyAttributeDefinition> _systemAtts;
    private final HashSet<PropertyAttributeDefinition> _customAtts = new HashSet<PropertyAttributeDefinition>();
    /**
     * Filled only by add, alongside the Core or System set; size and iteration do not read it.
     */
    private final HashSet<PropertyAttributeDefinition> _nonCustomAtts;

    public AttributeDefinitionSet()
    {
      _systemAtts = new HashSet<PropertyAttributeDefinition>();
      _nonCustomAtts = new HashSet<PropertyAttributeDefinition>();
    }

    public AttributeDefinitionSet(Collection<PropertyAttributeDefinition> definitions)
    {
      this();
      // AbstractSet's addAll calls add for each element, so every definition is sorted into its
      // sets; an element with an unknown or null type aborts construction with
      // IllegalArgumentException.
      addAll(definitions);
    }

    /**
     * The getters return the backing sets themselves, so changes made through them show up in this
     * set's size and iteration.
     */
    public Set<PropertyAttributeDefinition> getCoreAttributeDefintions()
    {
      return _coreAtts;
    }

    public Set<PropertyAttributeDefinition> getCustomAttributeDefinitions()
    {
      return _customAtts;
    }
    
    public Set<PropertyAttributeDefinition> getSystemAttributeDefinitions()
    {
      return _systemAtts;
    }
    
    public Set<PropertyAttributeDefinition> getNonCustomAttributeDefinitions()
    {
      return _nonCustomAtts;
    }

    /**
     * Returns whether the typed set changed, so a duplicate by equals and hashCode returns false
     * and leaves the size unchanged; a null type matches no branch and falls through to the
     * exception.
     */
    public boolean add(PropertyAttributeDefinition d)
    {
      if (d.getDefinitionType() == AttributeDefinition.DefinitionType.Custom)
      {
        return _customAtts.add(d);
      } 
      else if (d.getDefinitionType() == AttributeDefinition.DefinitionType.Core)
      {
        _nonCustomAtts.add(d);
        return _coreAtts.add(d);
      }
      else if (d.getDefinitionType() == AttributeDefinition.DefinitionType.System)
      {
        _nonCustomAtts.add(d);
        return _systemAtts.add(d);
      }
      else
      {
        throw new IllegalArgumentException("Unknown attribute type encountered: " + d.getDefinitionType());
      }
    }

    @SuppressWarnings("synthetic-access")
    public Iterator<PropertyAttributeDefinition> iterator()
    {
      return new TripleSetIter();
    }

    /**
     * Example: 2 core, 1 system and 3 custom definitions give a size of 6; the non-custom set is
     * not added in, so nothing is counted twice.
     */
    public int size()
    {
      return _customAtts.size() + _coreAtts.size() + _systemAtts.size();
    }

    private class TripleSetIter implements Iterator<PropertyAttributeDefinition>
    {
      private final Iterator<PropertyAttributeDefinition> _coreIter;
      private final Iterator<PropertyAttributeDefinition> _customIter;
      private final Iterator<PropertyAttributeDefinition> _systemIter;
      /**
       * Type of the element last returned by next, null until next is first called; remove uses it
       * to pick which iterator to delegate to.
       */
      private AttributeDefinition.DefinitionType _currentPropType = null;
  
      public TripleSetIter()
      {
        _coreIter = _coreAtts.iterator();
        _customIter = _customAtts.iterator();
        _systemIter = _systemAtts.iterator();
      }
  
      public boolean hasNext()
      {
        return _coreIter.hasNext() || _customIter.hasNext() || _systemIter.hasNext();
      }
  
      /**
       * Returns all core elements first, then system, then custom; the order in which hasNext
       * checks the iterators does not matter, since it only asks whether any remain.
       */
      public PropertyAttributeDefinition next()
      {
        if (_coreIter.hasNext())
        {
          _currentPropType = AttributeDefinition.DefinitionType.Core;
          return _coreIter.next();
        }
        
        if (_systemIter.hasNext())
        {
          _currentPropType = AttributeDefinition.DefinitionType.System;
          return _systemIter.next();
        } 
        
        if (_customIter.hasNext())
        {
          _currentPropType = AttributeDefinition.DefinitionType.Custom;
          return _customIter.next();
        } 
        
        throw new NoSuchElementException();
      }
  
      /**
       * A second remove after the same next reaches the HashSet iterator, which throws
       * IllegalStateException.
       */
      public void remove()
      {
        if (_currentPropType == null)
        {
          throw new IllegalStateException("Next has not been called");
        }
        
        if (_currentPropType == AttributeDefinition.DefinitionType.Core)
        {
          _coreIter.remove();
        } 
        else if (_currentPropType == AttributeDefinition.DefinitionType.Custom)
        {
          _customIter.remove();
        }
        else if (_currentPropType == AttributeDefinition.DefinitionType.System)
        {
          _systemIter.remove();
        }
      }
    }
  }
