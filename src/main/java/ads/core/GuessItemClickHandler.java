package ads.core;

import android.content.Context;

/**
 * Hands a guess-list click to its delegate, or opens its link.
 */
public class GuessItemClickHandler implements CardAdapter.ItemClickListener {
    public final Context context;
    public final Delegate delegate;

    public interface Delegate {
        void openAd(Context context, String url, String id, String campaign);
    }

    public GuessItemClickHandler(Context context, Delegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }
}
