package ads.core;

/** 事件上报接口*/
public interface EventReporter2 {
    /**
     * Callback for reporting events and errors, each keyed by a tag.
     */
    void onEvent(String tag,String event,int error);

    void onError(String tag,String place,int msg);
}
