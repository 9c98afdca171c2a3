/*
 * Packs a product id, an int IP and a six-byte BSSID between fixed head and tail markers into an
 * 18-byte record. The constructor turns colon-separated BSSID text into bytes, and getBytes writes
 * the fields in declaration order.
 */
package com.belderix.easylink;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class EasyLinkUserInfo {
    public static final short USER_INFO_HEAD = 0x4B53;
    protected short head = USER_INFO_HEAD;
    public int product_id;
    public int ip;
    public byte Bssid[] = new byte[6];

    public static final short USER_INFO_TAIL = 0x4C42;
    protected short tail = USER_INFO_TAIL;

    public EasyLinkUserInfo(String bssid,int ip,int product_id) {
        this.ip = ip;
        this.product_id = product_id;
        // Dropping the colons turns "AA:BB:CC:DD:EE:FF" into twelve hex digits, which decode to
        // the six bytes the layout expects.
        String bssidHex = bssid.replace(":","");
        this.Bssid = hexStr2Bytes(bssidHex);
    }

    /**
     * 字符串转换到字节数组
     * @param src
     * @return
     */
    private static byte[] hexStr2Bytes(String src) {
        /*对输入值进行规范化整理*/
        src = src.trim().replace(" ", "").toUpperCase(Locale.US);
        //处理值初始化
        int m=0,n=0;
        int iLen=src.length()/2; //计算长度
        byte[] ret = new byte[iLen]; //分配存储空间

        // Each pair of characters becomes one byte: "AA" decodes to 0xAA, stored as -86. An odd
        // final character is ignored, and a non-hex pair throws NumberFormatException.
        for (int i = 0; i < iLen; i++){
            m=i*2+1;
            n=m+1;
            ret[i] = (byte) (Integer.decode("0x"+ src.substring(i*2, m) + src.substring(m,n)) & 0xFF);
        }
        return ret;
    }

    public int getByteSize() {
        return 18;//head(2bytes) + productId(4bytes) + ip(4bytes) + bssid(6bytes)  + tail(2bytes)
    }

    public byte[] getBytes() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(getByteSize());
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort(head);
        byteBuffer.putInt(product_id);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.putInt(ip);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(Bssid);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort(tail);
        return byteBuffer.array();
    }

    @Override
    public String toString() {
        return new String(getBytes());
    }
}
