/*
 * Sends a GET to one tracking URL on the IO pool and passes the outcome to an optional reporter.
 * The URL itself is the tag for both the event and the error.
 */
package ads.core;

/**
 * Hits one tracking URL on the IO pool and tells the reporter how it went.
 */
public class InfoFetcher implements HttpRequest.Callback {
    public final InfoUrl info;
    public final EventReporter reporter;

    public InfoFetcher(InfoUrl info, EventReporter reporter) {
        this.info = info;
        this.reporter = reporter;
    }

    public void start() {
        HttpRequest request = new HttpRequest(info.url, HttpRequest.HttpMethod.GET);
        request.listener = this;
        // start returns right away; the result arrives later through the callbacks below.
        TaskRunner.executeIo(request);
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        // With no reporter the URL is still hit, but nothing is reported.
        if (reporter != null) reporter.onEvent(info.url, response, statusCode);
    }

    @Override
    public void onFailure(int statusCode, Throwable error) {
        // String.valueOf turns a null error into "null" rather than throwing.
        if (reporter != null) reporter.onError(info.url, String.valueOf(error), statusCode);
    }
}
