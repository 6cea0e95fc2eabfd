/*
 * Ties a kernel to one device connection. The constructor builds the connection and terminal
 * details from the connection detail, and getPaymentKernelInterface hands out one of three
 * factories on demand. Each factory is created on its first request and then cached, so later
 * calls for the same kind return the same object. All three share the single PedConnection and
 * TerminalInfo built here. The constructor also tags the logging context with the gateway terminal
 * id and the instance id.
 */
package com.torbetix.wpk.logic.integration;

import com.torbetix.wpk.common.objects.TerminalInfo;
import com.torbetix.wpk.logic.factories.HelperCommandsFactory;
import com.torbetix.wpk.logic.factories.PaymentKernelIntegrationFactory;
import com.torbetix.wpk.logic.factories.PaymentLogicFactory;
import com.torbetix.wpk.logic.factories.PedConfigurationFactory;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpk.physical.comm.PedConnectionFactory;
import com.torbetix.wpk.physical.comm.objects.DeviceConnectionDetail;
import com.torbetix.wpt.commons.logging.WpLoggerContext;

public class PaymentKernelIntegration {

    private final PedConnection pedConnection;
    /**
     * Declared as the common factory type; each of the three fields holds one concrete factory,
     * created lazily by its getter below.
     */
    private PaymentKernelIntegrationFactory pedConfigurationFactory;
    private PaymentKernelIntegrationFactory paymentLogicFactory;
    private PaymentKernelIntegrationFactory helperCommandsFactory;
    /**
     * Stays null unless both the instance id and the terminal id are present, and the factories
     * then receive null.
     */
    private TerminalInfo terminalInfo;

    /**
     * <p>
     * Initialize the instance of {@link PaymentKernelIntegration} with the parameters.
     * </p>
     *
     * @param deviceConnectionDetail as parameter
     */
    public PaymentKernelIntegration(DeviceConnectionDetail deviceConnectionDetail) {

        if (deviceConnectionDetail.getInstanceId() != null && deviceConnectionDetail.getTerminalId() != null) {
            terminalInfo = new TerminalInfo(deviceConnectionDetail.getTerminalId(), deviceConnectionDetail.getInstanceId(), "");
        }

        this.pedConnection = new PedConnectionFactory().getPedConnection(deviceConnectionDetail);
        // The logging parameters are set from the connection detail whether or not terminalInfo
        // was built.
        WpLoggerContext.setParam("gatewayTid", deviceConnectionDetail.getTerminalId());
        WpLoggerContext.setParam("instanceId", deviceConnectionDetail.getInstanceId());
    }

    /**
     * <P>
     * Initiates the payment kernel interface.
     * </P>
     *
     * @param kernelInterface {@link KernelInterface}
     * @return {@link PaymentKernelIntegrationFactory}
     */
    public PaymentKernelIntegrationFactory getPaymentKernelInterface(KernelInterface kernelInterface) {

        switch (kernelInterface) {
            case PEDCONFIGURATION:
                return getPedConfigurationFactory();
            case PAYMENTLOGIC:
                return getPaymentLogicFactory();
            case HELPERCOMMANDS:
                return getHelperCommandsFactory();
            // A constant not matched above fails here with an exception instead of returning null.
            default:
                throw new UnsupportedOperationException("Operation is not permitted");
        }

    }

    private PaymentKernelIntegrationFactory getPedConfigurationFactory() {
        if (pedConfigurationFactory == null) {
            pedConfigurationFactory = new PedConfigurationFactory(pedConnection, terminalInfo);
        }

        return pedConfigurationFactory;
    }

    private PaymentKernelIntegrationFactory getPaymentLogicFactory() {
        if (paymentLogicFactory == null) {
            paymentLogicFactory = new PaymentLogicFactory(pedConnection, terminalInfo);
        }

        return paymentLogicFactory;
    }

    private PaymentKernelIntegrationFactory getHelperCommandsFactory() {
        if (helperCommandsFactory == null) {
            helperCommandsFactory = new HelperCommandsFactory(pedConnection, terminalInfo);
        }

        return helperCommandsFactory;
    }

}
