package com.jalvono.agilebio.lcstoragemanagerv2;

import java.util.HashMap;

/**
 * One request for HttpRequest: the method type (1, GET, the only one the app sends), the URL and
 * the params, which go out as request headers.
 */
public class HttpCall {

    private int methodtype;
    private String url;
    private HashMap<String, String> params;

    public void setMethodtype(int methodtype) {
        this.methodtype = methodtype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
