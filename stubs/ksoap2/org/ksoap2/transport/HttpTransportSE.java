// Stand-in for the ksoap2-android library (not served by any registry): only the members the app calls.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 代替 ksoap2-android 库的同名类（该库无法从仓库获取）：以 HttpURLConnection 发送 SOAP 1.1 请求，
 * 把应答体解析成 SoapObject 放入 envelope.bodyIn；应答为 SOAP Fault 时抛出 IOException。
 */
public class HttpTransportSE {
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private String url;
	// 调用方会置为 true；此处不保存报文
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = buildRequest((SoapObject) envelope.bodyOut).getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream os = conn.getOutputStream();
			os.write(request);
			os.close();

			int code = conn.getResponseCode();
			InputStream is = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
			if (is == null) {
				throw new IOException("HTTP " + code);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			envelope.bodyIn = parseResponse(bos.toByteArray(), code);
		} finally {
			conn.disconnect();
		}
	}

	// <v:Envelope><v:Body><n0:方法名 xmlns:n0="命名空间"><参数名>值</参数名>...</n0:方法名></v:Body></v:Envelope>
	private static String buildRequest(SoapObject body) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(SOAP_ENV).append("\"><v:Header />");
		sb.append("<v:Body><n0:").append(body.getName())
		  .append(" xmlns:n0=\"").append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			sb.append("<").append(name).append(">");
			if (value != null) {
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(name).append(">");
		}
		sb.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;").replace("\r", "&#13;");
	}

	// 取 Body 下的第一个元素：Fault 则抛异常，否则其各子元素的文本依次成为属性
	private static SoapObject parseResponse(byte[] xml, int code) throws IOException {
		Element body = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
			body = (Element) doc.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("HTTP " + code + "，应答不是SOAP报文：" + e.getMessage());
		}
		Element result = firstElement(body);
		if (result == null) {
			throw new IOException("HTTP " + code + "，应答没有内容");
		}
		if ("Fault".equals(result.getLocalName()) && SOAP_ENV.equals(result.getNamespaceURI())) {
			Element reason = null;
			for (Node n = result.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "faultstring".equals(localName(n))) {
					reason = (Element) n;
				}
			}
			// A fault becomes a plain IOException carrying the faultstring text, unlike ksoap2,
			// which throws a SoapFault (an IOException subclass) with the fault's fields.
			throw new IOException("SOAP Fault: " + (reason == null ? "" : reason.getTextContent()));
		}
		SoapObject obj = new SoapObject(result.getNamespaceURI(), localName(result));
		for (Node n = result.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				// Each child becomes a String of its text content, unlike ksoap2, which gives a
				// SoapPrimitive for a text value and a nested SoapObject for an element with
				// children.
				obj.addProperty(localName(n), n.getTextContent());
			}
		}
		return obj;
	}

	private static Element firstElement(Node parent) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}
}
