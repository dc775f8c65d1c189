package net.rentarex;

/**
 * The request listener a RequestState holds.
 */
public interface RequestListener {
}
