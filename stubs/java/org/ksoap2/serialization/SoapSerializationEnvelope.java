/*
 * Replaces ksoap2's SoapSerializationEnvelope (a small working replacement, not the library):
 * writes a SOAP 1.1 envelope around a SoapObject request (children in the request's namespace,
 * as .NET services expect) and parses the reply body over the JDK's DOM into SoapObjects.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** 请求体 */
    public SoapObject bodyOut;
    /** 应答体：Body 下的第一个元素 */
    public SoapObject bodyIn;

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** 写出 SOAP 1.1 信封 */
    public void write(OutputStream out) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().newDocument();
            Element env = doc.createElementNS(ENV, "soap:Envelope");
            doc.appendChild(env);
            Element body = doc.createElementNS(ENV, "soap:Body");
            env.appendChild(body);
            body.appendChild(toElement(doc, bodyOut));
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(out));
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    private Element toElement(Document doc, SoapObject obj) {
        Element e = doc.createElementNS(obj.getNamespace(), obj.getName());
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            obj.getPropertyInfo(i, info);
            Object v = info.getValue();
            Element c;
            if (v instanceof SoapObject) {
                c = toElement(doc, (SoapObject) v);
            } else {
                c = doc.createElementNS(obj.getNamespace(), info.getName());
                c.setTextContent(v == null ? "" : v.toString());
            }
            e.appendChild(c);
        }
        return e;
    }

    /** 解析应答；Fault 时抛出 IOException */
    public void parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(in);
            Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
            Element first = firstElement(body);
            if (first == null) {
                throw new IOException("empty SOAP body");
            }
            if ("Fault".equals(first.getLocalName())) {
                throw new IOException("SOAP fault: " + first.getTextContent());
            }
            bodyIn = toSoapObject(first);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    /** 应答体的第一个属性，即 xxxResult */
    public Object getResponse() {
        return bodyIn == null || bodyIn.getPropertyCount() == 0 ? null : bodyIn.getProperty(0);
    }

    private static Element firstElement(Node n) {
        for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) c;
            }
        }
        return null;
    }

    private static SoapObject toSoapObject(Element e) {
        SoapObject obj = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element ce = (Element) c;
            obj.addProperty(ce.getLocalName(), firstElement(ce) == null ? ce.getTextContent() : toSoapObject(ce));
        }
        return obj;
    }
}
