/*
 * Persistent sample object whose fields are bound to columns of ft_sample_object through the Table
 * and Column annotations. DOC_TYPE and DOC_TYPE2 hold two document type strings for it, and
 * FTSampleObjectNote rows point back to it by primary key.
 */
package blackboard.platform.fulltextsearch.sample;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A sample full-text object.
 */

@Table("ft_sample_object")
public class FTSampleObject extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(FTSampleObject.class);
  public static final String UNIT_TEST_KEY = "U";
  
  public static final String DOC_TYPE = "SampleObject";
  public static final String DOC_TYPE2 = "SampleObjectInLine";
  
  @Column("name")
  private String _name;
  
  @Column("description")
  private String _description;
  
  @Column("object_size")
  private int _size;
  
  @Column("created_date")
  private Calendar _createdDate;

  @Column(value = "test_run_key", def = "testRunKey")
  private String _testRunKey;
  
  /**
   * Stores the given Calendar itself, not a copy, so later changes to it show through
   * getCreatedDate.
   */
  public FTSampleObject(String name, String description, int size, Calendar date, String testRunKey){
    _name = name;
    _description = description;
    _size = size;
    _createdDate = date;
    _testRunKey = testRunKey;
  }
  
  /**
   * Leaves every field unset: strings and the date null, size zero.
   */
  public FTSampleObject(){    
  }
  
  /**
   * Stamps the creation date with the current time by building a new GregorianCalendar.
   */
  public FTSampleObject(String name, String description, int size, String testRunKey){
    _name = name;
    _description = description;
    _size = size;
    _createdDate = new GregorianCalendar();
    _testRunKey = testRunKey;
  }
  
  public String getName() {
    return _name;
  }     
  
  public void setName(String name) {
    _name = name;
  }
        
  public String getDescription() {
    return _description;
  }
  
  public void setDescription(String description) {
    _description = description;
  }
  
  public int getSize() {
    return _size;
  }

  public void setSize(int size) {
    _size = size;
  }

  public String getTestRunKey()
  {
    return _testRunKey;
  }

  public void setTestRunKey(String testRunKey)
  {
    _testRunKey = testRunKey;
  }

  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }

  
  
}
