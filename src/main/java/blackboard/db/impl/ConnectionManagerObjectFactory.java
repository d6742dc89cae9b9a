/*
 * JNDI ObjectFactory that turns a lookup name into a DataSource over the ConnectionManager of the
 * matching BbDatabase.
 */
package blackboard.db.impl;

import blackboard.db.BbDatabase;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

public class ConnectionManagerObjectFactory
    implements ObjectFactory
{

  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> env)
      throws Exception
  {
    // The whole JNDI name, taken as a string, is the BbDatabase key; an unknown key makes the
    // lookup fail with an exception rather than return null.
    String key = name.toString();
    BbDatabase bbDb = BbDatabase.getInstance(key);
    if(bbDb == null)
    {
      throw new Exception("BbDatabase " + key + " not found.");
    }
    else
    {
      return new ConnectionManagerDataSource(bbDb.getConnectionManager());
    }
  }

  public ConnectionManagerObjectFactory()
  {
  }
}
