package com.belderix.easylink_plus;

import standin.device.Provisioning;

/**
 * Stand-in for the EasyLink plus library (not served): transmitSettings sends the Wi-Fi name,
 * password and the user info block through {@link Provisioning} until stopTransmitting.
 */
public class EasyLink_plus {
    private static EasyLink_plus instance;
    private boolean smallMtu;
    private Provisioning.Sender sender;

    public static synchronized EasyLink_plus getInstence() {
        if (instance == null) {
            instance = new EasyLink_plus();
        }
        return instance;
    }

    public void setSmallMtu(boolean smallMtu) {
        this.smallMtu = smallMtu;
    }

    public synchronized void transmitSettings(byte[] ssid, byte[] password, byte[] userInfo) {
        stopTransmitting();
        // Small-MTU mode sends the frames more slowly.
        sender = Provisioning.send("MXLegacy", new String(ssid), new String(password), userInfo, 0, smallMtu ? 200 : 100);
    }

    public synchronized void stopTransmitting() {
        if (sender != null) {
            sender.halt();
        }
    }
}
