/*
 * Builds signed POST parameters: keys are kept in sorted order, and a random nonceStr and a
 * millisecond timestamp are added. The signature is the MD5 of every pair joined as "key=value&"
 * followed by "token=" and the token, and the token itself is never sent.
 */
package com.belravel.meiliaoshi.utils;

import com.lidroid.xutils.http.RequestParams;

import java.util.Map;
import java.util.TreeMap;

public class RequestParamsSecret {
    /**
     * TreeMap sorts the keys, which keeps the signed string in a fixed order; adding a key twice
     * keeps only the last value.
     */
    private  Map<String,String> ownMap = new TreeMap<String,String>();
    private String token;

    public RequestParamsSecret(String token) {
        this.token = token;
    }

    public void addBodyParameter(String key,String value){
        ownMap.put(key,value);
    }

    public RequestParams getSecretParams(){
        // Every call replaces the nonce and timestamp, so calling this twice gives two different
        // signatures.
        ownMap.put("nonceStr", RandomString.getRandomString(10));
        ownMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        RequestParams ListForSign = new RequestParams();
        StringBuilder tmpStr = new StringBuilder();

        for (Map.Entry<String,String> em : ownMap.entrySet()) {
            String key = em.getKey();
            String value = em.getValue();
            ListForSign.addBodyParameter(key,value);
            tmpStr.append(key).append("=").append(value).append("&");
        }
        // For example, with cityId=1, the signed text is
        // "cityId=1&nonceStr=<n>&timestamp=<t>&token=<token>".
        tmpStr.append("token=" + token);
        String signLocal = MD5.MD5(tmpStr.toString());
        ListForSign.addBodyParameter("sign", signLocal);
        return ListForSign;
    }
}
