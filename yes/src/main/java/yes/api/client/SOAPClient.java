package yes.api.client;

import java.net.URL;
import java.util.Vector;

import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

/**
 * Base of the SOAP service clients: makes an RPC call through Apache SOAP's {@link Call} to the
 * service namespace, at the client's URL or at an endpoint given with the call.
 */
public class SOAPClient {

	protected String url;
	protected String namespace;
	protected SOAPMappingRegistry registry;
	/** A counter that the subclass keeps. */
	protected int p;

	public SOAPClient(String url, String namespace, SOAPMappingRegistry registry) {
		this.url = url;
		this.namespace = namespace;
		this.registry = registry;
	}

	/**
	 * Calls the operation at the client's URL.
	 * @param param the one parameter, or null for an operation that takes none
	 * @param paramName its name
	 * @param paramClass its class
	 * @param methodName the operation
	 * @return the value returned by the service
	 */
	protected Object a(Object param, String paramName, Class paramClass, String methodName) throws SOAPClientException {
		return a(param, paramName, paramClass, methodName, url);
	}

	/**
	 * Calls the operation at the endpoint given.
	 */
	protected Object a(Object param, String paramName, Class paramClass, String methodName, String endpoint)
			throws SOAPClientException {
		Call call = new Call();
		call.setSOAPMappingRegistry(registry);
		call.setTargetObjectURI(namespace);
		call.setMethodName(methodName);
		call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
		if (param != null) {
			Vector<Parameter> params = new Vector<Parameter>();
			params.addElement(new Parameter(paramName, paramClass, param, null));
			call.setParams(params);
		}
		try {
			Response response = call.invoke(new URL(endpoint), "");
			if (response.generatedFault()) {
				Fault fault = response.getFault();
				throw new SOAPClientException(methodName + ": " + fault.getFaultCode() + " " + fault.getFaultString(), null);
			}
			Parameter result = response.getReturnValue();
			return result == null ? null : result.getValue();
		} catch (SOAPClientException e) {
			throw e;
		} catch (Exception e) {
			throw new SOAPClientException(methodName + " at " + endpoint + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Calls an operation that answers yes or no, at the client's URL.
	 */
	protected Boolean b(Object param, String paramName, Class paramClass, String methodName) throws SOAPClientException {
		return b(param, paramName, paramClass, methodName, url);
	}

	/**
	 * Calls an operation that answers yes or no, at the endpoint given.
	 */
	protected Boolean b(Object param, String paramName, Class paramClass, String methodName, String endpoint)
			throws SOAPClientException {
		Object result = a(param, paramName, paramClass, methodName, endpoint);
		return result instanceof Boolean ? (Boolean) result : Boolean.valueOf(String.valueOf(result));
	}
}
