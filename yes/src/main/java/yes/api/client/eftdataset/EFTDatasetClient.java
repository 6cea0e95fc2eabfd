package yes.api.client.eftdataset;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.File;
import java.io.FileInputStream;
import java.security.Security;
import java.text.DecimalFormat;
import java.util.Properties;

import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.util.xml.QName;

import yes.api.client.SOAPClient;
import yes.api.client.SOAPClientException;
import yes.api.parameters.APIRequestParameter;
import yes.api.parameters.APIResponseParameter;
import yes.api.parameters.request.AttendantPINResetRequest;
import yes.api.parameters.request.CtlsEMVConfigurationRequest;
import yes.api.parameters.request.EFTDatasetRequest;
import yes.api.parameters.request.EFTDatasetStatusExRequest;
import yes.api.parameters.request.EFTDatasetStatusKeyRequest;
import yes.api.parameters.request.EFTDatasetStatusRequest;
import yes.api.parameters.request.EFTGetLocationRequest;
import yes.api.parameters.request.EFTGetSoftwareVerRequest;
import yes.api.parameters.request.EFTKeyChangeRequest;
import yes.api.parameters.request.EFTKeyChangeRequestEx;
import yes.api.parameters.request.EFTKeyStatusRequest;
import yes.api.parameters.request.EMVConfigurationRequest;
import yes.api.parameters.request.EMVConfigurationRequestEx;
import yes.api.parameters.request.PEDSoftwareRequest;
import yes.api.parameters.request.TerminalSoftwareRequest;
import yes.api.parameters.response.CtlsEMVConfigurationResponse;
import yes.api.parameters.response.EFTDatasetResponse;
import yes.api.parameters.response.EFTDatasetStatusExResponse;
import yes.api.parameters.response.EFTDatasetStatusKeyResponse;
import yes.api.parameters.response.EFTDatasetStatusResponse;
import yes.api.parameters.response.EFTGetLocationResponse;
import yes.api.parameters.response.EFTGetSoftwareVerResponse;
import yes.api.parameters.response.EFTKeyChangeResponse;
import yes.api.parameters.response.EFTKeyStatusResponse;
import yes.api.parameters.response.EMVConfigurationResponse;
import yes.api.parameters.response.EMVConfigurationResponseEx;
import yes.api.parameters.response.HotCardListResponse;
import yes.api.parameters.response.PEDSoftwareResponse;
import yes.api.parameters.response.TerminalSoftwareResponse;
import yes.yeseft.server.TrustStrorePwd;
import yes.yeseft.util.CommonUtil;

/**
 *
 * The EFTDatasetClient class is a client for the webservices which
 * provide HotCardList and Merchant, Issuer and Acquirer datasets
 */
public class EFTDatasetClient extends SOAPClient
{
	private static SOAPMappingRegistry registry;
	private static BeanSerializer serializer;
	private static String namespace; // namespace used by SOAP service
	private static String url;  //URL used by SOAP service
	private static String standbyUrl;  //URL used by standby SOAP service  
    private boolean standbyMode = false; // use standby webservice instance
    public static int failureCount = 0;
	


	/**
	 * Loads the properties in the prop file, private as only called from this class.
	 * Also loads the namespace used by the web service.
	 */
	private synchronized static void loadProperties()
	{
		String path = "";
		String yesPayhome = "";
		String fileName;
		Properties properties = new Properties();
		
		// construct relative path of file
		yesPayhome = CommonUtil.getYesPayhome();
		DecimalFormat df = new DecimalFormat(strings[49]);
		 
		 
		 if (yesPayhome == null)
			 yesPayhome = "";
		 path = yesPayhome + strings[26] + df.format(1);// To load the properties file from Payhome
		 File dir = new File(path);
		 if (!dir.exists() || !dir.isDirectory()) {
			 return;
		 }

		// open property file, first try overridden prop file name, otherwise use default constant
		try {
			path += strings[14];
			if (path != null && !path.equals("")) {
				fileName = path + strings[59];
			} else {
				path = strings[7];
				fileName = path + strings[64];
			}

			File propFile = new File(fileName);
			try (FileInputStream in = new FileInputStream(propFile)) {
				properties.load(in);
			}

		} catch (Exception ioe) {
			System.err.println(strings[97]);
		}

		// get namespace and default url property
		try {
			namespace = properties.getProperty(strings[99]);
			url = properties.getProperty(strings[30]);

			standbyUrl = properties.getProperty(strings[79]);

			if (url != null && url.length() > 0 && url.indexOf(strings[50]) < 0) {
				url = url.replaceFirst(strings[74], strings[40]);
			}

			standbyUrl = properties.getProperty(strings[8]);
			if (standbyUrl != null && standbyUrl.length() > 0 && standbyUrl.indexOf(strings[40]) < 0) {
				standbyUrl = standbyUrl.replaceFirst(strings[18], strings[40]);
			}

		} catch (Exception ex) {
			throw ex;
		}
		
		String urlCheck = url == null ? "" : url.toLowerCase();
		if(urlCheck.startsWith(strings[40])){
			System.out.println(strings[39] + path);
			TrustStrorePwd tsPwd = new TrustStrorePwd(path);
			String pwd = tsPwd.generateTrustStorePassword(); 
			
			String trustStore = path + strings[69];
			File file = new File(trustStore);
			if(file.exists() ){
				System.setProperty(strings[66], trustStore);
				System.setProperty(strings[44], strings[36]);
				System.setProperty(strings[0], pwd);
			}
			
			String keyStore = path + strings[41];
			Provider sunJCE = new Provider();
			Security.addProvider(sunJCE);
		}
	}

	/**
	 * implements the required mappings to the SOAP service
	 */
	private synchronized static void initialiseMapping()
	{
		String type1, type2;

		type1 = namespace;  
		type2 = strings[52];
		QName qName2 = new QName(type1, type2);
		registry.mapTypes(strings[92], qName2, APIRequestParameter.class, serializer, serializer);

		type1 = namespace;
		type2 = strings[85];
		QName qName3 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName3, EFTDatasetRequest.class, serializer, serializer);
        type1 = namespace;
		type2 = strings[38];
		QName qName4 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName4, EFTDatasetStatusRequest.class, serializer, serializer);
		
        type1 = namespace;
		type2 = strings[95];
		QName qName5 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName5, EFTDatasetStatusKeyRequest.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[82];
		QName qName6 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName6, APIResponseParameter.class, serializer, serializer);

		type1 = namespace;
		type2 = strings[72];
		QName qName7 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName7, HotCardListResponse.class, serializer, serializer);

		type1 = namespace;
		type2 = strings[87];
		QName qName8 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName8, EFTDatasetResponse.class, serializer, serializer);

		type1 = namespace;
		type2 = strings[55];
		QName qName9 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName9, EFTDatasetStatusResponse.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[28];
		QName qName10 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName10, EFTDatasetStatusKeyResponse.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[33];
		QName qName11 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName11, EMVConfigurationRequest.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[47];
		QName qName12 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName12, EMVConfigurationResponse.class, serializer, serializer);

		type1 = namespace;
		type2 = strings[22];
		QName qName13 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName13, AttendantPINResetRequest.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[54];
		QName qName14 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName14, TerminalSoftwareResponse.class, serializer, serializer);

		type1 = namespace;
		type2 = strings[12];
		QName qName15 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName15, TerminalSoftwareRequest.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[75];
		QName qName16 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName16, PEDSoftwareResponse.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[16];
		QName qName17 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName17, PEDSoftwareRequest.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[21];
		QName qName18 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName18, EFTKeyStatusRequest.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[45];
		QName qName19 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName19, EFTKeyStatusResponse.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[9];
		QName qName20 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName20, EFTKeyChangeRequest.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[42];
		QName qName21 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName21, EFTKeyChangeResponse.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[23];
		QName qName22 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName22, EFTDatasetStatusExRequest.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[53];
		QName qName23 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName23, EFTDatasetStatusExResponse.class, serializer, serializer);

		
		type1 = namespace;
		type2 = strings[76];
		QName qName24 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName24, EFTKeyChangeRequestEx.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[70];
		QName qName25 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName25, EMVConfigurationRequestEx.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[46];
		QName qName26 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName26, EMVConfigurationResponseEx.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[89];
		QName qName27 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName27, EFTGetLocationResponse.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[60];
		QName qName28 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName28, EFTGetLocationRequest.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[91];
		QName qName29 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName29, EFTGetSoftwareVerRequest.class, serializer, serializer);
		
		type1 = namespace;
		type2 = strings[73];
		QName qName30 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName30, EFTGetSoftwareVerResponse.class, serializer, serializer);

		type1 = namespace;
		type2 = strings[31];
		QName qName31 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName31, CtlsEMVConfigurationRequest.class, serializer, serializer);

		type1 = namespace;
		type2 = strings[3];
		QName qName32 = new QName(type1, type2);
		registry.mapTypes(strings[20], qName32, CtlsEMVConfigurationResponse.class, serializer, serializer);
	}
	/**
	 * Constructs a new EFTDatasetClient model instance.
	 */
	public EFTDatasetClient()
	{
		super(url, namespace, registry);
	}
	
	/**
	 * Method used to set the internal flag to indicate the client should be routing
	 * SOAP calls to the configured standby server.  The user can apply this by
	 * calling this method or alternatively, it will be applied internally when
	 * some of the local service calls fail.
	 */
	public void setStandbyMode()
	{
		standbyMode = true;
	}

	/**
	 * Invokes the web service to return the HotCard list
	 * @return the HotCard list as a {@link HotCardListResponse} parameter.
	 */
	public HotCardListResponse getHotList()
	{
		try {
			if (!standbyMode) {
				return (HotCardListResponse)super.a(null,null,null,strings[35]);
			} else {
				return (HotCardListResponse)super.a(null,null,null,strings[94],standbyUrl);
			}
		} catch(SOAPClientException sce) {
			logToFile("", sce);
			return null;
		}
	}
	
	/**
	 * Invokes the web service to return the HotCard list
	 * @return the HotCard list as a {@link HotCardListResponse} parameter.
	 */
	public HotCardListResponse getHotListAdditionsDeletions(int batchNum)
	{
		try {
			Integer batch = new Integer(batchNum); // restricted to int
			if (!standbyMode) {
				return (HotCardListResponse)super.a(batch,strings[78],Integer.class,strings[61]);
			} else {
				return (HotCardListResponse)super.a(batch,strings[86],Integer.class,strings[96],standbyUrl);
			}
		} catch(SOAPClientException sce) {
			logToFile("", sce);
			return null;
		}
	}

	/**
	 * Invokes the web service to return the Merchant Dataset
	 * @param obj input parameters.
	 * @return the Merchant dataset as a {@link EFTDatasetResponse} parameter.
	 */
	public EFTDatasetResponse getMerchantDataset(EFTDatasetRequest obj)
	{
		try {
			if (!standbyMode) {
				return (EFTDatasetResponse)super.a(obj, strings[19], EFTDatasetRequest.class,strings[84]);
			} else {
				return (EFTDatasetResponse)super.a(obj, strings[19], EFTDatasetRequest.class,strings[67],standbyUrl);
			}
		} catch(SOAPClientException sce) {
			logToFile("", sce);
			return null;
		}
	}

	/**
	 * Invokes the web service to return the Issuer Dataset
	 * @param obj input parameters.
	 * @return the Issuer dataset as a {@link EFTDatasetResponse} parameter.
	 */
	public EFTDatasetResponse getIssuerDataset(EFTDatasetRequest obj)
	{
		try {
			if (!standbyMode) {
				return (EFTDatasetResponse) super.a(obj,strings[19], EFTDatasetRequest.class,strings[80]);
			} else {
				return (EFTDatasetResponse) super.a(obj, strings[19], EFTDatasetRequest.class,strings[77],standbyUrl);
			}
		} catch(SOAPClientException sce) {
			logToFile("", sce);
			return null;
		}

	}
	/**
	 * Invokes the web service to return the Acquirer Dataset
	 * @param obj input parameters.
	 * @return the Acquirer dataset as a {@link EFTDatasetResponse} parameter.
	 */
	public EFTDatasetResponse getAcquirerDataset(EFTDatasetRequest obj)
	{
		try {
			if (!standbyMode) {
				return (EFTDatasetResponse)super.a(obj, strings[19], EFTDatasetRequest.class,strings[25]);
			} else {
				return (EFTDatasetResponse)super.a(obj, strings[19], EFTDatasetRequest.class,strings[1],standbyUrl);
			}
		} catch(SOAPClientException sce) {
			logToFile("", sce);
			return null;
		}
	}

	/**
	 * Invokes the web service to return the status of a currently downloading dataset
	 * @param obj input parameters.
	 * @return the status of a currently downloading dataset as a {@link EFTDatasetStatusResponse} parameter.
	 */
	public EFTDatasetStatusResponse getEFTDatasetStatus(EFTDatasetStatusRequest obj)
	{
		try {
			if (!standbyMode) {
				return (EFTDatasetStatusResponse)super.a(obj, strings[100], EFTDatasetStatusRequest.class,strings[11]);
			} else {
				return (EFTDatasetStatusResponse)super.a(obj, strings[100], EFTDatasetStatusRequest.class, strings[13],standbyUrl);
			}
		} catch(SOAPClientException sce) {
			logToFile("", sce);
			if (!standbyMode) {
				// retry the call using the standby url
				standbyMode = true;
				return getEFTDatasetStatus(obj);
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Invokes the web service to return the status of a currently downloading dataset
	 * @param obj parameters.
	 * @return the status of a currently downloading dataset as a {@link EFTDatasetStatusKeyResponse} parameter or null in case exception occurred
	 */
	public EFTDatasetStatusKeyResponse getEFTDatasetStatusKey(EFTDatasetStatusKeyRequest obj)
	{
		try {
			if (!standbyMode) {
				return (EFTDatasetStatusKeyResponse)super.a(obj, strings[88], EFTDatasetStatusKeyRequest.class,strings[29]);
			} else {
				EFTDatasetStatusKeyResponse ret = (EFTDatasetStatusKeyResponse)super.a(obj, strings[95], EFTDatasetStatusKeyRequest.class, strings[48],standbyUrl);
				// reset standby
				standbyMode = false;
				return ret;
			}
		} catch(SOAPClientException sce) {
			sce.printStackTrace();
			logToFile("", sce);
			if (!standbyMode) {
				// retry the call using the standby url
				standbyMode = true;
				return getEFTDatasetStatusKey(obj);
			}
			return null;
		}
	}

 
	/**
	 * Invokes the web service to return EMV configuration information for the selected group
	 * @param obj input parameters.
	 * @return the EMV configuration information for the selected group as a {@link EMVConfigurationResponse} parameter.
	 */
	public EMVConfigurationResponse getEMVConfiguration(EMVConfigurationRequest obj)
	{
		try {
			if (!standbyMode) {
				return (EMVConfigurationResponse)super.a(obj, strings[62], EMVConfigurationRequest.class,strings[68]);
			} else {
				return (EMVConfigurationResponse)super.a(obj, strings[62], EMVConfigurationRequest.class,strings[68],standbyUrl);
			}
		} catch(SOAPClientException sce) {
			logToFile("", sce);
			return null;
		}
	}

	/**
	 * Invokes the web service to do a PIN Reset
	 * @param obj input parameters.
	 * @return the result as a {@link Boolean} parameter (true for success, else false).
	 */
	public Boolean doAttendantPINReset(AttendantPINResetRequest obj)
	{
		try {
			if (!standbyMode) {
				return (Boolean)super.b(obj, strings[51], AttendantPINResetRequest.class,strings[65]);
			} else {
				return (Boolean)super.b(obj, strings[22], AttendantPINResetRequest.class,strings[34],standbyUrl);
			}
		} catch(SOAPClientException sce) {
			logToFile("", sce);
            return(new Boolean(false));	
		}
	}

	public TerminalSoftwareResponse getTerminalSoftware(TerminalSoftwareRequest obj)
	{
		try {
			if (!standbyMode) {
				return (TerminalSoftwareResponse) super.a(obj, strings[83], TerminalSoftwareRequest.class, strings[90]);
			} else {
				return (TerminalSoftwareResponse) super.a(obj, strings[12], TerminalSoftwareRequest.class, strings[24], standbyUrl);
			}
		} catch(SOAPClientException sce) {
			logToFile("", sce);
			return null;
		}
	}

	public PEDSoftwareResponse getPEDSoftware(PEDSoftwareRequest obj)
	{
		try {
			System.out.println(strings[81]);
			if (!standbyMode) {
				return (PEDSoftwareResponse) super.a(obj, strings[2], PEDSoftwareRequest.class, strings[93]);
			} else {
				return (PEDSoftwareResponse) super.a(obj, strings[16], PEDSoftwareRequest.class, strings[17], standbyUrl);
			}
		} catch(SOAPClientException sce) {
			logToFile("", sce);
			return null;
		}
	}

	public EFTKeyStatusResponse getKeyStatus(EFTKeyStatusRequest obj)
	{
		try {
			if (!standbyMode) {
				return (EFTKeyStatusResponse)super.a(obj, strings[57], EFTKeyStatusRequest.class,strings[6]);
			} else {
				EFTKeyStatusResponse ret = (EFTKeyStatusResponse)super.a(obj, strings[21], EFTKeyStatusRequest.class, strings[32],standbyUrl);
				// reset standby
				standbyMode = false;
				return ret;
			}
		} catch(SOAPClientException sce) {
			sce.printStackTrace();
			logToFile("", sce);
			if (!standbyMode) {
				// retry the call using the standby url
				standbyMode = true;
				return getKeyStatus(obj);
			}
			if (p != 0) {
				failureCount++; 
			}
			return null;
		}
	}

	public EFTKeyChangeResponse getKeyChange(EFTKeyChangeRequest obj)
	{
		try {
			if (!standbyMode) {
				return (EFTKeyChangeResponse)super.a(obj, strings[4], EFTKeyChangeRequest.class, strings[27]);
			} else {
				EFTKeyChangeResponse ret = (EFTKeyChangeResponse)super.a(obj, strings[9], EFTKeyChangeRequest.class, strings[10],standbyUrl);
				// reset standby
				standbyMode = false;
				return ret;
			}
		} catch(SOAPClientException sce) {
			sce.printStackTrace();
			logToFile("", sce);
			if (!standbyMode) {
				// retry the call using the standby url
				standbyMode = true;
				return getKeyChange(obj);
			}
			if (failureCount != 0) {
				p++;
			}
			return null;
		}
	}

	public EFTKeyChangeResponse getKeyChange(EFTKeyChangeRequestEx obj)
	{
		try {
			if (!standbyMode) {
				return (EFTKeyChangeResponse)super.a(obj, strings[63], EFTKeyChangeRequestEx.class, strings[10]);
			} else {
				EFTKeyChangeResponse ret = (EFTKeyChangeResponse)super.a(obj, strings[63], EFTKeyChangeRequestEx.class, strings[10],standbyUrl);
				// reset standby
				standbyMode = false;
				return ret;
			}
		} catch(SOAPClientException sce) {
			sce.printStackTrace();
			logToFile("", sce);
			if (!standbyMode) {
				// retry the call using the standby url
				standbyMode = true;
				return getKeyChange(obj);
			}
			return null;
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		} catch(Throwable e) {
			e.printStackTrace();
			throw e;
		}
	}

	public EMVConfigurationResponseEx getEMVConfiguration(EMVConfigurationRequestEx obj)
	{
		try {
			if (!standbyMode) {
				return (EMVConfigurationResponseEx)super.a(obj, strings[58], EMVConfigurationRequestEx.class,strings[43]);
			} else {
				return (EMVConfigurationResponseEx)super.a(obj, strings[58], EMVConfigurationRequestEx.class,strings[68],standbyUrl);
			}
		} catch(SOAPClientException sce) {
			sce.printStackTrace();
			logToFile("", sce);
			return null;
		}
	}

	public EFTDatasetStatusExResponse getEFTDatasetStatusEx(EFTDatasetStatusExRequest obj)
	{
		try {
			if (!standbyMode) {
				return (EFTDatasetStatusExResponse)super.a(obj, strings[5], EFTDatasetStatusExRequest.class,strings[71]);
			} else {
				return (EFTDatasetStatusExResponse)super.a(obj, strings[5], EFTDatasetStatusExRequest.class, strings[15],standbyUrl);
			}
		} catch(SOAPClientException sce) {
			logToFile("", sce);
			if (!standbyMode) {
				// retry the call using the standby url
				standbyMode = true;
				return getEFTDatasetStatusEx(obj);
			} else {
				return null;
			}
		}
	}

	public CtlsEMVConfigurationResponse getCtlsEMVConfiguration(CtlsEMVConfigurationRequest obj)
	{
		try {
			if (!standbyMode) {
				return (CtlsEMVConfigurationResponse) super.a(obj, strings[56], CtlsEMVConfigurationRequest.class,strings[37]);
			} else {
				return (CtlsEMVConfigurationResponse) super.a(obj, strings[31], CtlsEMVConfigurationRequest.class, strings[98],standbyUrl);
			}
		} catch(SOAPClientException sce) {
			logToFile("", sce);
			return null;
		}
	}
    /**
     * Logging hook for failed service calls; currently does nothing.
     * @param msg message
     * @param e the exception
     */
    private void logToFile(String msg, Exception e) {
    }


static {
	String[] values = new String[101];
	int count = 0;
	String temp = "";
	int localInt = temp.length();
	char particle = 32; // length of the first encoded chunk
	int i = -1;
	boolean secondBlock = false;
    while(true){
    	i++;
    	char words [] = temp.substring(i, i + particle).toCharArray();
    	int j = 0;
    	// each chunk is decoded at least once, even a single character
    	do {
    		switch(j % 7){
    		case 0: words[j] = (char)(words[j] ^ 'l'); break; case 1: words[j] = (char)(words[j] ^ 'h'); break; case 2: words[j] = (char)(words[j] ^ 'K'); break;
    		case 3: words[j] = (char)(words[j] ^ 'B'); break; case 4: words[j] = (char)(words[j] ^ '`'); break; case 5: words[j] = (char)(words[j] ^ 14); break;
    		default: words[j] = (char)(words[j] ^ '='); break;}
    		j++;
    	} while (j < words.length);
    	values[count++] = new String(words).intern();
    	if ((i += particle) < localInt) {
    		particle = temp.charAt(i); // length of the next chunk
    		continue;
    	}
    	if (secondBlock) {
    		break;
    	}
    	secondBlock = true;
    	temp = "";
    	localInt = temp.length();
    	particle = 9;
    	i = -1;
    }
	strings = values;
	registry = new SOAPMappingRegistry();
	serializer = new BeanSerializer();
	namespace = "";
	url = "";
	standbyUrl = "";
	loadProperties();
	initialiseMapping();
}

 private static final String[] strings;
 
}
