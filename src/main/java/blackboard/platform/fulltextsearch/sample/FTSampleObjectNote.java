/*
 * Persistent note row in ft_sample_object_note that belongs to an FTSampleObject through the
 * ft_sample_object_pk1 column and carries note text, a date and a test-run key, all mapped by
 * annotations.
 */
package blackboard.platform.fulltextsearch.sample;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A sample full-text note object that refers to an <code>FTSampleObject</code>.
 */
@Table("ft_sample_object_note")
public class FTSampleObjectNote extends AbstractIdentifiable
{

  public static final DataType DATA_TYPE = new DataType(FTSampleObjectNote.class);
  public static final String UNIT_TEST_KEY = "U";
  
  public static final String DOC_TYPE = "SampleObjectNote";
  
  /**
   * RefersTo marks this Id column as pointing at FTSampleObject rows; the column name differs from
   * the field name, so both are given.
   */
  @Column(value = "ft_sample_object_pk1", def = "ftSampleObjectPk")
  @RefersTo(FTSampleObject.class)
  private Id _ftSampleObjectPk;
  
  @Column("note_text")
  private String _noteText;
  
  @Column("note_date")
  private Calendar _noteDate;
  
  @Column("test_run_key")
  private String _testRunKey;
  
  /**
   * Dates the note with the current time; the four-argument constructor takes an explicit date
   * instead.
   */
  public FTSampleObjectNote(Id sampleObjectPk, String noteText, String testRunKey){
    _ftSampleObjectPk = sampleObjectPk;
    _noteText = noteText;
    _noteDate = new GregorianCalendar();
    _testRunKey = testRunKey;
  }
  
  /**
   * Stores the given Calendar itself, not a copy, so later changes to it show through getNoteDate.
   */
  public FTSampleObjectNote(Id sampleObjectPk, String noteText, Calendar noteDate,String testRunKey){
    _ftSampleObjectPk = sampleObjectPk;
    _noteText = noteText;
    _noteDate = noteDate;
    _testRunKey = testRunKey;
  }
  
  /**
   * Leaves every field null.
   */
  public FTSampleObjectNote(){
  }

  public Id getFtSampleObjectPk() {
    return _ftSampleObjectPk;
  }

  public void setFtSampleObjectPk(Id sampleObject) {
    this._ftSampleObjectPk = sampleObject;
  }

  public String getNoteText() {
    return _noteText;
  }

  public void setNoteText(String noteText) {           
    this._noteText = noteText;
  }
  
  public Calendar getNoteDate() {
    return _noteDate;
  }

  public void setNoteDate(Calendar noteDate) {
    this._noteDate = noteDate;
  }

  public String getTestRunKey()
  {
    return _testRunKey;
  }

  public void setTestRunKey(String testRunKey)
  {
    _testRunKey = testRunKey;
  }
  
  
}
