package ads.core;

/**
 * BridgeHost
 * - marker type for the activity that hosts AdJsBridge
 */
public interface BridgeHost {
}
