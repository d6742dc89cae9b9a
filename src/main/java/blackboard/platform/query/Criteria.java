package blackboard.platform.query;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <code>Criteria</code> is a collection of {@link Criterion}
 * that is added to a {@link Query}.
 *
 * 
 */
public interface Criteria extends Bindable, CriterionBuilder
{
    /**
     * Return the {@link QueryContext} for this <code>Criteria</code>.
     * 
     * @return The <code>QueryContext</code> for this <code>Criteria</code>.
     */
    public QueryContext getQueryContext();
    
    /**
     * Create an <code>CriterionBuilder</code> specific to this <code>Criteria</code>.
     * 
     * @param alias The table alias to use for scoping the Criterion.
     * 
     * @return An <code>CriterionBuilder</code>.
     */
    public CriterionBuilder createBuilder(String... alias);
    
    /**
     * Add a <code>Criterion</code> to this <code>Criteria</code>.
     * 
     * @param  restiction The <code>Criterion</code> to add.
     * 
     * @return This <code>Criteria</code>.
     */
    public Criteria add(Criterion restiction);
    
    /**
     * Generate the SQL WHERE clause corresponding to this <code>Criteria</code>.
     * 
     * @return The SQL WHERE clause.
     */
    public String generateSql();
    
    /**
     * Bind this <code>Criteria</code> to a {@link PreparedStatement}.
     * 
     * @throws SQLException
     */
    public void bind(PreparedStatement stmt, BindIndex index) throws SQLException;
    
    /**
     * Return true if the <code>Criteria</code> is empty; false otherwise.
     * 
     * @return boolean.
     */
    public boolean isEmpty();
}
