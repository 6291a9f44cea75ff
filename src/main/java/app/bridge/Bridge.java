package app.bridge;

/**
 * What a bridge factory hands out.
 */
public interface Bridge {
}
