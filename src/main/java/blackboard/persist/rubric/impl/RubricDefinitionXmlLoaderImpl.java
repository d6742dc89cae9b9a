package blackboard.persist.rubric.impl;

import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.rubric.RubricDefinitionXmlLoader;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.rubric.common.RubricDefinition;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Basic loader implementation for LEARNRUBRICS XML document.
 * 
 */
public class RubricDefinitionXmlLoaderImpl extends BaseXmlLoader implements RubricDefinitionXmlLoader, RubricDefinitionXmlDef {

	/**
	 * Default constructor.
	 */
	public RubricDefinitionXmlLoaderImpl() {
		super();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public RubricDefinition load(Element rootElement) throws IllegalArgumentException, PersistenceException{
		// Only a Rubric element is accepted; a LEARNRUBRICS root must go through loadAll.
		if (!rootElement.getNodeName().equals(STR_XML_RUBRIC)){
			throw new IllegalArgumentException();
		}
		// Columns are taken from the first Row only, on the assumption that every row repeats the
		// same column headers; no columns if the rubric has no rows.
		Element rowElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_ROW);

		return new RubricDefinition(unmarshallRubric(rootElement),
									 unmarshallCells(rootElement),
									 unmarshallRows(rootElement),
									 rowElement == null ? new ArrayList<RubricColumn>() : unmarshallColumns(rowElement));
	}
	
	/**
	 * {@inheritDoc}
	 */
	public List<RubricDefinition> loadAll(InputStream is) throws IllegalArgumentException, PersistenceException {
		Element rootElement;
		
		// Safely create the document
		try{
			// Any parse or read failure, including malformed XML, becomes a PersistenceException.
			rootElement = XmlUtil.createDocFromInputStream(is).getDocumentElement();
		}catch (Exception e){
			throw new PersistenceException("Unable to parse provided InputStream.", e);
		}

		// Check to make sure we're parsing the proper root element
		if (!rootElement.getNodeName().equals(STR_XML_LEARN_RUBRICS)){
			throw new IllegalArgumentException();
		}

		// Get all the rubric elements
		List<RubricDefinition> lstRubrics = new ArrayList<RubricDefinition>();
		// Searches all descendants, so Rubric elements at any depth are loaded, in document order.
		NodeList rubricElements = rootElement.getElementsByTagName(STR_XML_RUBRIC);
		
		// Iterate through each rubric element and parse the rest of the XML document
		for (int i = 0; i < rubricElements.getLength(); i++){
			Element rubricElement = (Element)rubricElements.item(i);
			
			lstRubrics.add(load(rubricElement));
		}
		
		return lstRubrics;
	}

	/*
	 * Unmarshall the cells info from xml
	 */
	private Map<Integer, Map<Integer, RubricCell>> unmarshallCells(Element rootElement) {

		Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap = new HashMap<Integer,Map<Integer,RubricCell>>();
		
		// Get parts from the xml dom.
		NodeList rowTagList = rootElement.getElementsByTagName(STR_XML_ROW);
		// Build cells
		for (int row = 0; row < rowTagList.getLength(); row++) {
			Element rowNode = (Element) rowTagList.item(row);
			// Row and column indexes are read order among matching descendants, so two rows with
			// two columns each map cells to (0,0), (0,1), (1,0), (1,1).
			NodeList columnTagList = rowNode.getElementsByTagName(STR_XML_COLUMN);
			for (int col = 0; col < columnTagList.getLength(); col++) {
				Element columnNode = (Element) columnTagList.item(col);
				NodeList cellTagList = columnNode.getElementsByTagName(STR_XML_CELL);
				for (int cell = 0; cell < cellTagList.getLength(); cell++) {
					Element cellNode = (Element) cellTagList.item(cell);
					// We ignore the export positions of row and column number and just
					// put them in the order they are read.
					RubricCell rCell = new RubricCell();
					rCell.setDescription(XmlUtil.getValueElementValue(cellNode, STR_XML_CELL_DESCRIPTION));
					rCell.setNumericPoints(XmlUtil.parseInteger(XmlUtil.getValueElementValue(cellNode, STR_XML_CELL_NUMERIC_POINTS)));
					rCell.setStartPointRange(XmlUtil.parseInteger(XmlUtil.getValueElementValue(cellNode, STR_XML_CELL_NUMERIC_START_POINT_RANGE)));
					rCell.setEndPointRange(XmlUtil.parseInteger(XmlUtil.getValueElementValue(cellNode, STR_XML_CELL_NUMERIC_END_POINT_RANGE)));
					// If a column holds more than one Cell, the later one replaces the earlier at
					// the same index.
					updateCellMapping(rCell, rowIndexToColumnIndexToCellMap, row, col);
				}
			}
		}
		return rowIndexToColumnIndexToCellMap;
	}


	/**
	 *
	 * @param cell
	 * @param rowIndexToColumnIndexToCellMap
	 * @param row
	 * @param col
	 * Update the cell mapping that will be used to link the cell objects to their correct place in the
	 * rubric.
	 */
	private void updateCellMapping(RubricCell cell, Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap, int row, int col) {
		// Creates the inner map the first time a row index is seen, so the outer map only holds
		// rows that contain cells.
		if (!rowIndexToColumnIndexToCellMap.containsKey(row)) { // create the column map for this row on first use
			HashMap<Integer, RubricCell> columnMap = new HashMap<Integer, RubricCell>();
			rowIndexToColumnIndexToCellMap.put(row, columnMap);
		}
		Map<Integer, RubricCell> columnMap = rowIndexToColumnIndexToCellMap.get(row);
		columnMap.put(col, cell);
	}



	/*
	 * Unmarshall the rows info from xml
	 */
	private List<RubricRow> unmarshallRows(Element rootElement) {

		List<RubricRow> rowList = new ArrayList<RubricRow>();
		NodeList rowTagList = rootElement.getElementsByTagName(STR_XML_ROW);

		// Build rows
		for (int row = 0; row < rowTagList.getLength(); row++) {
			Element rowNode = (Element) rowTagList.item(row);
			RubricRow rowObj = new RubricRow();
			rowObj.setHeader(XmlUtil.getValueElementValue(rowNode, STR_XML_HEADER));
			rowObj.setPosition(XmlUtil.parseInteger(XmlUtil.getValueElementValue(rowNode, STR_XML_POSITION)));
			rowList.add(rowObj);
		}
		return rowList;
	}


	/*
	 * Unmarshall the columns info from xml
	 */
	private List<RubricColumn> unmarshallColumns(Element rootElement) {

		List<RubricColumn> colList = new ArrayList<RubricColumn>();
		// Searches descendants of the element passed in; with the first Row as argument this
		// yields that row's columns only.
		NodeList colTagList = rootElement.getElementsByTagName(STR_XML_COLUMN);

		// Build columns
		for (int col = 0; col < colTagList.getLength(); col++) {
			Element colNode = (Element) colTagList.item(col);
			RubricColumn colObj = new RubricColumn();
			colObj.setHeader(XmlUtil.getValueElementValue(colNode, STR_XML_HEADER));
			colObj.setPosition(XmlUtil.parseInteger(XmlUtil.getValueElementValue(colNode, STR_XML_POSITION)));
			colList.add(colObj);
		}
		return colList;
	}


	/*
	 * Unmarshall the rubric info from xml
	 */
	private Rubric unmarshallRubric(Element rootElement) throws PersistenceException {
		Rubric obj = new Rubric();

		// loadId reads the id of the rubric's own data type from the element; exceptions it raises
		// propagate.
		obj.setId(loadId(obj.getDataType(), rootElement));
		obj.setTitle(XmlUtil.getValueElementValue(rootElement, STR_XML_TITLE));
		obj.setDescription(XmlUtil.getValueElementValue(rootElement, STR_XML_DESCRIPTION));
		obj.setContactName(XmlUtil.getValueElementValue(rootElement, STR_XML_CONTACT_NAME));
		obj.setVersion(XmlUtil.parseInteger(XmlUtil.getValueElementValue(rootElement, STR_XML_VERSION)));
		// Enum valueOf needs an exact constant name; an unknown or missing type or status throws
		// instead of defaulting.
		obj.setType(Rubric.Type.valueOf(XmlUtil.getValueElementValue(rootElement, STR_XML_TYPE)));
		obj.setStatus(Rubric.Status.valueOf(XmlUtil.getValueElementValue(rootElement, STR_XML_STATUS)));
		obj.setPublic(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_PUBLIC)));
		obj.setMaxValue(XmlUtil.parseInteger(XmlUtil.getValueElementValue(rootElement, STR_XML_MAX_VALUE)));
		obj.setKeywords(XmlUtil.getValueElementValue(rootElement, STR_XML_KEYWORDS));

		Id creatorId = Id.UNSET_ID;
		try{
			// An unparseable creator id does not fail the import; a new user id is generated
			// instead.
			creatorId = Id.generateId(User.DATA_TYPE, XmlUtil.getValueElementValue(rootElement, STR_XML_CREATOR_ID));
		}catch (PersistenceException e){
			// Rather than fail, let's just generate a new one
			creatorId = Id.newId(User.DATA_TYPE);
		}
		obj.setCreatorId(creatorId);

		return obj;
	}

	/**
	 * {@inheritDoc}
	 */
	public RubricDefinition load(InputStream is) throws IllegalArgumentException, PersistenceException {
		try{
			return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
		}catch (Exception e){
			// Every failure, including IllegalArgumentException from a wrong root element, is
			// reported as a parse error with a localized message.
			throw new PersistenceException(LocalizationUtil.getBundleString("common", "common.error.parse.input.stream"), e);
		}
	}

}
