package stubs.dccvat;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the DCC/VAT server (the DCC offer and VAT refund service) that the EFT client's
 * DCCVATServerConnector calls: SOAP 1.1 RPC over HTTP on this machine's loopback address, any path.
 * <p>
 * Operations, each taking the request XML text as its one parameter: getDCCandVATEligibility (DCC offer
 * and VAT refund), getVATRefundVoucher (VAT refund only), getDCCandVATConfirmation (recorded). The card's
 * currency comes from its number's prefix in the data file; DCC is offered when it differs from the
 * sale's currency, at the cross rate of the two; VAT refund when it differs too and the sale is at
 * least vat.minimum. Serials count up from 1.
 * <p>
 * Start: java stubs.dccvat.DccVatServer port [data file]; the default data is dccvat-data.properties
 * beside this class.
 */
public class DccVatServer {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final HttpServer http;
	private final Properties data;
	private final List<String> confirmations = Collections.synchronizedList(new ArrayList<String>());
	private int dccSerial;
	private int vatSerial;

	public DccVatServer(int port, Properties data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		DccVatServer server = new DccVatServer(Integer.parseInt(args[0]), load(args.length > 1 ? args[1] : null));
		System.out.println("DCC/VAT server stand-in on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ server.getPort() + "/");
	}

	/** The data file at the path, or the default data with none. */
	public static Properties load(String path) throws IOException {
		Properties data = new Properties();
		try (InputStream in = path == null ? DccVatServer.class.getResourceAsStream("dccvat-data.properties") : new FileInputStream(path)) {
			data.load(in);
		}
		return data;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The confirmation requests received, as sent. */
	public List<String> getConfirmations() {
		return confirmations;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Element envelope = parse(exchange.getRequestBody());
			Element call = firstChild(firstChild(envelope, "Body"), null);
			String request = firstChild(call, null).getTextContent();
			String result = answer(call.getLocalName(), call.getNamespaceURI(), request);
			body = "<ns1:" + call.getLocalName() + "Response xmlns:ns1=\"" + call.getNamespaceURI()
					+ "\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + result + "</ns1:"
					+ call.getLocalName() + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></SOAP-ENV:Fault>";
		}
		byte[] bytes = ("<?xml version='1.0' encoding='UTF-8'?>\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV
				+ "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized String answer(String operation, String namespace, String request) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		Element root = parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)));
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				fields.put(n.getNodeName(), n.getTextContent().trim());
			}
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		String type;
		if ("getDCCandVATConfirmation".equals(operation)) {
			confirmations.add(request);
			type = "GetDCCandVATConfirmationResponse";
			int dcc = Integer.parseInt(fields.get("dccSerial"));
			int vat = Integer.parseInt(fields.get("vatSerial"));
			boolean known = dcc >= 0 && dcc <= dccSerial && vat >= 0 && vat <= vatSerial;
			result.put("status", !known ? "UNKNOWN SERIAL" : "1".equals(fields.get("txnResult")) ? "CONFIRMED" : "CANCELLED");
		} else if ("getDCCandVATEligibility".equals(operation) || "getVATRefundVoucher".equals(operation)) {
			type = "GetDCCandVATEligibilityResponse";
			eligibility(fields, "getDCCandVATEligibility".equals(operation), result);
		} else {
			throw new IllegalArgumentException("no operation " + operation);
		}
		StringBuilder xml = new StringBuilder("<return xmlns:ns2=\"" + namespace + "\" xsi:type=\"ns2:" + type + "\">");
		for (Map.Entry<String, Object> e : result.entrySet()) {
			Object v = e.getValue();
			String xsd = v instanceof Boolean ? "boolean" : v instanceof Integer ? "int" : v instanceof Double ? "double" : "string";
			xml.append('<').append(e.getKey()).append(" xsi:type=\"xsd:").append(xsd).append("\">").append(escape(v.toString()))
					.append("</").append(e.getKey()).append('>');
		}
		return xml.append("</return>").toString();
	}

	private void eligibility(Map<String, String> fields, boolean dcc, Map<String, Object> result) {
		String card = fields.get("cardNumber");
		long amount = Long.parseLong(fields.get("amount"));
		int numeric = Integer.parseInt(fields.get("currency"));
		String sale = null;
		String cardCurrency = null;
		int prefix = -1;
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith("currency.") && Integer.parseInt(rate(key.substring(9))[0]) == numeric) {
				sale = key.substring(9);
			} else if (key.startsWith("card.") && card.startsWith(key.substring(5)) && key.length() > prefix) {
				cardCurrency = data.getProperty(key).trim();
				prefix = key.length();
			}
		}
		boolean foreign = sale != null && cardCurrency != null && !sale.equals(cardCurrency);
		boolean vat = foreign && amount >= Long.parseLong(data.getProperty("vat.minimum").trim());
		result.put("dccEligible", Boolean.valueOf(dcc && foreign));
		result.put("vatEligible", Boolean.valueOf(vat));
		if (dcc && foreign) {
			result.put("currencyName", cardCurrency);
			result.put("currencyCode", Integer.valueOf(rate(cardCurrency)[0]));
			result.put("exchangeRate", Double.valueOf(new BigDecimal(rate(cardCurrency)[1])
					.divide(new BigDecimal(rate(sale)[1]), 4, RoundingMode.HALF_UP).doubleValue()));
			result.put("dccSerial", Integer.valueOf(++dccSerial));
		}
		if (vat) {
			result.put("vatSerial", Integer.valueOf(++vatSerial));
			int digits = Currency.getInstance(sale).getDefaultFractionDigits();
			BigDecimal price = BigDecimal.valueOf(amount, digits);
			BigDecimal vatRate = new BigDecimal(data.getProperty("vat.rate").trim());
			BigDecimal vatAmount = price.multiply(vatRate).divide(vatRate.add(BigDecimal.valueOf(100)), digits, RoundingMode.HALF_UP);
			result.put("voucher", "VAT REFUND VOUCHER\nNo " + vatSerial + "\nRef " + fields.get("txnReference") + "\nCard ****"
					+ card.substring(Math.max(0, card.length() - 4)) + "\nAmount " + sale + " " + price + "\nVAT " + vatRate + "% "
					+ sale + " " + vatAmount);
		}
	}

	/** The numeric code and the units worth 1 EUR of the currency. */
	private String[] rate(String currency) {
		return data.getProperty("currency." + currency).trim().split("\\s*,\\s*");
	}

	private static Element parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(in).getDocumentElement();
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no " + (localName == null ? "element" : localName) + " in " + parent.getLocalName());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
