package net.rentarex;

/**
 * The cache settings a RequestState is built with.
 */
public class CacheSettings {
}
