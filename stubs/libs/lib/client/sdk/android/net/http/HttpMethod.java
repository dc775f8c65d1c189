// Stand-in for lib.client.sdk.android.net.http.HttpMethod (an HTTP client SDK): the methods named.
package lib.client.sdk.android.net.http;

public enum HttpMethod {
    PUT
}
