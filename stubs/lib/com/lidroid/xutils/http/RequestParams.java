// Stand-in for xUtils 2 RequestParams: carries the request body entity.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

/**
 * This stub holds only a body entity; xUtils also takes query parameters and headers.
 */
public class RequestParams {

    private HttpEntity bodyEntity;

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
