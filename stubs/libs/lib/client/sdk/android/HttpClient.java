// Stand-in for lib.client.sdk.android.HttpClient (an HTTP client SDK): the type net.rentarex.PutRequest names.
package lib.client.sdk.android;

public class HttpClient {
}
