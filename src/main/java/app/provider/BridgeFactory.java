/*
 * Supplies the bridge used by the base factory: each call to create returns a new DefaultBridge
 * instance.
 */
package app.provider;

import app.bridge.Bridge;
import app.bridgeimpl.DefaultBridge;
import app.factory.BaseBridgeFactory;

public class BridgeFactory extends BaseBridgeFactory {
    @Override
    public Bridge create() {
        return new DefaultBridge();
    }
}
