/*
 * Shows a list of MediaItem entries as RecyclerView cells, each a vertical LinearLayout built in
 * code with a picture above the name and size text. onCreateViewHolder builds an empty cell, and
 * onBindViewHolder fills it from the item at that position, decoding the file into the picture
 * only when the item's type is "image". The list is read on every bind and count, so changes made
 * to it by its owner show after the adapter is notified.
 */
package adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import models.MediaItem;

/**
 * Cells of the media grid: name and size of each file, and the picture of each image. The list is kept, not
 * copied, so that notifyDataSetChanged shows what the fragment put in it.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaHolder> {
    private final Context context;
    private final List<MediaItem> files;

    public MediaAdapter(Context context, List<MediaItem> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaHolder(context);
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        MediaItem item = files.get(position);
        holder.name.setText(item.name);
        holder.size.setText(item.size);
        // The type must not be null, since equals is called on it; any type other than "image",
        // such as "video", takes the else branch.
        if (item.type.equals("image")) {
            // BitmapFactory.decodeFile returns null for a file it cannot decode, and the picture
            // then stays visible but blank.
            holder.picture.setImageBitmap(BitmapFactory.decodeFile(item.file.getPath()));
            holder.picture.setVisibility(View.VISIBLE);
        } else {
            // Cells are recycled, so a cell that showed an image before must be cleared and hidden
            // here, or a non-image row would show the old picture.
            holder.picture.setImageBitmap(null);
            holder.picture.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public static class MediaHolder extends RecyclerView.ViewHolder {
        public final ImageView picture;
        public final TextView name, size;

        /**
         * The cell is made without XML, and children appear in the order they are added: picture,
         * name, size.
         */
        MediaHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout cell = (LinearLayout) itemView;
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setPadding(8, 8, 8, 8);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            picture = new ImageView(context);
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The 300 here is raw pixels, as layout params take them, cropped to fill the full
            // width.
            picture.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            name = new TextView(context);
            size = new TextView(context);
            cell.addView(picture);
            cell.addView(name);
            cell.addView(size);
        }
    }
}
