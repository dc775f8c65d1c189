/*
 * Request whose method is always HTTP PUT; it passes the client, host, path and body to the
 * superclass unchanged.
 */
package net.rentarex;

import lib.client.sdk.android.HttpClient;
import lib.client.sdk.android.net.http.HttpMethod;
import lib.client.sdk.android.net.http.RequestBody;

public class PutRequest extends Request {

    public PutRequest(HttpClient httpClient, String host, String path, RequestBody requestBody) {
        super(httpClient, host, path, requestBody, HttpMethod.PUT);
    }
}
