/*
 * Loads and tracks one interactive ad for a placement. loadAd waits for the advertising id, then
 * RemoteConfigLoader fetches a PromoItem, and LoadListener or RemoteLoadListener fill adData and
 * adResponse before telling the listener. isReady needs both of these, a non-empty detail URL, and
 * no close. trackEvent logs statistics events whose fields depend on which of these values are
 * present.
 */
package ads.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.UUID;

public class InteractiveAd {

    /**
     * Base for load_time in trackEvent; while it is 0, the logged value is the full current epoch
     * milliseconds.
     */
    public long startTime = 0;
    public final String requestId = UUID.randomUUID().toString();
    /**
     * success and setV use -1 for "not yet set", and trackEvent then omits the matching fields.
     */
    public int success = -1;
    public int setV = -1;
    public String ip;
    public final InteractiveListener listener;
    public final String placementId;
    public PromoItem adData;
    public final Context context;
    public MediaInfo adResponse;
    public boolean ready;
    public boolean shown;
    public long endTime;
    public boolean closed;
    public boolean openFailed;

    /**
     * setV is recomputed on every call from whether adResponse.info is empty. v_success, v_ip and
     * target_local are added only when setV is 1 and both adData and adResponse exist. Exceptions
     * are swallowed, so a logging failure does not reach the caller.
     */
    public final void trackEvent(String eventName,String msg){
        try {
            if(adResponse != null){
                if(!TextUtils.isEmpty(adResponse.info)){
                    setV = 1;
                }else {
                    setV = 0;
                }
            }
            HashMap<String, String> values = new HashMap<>();
            values.put("placement_id", placementId);
            values.put("ccrequest_id",requestId);
            if(msg != null)
                values.put("error_msg",msg);
            // load_time is the elapsed milliseconds since startTime and is added only for
            // url_visit and load_fail; for example, startTime 1000 and now 3500 give "2500".
            if(eventName.equals("url_visit") || eventName.equals("load_fail"))
                values.put("load_time",String.valueOf(System.currentTimeMillis() - startTime));
            if(adData != null) {
                values.put("game_name", adData.name);
                if (adResponse != null) {
                    if(setV != -1)
                        values.put("set_v", String.valueOf(setV));
                    if(setV == 1){
                        if(success != -1)
                            values.put("v_success", String.valueOf(success));
                        if(ip != null)
                            values.put("v_ip", ip);
                        if(!TextUtils.isEmpty(adResponse.language))
                            values.put("target_local", adResponse.language);
                    }
                }
            }
            StatsReporter.getInstance().log(eventName, "6", values);
        }catch (Exception e){
        }
    }

    /**
     * success becomes 1 only when ip is non-empty, adResponse.info is non-empty, and
     * adData.subtitle is set and differs from ip; otherwise it becomes 0. adResponse and adData
     * must already be non-null.
     */
    public static void setIpAndCheck(InteractiveAd adManager, String ip){
        adManager.ip = ip;
        if(!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(adManager.adResponse.info) && adManager.adData.subtitle != null && !adManager.adData.subtitle.equals(ip)){
            adManager.success = 1;
        }else {
            adManager.success = 0;
        }
    }

    public boolean isReady() {
        return adData != null && adResponse != null && !TextUtils.isEmpty(adData.detailUrl) && !closed;
    }

    public final void loadAd(String appId, String placementId) {
        // The request is deferred until AdvertisingId invokes the listener with an id.
        AdvertisingId.instance.addListener(id -> requestAd(appId, placementId, id));
    }

    public InteractiveAd(Context context, String placementId, InteractiveListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    private void requestAd(String appId, String placementId, String advertisingId) {
        // A new loader is made for each request, and its result arrives in LoadListener, which
        // fills adData and adResponse.
        RemoteConfigLoader configLoader = new RemoteConfigLoader(context, appId, placementId);
        configLoader.load(new LoadListener(this));
    }

    /**
     * Sets the flag and returns the same value, so a caller can assign and test in one expression.
     */
    public static boolean setReady(InteractiveAd ad, boolean ready) {
        ad.ready = ready;
        return ready;
    }

    public static boolean setShown(InteractiveAd ad, boolean shown) {
        ad.shown = shown;
        return shown;
    }

    public void notifyLoadFail(int code, String error) {
        if (listener != null) listener.onInteractiveLoadFail(code, error);
    }


}
