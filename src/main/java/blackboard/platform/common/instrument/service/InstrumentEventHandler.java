package blackboard.platform.common.instrument.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.InstrumentType;

import java.sql.Connection;

/**
 * Told when an instrument (an e-portfolio or evidence-area template) is deployed or removed, so
 * that an area holding its own data for the instrument can copy or drop it.
 */
public interface InstrumentEventHandler
{
  /** The instrument {@code instrumentId} of {@code type} starts being deployed by {@code deployment}. */
  void copyDeployedInstrument(Deployment deployment, Id instrumentId, InstrumentType type, Connection con)
      throws PersistenceException;

  /** The instrument {@code instrumentId} of {@code type} is deleted: drop what is tied to it. */
  void deleteSogAssociation(Id instrumentId, InstrumentType type, Connection con) throws PersistenceException;
}
