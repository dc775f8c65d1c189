/*
 * Holds the fixed settings of one request: its expiry time, encoder, decoder, listener, headers
 * and cache settings, all final once constructed.
 */
package net.rentarex;

public class RequestState {

    public final long expiresAt;
    public final Encoder encoder;
    public final Decoder decoder;
    public final RequestListener listener;
    public final Headers headers;
    public final CacheSettings cache;

    public RequestState(long expiresAt, Encoder encoder, Decoder decoder, RequestListener listener, Headers headers, CacheSettings cache, EagerSettings eager, int timeoutInSeconds, int maxRetries) {
        this.expiresAt = expiresAt;
        this.encoder = encoder;
        this.decoder = decoder;
        this.listener = listener;
        this.headers = headers;
        this.cache = cache;
    }

    /**
     * Strict comparison, so a state is still valid at the exact expiry instant: with expiresAt
     * 1000, now 1000 gives false and 1001 gives true. now must use the same time unit as
     * expiresAt.
     */
    public boolean isExpired(long now) {
        return expiresAt < now;
    }
}
