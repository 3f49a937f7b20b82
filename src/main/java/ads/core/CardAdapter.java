/*
 * Binds a list of AdInfo items to cards in a RecyclerView that appears endless: the item count is
 * reported as Integer.MAX_VALUE and each position wraps onto the list by modulo. A card click goes
 * to the listener, which must be a GuessItemClickHandler. ClickTracker's mode then picks whether
 * the handler's delegate opens the ad, or the click time is recorded and the URL opened directly.
 */
package ads.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.net.R;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter {
    public final List<AdInfo> items;
    public final ItemClickListener listener;
    public final Context context;

    public CardAdapter(Context context, List<AdInfo> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.net_item_guess_layout, parent, false);
        return new GuessViewHolder(view);
    }

    public void onBindViewHolder(final GuessViewHolder holder, int position) {
        // the list repeats endlessly
        int index = position % items.size();
        final AdInfo item = items.get(index);
        ImageLoader.getInstance(context).createRequest(item.imageUrl).display(holder.imageView);
        holder.nameView.setText(item.name);
        holder.rootView.setOnClickListener(v -> handleClick(item, v));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes the framework's generic call to the typed bind; every holder comes from
        // onCreateViewHolder, so the cast holds.
        onBindViewHolder((GuessViewHolder) holder, position);
    }

    private void handleClick(AdInfo item, View v) {
        ItemClickListener listener = this.listener;
        if (listener != null) {
            String url = item.url;
            String id = item.id;
            String campaign = item.campaign;
            GuessItemClickHandler handler = (GuessItemClickHandler) listener;
            ClickTracker tracker = ClickTracker.instance;
            // Mode 0 hands the click to the delegate's openAd; any other mode records the time
            // under tracker.lock and opens the URL with a GuessClickCallback.
            if (tracker.mode == 0) {
                handler.delegate.openAd(handler.context, url, id, campaign);
            } else {
                // remember when this ad was clicked before opening its link
                synchronized (tracker.lock) {
                    try {
                        // Keyed by ad id, so a repeat click on the same ad overwrites the earlier
                        // time.
                        tracker.clickTimes.put(id, System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
                AppUtils.openUrl(handler.context, null, url, null, new GuessClickCallback(handler));
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields no cards; otherwise the largest int count makes scrolling
        // effectively endless, relying on the modulo in bind.
        return items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    public static class GuessViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView imageView;
        public TextView nameView;

        public GuessViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.nameView = view.findViewById(R.id.app_name);
            this.imageView = view.findViewById(R.id.guess_image);
        }
    }

    public interface ItemClickListener {
    }

}
