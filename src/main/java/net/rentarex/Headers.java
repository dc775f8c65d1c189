package net.rentarex;

/**
 * The headers a RequestState is built with.
 */
public class Headers {
}
