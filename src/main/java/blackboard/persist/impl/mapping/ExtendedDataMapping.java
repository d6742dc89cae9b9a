/*
 * Stores ExtendedData key/value pairs in a blob column as a Java Properties XML document encoded
 * in UTF-8. On write, the data is converted to XML bytes and handed to the blob mapping. On read,
 * the blob bytes are parsed back into a new ExtendedData.
 */
package blackboard.persist.impl.mapping;

import blackboard.data.ExtendedData;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Extended data blob mapping.
 *
 */
public class ExtendedDataMapping extends DbBlobMapping
{ 
  public ExtendedDataMapping( String strName, String strColumnName, Use insertUse,
                              Use updateUse)
  {
    super(strName, strColumnName, insertUse, updateUse, false);
  }
  
  //
  // Implementations of abstract methods
  //

  /** {@inheritDoc} */
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
         throws SQLException, PersistenceException
  {
    // The blob superclass returns raw bytes, and fromXml turns null or empty bytes into an empty
    // ExtendedData rather than null.
    byte[] bytes = (byte[])super.unmarshall(container, rst, strTableAlias);
    return fromXml(bytes);
  }


  /** {@inheritDoc} */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
         throws SQLException, PersistenceException
  {
    return super.marshall(container, stmt, nStartPos, toXml((ExtendedData)obj));
  }
  
  
  /** {@inheritDoc} */
  public int marshall(Container container, ResultSet rst, int nStartPos, Object obj) 
         throws SQLException, PersistenceException
  {
    return super.marshall(container, rst, nStartPos, toXml((ExtendedData)obj));
  }
  
  private byte[] toXml( ExtendedData ed )
  {
    // Null or empty ExtendedData produces null bytes for the blob mapping; when read back, null
    // bytes become an empty ExtendedData.
    if (ed != null && ed.size() > 0){
      Properties props = new Properties();
      for (String key : ed.keys()){
        props.setProperty(key, ed.getValue(key));
      }
      try{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        props.storeToXML(baos,null,"UTF-8");
        return baos.toByteArray();
      }
      catch (IOException ioe){
        return null;
      }
    }
    return null;
  }
  
  private static ExtendedData fromXml( byte[] bytes )
  {
    ExtendedData ed = new ExtendedData();
    if (bytes != null && bytes.length > 0){
      Properties props = new Properties();
      try{
        props.loadFromXML(new ByteArrayInputStream( bytes ));
      }
      catch (IOException ioe){
        //ignore for now ...
      }
      // Keys and values are copied back as strings; their order is not kept because Properties is
      // a hash table.
      for (Object key : props.keySet()){
        ed.setValue((String)key, props.getProperty((String)key));
      }
    }
    return ed;
  }
}
