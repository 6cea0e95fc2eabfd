/*
 * Calls the DCC/VAT server's operations over SOAP. The constructor reads the URL and namespace
 * from EFTConfig and builds a mapping registry, so that both response elements deserialize into
 * their bean classes. Each operation method passes its text to call, which turns a
 * SOAPClientException into a logged null. isConnected only tests whether a TCP connection opens.
 */
package yes.yeseft.server.dccvat;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import jpos.EFTConfig;

import org.apache.log4j.Logger;
import org.apache.soap.Constants;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.util.xml.QName;

import yes.api.client.SOAPClient;
import yes.api.client.SOAPClientException;
import yes.api.parameters.response.GetDCCandVATConfirmationResponse;
import yes.api.parameters.response.GetDCCandVATEligibilityResponse;

/**
 * The SOAP client of the DCC/VAT server, at the settings dccvat.url and dccvat.namespace. Each call
 * sends the request text as the parameter "request".
 */
public class DCCVATServerConnector extends SOAPClient {

	private static final int CONNECT_TIMEOUT = 3000;
	private static final Logger LOGGER = Logger.getLogger(DCCVATServerConnector.class);

	/**
	 * Reads the settings through a fresh EFTConfig each time a connector is made.
	 */
	public DCCVATServerConnector() {
		this(new EFTConfig());
	}

	private DCCVATServerConnector(EFTConfig config) {
		super(config.getProperty("dccvat.url"), config.getProperty("dccvat.namespace"), registry(config.getProperty("dccvat.namespace")));
	}

	private static SOAPMappingRegistry registry(String namespace) {
		SOAPMappingRegistry registry = new SOAPMappingRegistry();
		BeanSerializer serializer = new BeanSerializer();
		// Maps the server's response element, in the configured namespace, to the bean class,
		// which BeanSerializer fills through its setters.
		registry.mapTypes(Constants.NS_URI_SOAP_ENC, new QName(namespace, "GetDCCandVATEligibilityResponse"),
				GetDCCandVATEligibilityResponse.class, serializer, serializer);
		registry.mapTypes(Constants.NS_URI_SOAP_ENC, new QName(namespace, "GetDCCandVATConfirmationResponse"),
				GetDCCandVATConfirmationResponse.class, serializer, serializer);
		return registry;
	}

	/** Whether the server takes connections. */
	public boolean isConnected() {
		try (Socket socket = new Socket()) {
			URL server = new URL(url);
			// A URL with no port gives -1, so the protocol's default port is used, for example 80
			// for http.
			socket.connect(new InetSocketAddress(server.getHost(), server.getPort() < 0 ? server.getDefaultPort() : server.getPort()),
					CONNECT_TIMEOUT);
			return true;
		} catch (Exception e) {
			// A missing or malformed dccvat.url also ends here and gives false.
			return false;
		}
	}

	public GetDCCandVATEligibilityResponse getDCCandVATEligibilityResponse(String request) {
		return (GetDCCandVATEligibilityResponse) call(request, "getDCCandVATEligibility");
	}

	/**
	 * The voucher reply is cast to the eligibility type, whose voucher field carries it.
	 */
	public GetDCCandVATEligibilityResponse getVATRefundVoucherResponse(String request) {
		return (GetDCCandVATEligibilityResponse) call(request, "getVATRefundVoucher");
	}

	public GetDCCandVATConfirmationResponse getDCCandVATConfirmationResponse(String request) {
		return (GetDCCandVATConfirmationResponse) call(request, "getDCCandVATConfirmation");
	}

	private Object call(String request, String operation) {
		try {
			return a(request, "request", String.class, operation);
		} catch (SOAPClientException e) {
			LOGGER.error(e.getMessage());
			// Callers get null on any SOAP failure and must check for it.
			return null;
		}
	}
}
