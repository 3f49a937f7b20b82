/*
 * Declares no members; it only marks instances as Serializable.
 */
package ads.core;

import java.io.Serializable;

public class RequestPayload implements Serializable {
}
