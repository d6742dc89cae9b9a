package blackboard.util;

import blackboard.persist.PersistenceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Utility functions for serialization and deserialization of objects. The serialized form is
 * binary, which cannot be stored straight in the database.
 * The standard Java serialization algorithm is used but finally a <code>Base64</code> encoding is
 * performed to create a string representation of the binary data. The same has to be done in the
 * reverse for reading serialized data from the database.
 *
 * @see java.io.Serializable
 */
public class ObjectSerializer
{

  /**
   * Method to serialize an object and store it in a string
   *
   * @param objValue The object to be serialized
   * @return A string version of the object
   * @throws PersistenceException on any failure
   */
  public static String serializeObject(Object objValue) throws PersistenceException
  {
    try
    {
      // write the object to a byte array
      ByteArrayOutputStream bytOstream = new ByteArrayOutputStream();
      ObjectOutputStream objOstream = new ObjectOutputStream(bytOstream);

      objOstream.writeObject(objValue);

      // The stream must be flushed and closed before toByteArray, or buffered block data is
      // missing and the text cannot be read back.
      objOstream.flush();
      objOstream.close();

      return Base64Codec.encode(bytOstream.toByteArray());
    }
    catch (Throwable exc)
    {
      // Throwable is caught, so Errors raised while writing also reach callers as
      // PersistenceException.
      throw new PersistenceException(exc);
    }
  }

  /**
   * Method to deserialize a string containing a serialized object
   *
   * @param strValue The string to be deserialized from
   * @return An object deserialized from the string
   * @throws PersistenceException on any failure
   */
  public static Object deSerializeObject(String strValue) throws PersistenceException
  {
    try
    {

      // Expects exactly the Base64 text produced by serializeObject; a null object written there
      // reads back as null.
      InputStream is = new ByteArrayInputStream(Base64Codec.decodeString(strValue));
      ObjectInputStream objInputStream = new ObjectInputStream(is);
      // The classes of the stored object must be loadable and serial-compatible in this JVM, or
      // this fails with PersistenceException.
      return objInputStream.readObject();

    }
    catch (Throwable exc)
    {
      throw new PersistenceException(exc);
    }
  }

}
