/*
 * Reads transaction records from the server in two ways, through XML list requests or through
 * database selects, and hands them back as PollEventTrasactionUnprocessed objects, as a fragment
 * of XML or as column maps. Each XML reader runs three steps in order. generateDocRequest builds a
 * create-list request from a classpath template with placeholder values, generateGetGroupRequest
 * fetches rows using the HANDLE from that list's reply, and generateDeleteListRequest releases the
 * handle; invokeRequest sends each request and parses the reply. These steps pass the request
 * text, parsed reply, handle, error text and session id through instance fields, so they must run
 * in that order and calls on one instance must not overlap. The database readers build where
 * clauses, run a select through the context's database service, and record table names and
 * metadata in PollEventTransactionTables for later lookups.
 */
package com.dalrilio.atina.jdeconnector.internal.pollMBFEvent;

import com.dalrilio.atina.jdeconnectorservice.JDEConnectorService;
import com.dalrilio.atina.jdeconnectorservice.exception.JDESingleConnectorException;
import com.dalrilio.atina.jdeconnectorservice.exception.JDESingleException;
import com.jdedwards.system.connector.dynamic.spec.source.SerializedTableViewSpecSource;
import com.jdedwards.system.connector.dynamic.spec.source.TableViewColumnInfo;
import com.jdedwards.system.net.JdeNetTimeoutException;
import com.jdedwards.system.xml.XMLRequest;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.e1.bssvfoundation.base.IContext;
import oracle.e1.bssvfoundation.connection.IConnection;
import oracle.e1.bssvfoundation.services.BSSVDBField;
import oracle.e1.bssvfoundation.services.BSSVDBFieldMap;
import oracle.e1.bssvfoundation.services.BSSVDBResultSet;
import oracle.e1.bssvfoundation.services.BSSVDBSortDirection;
import oracle.e1.bssvfoundation.services.BSSVDBSortField;
import oracle.e1.bssvfoundation.services.BSSVDBWhereClauseBuilder;
import oracle.e1.bssvfoundation.services.BSSVDBWhereField;
import oracle.e1.bssvfoundation.services.IDBService;
import oracle.e1.bssvfoundation.util.MathNumeric;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Methods to work with AS400 MBF Events.
 */
    public class PollEventTransactions {

        /**
         * Used both as the log text and in the exception message when the create-list or get-group
         * step of getUnprocessedEvents fails; the exception prefixes it with the method's log tag.
         */
        private static final String ERROR_INVOKING_UNPROCESSED_EVENTS = "Error Invoking Request XML CREATE LIST for getUnprocessedEvents";

        private final static Logger logger = LoggerFactory.getLogger(JDEConnectorService.class);
        //-----------------------
        //-- Class Properties
        //-----------------------
        private final String user;                     
        /**
         * Login values, together with user and role, copied into the jdeRequest attributes of
         * every request template by changeLoginInformationForDocRequest; a value is written only
         * where the template already declares that attribute.
         */
        private final String pwd;
        private final String environment;                  
        private final String role;
        /**
         * Host and port handed to each XMLRequest in submitRequest; every list, get-group and
         * delete-list request goes to this one server.
         */
        private final String serverName;                  
        private final int    serverPort;
        /**
         * Used as a placeholder value in the list templates, as the TYTN filter in the database
         * selects, and as the key under which PollEventTransactionTables stores and looks up
         * tables.
         */
        private final String transactionCode;
        /**
         * Sent only as the %3% placeholder of the EDI header list request.
         */
        private final String documentType;
        
        /**
         * Parsed reply of the latest invokeRequest; the extraction code in each reader and
         * generateGetGroupRequest read it, so it must come from the request sent just before them.
         */
        private       Document docRequestResult;
        /**
         * Empty after a successful call; otherwise holds the ERROR VALUE attribute or the
         * returnCode text of the last reply, and every caller turns a non-empty value into an
         * exception.
         */
        private       String   errorReturnValuePollEvent;
        /**
         * Raw text of the last reply; getTransactionFiles overwrites it with the serialized ROOT
         * document before cutting the transaction fragment out of it.
         */
        private       String   szDocRequestResult;
        /**
         * List handle read from the create-list reply by generateGetGroupRequest and written again
         * into the delete-list request, so the delete releases the same list that was read.
         */
        private       String   handleFromXMLList;
        /**
         * Filled by getEDIUnprocessed, getUnprocessedEvents and getUnprocessedEventsUsingDB;
         * nothing in this class clears it, so rows from repeated calls on one instance pile up.
         */
        private final List<PollEventTrasactionUnprocessed> transactions;

        // Request
        private Document docRequest;
        /**
         * Fresh document built by getTransactionFiles from the fetched FORMAT nodes; only
         * convertDocRequestToString with the name RESULT serializes it.
         */
        private Document docRequestConverted;
        /**
         * Request text that is actually sent; generateDocRequest fills placeholders in this string
         * after serialization, so edits to docRequest after that point do not reach the server.
         */
        private String szDocRequest;
        /**
         * Row count of the last read: FETCHEDROWS for the XML readers that set it, the result-set
         * size for the database readers.
         */
        private int qtyRecords;
        /**
         * Upper row bound for the get-group step of the two unprocessed readers; 0, the default,
         * selects the template without a TO limit.
         */
        private int qtyRecordsMax;
        /**
         * Passed as text in the %2% placeholder of the EDI header list request.
         */
        private final long lastDocument;
        /**
         * Lower bound on EDBT: the %3% placeholder of the header list request and a strict
         * greater-than filter in getUnprocessedEventsUsingDB.
         */
        private final String lastEDBT;
        /**
         * Only the values EDI and EVENT let getTransactionFiles test the processed flag; any other
         * value leaves it false.
         */
        private final String eventType; 
        /**
         * Fragment between the ROOT tags built by getTransactionFiles, or empty when no rows were
         * fetched; getTransactionFilesUsingDB sets it to empty and leaves it so.
         */
        private String transaction;
        /**
         * One map per fetched row from getTransactionFilesUsingDB, keyed by column alias as given
         * in the table metadata; replaced by a new list on each call.
         */
        private ArrayList<HashMap<String,Object>> transactionAsObject;
        
        /**
         * Session id sent in each request's session attribute; starts empty and is taken from the
         * first reply's jdeResponse session attribute, so later requests reuse that session.
         */
        private String idXMLSession;
        /**
         * Written as text into the template's sessionidle attribute when the template has one.
         */
        private int    idXMLSessionIdle;
        /**
         * When false, the session attribute keeps the template's own value and no session id is
         * captured from replies.
         */
        private boolean bUseIdSession;


        
        /**
         * Stores fixed query and connection values only; nothing is sent to the server here.
         * qtyRecordsMax stays 0, so the unprocessed readers fetch without a TO limit until
         * setQtyRecordsMax is called.
         */
        public PollEventTransactions(String transactionCode, String documentType, long lastDocument, String lastEDBT, String eventType, 
        		                                      String user, String pwd, String environment, String role, String serverName, int serverPort ) throws JDESingleConnectorException{
            this.user        		= user;                     
            this.pwd					      = pwd;
            this.environment		  = environment;                  
            this.role       			= role;
            this.transactionCode	= transactionCode;
            this.documentType		  = documentType;
            this.transactions 		= new ArrayList<>();
            this.lastDocument     = lastDocument;
            this.lastEDBT         = lastEDBT;
            this.eventType        = eventType;
            this.idXMLSessionIdle = 0;
            this.idXMLSession     = "";
            this.bUseIdSession    = true;
            this.serverName =  serverName;
            this.serverPort = serverPort;
        }
        
        /**
         * Controls both whether the session attribute is overwritten in each template and whether
         * invokeRequest captures a session id from replies.
         */
        public void setbUseIdSession(boolean bUseIdSession) {
          this.bUseIdSession = bUseIdSession;
        }

        /**
         * A non-empty value stops invokeRequest from replacing it with the session returned by the
         * server.
         */
        public void setIdXMLSession(String idXMLSession) {
          this.idXMLSession = idXMLSession;
        } 


        public void setIdXMLSessionIdle(int idXMLSessionIdle) {
          this.idXMLSessionIdle = idXMLSessionIdle;
        }

        
        /**
         * A value above 0 makes generateGetGroupRequest use the bounded template and write this
         * number as the TO value, so rows 1 to n are read.
         */
        public void setQtyRecordsMax(int qtyRecordsMax) {
          this.qtyRecordsMax = qtyRecordsMax;
        }

        
        /**
         * Not reset by getTransactionFiles or getTableToProcess, so after those it still holds the
         * previous reader's count.
         */
        public int getQtyRecords() {
          return qtyRecords;
        }

        public String getTransaction() {
          return transaction;
        }

        /**
         * Iterates the accumulated list itself, not a copy.
         */
        public Iterator<PollEventTrasactionUnprocessed> getTransactions() {
          return transactions.iterator();
        }
        

        /**
         * Returns null until getTransactionFilesUsingDB has run once on this instance.
         */
        public ArrayList<HashMap<String, Object>> getTransactionAsObject() {
          return transactionAsObject;
        }
        
        /**
         * Reads one transaction's rows from tableName through the database service and stores each
         * row as a column map in transactionAsObject. The parameters carry the key values: %2% for
         * EDUS, %3% for EDBT, %4% for EDTN and, unless transactionType is 2 or 4, %5% for EDLN.
         * %1% names the header table, and the method returns true when tableName is that table and
         * the last row read has EDSP equal to Y. Any failure, including a null result, is rethrown
         * as JDESingleConnectorException.
         */
        public boolean getTransactionFilesUsingDB(IContext context, IConnection iConnection, String transactionType, Map<String, String> parameters, String tableName) throws JDESingleConnectorException {
          
            boolean transactionProcessed = false;
            transaction = "";
            transactionAsObject = new ArrayList<>();
            try {
              
              // Column list stored for this transaction code and table in
              // PollEventTransactionTables, as getTableToProcessUsingDB registers it; the select
              // returns exactly these columns.
              ArrayList<TableViewColumnInfo> tableMetadata = PollEventTransactionTables.getInstance().getTableMetadata(transactionCode, tableName);
                                            
              BSSVDBField selectFields[] = new BSSVDBField[tableMetadata.size()];
              for(int i = 0; i < tableMetadata.size(); i++) {
                // The alias is trimmed for the select field but is used untrimmed as the map key
                // and lookup name further down.
                String column = tableName + "." + tableMetadata.get(i).getAlias().trim();
                selectFields[i] = new BSSVDBField(column);
              }
              
              // Rows come back ordered by EDUS, EDBT, EDTN and then EDLN, so for the header table
              // the last row in that order decides transactionProcessed.
              BSSVDBSortField[] sortOrder = {
                      new BSSVDBSortField( new BSSVDBField(tableName + ".EDUS"), BSSVDBSortDirection.ASCENDING),
                      new BSSVDBSortField( new BSSVDBField(tableName + ".EDBT"), BSSVDBSortDirection.ASCENDING),
                      new BSSVDBSortField( new BSSVDBField(tableName + ".EDTN"), BSSVDBSortDirection.ASCENDING),
                      new BSSVDBSortField( new BSSVDBField(tableName + ".EDLN"), BSSVDBSortDirection.ASCENDING) };

              ArrayList whereFieldsList  = new ArrayList();

              // The key values come from the same %n% keys used as template placeholders by the
              // XML readers; a key missing from the map yields null here.
              whereFieldsList.add(new BSSVDBWhereField(null, new BSSVDBField(tableName + ".EDUS"), "=",  parameters.get("%2%")));
              whereFieldsList.add(new BSSVDBWhereField(null, new BSSVDBField(tableName + ".EDBT"), "=",  parameters.get("%3%")));
              whereFieldsList.add(new BSSVDBWhereField(null, new BSSVDBField(tableName + ".EDTN"), "=",  parameters.get("%4%")));

              // Types 2 and 4 match on EDUS, EDBT and EDTN only, which returns every line of the
              // transaction; any other type also filters on a single EDLN.
              if("2".equals(transactionType) || "4".equals(transactionType)) {
                // no add field EDLN
              } else {
                // %5% is parsed as a double, so "3" becomes EDLN = 3.0; a missing or non-numeric
                // value throws, and the catch below wraps it.
                MathNumeric line = new MathNumeric(Double.parseDouble(parameters.get("%5%")));
                whereFieldsList.add(new BSSVDBWhereField(null, new BSSVDBField(tableName + ".EDLN"), "=",  line));
              }

              BSSVDBWhereClauseBuilder whereClause = null;
              // Always true here, because three conditions are added before this test.
              if (whereFieldsList.size() > 0) {
                BSSVDBWhereField whereFields[] = new BSSVDBWhereField[whereFieldsList.size()];
                whereFieldsList.toArray(whereFields);
                whereClause = new BSSVDBWhereClauseBuilder(context, whereFields);
              }

              boolean selectDistinct = false;

              BSSVDBResultSet resultSet = null;

              IDBService dbService = context.getDBService();            

              // At most 100 rows are read, without distinct filtering.
              resultSet = dbService.select(context, iConnection, tableName, "TABLE", 
                                           selectDistinct, 100L, selectFields, sortOrder, whereClause);

              // Reset before reading, so a result with no field maps leaves 0 and returns false
              // without throwing.
              qtyRecords = 0;
              if (resultSet == null) {
                throw new JDESingleException("There is not records in table"+ tableName);
              } else {      
                BSSVDBFieldMap[] fieldMap = resultSet.getFieldMap();
                if ((fieldMap != null) && (fieldMap.length > 0)) {
                  qtyRecords = fieldMap.length;
                  
                  HashMap<String,Object> columnsValues;
                  
                  for (int i = 0; i < fieldMap.length; i++) {
                    BSSVDBFieldMap map = fieldMap[i];
                    columnsValues = new HashMap<>();
                    for(TableViewColumnInfo tableViewColumnInfo : tableMetadata) {
                      String columnAlias = tableViewColumnInfo.getAlias();
                      // Every metadata column is copied under its alias, including null values.
                      Object columnValue = map.getValue(tableName + "." + columnAlias);
                      columnsValues.put(columnAlias, columnValue);
                    }
                    // Only rows of the header table named by %1% can set the flag; the cast
                    // expects EDSP to come back as a String.
                    if(tableName.compareTo(parameters.get("%1%")) == 0) {
                      transactionProcessed = ((String) columnsValues.get("EDSP")).equals("Y");
                    } 
                    transactionAsObject.add(columnsValues);
                  }
                } else transaction="";
              }              
            } catch( Exception e ){
              // Every failure, including the JDESingleException for a null result, is reported
              // with the table name and the original message.
              throw new JDESingleConnectorException("Error getting Records in table: " + tableName + " Error" + e.getMessage(), e);
            }
            
            return transactionProcessed;
        }
 
        
        /**
         * Reads one transaction's records through the XML list interface. It builds a create-list
         * request from xmlFile and parameters, fetches all rows without a TO limit, turns each
         * FORMAT node into a FORMAT_TABLE_<NAME> element with COLUMN_<ALIAS> children, and stores
         * the markup between the ROOT tags in transaction. It returns true only when tableHeader
         * equals %1%, eventType is EDI or EVENT, and the text holds an EDSP column equal to Y. The
         * list is deleted afterwards whenever the reply had a HANDLE.
         */
        public boolean getTransactionFiles(String xmlFile, Map<String, String> parameters, String tableHeader) throws JDESingleConnectorException {

            String msgLogTransactionFiles = "MULESOFT - PollEventTransactions:  - getTransactionFiles() ";
            boolean transactionProcessed = false; 
                              
            logger.debug(msgLogTransactionFiles + "BEGIN getTransactionFiles ..."); 
            
            //--------------
            // First call 'XML List', then 'XML Get Group', and finally 'XML Delete List'
            //--------------
            
            //-----------------------------------
            // Create the xml document from resource 'xml List'
            //-----------------------------------
            try {
              
              // Each placeholder key in parameters, such as %1%, must match the template text
              // exactly for its value to be filled in.
              generateDocRequest(xmlFile, parameters);

              logger.debug(msgLogTransactionFiles + "Invoke request XML LIST for getTransactionFiles ... ");
              invokeRequest();
              
              //-- If the return contains errors
              if (!errorReturnValuePollEvent.isEmpty()) {
                throw new JDESingleConnectorException(errorReturnValuePollEvent , null);
              }


              //-----------------------------------
              // Create the xml document from resource 'Get Group'
              //-----------------------------------
              logger.debug(msgLogTransactionFiles + "Preapring XML GET GROUP ...");
              // Argument 0 selects the unbounded get-group template, so every row of the list is
              // fetched starting at row 1.
              generateGetGroupRequest (0);

              //-----------------------------------
              // Now make the request with the User Credentials.
              //-----------------------------------
              logger.debug(msgLogTransactionFiles + "Invoke Request XML GET GROUP for getTransactionFiles");
              invokeRequest();
              
              //-- If the return contains errors
              if (!errorReturnValuePollEvent.isEmpty() ){
                throw new JDESingleConnectorException(errorReturnValuePollEvent , null);
              }

              
            } catch( Exception e ){
              logger.error( msgLogTransactionFiles + "Error Invoking Request XML List for getTransactionFiles",e);
              // This catch also wraps the exceptions thrown above for server errors, so callers
              // see one exception type whose message is the server's error text.
              throw new JDESingleConnectorException( e.getMessage(), e);
            }
            
            //
            // Extract from return into local...
            //

            NamedNodeMap attr       = null;
            Node         nodeAttr   = null; 
            Node         nodejdeJDE = null;

            logger.debug(msgLogTransactionFiles + "Extract from request transactions for getTransactionFiles... ");
            
            int fetchedRows = 0;
            // Only the first HANDLE element counts; without one the method throws below and no
            // delete-list request is sent.
            nodejdeJDE      = docRequestResult.getElementsByTagName("HANDLE").item(0);
            if (nodejdeJDE != null ) {
              attr       = nodejdeJDE.getAttributes();
              if (attr != null && attr.getNamedItem("FETCHEDROWS") != null) {
                nodeAttr   = attr.getNamedItem("FETCHEDROWS");
                // A missing FETCHEDROWS attribute leaves the count at 0, which is handled the same
                // way as an empty list.
                fetchedRows = Integer.parseInt(nodeAttr.getTextContent());
                logger.debug(msgLogTransactionFiles + "Records retrieved for getTransactionFiles: " + fetchedRows);
              }
              // Clears any fragment left by an earlier call when this list is empty.
              if(fetchedRows == 0) {
                transaction = "";
              }

              if (fetchedRows >= 1) {
                //-----------------------
                // Convert dom returned document to a normal xml document
                //-----------------------
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setValidating(         true);
                factory.setExpandEntityReferences(false);

                try {
                  docRequestConverted = factory.newDocumentBuilder().newDocument();
                } catch (ParserConfigurationException e) {
                  logger.error(msgLogTransactionFiles + "Error. Generating new doc  for getTransactionFiles ");
                  throw new JDESingleConnectorException("Error generating XML DOc", e) ;
                } 

                // ROOT wraps the converted tables so that the fragment can later be cut out
                // between <ROOT> and </ROOT>; at this point tableName only holds the element name.
                String docRequestDefaultName = "ROOT";
                String tableName             = docRequestDefaultName;
                Element newTableElementTable = docRequestConverted.createElement(  docRequestDefaultName);
                Node root = docRequestConverted.appendChild( newTableElementTable);

                // Each FORMAT node is one fetched record; SEQ numbers them from 1 in the order of
                // the reply.
                NodeList listOfTables = docRequestResult.getElementsByTagName("FORMAT");
                if (listOfTables != null) {

                  for ( int i = 0; i < listOfTables.getLength(); i ++) {
                    newTableElementTable = null;
                    nodejdeJDE = listOfTables.item(i);

                    //------------------------------
                    // figure out table name of the record
                    //------------------------------
                    attr       = nodejdeJDE.getAttributes();
                    if (attr != null ){
                      nodeAttr   = attr.getNamedItem("NAME");
                      if (nodeAttr != null ) {
                        // Element names are built from attribute text: NAME X becomes
                        // FORMAT_TABLE_X.
                        tableName = "FORMAT_TABLE_" + nodeAttr.getTextContent();
                        newTableElementTable = docRequestConverted.createElement(  tableName);
                        newTableElementTable.setAttribute("SEQ",Integer.toString(i+1));  
                        root.appendChild( newTableElementTable);
                      }
                    }

                    //-- Create the node for each column of the record
                    NodeList list = nodejdeJDE.getChildNodes( );
                    if (list != null) {
                      for (int j = 0; j < list.getLength(); j ++) {     
                        Node node = list.item(j);
                        if (node != null && "COLUMN".equals(node.getNodeName()))  {
                          attr       = node.getAttributes();
                          if (attr != null ){
                            nodeAttr   = attr.getNamedItem("ALIAS");
                            if (nodeAttr != null ) {
                              // Only COLUMN children with an ALIAS attribute are copied: ALIAS
                              // EDSP becomes a COLUMN_EDSP element holding the column's text.
                              String columnName="COLUMN_" + nodeAttr.getTextContent();
                              Element newColunElement= docRequestConverted.createElement(  columnName);
                              newColunElement.setTextContent(node.getTextContent());
                              newTableElementTable.appendChild( newColunElement);
                            }
                          }
                        }
                      }
                    }
                  }
                }
                // Serializes docRequestConverted into szDocRequestResult, replacing the raw reply
                // text, and as a side effect clears szDocRequest.
                convertDocRequestToString("RESULT");
              }

              StringBuilder dataStr = new StringBuilder();

              if (fetchedRows >= 1)  {
                int firstIndex    = szDocRequestResult.indexOf("<ROOT>");
                int lastIndex     = szDocRequestResult.lastIndexOf("</ROOT>");
                // Adding 6 skips the six characters of <ROOT>, so for <ROOT><A/></ROOT> the
                // fragment is <A/>; the serializer's XML declaration in front of ROOT is dropped
                // too.
                dataStr.append( szDocRequestResult.substring(firstIndex + 6,lastIndex));
                
                // Only the header table can mark the transaction processed; the check searches the
                // whole serialized text for an EDSP column equal to Y.
                if(tableHeader.compareTo(parameters.get("%1%")) == 0) {
            
                  if (eventType.compareTo("EDI") == 0) {
                    transactionProcessed = szDocRequestResult.contains("COLUMN_EDSP>Y</COLUMN_EDSP>");
                  }
                  if (eventType.compareTo("EVENT") == 0) {
                    transactionProcessed = szDocRequestResult.contains("COLUMN_EDSP>Y</COLUMN_EDSP>");
                  }
                }
                transaction = dataStr.toString();
              }

              //-----------------------------------
              // Create the xml document from resource 'DeleteList'
              //-----------------------------------
              logger.debug(msgLogTransactionFiles + "Preapring XML DELETE LIST for Get Transaction Files");
              try {
                // The delete reuses handleFromXMLList from the create-list reply and releases the
                // list on the server after the data has been copied out.
                generateDeleteListRequest ();

                logger.debug(msgLogTransactionFiles + "Invoke Request XML DELETE LIST  for getTransactionFiles ... ");
                invokeRequest();

                //-- If the return contains errors
                if (!errorReturnValuePollEvent.isEmpty()){
                  throw new JDESingleConnectorException(errorReturnValuePollEvent , null);
                }
              } catch( Exception e ){
                logger.error( msgLogTransactionFiles + "Error Invoking Request XML DELETE LIST  for getTransactionFiles",e);
                throw new JDESingleConnectorException(e.getMessage(), e);
              }
            } else {
              logger.error(msgLogTransactionFiles + "Error. XML GetGroup response invalid for getTransactionFiles");
              // Reached when the get-group reply has no HANDLE element; no delete-list request is
              // sent on this path.
              throw new JDESingleConnectorException("Error reading table", null) ;           
            }
            
            logger.debug(msgLogTransactionFiles + "END for getTransactionFiles"); 
            
            return transactionProcessed;
        }

        /**
         * Reads the F47002 rows for transactionCode through the XML list interface and, for each
         * record, registers its EDTY value and FILE name in PollEventTransactionTables. It runs
         * create list, get group without limit and then delete list, and throws when the reply
         * lacks a HANDLE or when no rows were fetched.
         */
        public void getTableToProcess() throws JDESingleConnectorException {

            String msgLogTableToProcess = "MULESOFT - PollEventTransactions:  - getTableToProcess() ";
                        
            //--------------
            // First call 'XML List', then 'XML Get Group', and finally 'XML Delete List'
            //--------------
            
            logger.debug(msgLogTableToProcess + "Preapring XML CREATE LIST for getTableToProcess...");
            try {
              
              Map<String, String> params = new HashMap<>();
              params.put("%1%", transactionCode);
              // This template takes only %1%, the transaction code.
              generateDocRequest("PollEvent_CreateList_F47002.xml", params);

              logger.debug(msgLogTableToProcess + "Invoke request XML CREATE LIST for getTableToProcess... ");
              invokeRequest();

              //-- If the return contains errors
              if (!errorReturnValuePollEvent.isEmpty()) {
                throw new JDESingleConnectorException(errorReturnValuePollEvent , null);
              }

              //-----------------------------------
              // Create the xml document from resource 'GetGroup'
              //-----------------------------------
              logger.debug(msgLogTableToProcess + "Preapring XML GET GROUP for getTableToProcess...");
              generateGetGroupRequest (0);
              
              //-----------------------------------
              // Now make the request with the User Credentials.
              //-----------------------------------
              logger.debug(msgLogTableToProcess + "Invoke Request XML GET GROUP for Get Table To Process ");
              invokeRequest();

              //-- If the return contains errors
              if (!errorReturnValuePollEvent.isEmpty()) {
                throw new JDESingleConnectorException(errorReturnValuePollEvent , null);
              }

            } catch( Exception e ){
              logger.error( msgLogTableToProcess + "Error Invoking Request XML GET GROUP for Get Table To Process",e);
              throw new JDESingleConnectorException( e.getMessage(), e);
            }

            //
            // Extract from return the formats...
            //
            NamedNodeMap attr       = null;
            Node         nodeAttr   = null; 
            Node         nodejdeJDE = null;

            logger.debug(msgLogTableToProcess + "Extract from request transactions for getTableToProcess... ");
 
            int fetchedRows = 0;
            nodejdeJDE      = docRequestResult.getElementsByTagName("HANDLE").item(0);
            if (nodejdeJDE != null ) {
              attr       = nodejdeJDE.getAttributes();
              if (attr != null && attr.getNamedItem("FETCHEDROWS") != null) {
                nodeAttr   = attr.getNamedItem("FETCHEDROWS");
                fetchedRows = Integer.parseInt(nodeAttr.getTextContent());
                logger.debug(msgLogTableToProcess + "Records retrieved for getTableToProcess: " + Integer.toString(fetchedRows));
              }

              if (fetchedRows >= 1) {
                try {
                  boolean bXMLFormatValid = false; 
                  NodeList listOfRecords = docRequestResult.getElementsByTagName("FORMAT");
                  if (listOfRecords != null) {
                    for ( int i = 0; i < listOfRecords.getLength(); i ++) {

                      nodejdeJDE = listOfRecords.item(i);
                      NodeList list = nodejdeJDE.getChildNodes( );

                      if (list == null) {
                        logger.debug(msgLogTableToProcess + "There is not record for getTableToProcess");
                        bXMLFormatValid = false; 
                      } else {
                        logger.debug(msgLogTableToProcess + "Record for getTableToProcess: " + Integer.toString(i));
                        String tableTransactionType = "";
                        String tableName = "";
                        for (int j = 0; j < list.getLength(); j ++) {     
                          Node node = list.item(j);

                          if (node != null && "COLUMN".equals(node.getNodeName())) {
                            attr       = node.getAttributes();
                            if (attr != null ){
                              nodeAttr   = attr.getNamedItem("ALIAS");
                              if (nodeAttr != null ) {
                                logger.debug(msgLogTableToProcess + nodeAttr.getTextContent() + "/" + node.getTextContent());

                                // ALIAS EDTY gives the transaction type and ALIAS FILE the table
                                // name; other columns are only logged, and a record without either
                                // passes an empty string to addTable.
                                if(nodeAttr.getTextContent().compareTo("EDTY") == 0) {
                                  tableTransactionType = node.getTextContent();
                                }
                                
                                if(nodeAttr.getTextContent().compareTo("FILE") == 0) {
                                  tableName = node.getTextContent();
                                }
                                bXMLFormatValid = true; 
                              }
                            }
                          } 
                        }
                        
                        // Registered without column metadata, unlike in getTableToProcessUsingDB.
                        PollEventTransactionTables.getInstance().addTable(transactionCode, tableTransactionType, tableName);
                        
                      }
                    }
                  } 

                  // The validity flag is only logged; a record with no usable COLUMN does not stop
                  // the loop.
                  logger.debug("      Format Valid" + bXMLFormatValid);
                }  catch( Exception e ){
                  logger.error( msgLogTableToProcess + "Error Processing Transacctions",e);
                  throw new JDESingleConnectorException( e.getMessage(), e);
                }	
              }
              //-----------------------------------
              // Create the xml document from resource 'DeleteList'
              //-----------------------------------
              logger.debug(msgLogTableToProcess + "Preapring XML DELETE LIST for Get Table To Process");
              try {
                // The list is deleted before the zero-row check below, so an empty result still
                // releases the handle before the method throws.
                generateDeleteListRequest ();

                logger.debug(msgLogTableToProcess + "Invoke Request XML DELETE LIST for Get Table To Process");
                invokeRequest();

                //-- If the return contains errors
                if (!errorReturnValuePollEvent.isEmpty()){
                  throw new JDESingleConnectorException(errorReturnValuePollEvent , null);
                }
              } catch( Exception e ){
                logger.error( msgLogTableToProcess + "Error Invoking Request XML DELETE LIST for Get Table To Process",e);
                throw new JDESingleConnectorException(e.getMessage(), e);
              }
              //-- if there is no record, fail, once the list is deleted
              if (fetchedRows == 0) {
                logger.error(msgLogTableToProcess + "Error. XML GetGroup 0 records retrieved for getTableToProcess");
                throw new JDESingleConnectorException("There is not record in Events table " , null);
              }
            }
            else {
              logger.error(msgLogTableToProcess + "Error. XML GetGroup response invalid for getTableToProcess");
              // Reached when the get-group reply has no HANDLE element; the list is not deleted on
              // this path.
              throw new JDESingleConnectorException("Error reading table", null) ;           
            }
        }
        
        
        /**
         * getTableToProcessUsingDB uses database calls to extract information about transaction codes
         * and the file to be processed
         */   
        public void getTableToProcessUsingDB(IContext context, IConnection iConnection, int jdeSessionID) throws JDESingleConnectorException {

          // Selects up to 10 F47002 rows with TYTN equal to transactionCode and DRIN equal to 2,
          // ordered by TYTN, DRIN and EDTY. For each row it loads the table's column metadata
          // through the serialized spec source of jdeSessionID and then registers it. A null
          // result or zero rows throws, and every error is rewrapped with an F47002 message.
          try {
            
            BSSVDBField selectFields[] = {
              new BSSVDBField("F47002.EDTY"),
              new BSSVDBField("F47002.FILE")
            };
             
            BSSVDBSortField[] sortOrder = {
                    new BSSVDBSortField( new BSSVDBField("F47002.TYTN"), BSSVDBSortDirection.ASCENDING),
                    new BSSVDBSortField( new BSSVDBField("F47002.DRIN"), BSSVDBSortDirection.ASCENDING),
                    new BSSVDBSortField( new BSSVDBField("F47002.EDTY"), BSSVDBSortDirection.ASCENDING) };

            ArrayList whereFieldsList  = new ArrayList();
            whereFieldsList.add(new BSSVDBWhereField(null, new BSSVDBField("F47002.TYTN"), "=", transactionCode));
            whereFieldsList.add(new BSSVDBWhereField(null, new BSSVDBField("F47002.DRIN"), "=", "2"));
            
            BSSVDBWhereClauseBuilder whereClause = null;
            // Always true, because two conditions are added above.
            if (whereFieldsList.size() > 0) {
              BSSVDBWhereField whereFields[] = new BSSVDBWhereField[whereFieldsList.size()];
              whereFieldsList.toArray(whereFields);
              whereClause = new BSSVDBWhereClauseBuilder(context, whereFields);
            }

            boolean selectDistinct = false;

            BSSVDBResultSet resultSet = null;

            IDBService dbService = context.getDBService();            

            resultSet = dbService.select(context, iConnection, "F47002", "TABLE", selectDistinct, 10L, selectFields, sortOrder, whereClause);
            String tableName = ""; 
            String tableTransactionType = "";
            if (resultSet == null) {
              throw new JDESingleException("There is not records");
            } else {      
              BSSVDBFieldMap[] fieldMap = resultSet.getFieldMap();
              if ((fieldMap != null) && (fieldMap.length > 0)) {
                for (int i = 0; i < fieldMap.length; i++) {
                  BSSVDBFieldMap map = fieldMap[i];
                  tableTransactionType = (String) map.getValue("F47002.EDTY");
                  // Both values are cast to String; the name is used untrimmed for the metadata
                  // lookup but registered trimmed.
                  tableName = (String) map.getValue("F47002.FILE");  
                  // The spec source is fetched for each row, always for the same session id passed
                  // in.
                  SerializedTableViewSpecSource serializedTableViewSpecSource = SerializedTableViewSpecSource.getInstance(jdeSessionID);
                  ArrayList metadataColumns;
                  metadataColumns = serializedTableViewSpecSource.getTableColumnsInfo(tableName);
                  PollEventTransactionTables.getInstance().addTable(transactionCode, tableTransactionType, tableName.trim(),metadataColumns);
                }
              } else throw new JDESingleException("There is not records");
            }              
          } catch( Exception e ){
            throw new JDESingleConnectorException("Error getting F47002 Records: " + e.getMessage(), e);
          }
        }
        
        /**
         * Runs the EDI header list template with headerFile, lastDocument, documentType and
         * transactionCode as placeholder values. It appends one PollEventTrasactionUnprocessed per
         * fetched record, holding every COLUMN alias and text, to transactions. It reads up to
         * qtyRecordsMax rows when that is above 0, sets qtyRecords to FETCHEDROWS, and deletes the
         * list whenever the reply has a HANDLE.
         */
        public void getEDIUnprocessed(String headerFile) throws JDESingleConnectorException {
          String msgLogGetEDIUnp = "MULESOFT - PollEventTransactions:  - getEDIUnprocessed() ";           
                        
            //--------------
            // First call 'XML List', then 'XML Get Group', and finally 'XML Delete List'
            //--------------
            
            //-----------------------------------
            // Create the xml document from resource 'xml List'
            //-----------------------------------
            logger.debug(msgLogGetEDIUnp + "Preapring XML CREATE LIST  for Get Table To Process ...");

            try {
              
              Map<String, String> params = new HashMap<>();
              params.put("%1%", headerFile);
              params.put("%2%", Long.toString(lastDocument));
              params.put("%3%", documentType);
              params.put("%4%", transactionCode);
              // %5% is filled with a single space.
              params.put("%5%", " ");
              generateDocRequest("PollEvent_CreateList_EDIHeader.xml", params);

              logger.debug(msgLogGetEDIUnp + "Invoke request XML CREATE LIST for Get EDI Unprocessed ... ");
              invokeRequest();

              //-- If the return contains errors
              if (!errorReturnValuePollEvent.isEmpty())  {
                throw new JDESingleConnectorException(errorReturnValuePollEvent , null);
              }

              //-----------------------------------
              // Create the xml document from resource 'Get Group'
              //-----------------------------------
              logger.debug(msgLogGetEDIUnp + "Preapring XML GET GROUP for getEDIUnprocessed...");
              // qtyRecordsMax above 0 limits the fetch to rows 1 through qtyRecordsMax, and 0
              // fetches the whole list.
              generateGetGroupRequest (qtyRecordsMax);

              //-----------------------------------
              // Now make the request with the User Credentials.
              //-----------------------------------
              logger.debug(msgLogGetEDIUnp + "Invoke Request XML GET GROUP for Get EDI Unprocessed ... ");
              invokeRequest();

              //-- If the return contains errors
              if (!errorReturnValuePollEvent.isEmpty()) {
                throw new JDESingleConnectorException(errorReturnValuePollEvent , null);
              }
            } catch( Exception e ){
              logger.error( msgLogGetEDIUnp + "Error Invoking Request XML GET GROUP for Get EDI Unprocessed",e);
              throw new JDESingleConnectorException( e.getMessage(), e);
            }

            //
            // Extract from return the formats...
            //
            NamedNodeMap attr       = null;
            Node         nodeAttr   = null; 
            Node         nodejdeJDE = null;

              
            logger.debug(msgLogGetEDIUnp + "Extract from request transactions for Get EDI Unprocessed ... ");
 
            int fetchedRows = 0;
            nodejdeJDE      = docRequestResult.getElementsByTagName("HANDLE").item(0);
            if (nodejdeJDE != null ) {
              attr       = nodejdeJDE.getAttributes();
              if (attr != null && attr.getNamedItem("FETCHEDROWS") != null) {
                nodeAttr   = attr.getNamedItem("FETCHEDROWS");
                fetchedRows = Integer.parseInt(nodeAttr.getTextContent());
                logger.debug(msgLogGetEDIUnp + "Records retrieved for getEDIUnprocessed: " + Integer.toString(fetchedRows));
              }
              // Stored even when 0, so callers can test getQtyRecords to see whether anything was
              // read.
              qtyRecords = fetchedRows;

              if (fetchedRows >= 1) {
                boolean bXMLFormatValid = false; 
                NodeList listOfRecords = docRequestResult.getElementsByTagName("FORMAT");
                if (listOfRecords != null) {
                        for ( int i = 0; i < listOfRecords.getLength(); i ++) {

                                nodejdeJDE = listOfRecords.item(i);
                                NodeList list = nodejdeJDE.getChildNodes( );

                                if (list == null) {
                                        logger.debug(msgLogGetEDIUnp + "There is not record for getEDIUnprocessed");
                                        bXMLFormatValid = false; 
                                } else {
                                        logger.debug(msgLogGetEDIUnp + "Record for getEDIUnprocessed: " + Integer.toString(i));
                                        // Each FORMAT node becomes one object, even when it has no
                                        // COLUMN children.
                                        PollEventTrasactionUnprocessed  transactionUn = new PollEventTrasactionUnprocessed ();

                                        for (int j = 0; j < list.getLength(); j ++) {     
                                                Node node = list.item(j);

                                                if (node != null && "COLUMN".equals(node.getNodeName())) {
                                                        attr       = node.getAttributes();
                                                        if (attr != null ){
                                                                nodeAttr   = attr.getNamedItem("ALIAS");
                                                                if (nodeAttr != null ) {
                                                                        logger.debug(msgLogGetEDIUnp + " : " + nodeAttr.getTextContent()+"/"+node.getTextContent());
                                                                        // Column values are kept as the raw element text,
                                                                        // untrimmed.
                                                                        transactionUn.addColumn (nodeAttr.getTextContent(),node.getTextContent());
                                                                        bXMLFormatValid = true; 
                                                                }
                                                        }
                                                } 
                                        }
                                        transactions.add(transactionUn);
                                }
                        }
                } 
              
                logger.debug("      Format Valid" + bXMLFormatValid);
              }
              //-----------------------------------
              // Create the xml document from resource 'DeleteList'
              //-----------------------------------
              logger.debug(msgLogGetEDIUnp + "Preapring XML DELETE LIST for getEDIUnprocessed ...");
              try {
                // The delete runs whether or not rows were fetched and uses the handle from the
                // create-list reply.
                generateDeleteListRequest ();

                logger.debug(msgLogGetEDIUnp + "Invoke Request XML DELETE LIST for getEDIUnprocessed... ");
                invokeRequest();

                //-- If the return contains errors
                if (!errorReturnValuePollEvent.isEmpty()){
                  throw new JDESingleConnectorException(errorReturnValuePollEvent , null);
                }
              } catch( Exception e ){
                logger.error( msgLogGetEDIUnp + "Error Invoking Request XML DELETE LIST for getEDIUnprocessed",e);
                throw new JDESingleConnectorException(e.getMessage(), e);
              }
            }
            else {
              logger.error(msgLogGetEDIUnp + "Error. XML GetGroup response invalid for getEDIUnprocessed");
              // Unlike getTableToProcess, this method treats zero rows as a normal result; only a
              // reply without HANDLE is an error.
              throw new JDESingleConnectorException("Error reading unprocessed records") ;           
            }
        }


        /**
         * Follows the same three-step flow as getEDIUnprocessed, using the HeaderZFile template
         * with transactionCode as %1%, lastEDBT as %3% and header as %4%. Each fetched FORMAT node
         * is appended to transactions as a PollEventTrasactionUnprocessed, and qtyRecords is set
         * from FETCHEDROWS. Zero rows is not an error.
         */
        public void getUnprocessedEvents(String header) throws JDESingleConnectorException {
        
          String msgLogGetUnpEvents = "MULESOFT - PollEventTransactions:  - getUnprocessedEvents() ";           
                        
            //--------------
            // First call 'XML List', then 'XML Get Group', and finally 'XML Delete List'
            //--------------
            
            //-----------------------------------
            // Create the xml document from resource 'xml List'
            //-----------------------------------
            logger.debug(msgLogGetUnpEvents + "Preapring XML CREATE LIST for getUnprocessedEvents...");

            try {
              Map<String, String> params = new HashMap<>();
              params.put("%1%", transactionCode);
              // No %2% value is set, so a %2% in the template is sent unchanged.
              params.put("%3%", lastEDBT);
              params.put("%4%", header);
              generateDocRequest("PollEvent_CreateList_HeaderZFile.xml", params);

              logger.debug(msgLogGetUnpEvents + "Invoke request XML CREATE LIST for getUnprocessedEvents... ");
              invokeRequest();

              //-- If the return contains errors
              if (!errorReturnValuePollEvent.isEmpty()) {
                throw new JDESingleConnectorException(errorReturnValuePollEvent , null);
              }

              //-----------------------------------
              // Create the xml document from resource 'Get Group'
              //-----------------------------------
              logger.debug(msgLogGetUnpEvents + "Preapring XML GET GROUP for getUnprocessedEvents...");
              generateGetGroupRequest (qtyRecordsMax);

              
              //-----------------------------------
              // Now make the request with the User Credentials.
              //-----------------------------------
              logger.debug(msgLogGetUnpEvents + "Invoke Request XML GET GROUP for getUnprocessedEvents... ");

              invokeRequest();

              //-- If the return contains errors
              if (!errorReturnValuePollEvent.isEmpty()) {
                throw new JDESingleConnectorException(errorReturnValuePollEvent , null);
              }
            } catch( Exception e ){
              logger.error( ERROR_INVOKING_UNPROCESSED_EVENTS,e);
              // For a NullPointerException the fixed text NullPointerException takes the place of
              // e.getMessage(); other exceptions append their own message.
              throw new JDESingleConnectorException( e instanceof NullPointerException ? msgLogGetUnpEvents + ERROR_INVOKING_UNPROCESSED_EVENTS + "NullPointerException" : 
            	  msgLogGetUnpEvents + ERROR_INVOKING_UNPROCESSED_EVENTS + e.getMessage(),e);
            }

            //
            // Extract from return the formats...
            //
            NamedNodeMap attr       = null;
            Node         nodeAttr   = null; 
            Node         nodejdeJDE = null;

              
            logger.debug(msgLogGetUnpEvents + "Extract from request transactions for getUnprocessedEvents... ");
 
            int fetchedRows = 0;
            nodejdeJDE      = docRequestResult.getElementsByTagName("HANDLE").item(0);
            if (nodejdeJDE != null ) {
              attr       = nodejdeJDE.getAttributes();
              if (attr != null && attr.getNamedItem("FETCHEDROWS") != null) {
                nodeAttr   = attr.getNamedItem("FETCHEDROWS");
                fetchedRows = Integer.parseInt(nodeAttr.getTextContent());
                logger.debug(msgLogGetUnpEvents + "Records retrieved for getUnprocessedEvents: " + Integer.toString(fetchedRows));
              }
              qtyRecords = fetchedRows;

              if (fetchedRows >= 1) {
                boolean bXMLFormatValid = false; 
                NodeList listOfRecords = docRequestResult.getElementsByTagName("FORMAT");
                if (listOfRecords != null) {
                        for ( int i = 0; i < listOfRecords.getLength(); i ++) {

                                nodejdeJDE = listOfRecords.item(i);
                                NodeList list = nodejdeJDE.getChildNodes( );

                                if (list == null) {
                                        logger.debug(msgLogGetUnpEvents + "There is not record for getUnprocessedEvents");
                                        bXMLFormatValid = false; 
                                } else {
                                        logger.debug(msgLogGetUnpEvents + "  - Record for getUnprocessedEvents: " + Integer.toString(i));
                                        PollEventTrasactionUnprocessed  transactionUn = new PollEventTrasactionUnprocessed ();

                                        for (int j = 0; j < list.getLength(); j ++) {     
                                                Node node = list.item(j);

                                                if (node != null && "COLUMN".equals(node.getNodeName())) {
                                                        attr       = node.getAttributes();
                                                        if (attr != null ){
                                                                nodeAttr   = attr.getNamedItem("ALIAS");
                                                                if (nodeAttr != null ) {
                                                                        logger.debug(msgLogGetUnpEvents + " : " + nodeAttr.getTextContent()+"/"+node.getTextContent());
                                                                        transactionUn.addColumn (nodeAttr.getTextContent(),node.getTextContent());
                                                                        bXMLFormatValid = true; 
                                                                }
                                                        }
                                                } 
                                        }
                                        transactions.add(transactionUn);
                                }
                        }
                } 
              
                logger.debug(msgLogGetUnpEvents + "      Format Valid" + bXMLFormatValid);
              }
              //-----------------------------------
              // Create the xml document from resource 'DeleteList'
              //-----------------------------------
              logger.debug(msgLogGetUnpEvents + "Preapring XML DELETE LIST for getUnprocessedEvents...");
              try {
                generateDeleteListRequest ();

                logger.debug(msgLogGetUnpEvents + "Invoke Request XML DELETE LIST for getUnprocessedEvents... ");
                invokeRequest();

                //-- If the return contains errors
                if (!errorReturnValuePollEvent.isEmpty()){
                  throw new JDESingleConnectorException(errorReturnValuePollEvent , null);
                }
              } catch( Exception e ){
                logger.error( msgLogGetUnpEvents + "Error generating Request XML DELETE LIST for getUnprocessedEvents",e);
                throw new JDESingleConnectorException(e.getMessage(), e);
              }
            }
            else {
              logger.error( msgLogGetUnpEvents + " Error. XML GetGroup response invalid for getUnprocessedEvents");
              throw new JDESingleConnectorException("Error reading table", null) ;           
            }
        }
        
        /**
         * getUnprocessedEventsUsingDB uses database calls to extract information about Unprocessed Events
         */   
        public void getUnprocessedEventsUsingDB(IContext context, IConnection iConnection, String tableName, int maxQtyToRead) throws JDESingleConnectorException {

          // Selects EDUS, EDBT, EDTN and EDLN from tableName for rows with EDBT greater than
          // lastEDBT, TYTN equal to transactionCode and EDSP other than Y. Rows are ordered by the
          // four key columns and capped at maxQtyToRead. Each row is appended to transactions as
          // trimmed text, with EDLN in the string form of its MathNumeric value. A null result
          // throws; an empty result leaves qtyRecords at 0 without an error.
          try {   
            BSSVDBField selectFields[] = {new BSSVDBField(tableName + ".EDUS"),
                                            new BSSVDBField(tableName + ".EDBT"),
                                            new BSSVDBField(tableName + ".EDTN"),
                                            new BSSVDBField(tableName + ".EDLN")
            };
             
            BSSVDBSortField[] sortOrder = {new BSSVDBSortField( new BSSVDBField(tableName + ".EDUS"), BSSVDBSortDirection.ASCENDING),
                                          new BSSVDBSortField( new BSSVDBField(tableName + ".EDBT"), BSSVDBSortDirection.ASCENDING),
                                          new BSSVDBSortField( new BSSVDBField(tableName + ".EDTN"), BSSVDBSortDirection.ASCENDING),
                                          new BSSVDBSortField( new BSSVDBField(tableName + ".EDLN"), BSSVDBSortDirection.ASCENDING) };
           ArrayList whereFieldsList  = new ArrayList();
           // Strict greater-than, so a row whose EDBT equals lastEDBT is not returned.
           whereFieldsList.add(new BSSVDBWhereField(null, new BSSVDBField(tableName + ".EDBT"), ">",  lastEDBT));
           whereFieldsList.add(new BSSVDBWhereField(null, new BSSVDBField(tableName + ".TYTN"), "=",  transactionCode));
           // Rows whose EDSP is Y are skipped.
           whereFieldsList.add(new BSSVDBWhereField(null, new BSSVDBField(tableName + ".EDSP"), "<>",  "Y"));
            
            BSSVDBWhereClauseBuilder whereClause = null;
            if (whereFieldsList.size() > 0) {
              BSSVDBWhereField whereFields[] = new BSSVDBWhereField[whereFieldsList.size()];
              whereFieldsList.toArray(whereFields);
              whereClause = new BSSVDBWhereClauseBuilder(context, whereFields);
            }

            boolean selectDistinct = false;

            BSSVDBResultSet resultSet = null;

            IDBService dbService = context.getDBService();            
            
            // maxQtyToRead is widened to long and used as the row cap.
            resultSet = dbService.select(context, iConnection, tableName, "TABLE", 
                            selectDistinct, maxQtyToRead, selectFields, sortOrder, whereClause);
                        
            qtyRecords = 0;
            if (resultSet == null) {
              throw new JDESingleException("There is not records in table"+ tableName);
            } else {      
              BSSVDBFieldMap[] fieldMap = resultSet.getFieldMap();
              if ((fieldMap != null) && (fieldMap.length > 0)) {
                qtyRecords = fieldMap.length;
                for (int i = 0; i < fieldMap.length; i++) {
                  BSSVDBFieldMap map = fieldMap[i];
                  PollEventTrasactionUnprocessed  transactionUn = new PollEventTrasactionUnprocessed ();
                  // The three key values are cast to String and trimmed, so a padded value such as
                  // "ABC  " is stored as "ABC".
                  transactionUn.addColumn("EDUS", ((String)map.getValue(tableName + ".EDUS")).trim() );
                  transactionUn.addColumn("EDBT", ((String)map.getValue(tableName + ".EDBT")).trim());
                  transactionUn.addColumn("EDTN", ((String)map.getValue(tableName + ".EDTN")).trim());
                  // EDLN comes back as a MathNumeric and is stored in its string form.
                  transactionUn.addColumn("EDLN", ((MathNumeric)map.getValue(tableName + ".EDLN")).toString());
                  transactions.add(transactionUn); 
                }
              }
            }              
          } catch( Exception e ){
            throw new JDESingleConnectorException("Error getting F47002 Records: " + e.getMessage(), e);
          }
        }

        
        //----------------------------------
        //-- Generate the XML Document based on xml file
        //----------------------------------
        private void generateDocRequest (String xmlFile, Map<String, String> params) throws JDESingleConnectorException {

          String msgLogGenDocRequest = "MULESOFT - PollEventTransactions:  - generateDocRequest() ";           
            
          
            try {
          
              //-----------------------------------
              // Generate a inputstream with the xml list files to use as base
              // added from resources
              //-----------------------------------
              logger.debug(msgLogGenDocRequest + "XML Generating XML Document from Resource for generateDocRequest: " + xmlFile);
              // The template is loaded through the context class loader; a missing resource gives
              // a null stream, which parse rejects with an exception that is rewrapped below.
              InputStream inputStreamXMLBase = Thread.currentThread().getContextClassLoader().getResourceAsStream(xmlFile);

              //-----------------------------------
              // Generate the xml document from resource 'xml List'
              //-----------------------------------
              logger.debug(msgLogGenDocRequest + "XML Generating XML Document for generateDocRequest: " + xmlFile);
              DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
              // Only the create-list template is parsed namespace-aware; the get-group and
              // delete-list templates are parsed with factory defaults.
              dbFactory.setNamespaceAware(true);
              DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
              docRequest = dBuilder.parse(inputStreamXMLBase);
              docRequest.getDocumentElement().normalize();
            } catch( Exception e ){
              logger.debug(msgLogGenDocRequest + "Error Generating XML Document for " + xmlFile);
              throw new JDESingleConnectorException( e.getMessage(), e);
            }
            
            // Login values are set on the DOM before serialization, so placeholder replacement
            // does not touch them.
            changeLoginInformationForDocRequest();
            convertDocRequestToString("DOC REQUEST");
            // Replace the placeholders of the template with the parameter values
            for(String key : params.keySet()) {
              // String.replaceAll reads each key as a regular expression and each value as a
              // replacement pattern: %1% matches literally, but a value containing $ or a
              // backslash is interpreted rather than copied. Every occurrence of a key in the text
              // is replaced.
              szDocRequest = szDocRequest.replaceAll(key, params.get(key));
            }           
        }

        //----------------------------------
        //-- Change the Login Information to use with the document created 
        //----------------------------------
        private void changeLoginInformationForDocRequest () throws JDESingleConnectorException {
        
          String msgLogChgLogin = "MULESOFT - PollEventTransactions:  - changeLoginInformationForDocRequest() ";
            
          logger.debug(msgLogChgLogin + "XML Changing Login Information for changeLoginInformationForDocRequest...");
          
          NamedNodeMap attrChangeLogInf       = null;
          Node         nodeAttrChangeLogInf   = null; 
          Node         nodejdeJDEChangeLogInf = null;

          boolean bXMLFormatValid = false;
          
          // Only the first jdeRequest element is updated; without one the template is rejected.
          nodejdeJDEChangeLogInf = docRequest.getElementsByTagName("jdeRequest").item(0);
          if (nodejdeJDEChangeLogInf != null) {
            attrChangeLogInf = nodejdeJDEChangeLogInf.getAttributes();
            
            int attrValid = 0;
            // Each attribute is overwritten only when the template already declares it; attrValid
            // counts how many were present.
            if (attrChangeLogInf != null && attrChangeLogInf.getNamedItem("user") != null) {
              nodeAttrChangeLogInf = attrChangeLogInf.getNamedItem("user");
              nodeAttrChangeLogInf.setTextContent(user);
              attrValid++;
            }
            if (attrChangeLogInf != null && attrChangeLogInf.getNamedItem("pwd") != null) {
              nodeAttrChangeLogInf = attrChangeLogInf.getNamedItem("pwd");
              nodeAttrChangeLogInf.setTextContent(pwd);
              attrValid++;
            }
            if (attrChangeLogInf != null && attrChangeLogInf.getNamedItem("environment") != null) {
              nodeAttrChangeLogInf = attrChangeLogInf.getNamedItem("environment");
              nodeAttrChangeLogInf.setTextContent(environment);
              attrValid++;
            }
            if (attrChangeLogInf != null && attrChangeLogInf.getNamedItem("role") != null) {
              nodeAttrChangeLogInf = attrChangeLogInf.getNamedItem("role");
              nodeAttrChangeLogInf.setTextContent(role);
              attrValid++;
            }
            if (attrChangeLogInf != null && attrChangeLogInf.getNamedItem("session") != null) {
              nodeAttrChangeLogInf = attrChangeLogInf.getNamedItem("session");
              // With bUseIdSession false the template's own session value is kept, but the
              // attribute still counts toward attrValid.
              if (bUseIdSession) {
                nodeAttrChangeLogInf.setTextContent(idXMLSession);
              }
              attrValid++;
            }

            if (attrChangeLogInf != null && attrChangeLogInf.getNamedItem("sessionidle") != null) {
              nodeAttrChangeLogInf = attrChangeLogInf.getNamedItem("sessionidle");
              nodeAttrChangeLogInf.setTextContent(Integer.toString(idXMLSessionIdle));
              attrValid++;
            }
            
            // The template is accepted with exactly 4 or 6 of these attributes. For example, user,
            // pwd, environment and role give 4 and adding session and sessionidle gives 6, while
            // session without sessionidle gives 5 and is rejected.
            bXMLFormatValid = (attrValid == 6 || attrValid == 4);
          }
          if (!bXMLFormatValid) {
            throw new JDESingleConnectorException("XML Invalid - Cannot set usr/pwd/env/role" , null);
          } else {
            logger.debug("      Format Valid" + bXMLFormatValid);
            logger.debug(msgLogChgLogin + " XML Login Information Changed for changeLoginInformationForDocReques");
          }
        }
        
        //----------------------------------
        //-- Convert the XML Doc to String to send as request
        //----------------------------------
        private void convertDocRequestToString (String docRequestName) throws JDESingleConnectorException {

          String msgLogConvertDocReq = "MULESOFT - PollEventTransactions:  - convertDocRequestToString() ";
            
          logger.debug(msgLogConvertDocReq + "XML Converting Doc Request to String for " + docRequestName);
          
            // Cleared first on every call, including RESULT conversions, so a failed transform
            // leaves no earlier request text behind.
            szDocRequest = "";
            try {
              TransformerFactory transformerFactory = TransformerFactory.newInstance();
              Transformer transformer = transformerFactory.newTransformer();
              DOMSource source ;
              // The name RESULT selects docRequestConverted and szDocRequestResult; any other name
              // only labels the log and serializes docRequest into szDocRequest.
              if (docRequestName.compareTo("RESULT") == 0) {
                source = new DOMSource(docRequestConverted);
              } else {
                source = new DOMSource(docRequest);
              }
              StringWriter outWriter = new StringWriter();
              StreamResult result = new StreamResult( outWriter );
              transformer.transform(source, result); 

              if (docRequestName.compareTo("RESULT") == 0) {
                szDocRequestResult = outWriter.getBuffer().toString();
              } else {
                szDocRequest = outWriter.getBuffer().toString(); 
              }      
            } catch( Exception e ){
              logger.debug(msgLogConvertDocReq + "Error Converting Doc Request to String for " + docRequestName);
              throw new JDESingleConnectorException( e.getMessage(), e);
            }

        }

        //----------------------------------------------------------------------
        //-- Send the request to the server and parse the response
        //-- Invoke for transation EDI/Event
        //----------------------------------------------------------------------
        private void invokeRequest() throws JDESingleConnectorException {

          String msgLogInvReq = "MULESOFT - PollEventTransactions:  - InvokeRequest() ";
          
            NamedNodeMap attrPollEvent       = null;
            Node         nodeAttrPollEvent   = null; 
            Node         nodejdeJDEPollEvent = null;

            // Cleared before sending; it is set again only from the ERROR or returnCode elements
            // of this reply.
            errorReturnValuePollEvent  = "";  
            
            // The pwd attribute value is replaced by asterisks before the request text is logged.
            logger.debug(msgLogInvReq + "XML Request: " + (szDocRequest == null ? null : szDocRequest.replaceAll("pwd=\"[^\"]*\"", "pwd=\"*****\"")));
            logger.debug(msgLogInvReq + "XML Connecting to the Server...");
            szDocRequestResult = "";

            XMLRequest xmlRequest = null;
            try {
                 // Opening the request is retried once on a network timeout, as handled in
                 // submitRequest.
                 xmlRequest = submitRequest(1);
                 if (xmlRequest != null) {
                   logger.debug(msgLogInvReq + "XML Reading specs from Server...");
                   
                   // execute sends the request and returns the reply text, which is parsed below.
                   szDocRequestResult = xmlRequest.execute();
                   logger.debug(msgLogInvReq + "XML Request: " + szDocRequestResult);
                   
                 }
                // Also reached when submitRequest returns null, because the reply text then stays
                // empty.
                if (szDocRequestResult.isEmpty()) {
                  throw new JDESingleConnectorException( "Error in server. Invalid Response" , null);
                }
                                    
                //-----------------------------------
                // Parse the server response
                //-----------------------------------
                logger.debug(msgLogInvReq + "Parsing XML Result... ");
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // External entities and external DTD loading are switched off for this reply
                // parser.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbFactory.setExpandEntityReferences(false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(szDocRequestResult));
                docRequestResult = dBuilder.parse(is);
                if (docRequestResult != null) {
                    docRequestResult.getDocumentElement().normalize();
                    logger.debug(msgLogInvReq + "XML Normalized: ");
                }
            } catch( Exception e ){
              logger.error(msgLogInvReq + "Error Invoking request",e);
              throw new JDESingleConnectorException( e.getMessage(), e);
            }

            //
            // look at the document request
            //
            errorReturnValuePollEvent = "";
            // The VALUE attribute of the first ERROR element becomes the error text.
            if (docRequestResult != null && docRequestResult.getElementsByTagName("ERROR") != null) {
            	nodejdeJDEPollEvent = docRequestResult.getElementsByTagName("ERROR").item(0);
            }

            if (nodejdeJDEPollEvent != null) {
              attrPollEvent = nodejdeJDEPollEvent.getAttributes();
              if (attrPollEvent != null && attrPollEvent.getNamedItem("VALUE") != null) {
                nodeAttrPollEvent = attrPollEvent.getNamedItem("VALUE");
                errorReturnValuePollEvent = nodeAttrPollEvent.getTextContent();
              }
            }
            
            // A returnCode whose code is not 0 replaces any ERROR text with the returnCode
            // element's own text; code 0 leaves the ERROR result as it was.
            if (docRequestResult != null && docRequestResult.getElementsByTagName("returnCode") != null) {
            	nodejdeJDEPollEvent = docRequestResult.getElementsByTagName("returnCode").item(0);
            }

            if (nodejdeJDEPollEvent != null) {
              attrPollEvent = nodejdeJDEPollEvent.getAttributes();
              if (attrPollEvent != null && attrPollEvent.getNamedItem("code") != null) {
                nodeAttrPollEvent = attrPollEvent.getNamedItem("code");
                if (nodeAttrPollEvent.getTextContent().compareTo("0") != 0) {
                  errorReturnValuePollEvent = nodejdeJDEPollEvent.getTextContent();
                }
              }
            }
            
            //--- Check if idXMLSession = ""
            //--- if is empty => extract value from response
            if (idXMLSession.isEmpty() && bUseIdSession && docRequestResult != null) {
              // Captures the session from the first jdeResponse so that later requests send it;
              // once the field is set, this block does not overwrite it.
              nodejdeJDEPollEvent = docRequestResult.getElementsByTagName("jdeResponse").item(0);
              if (nodejdeJDEPollEvent != null) {
                attrPollEvent = nodejdeJDEPollEvent.getAttributes();
                if (attrPollEvent != null && attrPollEvent.getNamedItem("session") != null) {
                  nodeAttrPollEvent = attrPollEvent.getNamedItem("session");
                  idXMLSession = nodeAttrPollEvent.getTextContent();
                } 
              }
            }
        }
        
        /**
         * Creates the XMLRequest for szDocRequest and tries at most twice. The first attempt runs
         * at once, and a JdeNetTimeoutException on it leads to one more attempt after a
         * five-second pause. Any other exception, or a timeout on the second attempt, is rethrown.
         */
        private XMLRequest submitRequest(int attempt) throws UnsupportedEncodingException {
          if (attempt > 1) {
            try {
              // An interrupted pause is only logged, and the retry still runs.
              Thread.sleep(5000);
            } catch (InterruptedException e1) {
              logger.warn("MULESOFT - PollEventTransactions:  - submitRequest() : Thread sleep failed");
            }
          }
          try {
            return  new XMLRequest(serverName, serverPort, szDocRequest);
          } catch (Exception e) {
            if (e instanceof JdeNetTimeoutException  && attempt < 2) {
              return submitRequest(attempt+1);
            } else {
              throw e;
            }
          }
        }

        //----------------------------------
        //-- Generate the GetGroup XML from Base Resource
        //----------------------------------
        private void generateGetGroupRequest (int qtyRecordsMaxInt) throws Exception {

          String msgLogGetGetGrp  = "MULESOFT - PollEventTransactions:  - generateGetGroupRequest() ";           
          String xmlRequest = "";
          // A positive limit picks the template with a TO element; 0 or less picks the one without
          // it.
          if(qtyRecordsMaxInt > 0) {
            xmlRequest = "PollEvent_GetGroupTo_F0046.xml";
          } else {
            xmlRequest = "PollEvent_GetGroup_F0046.xml";
          }
            
          logger.debug(msgLogGetGetGrp + "XML Request: " + szDocRequestResult);
          
          NamedNodeMap                                         attrGroupReq = null;
          Node                                                  nodeAttrGroupReq = null; 
          Node                                                  nodejdeJDEGroupReq   = null;
                        
          logger.debug(msgLogGetGetGrp  + "Get Handle..");
          // Reads the list handle from docRequestResult, so this must run right after the
          // create-list reply is parsed; if that reply has no HANDLE, handleFromXMLList keeps its
          // earlier value.
          nodejdeJDEGroupReq  = docRequestResult.getElementsByTagName("HANDLE").item(0);
          if (nodejdeJDEGroupReq != null) handleFromXMLList = nodejdeJDEGroupReq.getTextContent();

          logger.debug(msgLogGetGetGrp + "Generating XML Document from Resource: " + xmlRequest);

          try {
            //-----------------------------------
            // Generate a inputstream with the xml list files to use as base
            // added from resources
            //-----------------------------------

            InputStream inputStreamXMLBase = Thread.currentThread().getContextClassLoader().getResourceAsStream(xmlRequest);

            //-----------------------------------
            // Generate the xml document from resource 'Get Group'
            //-----------------------------------
            logger.debug(msgLogGetGetGrp + "XML Generating XML Document: " + xmlRequest);

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            docRequest = dBuilder.parse(inputStreamXMLBase);
            docRequest.getDocumentElement().normalize();
          } catch( Exception e ){
            logger.debug(msgLogGetGetGrp + "Error Generating XML Document for " + xmlRequest);
            throw new JDESingleConnectorException( e.getMessage(), e);
          }
          
          // Change Login Information
          changeLoginInformationForDocRequest();
          
          logger.debug(msgLogGetGetGrp + "XML Changing Handle...");
          boolean bXMLFormatValid = false; 
          // The HANDLE VALUE attribute is required; a template without it fails.
          nodejdeJDEGroupReq = docRequest.getElementsByTagName("HANDLE").item(0);
          if (nodejdeJDEGroupReq != null) {
                attrGroupReq = nodejdeJDEGroupReq.getAttributes();
                if (attrGroupReq != null && attrGroupReq.getNamedItem("VALUE") != null) {
                  nodeAttrGroupReq = attrGroupReq.getNamedItem("VALUE");
                  nodeAttrGroupReq.setTextContent(handleFromXMLList);
                  bXMLFormatValid = true; 
                }
          } 
          
          if (!bXMLFormatValid) {
            throw new JDESingleConnectorException ( "XML Base Invalid" , null);
          } else {
           logger.debug("      Format Valid" + bXMLFormatValid);
          }
          
          logger.debug(msgLogGetGetGrp + "XML Changing From Information...");
          bXMLFormatValid = false; 
          // FROM is set to 1 so reading starts at the first row; a template without FROM does not
          // stop the request.
          nodejdeJDEGroupReq = docRequest.getElementsByTagName("FROM").item(0);
          if (nodejdeJDEGroupReq != null) {
                attrGroupReq = nodejdeJDEGroupReq.getAttributes();
                if (attrGroupReq != null && attrGroupReq.getNamedItem("VALUE") != null) {
                   nodeAttrGroupReq = attrGroupReq.getNamedItem("VALUE");
                   nodeAttrGroupReq.setTextContent("1");
                   bXMLFormatValid = true; 
                }
          } 

          logger.debug("      Format Valid" + bXMLFormatValid);
          
          logger.debug(msgLogGetGetGrp + "XML Changing TO Information...");
          // With a limit of 50 the request asks for rows 1 to 50; a missing TO element is not
          // treated as an error.
          if(qtyRecordsMaxInt > 0) {
            bXMLFormatValid = false; 
            nodejdeJDEGroupReq = docRequest.getElementsByTagName("TO").item(0);
            if (nodejdeJDEGroupReq != null) {
                  attrGroupReq = nodejdeJDEGroupReq.getAttributes();
                  if (attrGroupReq != null && attrGroupReq.getNamedItem("VALUE") != null) {
                     nodeAttrGroupReq = attrGroupReq.getNamedItem("VALUE");

                     nodeAttrGroupReq.setTextContent(Integer.toString(qtyRecordsMaxInt));
                     bXMLFormatValid = true; 
                  }
            } 
          }

          // No placeholder replacement happens for get-group; only the login, HANDLE, FROM and TO
          // values change.
          convertDocRequestToString("GROUP REQUEST");
        }

        //----------------------------------
        //-- Generate the DeleteList XML from Base Resource
        //----------------------------------
        private void generateDeleteListRequest () throws Exception {

          String msgLogGenDel  = "MULESOFT - PollEventTransactions:  - generateDeleteListRequest() ";                     
          // Delete-list uses a single template and needs no row range.
          String xmlRequest = "PollEvent_DeleteList_F0046.xml";
            
          logger.debug(msgLogGenDel + "XML Request: " + szDocRequestResult);
          NamedNodeMap      attr       = null;
          Node              nodeAttr   = null; 
          Node              nodejdeJDE = null;

          logger.debug(msgLogGenDel + "Generating XML Doc from Resource: " + xmlRequest);
          
          try {
            //-----------------------------------
            // Generate a inputstream with the xml list files to use as base
            // added from resources
            //-----------------------------------
            InputStream inputStreamXMLBaseDR = Thread.currentThread().getContextClassLoader().getResourceAsStream(xmlRequest);

            //-----------------------------------
            // Generate the xml document from resource 'Delete List'
            //-----------------------------------
            logger.debug(msgLogGenDel + "XML Generating XML Document: " + xmlRequest);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            docRequest = dBuilder.parse(inputStreamXMLBaseDR);
            docRequest.getDocumentElement().normalize();
          } catch( Exception e ){
            logger.debug(msgLogGenDel + "Error Generating XML Document for " + xmlRequest);
            throw new JDESingleConnectorException( e.getMessage(), e);
          }
          
          // Change Login Information
          changeLoginInformationForDocRequest();

          logger.debug(msgLogGenDel + "XML Changing Handle...");
          boolean bXMLFormatValid = false; 
          // Writes the handle saved by generateGetGroupRequest, so the delete must follow a
          // get-group built from the same create-list reply.
          nodejdeJDE = docRequest.getElementsByTagName("HANDLE").item(0);
          if (nodejdeJDE != null) {
                attr       = nodejdeJDE.getAttributes();
                if (attr != null ){

                  nodeAttr   = attr.getNamedItem("VALUE");
                  if (nodeAttr != null ) {
                        nodeAttr.setTextContent(handleFromXMLList);
                        bXMLFormatValid = true; 
                  }
                }
          } 

          //
          // If information is not valid, fail
          //
          if (!bXMLFormatValid) {
            throw new JDESingleConnectorException("XML Base Invalid", null) ;           
          }
          
          // The serialized text in szDocRequest is what the next invokeRequest sends.
          convertDocRequestToString("DELETE LIST");
        }        
}
