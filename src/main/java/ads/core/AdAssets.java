/*
 * Serializable holder for two lists, images and videos, each starting as an empty ArrayList.
 */
package ads.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdAssets implements Serializable {
    public List<RequestPayload> images = new ArrayList<>();
    public List<ResponsePayload> videos = new ArrayList<>();
}
