/*
 * Computes a 16-bit CRC with polynomial 0x1021 and initial value 0 over the first usDataLen bytes,
 * feeding each byte's bits from most significant first. A null array gives 0.
 */
package com.bradalin.utils;

public class Crc16Util {

    public static int GetCrc16(byte[] puchMsg, int usDataLen) {
        if (puchMsg == null) {
            return 0;
        }
        int wCRCin = 0x0000;
        int wCPoly = 0x1021;
        int i = 0;
        while (usDataLen-- != 0) {
            int wChar = puchMsg[i++];
            for (int bit = 0x80; bit != 0x00; bit /= 2) {
                wCRCin *= 2;
                if ((wCRCin & 0x10000) != 0) {
                    // XOR with 0x11021 clears the carried-out bit 16 and applies the polynomial,
                    // which keeps the value within 16 bits.
                    wCRCin = (wCRCin ^ 0x11021);
                    wCRCin &= ~0;
                }

                if ((wChar & bit) != 0) {
                    wCRCin = (wCRCin ^ wCPoly);
                }
            }
        }
        return wCRCin;
    }
}
