/*
 * Persists a cumulative grading formula as JSON text in the gradebook_formula table, tied to one
 * gradable item and a row version managed by persistence. getFormula parses the JSON lazily into a
 * CumulativeGrading and caches it. It parses the JSON object if one was set and the stored text
 * otherwise, passing the aliases map to the parser.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.RowVersion;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.gradebook2.cumulative.CumulativeGrading;
import blackboard.platform.gradebook2.cumulative.JSONFormulaParser;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

@Table("gradebook_formula")
public class CumulativeGradingFormula  extends AbstractIdentifiable{

    public static final DataType DATA_TYPE = new DataType(CumulativeGradingFormula.class);

    @Column("jsonFormula")
    private String jsonFormula;

    private JSONObject jsonFormulaObject;
    
    @Column("gradebook_main_pk1")
    @RefersTo( GradableItem.class )
    private Id itemId;
    

    @Column("version")
    @UpdateUse(Use.None) // no one is allowed to mess with the version but persistence
    private RowVersion version;
    
    private CumulativeGrading cumulativeGrading;
    
    /**
     * Handed to the parser on the first getFormula call, so replacing it afterwards does not
     * change a cached result.
     */
    private Map<String,Id> aliases = new HashMap<String,Id>();
    

    
    public Id getItemId() {
        return itemId;
    }

    public void setItemId(Id itemId) {
        this.itemId = itemId;
    }

    
    public String getJsonFormula() {
        return jsonFormula;
    }

    public void setJsonFormula(String jsonFormula) {
        this.jsonFormula = jsonFormula;
    }
    
    /**
     * Keeps both the object and its string form, so getFormula can parse the object directly while
     * the text goes to the jsonFormula column.
     */
    public void setJsonFormula(JSONObject jsonFormula) {
        this.jsonFormulaObject = jsonFormula;
        this.jsonFormula = jsonFormula.toString();
    }

    public CumulativeGrading getFormula(){
        // No setter clears this cache, so changing the JSON after the first parse leaves the
        // earlier formula in place.
        if(cumulativeGrading != null)
            return cumulativeGrading;
               
        JSONFormulaParser parser = new JSONFormulaParser();
        if(jsonFormulaObject != null)
          cumulativeGrading = parser.parse(jsonFormulaObject, aliases);
        else
          cumulativeGrading = parser.parse(jsonFormula, aliases);
         
        return cumulativeGrading;
    }
    
    public Map<String,Id> getAliases() {
    	return aliases;
    }
    
    public void setAliases(Map<String,Id> aliases){
    	this.aliases = aliases;
    }
    
    public RowVersion getVersion() {
        return version;
    }

    public void setVersion( RowVersion version ) {
        this.version = version;
    }

}
