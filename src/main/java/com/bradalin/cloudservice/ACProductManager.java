/*
 * Fetches product descriptions from the "zc-product" service, either all products or the one
 * product for a subDomain. Each method sends an ACMsg whose context is empty or the subDomain. It
 * then decodes the raw response payload with Gson into a private holder class and passes the
 * unwrapped value to the caller.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACMsg;
import com.bradalin.service.ACProduct;
import com.bradalin.service.ACProductMgr;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class ACProductManager extends ACBaseManager implements ACProductMgr {

    public static final String TAG = "ACProductManager";

    ACProductManager() {
        // The sending paths here do not check login first.
        super("zc-product", 1, false);
    }

    @Override
    public void fetchAllProducts(final PayloadCallback<List<ACProduct>> callback) {
        ACMsg req = new ACMsg();
        req.setName("getDomainProduct");
        req.setContext("");
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The payload is decoded with the default charset. Arrays.asList returns a
                // fixed-size list backed by the products array, so callers cannot add to or remove
                // from it.
                AllProductResponse allProductResponse = new Gson().fromJson(new String(resp.getPayload()), AllProductResponse.class);
                callback.success(Arrays.asList(allProductResponse.products));
            }
        });
    }

    @Override
    public void fetchProduct(String subDomain, final PayloadCallback<ACProduct> callback) {
        ACMsg req = new ACMsg();
        req.setName("getProduct");
        req.setContext(subDomain);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
               ProductResponse productResponse = new Gson().fromJson(new String(resp.getPayload()), ProductResponse.class);
               callback.success(productResponse.product);
            }
        });
    }

    /**
     * Gson fills this private field by reflection from the top-level "product" key of the
     * response; the holder below reads "products" the same way.
     */
    private class ProductResponse {

        private ACProduct product;

    }

    private class AllProductResponse {

        private ACProduct[] products;

    }
}
