// Stand-in for lib.client.sdk.android.net.http.RequestBody (an HTTP client SDK): the type net.rentarex.PutRequest names.
package lib.client.sdk.android.net.http;

public class RequestBody {
}
