/*
 * Declares no members; instances only gain Serializable through it.
 */
package ads.core;

import java.io.Serializable;

public class ResponsePayload implements Serializable {
}
