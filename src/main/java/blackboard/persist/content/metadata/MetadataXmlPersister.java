/*
 * Declares the XML writing contract for a Metadata object, under the registry key in TYPE.
 */
package blackboard.persist.content.metadata;

import blackboard.data.content.metadata.Metadata;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes content metadata as XML.
 */
public interface MetadataXmlPersister extends Persister
{
  public static final String TYPE = "MetadataXmlPersister";

  /**
   * Returns the element built with doc as its owner document; failures surface as
   * PersistenceException.
   */
  Element persist(Metadata metadata, Document doc) throws PersistenceException;
}
