/*
 * Turns an XML response string into a TransactionObj by parsing it into a DOM with doctype
 * declarations disallowed, then reading fixed child elements of the root. parseResponse runs three
 * steps in a set order on one shared TransactionObj: the root tag and version check, the trans-id
 * extraction, and the resp element with its error attributes, in-parms and resp-data. Problems are
 * recorded on that object through setResponseError instead of being thrown, so callers must
 * inspect the returned object for errors. A parse failure returns early with only that error.
 * getChildNode is the lookup that each step uses to find a named direct child element.
 */
package com.obvario.soa.requester.parser;

import com.obvario.soa.responder.ResponseDataObj;
import com.obvario.soa.responder.TransactionObj;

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

public class ResponseParser {

	public ResponseParser(){
	}

	/**
	 * Exceptions raised while building or running the parser, including those caused by a null
	 * input string, are caught and become an error with an empty code and the exception text as
	 * its message.
	 */
	public TransactionObj parseResponse(String xmlResp) throws ResponseParserException {
		Document respDoc=null;
		TransactionObj respData = new TransactionObj();
		try {
			// A new factory and builder are made on each call, so calls share no parser state.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// NOTE: to avoid harmful xml entities.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

			DocumentBuilder builder = factory.newDocumentBuilder();
			// The string is handed over as a character stream, so no byte encoding has to be
			// detected.
			respDoc = builder.parse( new InputSource(new StringReader(xmlResp)));

		} catch (Exception e) {
			respData.setResponseError("", "ResponseParser.parseResponse - "+ e.getMessage());
			return respData;
		}
		Element ele = respDoc.getDocumentElement();
		if(ele == null) {
			respData.setResponseError("", "ResponseParser.parseResponse-xml document not available.");
			return respData;
		}
		// The steps do not stop one another, so each runs even after an earlier one records an
		// error. One response can therefore produce several setResponseError calls.
		validateVersion(ele, respData);
		processTransId(ele, respData);
		processResponseInfo(ele, respData);
		return respData;
	}


	/**
	 * The root must be named acs, in any case, and carry a version attribute equal to 1.0. For
	 * example, version="1.1" records an error message that ends with 1.1.
	 */
	private void validateVersion(Element ele, TransactionObj respData) {
		Attr versionAttr = null;
		// getNodeName returns the qualified name, so a prefixed root such as x:acs fails this
		// check.
		if(!ele.getNodeName().equalsIgnoreCase("acs")) {
			respData.setResponseError("", "ResponseParser.validateVersion - acs tag value is invalid ");
		}else {
			versionAttr = ele.getAttributeNode("version");
		}
		// A wrong root tag leaves versionAttr null, so that case records a second error here as well.
		if (versionAttr == null) {
			respData.setResponseError("", "ResponseParser.validateVersion - acs version attr tag is null");
			return;
		}
		if (!versionAttr.getValue().equalsIgnoreCase("1.0")) {
			respData.setResponseError("", "ResponseParser.validateVersion - acs version# is invalid. "+versionAttr.getValue());
			return;
		}
	}


	/**
	 * Sets the transaction id only when the first trans-id child of the root has a non-empty first
	 * child. For example, <trans-id></trans-id> has no child node and records the blank error
	 * instead.
	 */
	private void processTransId(Element ele, TransactionObj respData) {
		Element transIdNode = getChildNode(ele, "trans-id");
		if (transIdNode == null) {
			respData.setResponseError("", "ResponseParser.processTransId - trans-id tag is null");
			return;
		}

		Text value = (Text) transIdNode.getFirstChild();
		if (value == null) {
			respData.setResponseError("", "ResponseParser.processTransId - trans id is blank");
			return;
		}
		// Only the first child node is read, so text split across several nodes yields just its
		// first piece.
		String transId = value.getData();
		if (transId == null || transId.equals("")) {
			respData.setResponseError("", "ResponseParser.processTransId - trans-id is null");
			return;
		}
		respData.setTransactionId(transId);
	}
	
	/**
	 * When no resp element exists, nothing is read and no error is recorded. Otherwise its error
	 * attributes, then in-parms, then resp-data are processed in that order.
	 */
	private void processResponseInfo(Element ele, TransactionObj respData) {
		Element respNode = getChildNode(ele, "resp");
		if (respNode != null) {
			Attr errCode = respNode.getAttributeNode("err-code");
			String code = errCode == null ? null : errCode.getValue();
			Attr errMsg = respNode.getAttributeNode("err-msg");
			String msg = errMsg == null ? null : errMsg.getValue();
			// An error is recorded only if at least one attribute is non-empty, and a missing
			// attribute becomes an empty string. For example, err-code="E1" with no err-msg gives
			// setResponseError("E1", ""), while two empty attributes give no call.
			if((msg != null && !msg.equals("")) || (code != null && !code.equals(""))) {
				if(code == null) {
					code = "";
				} 
				if(msg == null) {
					msg = "";
				}
				respData.setResponseError(code, msg);
			}
			
			// Every element child of in-parms is treated as a parameter, whatever its tag name.
			Element inParmsNode = getChildNode(respNode, "in-parms");
			NodeList childNodes = inParmsNode.getChildNodes();
			if (childNodes != null) {
				for (int j = 0; j< childNodes.getLength(); j++) {
					// skip whitespace and other non-element nodes
					if (!(childNodes.item(j) instanceof Element)) {
						continue;
					}
					Element tmp = (Element) childNodes.item(j);
					Attr parm = tmp.getAttributeNode("name");
					String parmName = parm == null ? null : parm.getValue();
					// A parameter without a name records an error, and the loop moves on to the
					// next child.
					if (parmName == null) {
						respData.setResponseError("", "ResponseParser.processResponseInfo - parm tag name attr is null");						
					} else {
						NodeList list = tmp.getChildNodes();
						// An empty element such as <parm name="a"/> has no first child, so it is
						// skipped entirely: it is not added and its error attributes are not read.
						Node item = list.item(0);
						String parmValue = "";
						if (item != null) {
							parmValue = item.getNodeValue();
							if (parmValue == null) {
								parmValue = "";
							}
							respData.addRequestParm(parmName, parmValue);
							Attr parmEc = tmp.getAttributeNode("err-code");
							String ecValue = parmEc == null ? null : parmEc.getValue();
							if (ecValue == null) {
								ecValue = "";
							}
							Attr parmMsg = tmp.getAttributeNode("err-msg");
							String msgValue = parmMsg == null ? null : parmMsg.getValue();
							if (msgValue == null) {
								msgValue = "";
							}
							// A per-parameter error is keyed by the parameter name and is recorded
							// when either attribute is non-empty.
							if(!ecValue.equals("") || !msgValue.equals("")) {
								respData.setResponseParmError(parmName, ecValue, msgValue);
							}
						}
					}
				}
			}
			
			// Each element child of resp-data becomes one ResponseDataObj, and the named element
			// children inside it become that object's entries.
			Element respDataNode = getChildNode(respNode, "resp-data");
			NodeList dataNodes = respDataNode.getChildNodes();
			if (dataNodes != null) {
				for (int j = 0; j < dataNodes.getLength(); j++) {
					// skip whitespace and other non-element nodes
					if (!(dataNodes.item(j) instanceof Element)) {
						continue;
					}
					Element tmp = (Element) dataNodes.item(j);
					NodeList itemNodes = tmp.getChildNodes();
					if (itemNodes != null) {
						// The object is added even if no item qualifies, so <data/> still adds an
						// empty ResponseDataObj.
						ResponseDataObj dataObj = new ResponseDataObj();
						for (int k = 0; k < itemNodes.getLength(); k++) {
							// skip whitespace and other non-element nodes
							if (!(itemNodes.item(k) instanceof Element)) {
								continue;
							}
							Element dataItem = (Element) itemNodes.item(k);
							Attr parm = dataItem.getAttributeNode("name");
							String parmName = parm == null ? null : parm.getValue();
							if (parmName == null) {
								respData.setResponseError("", "ResponseParser.processResponseInfo - data-item tag name attr is null");						
							} else {
								NodeList list = dataItem.getChildNodes();
								Node item = list.item(0);
								String parmValue = "";
								// As with parameters, an empty data item is skipped without any
								// error.
								if (item != null) {
									parmValue = item.getNodeValue();
									if (parmValue == null) {
										parmValue = "";
									}
									dataObj.put(parmName, parmValue);
								}
							}
						}
						respData.addResponseData(dataObj);
					}
				}
			}
		}
	}

	// Returns the first direct child element with the given tag name, or null.
	private Element getChildNode(Element parEle, String name){
		Element ele = null;
		NodeList childNodes = parEle.getChildNodes();
		for (int i = 0;i < childNodes.getLength(); i++) {
			// skip whitespace and other non-element nodes
			if (!(childNodes.item(i) instanceof Element)) {
				continue;
			}
			Element tmp = (Element) childNodes.item(i);
			// Unlike the root check, this comparison is case-sensitive, and only the first match
			// is returned. Later elements with the same name are ignored.
			if(tmp.getNodeName().equals(name)) {
				ele = tmp;
				break;
			}
		}
		return ele;
	}

	
	/**
	 * Parses an embedded sample holding version 1.0, empty resp error attributes, one parameter
	 * named cat and a list of data elements. The last data element has catIndex, catName and
	 * catImage items, and their trailing spaces are kept because values are never trimmed.
	 */
	public static void main(String[] args) {
		ResponseParser x = new ResponseParser();
		String data = 
		"<acs version=\"1.0\"><trans-id>3d0ce873-a5e6-11dd-890e-c339af5a25c2</trans-id><resp err-code=\"\" err-msg=\"\"><in-parms><parm name=\"cat\" err-code=\"\" err-msg=\"\">3</parm></in-parms><resp-data><data><data-item name=\"benefitID\">16</data-item><data-item name=\"benefitName\">1-800-Flowers</data-item></data><data><data-item name=\"benefitID\">17</data-item><data-item name=\"benefitName\">1-800-PetMeds</data-item></data><data><data-item name=\"benefitID\">18</data-item><data-item name=\"benefitName\">Bagsbuy.com</data-item></data><data><data-item name=\"benefitID\">19</data-item><data-item name=\"benefitName\">Barstools.com</data-item></data><data><data-item name=\"benefitID\">20</data-item><data-item name=\"benefitName\">Calyx Flowers</data-item></data><data><data-item name=\"benefitID\">21</data-item><data-item name=\"benefitName\">Caribbean Solutions</data-item></data><data><data-item name=\"benefitID\">22</data-item><data-item name=\"benefitName\">Chimpfeet.com</data-item></data><data><data-item name=\"benefitID\">23</data-item><data-item name=\"benefitName\">ChristmasTreesGalore.com</data-item></data><data><data-item name=\"benefitID\">24</data-item><data-item name=\"benefitName\">Costco Wholesale</data-item></data><data><data-item name=\"benefitID\">25</data-item><data-item name=\"benefitName\">CrazyApe.com</data-item></data><data><data-item name=\"benefitID\">26</data-item><data-item name=\"benefitName\">Dell</data-item></data><data><data-item name=\"benefitID\">27</data-item><data-item name=\"benefitName\">DesignerLinensOutlet.com</data-item></data><data><data-item name=\"benefitID\">28</data-item><data-item name=\"benefitName\">Diamond.com</data-item></data><data><data-item name=\"benefitID\">29</data-item><data-item name=\"benefitName\">eBags.com</data-item></data><data><data-item name=\"benefitID\">30</data-item><data-item name=\"benefitName\">Fathead.com</data-item></data><data><data-item name=\"benefitID\">31</data-item><data-item name=\"benefitName\">Flowerstore.com</data-item></data><data><data-item name=\"benefitID\">32</data-item><data-item name=\"benefitName\">Ice.com</data-item></data><data><data-item name=\"benefitID\">33</data-item><data-item name=\"benefitName\">IslandSurf.com</data-item></data><data><data-item name=\"benefitID\">34</data-item><data-item name=\"benefitName\">JewelryBoxes.com</data-item></data><data><data-item name=\"benefitID\">35</data-item><data-item name=\"benefitName\">Jos. A. Bank</data-item></data><data><data-item name=\"benefitID\">36</data-item><data-item name=\"benefitName\">KB Toys</data-item></data><data><data-item name=\"benefitID\">37</data-item><data-item name=\"benefitName\">Linens n Things</data-item></data><data><data-item name=\"benefitID\">38</data-item><data-item name=\"benefitName\">LuggagePoint.com</data-item></data><data><data-item name=\"benefitID\">39</data-item><data-item name=\"benefitName\">Magazines.com</data-item></data><data><data-item name=\"benefitID\">40</data-item><data-item name=\"benefitName\">MyJewelryBox.com</data-item></data><data><data-item name=\"benefitID\">41</data-item><data-item name=\"benefitName\">Neckties.com</data-item></data><data><data-item name=\"benefitID\">42</data-item><data-item name=\"benefitName\">NetShops.com</data-item></data><data><data-item name=\"benefitID\">43</data-item><data-item name=\"benefitName\">OnlineShoes.com</data-item></data><data><data-item name=\"benefitID\">44</data-item><data-item name=\"benefitName\">OutletBuy.com</data-item></data><data><data-item name=\"benefitID\">45</data-item><data-item name=\"benefitName\">Overstock.com</data-item></data><data><data-item name=\"benefitID\">46</data-item><data-item name=\"benefitName\">OZ Audio</data-item></data><data><data-item name=\"benefitID\">47</data-item><data-item name=\"benefitName\">PajamaGram</data-item></data><data><data-item name=\"benefitID\">48</data-item><data-item name=\"benefitName\">PetFoodDirect.com</data-item></data><data><data-item name=\"benefitID\">49</data-item><data-item name=\"benefitName\">Rampage.com</data-item></data><data><data-item name=\"benefitID\">50</data-item><data-item name=\"benefitName\">Samsonite</data-item></data><data><data-item name=\"benefitID\">51</data-item><data-item name=\"benefitName\">Shoebuy.com</data-item></data><data><data-item name=\"benefitID\">52</data-item><data-item name=\"benefitName\">Sierra Trading Post</data-item></data><data><data-item name=\"benefitID\">53</data-item><data-item name=\"benefitName\">The Sharper Image</data-item></data><data><data-item name=\"benefitID\">54</data-item><data-item name=\"benefitName\">Vermont Teddy Bear</data-item></data><data><data-item name=\"benefitID\">55</data-item><data-item name=\"benefitName\">WickedCoolStuff.com</data-item></data><data><data-item name=\"benefitID\">56</data-item><data-item name=\"benefitName\">WorldGlobes.com</data-item></data><data><data-item name=\"benefitID\">57</data-item><data-item name=\"benefitName\">Zales Outlet</data-item></data><data><data-item name=\"benefitID\">97</data-item><data-item name=\"benefitName\">PersonalizationMall.com</data-item></data><data><data-item name=\"benefitID\">98</data-item><data-item name=\"benefitName\">Buy.com</data-item></data><data><data-item name=\"benefitID\">99</data-item><data-item name=\"benefitName\">Luggage Online</data-item></data><data><data-item name=\"benefitID\">100</data-item><data-item name=\"benefitName\">From You Flowers</data-item></data><data><data-item name=\"catIndex\">3</data-item><data-item name=\"catName\">Shopping                                                                        </data-item><data-item name=\"catImage\">Shopping-Icon       </data-item></data></resp-data></resp></acs>";
		try {
			TransactionObj to = x.parseResponse(data);
			// The result is logged at debug level on the soa logger, so nothing appears unless
			// that level is enabled.
			Logger.getLogger("soa").debug("ResponseParser.main return TO: "+to.toString());
		} catch (Exception e) {
			Logger.getLogger("soa").error("ResponseParser.main Exception: ",e);
		}
	}

}
