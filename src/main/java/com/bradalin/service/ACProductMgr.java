package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;

import java.util.List;

/**
 * Products (sub domains) of the major domain.
 */
public interface ACProductMgr {
    void fetchAllProducts(PayloadCallback<List<ACProduct>> callback);

    void fetchProduct(String subDomain, PayloadCallback<ACProduct> callback);
}
