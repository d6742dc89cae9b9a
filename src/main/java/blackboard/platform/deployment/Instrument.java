/*
 * Read-only view of an instrument: its id, name, description, owner title, type, key and public
 * flag.
 */
package blackboard.platform.deployment;

import blackboard.persist.Id;

public interface Instrument
{
  Id getId();

  String getName();
  
  String getDescription();
  
  String getContextOwnerTitle();

  InstrumentType getInstrumentType();
  
  String getInstrumentKey();
  
  boolean getIsPublic();
}
