/*
 * Empty interface that implementers such as NetVideoPlayerRef use to mark themselves.
 */
package ads.core;

public interface PlayerTarget {

}
