/*
 * Holds process-wide configuration in static fields: names and versions of the cloud services, the
 * current mode and region, timeouts, and keys for stored user credentials. The address getters
 * read mode and region on each call and pick the matching endpoint, so setMode, setRegional and
 * setRouterAddr affect every later lookup by any caller. Test mode takes precedence over region in
 * all three getters.
 */
package com.bradalin.common;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.LogUtil;

public class ACConfiguration {

    public static final int BIND_SERVICE_VERSION = 1;
    public static final String BIND_SERVICE_NAME = "zc-bind";

    public static final int BLOBSTORE_SERVICE_VERSION = 1;
    public static final String BLOBSTORE_SERVICE_NAME = "zc-blobstore";

    public static final int ACCOUNT_SERVICE_VERSION = 1;
    public static final String ACCOUNT_SERVICE_NAME = "zc-account";

    public static final int PM25_SERVICE_VERSION = 1;
    public static final String PM25_SERVICE_NAME = "zc-pm25";

    public static final int FEEDBACK_SERVICE_VERSION = 1;
    public static final String FEEDBACK_SERVICE_NAME = "zc-feedback";

    public static final int RANKING_SERVICE_VERSION = 1;
    public static final String RANKING_SERVICE_NAME = "zc-ranking";

    public static final int TIMER_SERVICE_VERSION = 1;
    public static final String TIMER_SERVICE_NAME = "zc-timer-task";

    public static final int PRODUCT_SERVICE_VERSION = 1;
    public static final String PRODUCT_SERVICE_NAME = "zc-product";

    public static final int OTA_SERVICE_VERSION = 1;
    public static final String OTA_SERVICE_NAME = "zc-ota";

    public static final int WAREHOUSE_SERVICE_VERSION = 1;
    public static final String WAREHOUSE_SERVICE_NAME = "zc-warehouse";

    private static final String ONLINE_ROUTER_ADDR_CHINA = "router.ablecloud.cn";
    private static final String ONLINE_ROUTER_ADDR_SOUTHEAST = "earouter.ablecloud.cn";
    private static final String ONLINE_ROUTER_ADDR_NORTH_AMERICA = "usrouter.ablecloud.cn";
    private static final String ONLINE_ROUTER_ADDR_CENTRAL_EUROPE = "eurouter.ablecloud.cn";


    private static final String ONLINE_APP_GATEWAY_ADDR_CHINA = "https://ws.ablecloud.cn:9006";
    private static final String ONLINE_APP_GATEWAY_ADDR_SOUTHEAST = "https://eaws.ablecloud.cn:9006";
    private static final String ONLINE_APP_GATEWAY_ADDR_EAST_CHINA = "https://ecws.ablecloud.cn:9006";
    private static final String ONLINE_APP_GATEWAY_ADDR_NORTH_AMERICA = "https://usws.ablecloud.cn:9006";
    private static final String ONLINE_APP_GATEWAY_ADDR_CENTRAL_EUROPE = "https://euws.ablecloud.cn:9006";

    /**
     * Defaults are production mode and the China region until the setters change them.
     */
    private static int MODE = AC.PRODUCTION_MODE;
    private static int REGIONAL = AC.REGIONAL_CHINA;
    /**
     * Used by ACHelper as the timeout placed in every request signature.
     */
    public static int AUTH_TIMEOUT = 300;

    public static int CONNECT_TIMEOUT = 5;
    public static int READ_TIMEOUT = 5;

    /**
     * Sandbox host used only in test mode; the router getters add port 9005 to it and the gateway
     * getter port 9006.
     */
    private static String SANDBOX_ROUTER_ADDR = "test.ablecloud.cn";

    /**
     * Test mode also turns debug logging on and any other mode turns it off, so calling setMode
     * with a non-test value silences debug output.
     */
    public static void setMode(int mode){MODE = mode;
        if(mode == AC.TEST_MODE) {
            LogUtil.setDebug(true);
        }else{
            LogUtil.setDebug(false);
        }
    }
    public static void setRegional(int regional){
        REGIONAL = regional;
    }
    public static int getMode(){return MODE;}
    public static int getRegional(){return REGIONAL;}

    public static void setRouterAddr(String routerAddr) {
        SANDBOX_ROUTER_ADDR = routerAddr;
    }

    /**
     * Regions are checked in the order central Europe, North America, Southeast Asia; any other
     * value, including East China, falls back to the China router.
     */
    public static String getRouterAddr() {
        if(getMode() == AC.TEST_MODE){
            return "https://"+ SANDBOX_ROUTER_ADDR +":9005";
        }
        if(getRegional() == AC.REGIONAL_CENTRAL_EUROPE)
            return "https://"+ ONLINE_ROUTER_ADDR_CENTRAL_EUROPE+":9005";
        if(getRegional() == AC.REGIONAL_NORTH_AMERICA)
            return "https://"+ ONLINE_ROUTER_ADDR_NORTH_AMERICA+":9005";
        if(getRegional() == AC.REGIONAL_SOUTHEAST_ASIA){
            return "https://"+ ONLINE_ROUTER_ADDR_SOUTHEAST+":9005";
        }
        return "https://"+ ONLINE_ROUTER_ADDR_CHINA;
    }

    /**
     * Same region order and fallback as getRouterAddr, with every result carrying port 9005.
     */
    public static String getHttpsRouterAddr() {
        if(getMode() == AC.TEST_MODE){
            return "https://"+ SANDBOX_ROUTER_ADDR +":9005";
        }
        if(getRegional() == AC.REGIONAL_CENTRAL_EUROPE)
            return "https://"+ ONLINE_ROUTER_ADDR_CENTRAL_EUROPE+":9005";
        if(getRegional() == AC.REGIONAL_NORTH_AMERICA)
            return "https://"+ ONLINE_ROUTER_ADDR_NORTH_AMERICA+":9005";
        if(getRegional() == AC.REGIONAL_SOUTHEAST_ASIA){
            return "https://"+ ONLINE_ROUTER_ADDR_SOUTHEAST+":9005";
        }
        return "https://"+ ONLINE_ROUTER_ADDR_CHINA+":9005";
    }

    /**
     * Unlike the router getters, the gateway lookup distinguishes East China; unknown region
     * values get the China gateway, and the production gateway constants already include their
     * port.
     */
    public static String getAppGatewayAddr() {
        if(getMode() == AC.TEST_MODE)
            return "https://"+ SANDBOX_ROUTER_ADDR +":9006";
        if(getRegional() == AC.REGIONAL_SOUTHEAST_ASIA)
            return ONLINE_APP_GATEWAY_ADDR_SOUTHEAST;
        if(getRegional() == AC.REGIONAL_EAST_CHINA)
            return ONLINE_APP_GATEWAY_ADDR_EAST_CHINA;
        if(getRegional() == AC.REGIONAL_NORTH_AMERICA)
            return ONLINE_APP_GATEWAY_ADDR_NORTH_AMERICA;
        if(getRegional() == AC.REGIONAL_CENTRAL_EUROPE)
            return ONLINE_APP_GATEWAY_ADDR_CENTRAL_EUROPE;
        return ONLINE_APP_GATEWAY_ADDR_CHINA;
    }

    /**
     * Keys for the user id, token and refresh token and their expiry times, each beginning with
     * KEY_HEAD.
     */
    public final static String KEY_HEAD = "ablecloud_private";
    public final static String KEY_USERID = "ablecloud_private_userId";
    public final static String KEY_TOKEN_EXPIRE = "ablecloud_private_token_expire";
    public final static String KEY_TOKEN = "ablecloud_private_token";
    public final static String KEY_REFRESH_TOKEN = "ablecloud_private_refresh_token";
    public final static String KEY_REFRESH_TOKEN_EXPIRE = "ablecloud_private_fefresh_token_expire";
}
