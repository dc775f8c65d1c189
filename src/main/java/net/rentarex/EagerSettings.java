package net.rentarex;

/**
 * The eager settings a RequestState is built with.
 */
public class EagerSettings {
}
