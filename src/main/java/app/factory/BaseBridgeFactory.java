package app.factory;

import app.bridge.Bridge;

/**
 * A factory of bridges; subclasses choose the implementation.
 */
public abstract class BaseBridgeFactory {
    public abstract Bridge create();
}
