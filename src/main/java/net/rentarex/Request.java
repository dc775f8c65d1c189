/*
 * Groups what is needed to send one request: the client, host, path, body and method. Values are
 * stored as given, with no null checks.
 */
package net.rentarex;

import lib.client.sdk.android.HttpClient;
import lib.client.sdk.android.net.http.HttpMethod;
import lib.client.sdk.android.net.http.RequestBody;

/**
 * A request: the client that sends it, the host, the path, the body and the method. All fields
 * are final, so a request is fixed once built.
 */
public class Request {

    public final HttpClient httpClient;
    public final String host;
    public final String path;
    public final RequestBody requestBody;
    public final HttpMethod method;

    public Request(HttpClient httpClient, String host, String path, RequestBody requestBody, HttpMethod method) {
        this.httpClient = httpClient;
        this.host = host;
        this.path = path;
        this.requestBody = requestBody;
        this.method = method;
    }
}
