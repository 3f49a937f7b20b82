/*
 * Declares no members; it exists only as a Serializable type.
 */
package ads.core;

import java.io.Serializable;

public class RuleItem implements Serializable {
}
