package net.rentarex;

/**
 * The encoder a RequestState holds.
 */
public interface Encoder {
}
