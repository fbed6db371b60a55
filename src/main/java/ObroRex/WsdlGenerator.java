/*
 * Produces a WSDL 1.1 description of one SOAP operation in document/literal style as a string.
 * toWsdl writes the XML Schema types for request and response, then two messages, the port type,
 * the binding and the service, in the order WSDL requires. The parts refer to each other by name:
 * soapReq and soapResp point at the request and response elements, the binding at the name plus
 * PortType, and the port at the name plus Binding, so the suffixes in appendPortType,
 * appendBinding and appendService must match. The endpoint is the base URL plus ?@soap=.
 */
package ObroRex;

import java.util.Vector;

/**
 * Creates WSDL document on the fly.
 */
public class WsdlGenerator {
	public String toWsdl(RequestModel aReq, SchemaModel aSchema) {
		String rsbBase = getRsbBase();
		String targetNS = "http://www.services.example/ns?ServiceOps/v2/anonymous/";
		String serviceName = getServiceName();
		// The request element is named after the service and the response adds Response, so orders
		// gives orders and ordersResponse.
		String reqTypeName = serviceName;
		String respTypeName = reqTypeName + "Response";

		StringBuffer wsdl = new StringBuffer();
		wsdl.append("<definitions name='Services' ")
				.append("targetNamespace='")
				.append(targetNS)
				.append("' ")
				.append("xmlns:tns='")
				.append(targetNS)
				.append("' ")
				.append("xmlns:soap='")
				.append("http://schemas.xmlsoap.org/wsdl/soap/")
				.append("' ")
				.append("xmlns='")
				.append("http://schemas.xmlsoap.org/wsdl/")
				.append("'>\r\n");
		wsdl.append("<types>\r\n");

		appendSchema(wsdl, reqTypeName, respTypeName, aReq.inputs, aReq.outputs, aSchema);

		wsdl.append("</types>\r\n");

		appendMessage(wsdl, "soapReq", "tns:" + reqTypeName);
		appendMessage(wsdl, "soapResp", "tns:" + respTypeName);

		appendPortType(wsdl, serviceName, "soapReq", "soapResp");

		appendBinding(wsdl, serviceName);

		appendService(wsdl, serviceName, aReq.description, rsbBase + "?@soap=");

		wsdl.append("</definitions>");

		return wsdl.toString();
	}

	/**
	 * Uses the file name of the current service's path without its extension, so orders.rsb gives
	 * orders. Without a current service, or if parsing the path throws, RSBCall is returned.
	 */
	static String getServiceName() {
		if (ServiceRegistry.getCurrent() != null) {
			ServiceInfo info = ServiceRegistry.getCurrent().getServiceInfo();
			try {
				ParsedUri r = new ParsedUri(info.getPath());
				String svcName = PathUtil.normalizeName(r.getName());

				// strip the file extension
				int i = svcName.indexOf('.');
				// Only the first dot counts, so a.b.c gives a; a name starting with a dot is kept
				// whole.
				if (i > 0) {
					svcName = svcName.substring(0, i);
				}

				return svcName;
			} catch (Exception ex) {
				return "RSBCall";
			}
		}
		return "RSBCall";
	}

	private String getRsbBase() {
		return PathUtil.getBaseUrl();
	}

	/**
	 * True only when more than one schema match for * is found; a single match leaves fields
	 * unfiltered.
	 */
	private boolean hasWildcardAttrs(SchemaModel aSchema) {
		Vector wildcards = aSchema.findAll("*");
		return (wildcards.size() > 1);
	}

	private void appendBinding(StringBuffer aSb, String aOperation) {
		aSb.append("<binding name='")
				.append(aOperation)
				.append("Binding' ")
				.append("type='")
				.append("tns")
				.append(':')
				.append(aOperation)
				.append("PortType'>\r\n");

		aSb.append("<soap:binding transport='")
				.append("http://schemas.xmlsoap.org/soap/http")
				.append("'/>\r\n");

		aSb.append("<operation name='")
				.append(aOperation)
				.append("'>\r\n");
		// soapAction is the target namespace, a # and the operation name.
		aSb.append("<soap:operation style='document' soapAction='")
				.append("http://www.services.example/ns?ServiceOps/v2/anonymous/")
				.append('#')
				.append(aOperation)
				.append("'/>\r\n");
		aSb.append("<input>")
				.append("<soap:body use='literal'/>")
				.append("</input>\r\n");
		aSb.append("<output>")
				.append("<soap:body use='literal'/>")
				.append("</output>\r\n");

		aSb.append("</operation>\r\n");
		aSb.append("</binding>\r\n");
	}

	private void appendMessage(StringBuffer aSb, String aMessageName, String aReq) {
		aSb.append("<message name='")
				.append(aMessageName)
				.append("'>\r\n");
		aSb.append("<part name='parameters' element='")
				.append(aReq)
				.append("'/>\r\n");
		aSb.append("</message>\r\n");
	}

	private void appendPortType(StringBuffer aSb, String aOperation, String aInMessage, String aOutMessage) {
		aSb.append("<portType name='")
				.append(aOperation)
				.append("PortType'>\r\n");
		aSb.append("<operation name='")
				.append(aOperation)
				.append("'>\r\n");
		aSb.append("<input message='")
				.append("tns")
				.append(':')
				.append(aInMessage)
				.append("'/>\r\n");
		aSb.append("<output message='")
				.append("tns")
				.append(':')
				.append(aOutMessage)
				.append("'/>\r\n");
		aSb.append("</operation>\r\n");

		aSb.append("</portType>\r\n");
	}

	private void appendSchema(StringBuffer aSb, String aReqTypeName, String aRespTypeName, Vector aReqVar, Vector aRespVar,
			SchemaModel aSchema) {
		final String wildcardAttr = "*";

		final boolean wildcard = hasWildcardAttrs(aSchema);

		aSb.append("<schema targetNamespace='")
				.append("http://www.services.example/ns?ServiceOps/v2/anonymous/")
				.append("' ")
				.append("xmlns='")
				.append("http://www.w3.org/2001/XMLSchema")
				.append("' ")
				.append("elementFormDefault='qualified'>\r\n");

		// isWildcard, set by a response field named exactly *, switches the response item to
		// generic name/value types; wildcard from hasWildcardAttrs instead limits output to fields
		// the schema references.
		boolean isWildcard = false;
		SchemaField field;
		for (int i = 0; i < aRespVar.size(); i++) {
			field = (SchemaField) aRespVar.get(i);
			if (field.name.equals(wildcardAttr))
				isWildcard = true;
		}

		if (isWildcard) {
			// Each RSBItem is a list of RSBAttr entries, each a Name with zero or more Value
			// strings, so any set of attributes fits.
			aSb.append("<complexType name='RSBAttr'>\r\n")
					.append("<sequence>\r\n")
					.append("<element name='Name' type='string' />\r\n")
					.append("<element name='Value' type='string' minOccurs='0' maxOccurs='unbounded' />\r\n")
					.append("</sequence>\r\n")
					.append("</complexType>\r\n");

			aSb.append("<complexType name='RSBItem'>\r\n")
					.append("<sequence>\r\n")
					.append("<element name='Attr' type='tns:RSBAttr' minOccurs='0' maxOccurs='unbounded' />\r\n")
					.append("</sequence>\r\n")
					.append("</complexType>\r\n");
		} else {
			aSb.append("<complexType name='" + aRespTypeName + "Item'>\r\n")
					.append("<sequence>\r\n");

			for (int i = 0; i < aRespVar.size(); i++) {
				field = (SchemaField) aRespVar.get(i);

				String attrName = field.name;
				int ref = 0;
				// A failing reference count leaves ref at 0, which drops the field whenever
				// wildcard filtering is active.
				try {
					ref = aSchema.countReferences(attrName);
				} catch (Exception ex) {
					// ignore
				}

				if (!wildcard || ref > 0) {
					String maxOccurs = "1";

					int idx = attrName.indexOf('#');
					// A '#' anywhere after the first character marks a repeating field, and the
					// '#' is cut out, so "Tags#" becomes "Tags" with maxOccurs unbounded.
					if (idx > 0) {
						maxOccurs = "unbounded";
						attrName = attrName.substring(0, idx) + attrName.substring(idx + 1);
					}

					aSb.append("<element name='" + attrName + "' type='" + getPartType(field) + "' minOccurs='0' maxOccurs='"
							+ maxOccurs + "' />\r\n");
				}
			}
			aSb.append("</sequence>\r\n")
					.append("</complexType>\r\n");
		}

		aSb.append("<element name='")
				.append(aReqTypeName)
				.append("'>\r\n")
				.append("<complexType><sequence>\r\n");

		// Request fields use the same filtering and # rule as response fields and are listed even
		// when the response uses the generic types.
		for (int i = 0; i < aReqVar.size(); i++) {
			field = (SchemaField) aReqVar.get(i);

			String attrName = field.name;
			int ref = 0;
			try {
				ref = aSchema.countReferences(attrName);
			} catch (Exception ex) {
				// ignore
			}

			if (!wildcard || ref > 0) {
				String maxOccurs = "1";

				int idx = attrName.indexOf('#');
				if (idx > 0) {
					maxOccurs = "unbounded";
					attrName = attrName.substring(0, idx) + attrName.substring(idx + 1);
				}

				aSb.append("<element name='" + attrName + "' type='" + getPartType(field) + "' minOccurs='0' maxOccurs='"
						+ maxOccurs + "' />\r\n");
			}
		}

		aSb.append("</sequence></complexType>\r\n")
				.append("</element>\r\n")
				.append("<complexType name='")
				.append(aRespTypeName)
				.append("'><sequence>\r\n");

		// The response type is a sequence of any number of Item elements of the item type chosen
		// above.
		if (isWildcard) {
			aSb.append("<element name='Item' type='tns:RSBItem' minOccurs='0' maxOccurs='unbounded'/>");
		} else {
			aSb.append("<element name='Item' type='tns:" + aRespTypeName + "Item' minOccurs='0' maxOccurs='unbounded'/>");
		}

		aSb.append("</sequence></complexType>\r\n")
				.append("<element name='")
				.append(aRespTypeName)
				.append("' type='tns:")
				.append(aRespTypeName)
				.append("' />\r\n")
				.append("</schema>\r\n");
	}

	private void appendService(StringBuffer aSb, String aServiceName, String aDocument, String aLocation) {
		aSb.append("<service name='")
				.append(aServiceName)
				.append("Service'>\r\n");
		aSb.append("<documentation>").append(aDocument).append("</documentation>\r\n");

		aSb.append("<port name='")
				.append(aServiceName)
				.append("Port' binding='")
				.append("tns")
				.append(':')
				.append(aServiceName)
				.append("Binding'>\r\n");
		aSb.append("<soap:address location='").append(aLocation).append("'/>\r\n");
		aSb.append("</port>\r\n");

		aSb.append("</service>\r\n");
	}

	private String getPartType(SchemaField aAttr) {
		// Untyped fields become string, which resolves to the XML Schema type because the schema's
		// default namespace is XML Schema.
		if (PathUtil.isEmpty(aAttr.type)) {
			return "string";
		} else {
			return aAttr.type;
		}
	}
}
