/*
 * Configures through the LTLink fetched in the constructor: start calls startGuidance and then
 * startLink with the password and AC.context, and stop ends the link after the base stop.
 */
package com.bradalin.activator;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.longthink.api.LTLink;

/**
 * LTLink方式的配网
 */
public class QCLTLinkActivator extends ACDeviceActivator {
    private LTLink ltLink;
    public QCLTLinkActivator() {
        ltLink = LTLink.getInstance();
    }
    @Override
    public void startSmartConfig(String ssid, String password, int timeout_ms) {
        ltLink.startGuidance(AC.context);
        ltLink.startLink(null, password,null, AC.context);
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        ltLink.stopLink();
    }
}
