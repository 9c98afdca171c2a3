package com.AI6060H;

import standin.device.Provisioning;

import java.nio.ByteBuffer;

/**
 * Stand-in for the AI6060H vendor's smart config sender (the vendor's library is not served): the
 * thread sends the Wi-Fi name and password through {@link Provisioning} until told to exit.
 */
public class SendUdpThread extends Thread {
    private final String ssid;
    private final String password;
    private final int phoneIp;
    private volatile boolean exitProcess;
    private volatile Provisioning.Sender sender;

    public SendUdpThread(String ssid, String password, int phoneIp) {
        this.ssid = ssid;
        this.password = password;
        this.phoneIp = phoneIp;
    }

    @Override
    public void run() {
        if (exitProcess) {
            return;
        }
        sender = Provisioning.send("AI6060H", ssid, password, ByteBuffer.allocate(4).putInt(phoneIp).array(), 0);
        if (exitProcess) {
            sender.halt();
        }
    }

    public void setExitProcess(boolean exitProcess) {
        this.exitProcess = exitProcess;
        if (exitProcess && sender != null) {
            sender.halt();
        }
    }
}
