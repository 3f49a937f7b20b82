/*
 * Receives a tagged response or error, each with a result code.
 */
package ads.core;

/** 事件上报接口*/
public interface EventReporter {
    void onEvent(String tag,String response,int resCode);

    void onError(String tag,String error,int resCode);
}
