/*
 * Gives subclasses the screen they drive as host, set once at construction.
 */
package app.webbridge;

import app.bridge.BridgeHost;

/**
 * Base of the presenters that drive a bridge screen.
 */
public abstract class BasePresenter {

    protected final BridgeHost host;

    protected BasePresenter(BridgeHost host) {
        this.host = host;
    }
}
