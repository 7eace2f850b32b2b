/*
 * Turns a list of MessageItem rows into RecyclerView rows of two view types. getItemViewType
 * chooses from the item's sender, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills only message holders. A row whose sender is "admob" becomes a yellow "Ad"
 * text row carrying no data, and every other row shows sender, text and time stacked vertically.
 */
package adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import models.MessageItem;

/**
 * Rows of the messages page: sender, text and time of each message, and a placeholder for each "admob" row.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; they only need
     * to differ.
     */
    private static final int MESSAGE_ROW = 0;
    private static final int AD_ROW = 1;
    private final Context context;
    private final List<MessageItem> messages;

    public MessageAdapter(Context context, List<MessageItem> messages, String pack) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        // The sender must not be null; any message whose sender is exactly "admob" is drawn as the
        // placeholder, whatever its text.
        return messages.get(position).sender.equals("admob") ? AD_ROW : MESSAGE_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AD_ROW) {
            // Stand-in for the ad service, which is not rebuilt here: a plain placeholder row.
            TextView placeholder = new TextView(context);
            placeholder.setText("Ad");
            // An ARGB colour with full alpha in the top byte.
            placeholder.setBackgroundColor(0xFFFFE082);
            placeholder.setPadding(16, 16, 16, 16);
            placeholder.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // placeholder view.
            return new RecyclerView.ViewHolder(placeholder) {
            };
        }
        return new MessageHolder(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The check is on the holder's class, so placeholder holders, which have no text fields,
        // are left as built.
        if (holder instanceof MessageHolder) {
            MessageItem message = messages.get(position);
            ((MessageHolder) holder).sender.setText(message.sender);
            ((MessageHolder) holder).text.setText(message.text);
            ((MessageHolder) holder).time.setText(message.time);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class MessageHolder extends RecyclerView.ViewHolder {
        public final TextView sender, text, time;

        MessageHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(16, 16, 16, 16);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            sender = new TextView(context);
            text = new TextView(context);
            time = new TextView(context);
            row.addView(sender);
            row.addView(text);
            row.addView(time);
        }
    }
}
