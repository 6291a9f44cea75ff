package app.bridgeimpl;

import app.bridge.Bridge;

/**
 * The bridge BridgeFactory supplies by default.
 */
public class DefaultBridge implements Bridge {
}
