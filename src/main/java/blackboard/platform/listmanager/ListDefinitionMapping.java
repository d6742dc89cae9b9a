/*
 * Identifiable link between a list definition and a deployment, with its own id. It holds only the
 * two ids and its row id.
 */
package blackboard.platform.listmanager;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class ListDefinitionMapping implements Identifiable {
	public static final DataType DATA_TYPE = new DataType(ListDefinitionMapping.class);
	private Id _deploymentId;
	private Id _listDefinitionId;
	private Id _id;
	
	
	public ListDefinitionMapping() {
	}
	
	/**
	 * Takes the list definition id first and the deployment id second; the mapping's own id stays
	 * null until setId.
	 */
	public ListDefinitionMapping(Id listDefinitionId, Id deploymentId) {
		_deploymentId = deploymentId;
		_listDefinitionId = listDefinitionId;
	}
	public DataType getDataType() {
		return DATA_TYPE;
	}
	
	public Id getDeploymentId() {
		return _deploymentId;
	}
	public Id getListDefinitionId() {
		return _listDefinitionId;
	}
	public Id getId() {
		return _id;
	}
	
	public void setDeploymentId(Id id) {
		_deploymentId = id;
	}
	public void setListDefinitionId(Id defId) {
		_listDefinitionId = defId;
	}
	public void setId(Id id) {
		_id = id;
	}	
}
