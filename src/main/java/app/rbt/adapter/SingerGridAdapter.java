package app.rbt.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.vallavio.android.momir.rbt.R;

import app.listener.TextChangeListener;
import app.model.singer.SingerInfo;

import java.util.ArrayList;

public class SingerGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;

    private ArrayList<?> items;
    private Context context;

    /**
     * Must be non-null before any tap, since notifySelected calls it directly.
     */
    public TextChangeListener listener;

    public SingerGridAdapter(ArrayList<?> aTones,TextChangeListener l) {
        this.items = aTones;
        this.listener=l;
    }

    private void notifySelected(String itemString) {
        this.listener.onTextChange(itemString);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            // Set once, from the first parent, and reused for all later rows and image loads.
            context = parent.getContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View view = inflater.inflate(R.layout.row_singer_grid, parent, false);
        SingerGridViewHolder staggeredViewHolder = new SingerGridViewHolder(view);
        String fontPath = "fonts/IRAN Sans.ttf";
        Typeface tfFarsi = Typeface.createFromAsset(context.getAssets(), fontPath);
        return staggeredViewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final SingerInfo item = (SingerInfo) items.get(position);
        SingerGridViewHolder holder = (SingerGridViewHolder) viewHolder;
        // Cleared before the placeholder check so a placeholder cell keeps no label from an
        // earlier item.
        holder.nameText.setText("");
        // Entries whose cover is "none" or "رایتل" are left blank, with no image and no click
        // listener, also when the row is reused.
        if (item.getSingerCover().equalsIgnoreCase("none") || item.getSingerCover().equalsIgnoreCase("رایتل")) {
            Picasso.with(context).load((String) null).into(holder.imageView);
            holder.rowView.setOnClickListener(null);
            // Returning here skips the label, image and listener setup below.
            return;
        }
        String address = "http://";
        if (!item.getSingerName().equalsIgnoreCase("")) {
            Picasso.with(context)
                    .load(address+item.getSingerName())
                    .into(holder.imageView);
        }
        holder.nameText.setText("" + item.getSingerCover());

        // The lambda captures this bind's item, so each rebind points the click at the entry now
        // shown.
        holder.rowView.setOnClickListener(view -> notifySelected("" + item.getSingerCover()));
    }

    private class SingerGridViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView imageView;

        private View rowView;

        public SingerGridViewHolder(View itemView) {
            super(itemView);
            // The whole row is kept so a tap anywhere in the cell counts.
            this.rowView = itemView;

            nameText = (TextView) itemView.findViewById(R.id.row_singer_stagger_txt);
            imageView = (ImageView) itemView.findViewById(R.id.row_singer_stagger_ImageView);
        }
    }
}
