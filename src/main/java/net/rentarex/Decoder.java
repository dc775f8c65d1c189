package net.rentarex;

/**
 * The decoder a RequestState holds.
 */
public interface Decoder {
}
