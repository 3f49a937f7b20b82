/*
 * Empty marker interface: implementing it adds no methods or behaviour.
 */
package ads.core;

public interface AdEventMarker {
}
