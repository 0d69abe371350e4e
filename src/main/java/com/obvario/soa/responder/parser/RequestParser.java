/*
 * Turns an acs request XML string into a TransactionObj. parseRequest builds a DOM with DOCTYPE
 * declarations disallowed, then runs on the root element, in order, the checks of version,
 * transaction id, vendor id, requesting app id and the req block. Problems are not thrown: each is
 * recorded on the returned TransactionObj through setResponseError with an empty code, and later
 * steps still run after one records a problem. getChildNode supplies the direct element child that
 * each step reads.
 */
package com.obvario.soa.responder.parser;

import com.obvario.soa.responder.TransactionObj;
import com.obvario.util.Common;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class RequestParser {
   
  public RequestParser() {
  }

  /**
   * The returned object is the only channel for errors: a parse failure returns an object holding
   * just that error, and a runtime exception in the steps adds an error with the stack trace.
   */
  public TransactionObj parseRequest (String xmlReq)  throws RequestParserException  {
    Document reqDoc = null;
    TransactionObj reqData = new TransactionObj();

    try {       
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Rejecting any DOCTYPE makes a document that declares one fail here and return with the
      // parser's message.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

      DocumentBuilder builder = factory.newDocumentBuilder();
      // create source

      reqDoc = builder.parse(
          new InputSource(new StringReader(xmlReq)));    

    } catch (Exception e) {         
      reqData.setResponseError("", 
            "RequestParser.parseRequest - " + e.getMessage());
      return reqData;
    } 


    Element ele = reqDoc.getDocumentElement();       
    // check if the element is null
    if (ele == null) {
      reqData.setResponseError("", 
            "RequestParser.parseRequest-xml document not available.");
      return reqData;
    } 

    try{
      // The steps share reqData and run in sequence. A ClassCastException from one step, for
      // example an element as the first child of trans-id, skips the remaining steps and is
      // reported by the catch below.
      validateVersion(ele, reqData);

      processTransId(ele, reqData);

      processVendorId(ele, reqData);

      processRequestingAppId(ele, reqData);

      processRequestInfo(ele, reqData);
    }
    catch (Exception e){
      reqData.setResponseError("", 
            "RequestParser.parseRequest Exception:" + Common.printStackToString(e));
    }

    return reqData;
  }

  //***************************************************************************
  // HELPER
  //*************************************************************************** 

  private void validateVersion(Element ele, TransactionObj reqData){

    Attr versionAttr=null;
    // Root name and version are compared case-insensitively; when the root is not acs, versionAttr
    // stays null, so the missing-attribute error is recorded as well.
    if(!ele.getNodeName().equalsIgnoreCase("acs")) {
        reqData.setResponseError("", "RequestParser.validateVersion - acs tag value is invalid ");
    }
    else
    {
      versionAttr=ele.getAttributeNode("version");
    }

    if (versionAttr == null) {
      reqData.setResponseError("", "RequestParser.validateVersion - acs version attr tag is null");
    }
    else if (!versionAttr.getValue().equalsIgnoreCase("1.0")){

      reqData.setResponseError("", "RequestParser.validateVersion - acs version# is invalid. " + versionAttr.getValue());
    }
  }

  private void processTransId(Element ele, TransactionObj reqData){

    Element transIdNode = getChildNode(ele, "trans-id");
    if (transIdNode == null) {
      reqData.setResponseError("", "RequestParser.processTransId - trans-id tag is null");
    } 
    else 
    {
      // The cast expects the first child to be text, and CDATA sections qualify; an element or
      // comment there throws ClassCastException, caught in parseRequest. An empty tag has no child
      // and takes the blank branch.
      Text value = (Text)transIdNode.getFirstChild();

      if (value != null) 
      {
        String transId = value.getData();
        if (transId != null && !transId.equals("")) {
          reqData.setTransactionId(transId);
        }
        else {
          reqData.setResponseError("", "RequestParser.processTransId - trans-id is null");
        }
      } 
      else 
      {
        reqData.setResponseError("", "RequestParser.processTransId - trans id is blank");
      }
    }
  }

  private void processVendorId(Element ele, TransactionObj reqData){

    Element vendorIdNode = getChildNode(ele, "vendor-id");
    if (vendorIdNode == null) {
      reqData.setResponseError("", "RequestParser.processVendorId - vendor-id tag is null");
    } 
    else 
    {
      Text value = (Text)vendorIdNode.getFirstChild();

      if (value != null) 
      {
        // Same text-child cast as for trans-id, but here the text is stored without an empty
        // check.
        String vendorId = value.getData();
        reqData.setVendorId(vendorId);
      } 
      else 
      {
        reqData.setResponseError("", "RequestParser.processVendorId - vendor-id is blank");
      }
    }
  }

  private void processRequestingAppId(Element ele, TransactionObj reqData){

    Element appIdNode = getChildNode(ele, "requesting-app-id");
    if (appIdNode == null) {
      reqData.setResponseError("", "RequestParser.processRequestingAppId - requesting-app-id tag is null");
    } 
    else 
    {
      Text value = (Text)appIdNode.getFirstChild();

      if (value != null)
      {
        String appId = value.getData();
        reqData.setRequestingAppId(appId);
      }
      else
      {
        reqData.setResponseError("", "RequestParser.processRequestingAppId - requesting-app-id is blank");
      }
    }
  }

  private void processRequestInfo(Element ele, TransactionObj reqData){
    Element reqNode = getChildNode(ele, "req");
    if (reqNode == null) {
      reqData.setResponseError("", "RequestParser.processRequestInfo - req tag is null");
    }
    else
    {
        // cmd must be present and non-empty; the in-parms block is read whether or not the command
        // was valid.
        Attr command=reqNode.getAttributeNode("cmd");
        if (command == null) {
          reqData.setResponseError("", "RequestParser.processRequestInfo cmd tag is invalid");
        }
        else if (command.getValue() != null && !command.getValue().equals("")) {
          reqData.setCommand(command.getValue());
        }
        else {
          reqData.setResponseError("", "RequestParser.processRequestInfo command is blank");
        }

        // in-parms is optional: when it is absent, no parameters are added and no error is
        // recorded.
        Element inParmsNode = getChildNode(reqNode, "in-parms");
        if (inParmsNode != null)
        {
          NodeList childNodes = inParmsNode.getChildNodes();

          if (childNodes != null)
          {
            // Every element child is taken as a parameter whatever its tag name, provided it has a
            // name attribute.
            for(int j=0; j<childNodes.getLength(); j++) {
              // skip whitespace and other non-element nodes
              if (!(childNodes.item(j) instanceof Element)) {
                continue;
              }
              Element tmp = (Element)childNodes.item(j);

              Attr parm = tmp.getAttributeNode("name");

              String parmName = parm == null ? null : parm.getValue();
              if (parmName == null) {
                reqData.setResponseError("", "RequestParser.processRequestInfo - parm tag name attr is null");
              }
              else
              {
                NodeList list = tmp.getChildNodes();
                // Only the first child is read: a text node gives its text, while an element child
                // gives null and an empty tag has no child. Those last two cases yield an empty
                // string, as with the empty b_add2 in main.
                Node item = list.item(0);
                String parmValue = "";
                if (item != null) {
                  // get the data
                  parmValue = item.getNodeValue();
                  if (parmValue == null) {
                    parmValue = "";
                  } 
                }
                // add the parameter to reqData
                reqData.addRequestParm(parmName, parmValue);
              }
            }
          }
        }
    }
  } 

  /**
   * Returns the first direct element child whose tag equals name exactly (case-sensitive), or
   * null; deeper descendants are not searched.
   */
  private Element getChildNode(Element parEle, String name) {
    Element ele = null;

    NodeList childNodes = parEle.getChildNodes();
    for(int i=0; i<childNodes.getLength(); i++) {

        // skip whitespace and other non-element nodes
        if (!(childNodes.item(i) instanceof Element)) {
            continue;
        }
        Element tmp = (Element)childNodes.item(i);

        if (tmp.getNodeName().equals(name)) {
            ele = tmp;
            break;
        }
    }

    return ele;
  }

  //***************************************************************************
  // HELPER TEST
  //***************************************************************************

  public static void main(String [] args) {
    // Sample request with two parms both named b_add1 and one empty parm, parsed and logged at
    // debug level.
    RequestParser x = new RequestParser();
    String data =  "<acs version=\"1.0\">"
         + "<trans-id>001f4450-99f1-11dd-a7ea-a3c7a520ce0a</trans-id>" 
         + "<vendor-id>01</vendor-id>"
         + "<requesting-app-id>01</requesting-app-id>"
         + "<req cmd=\"doEnrollment\">"
         + "<in-parms>"
         + "<parm name=\"b_add1\">121 BAREFOOT COVE</parm>"
         + "<parm name=\"b_add1\">Lance</parm>"
         + "<parm name=\"b_add2\"></parm>"
         + "</in-parms>"
         + "</req></acs>";
    
    try {
       TransactionObj to = x.parseRequest(data);
       Logger.getLogger("soa").debug("RequestParser.main return TO: " + to.toString());
    } catch (Exception e) {
      Logger.getLogger("soa").error("RequestParser.main Exception: ", e);
    }
  }
}
