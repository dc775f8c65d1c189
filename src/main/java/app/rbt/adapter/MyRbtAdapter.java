/*
 * Fills a RecyclerView with ToneRecord rows showing singer name, tone name, tone code and a singer
 * thumbnail loaded by Picasso. The inflater and context are picked up lazily from the first parent
 * in onCreateViewHolder. onBindViewHolder and the click handlers then read them, so binding
 * depends on creation having run first, which RecyclerView ensures. A row tap starts RbtDetails
 * with the tone code, id and singer image address as extras. A tap on the delete icon passes the
 * record to the SongSelectListener, which decides what happens next.
 */
package app.rbt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.RbtDetails;

import app.listener.SongSelectListener;
import app.model.record.ToneRecord;

import java.util.ArrayList;

public class MyRbtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Elements are cast to ToneRecord in onBindViewHolder, so the list may hold only ToneRecord
     * objects or binding throws ClassCastException.
     */
    private ArrayList<?> items;
    private SongSelectListener listener;
    private String selectedFilter;

    /**
     * The activity argument is not kept; the context used for resources, Picasso and intents is
     * taken from the parent view in onCreateViewHolder.
     */
    public MyRbtAdapter(ArrayList<?> items, Activity activity, SongSelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflater and context are set once, from the first parent seen, and reused for every
        // later row and by the click handlers built in onBindViewHolder.
        if (inflater == null) {
            context = parent.getContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Passing the parent with attachToRoot false gives the row the parent's layout parameters
        // while leaving RecyclerView to attach it.
        View MyRbtRow = inflater.inflate(R.layout.row_vertical_list_my_rbt, parent, false);
        MyRbtHolder rbtHolder = new MyRbtHolder(MyRbtRow);
        Typeface.createFromAsset(context.getAssets(), "fonts/IRAN Sans.ttf");
        return rbtHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items == null)
            return;
        final ToneRecord entry = (ToneRecord) items.get(position);

        if (entry.getToneId().equalsIgnoreCase(selectedFilter)) {
            ((MyRbtHolder) holder).defaultLine.setBackgroundColor(ContextCompat.getColor(context, R.color.green_500));
            ((MyRbtHolder) holder).checkImage.setVisibility(View.GONE);
            ((MyRbtHolder) holder).separatorLine.setVisibility(View.GONE);
        }
        ((MyRbtHolder) holder).checkImage.setVisibility(View.GONE);
        ((MyRbtHolder) holder).separatorLine.setVisibility(View.GONE);

        ((MyRbtHolder) holder).singerNameText.setText(entry.getSingerName());
        ((MyRbtHolder) holder).toneNameText.setText(entry.getToneName());
        ((MyRbtHolder) holder).toneCodeText.setText(context.getResources().getString(R.string.tone_code) + " " + entry.getToneCode());
        if (!entry.getSingerAddress().equalsIgnoreCase("")) {
            String imageUrl = "http://" + entry.getSingerAddress();
            Picasso.with(context).load(imageUrl).into(((MyRbtHolder) holder).thumbnail);
        }
        // Each thumbnail is tagged with its tone code as the transition name.
        ViewCompat.setTransitionName(((MyRbtHolder) holder).thumbnail, entry.getToneCode());
        ((MyRbtHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler captures this row's entry, so the extras describe the tone
                // last bound to this holder.
                Intent rbtDetailsIntent = new Intent(context, RbtDetails.class);
                rbtDetailsIntent.putExtra("TONE_CODE", entry.getToneCode());
                rbtDetailsIntent.putExtra("TONE_ID", entry.getToneId());
                rbtDetailsIntent.putExtra("TONE_SINGER_IMAGE", entry.getSingerAddress());
                context.startActivity(rbtDetailsIntent);
            }
        });
        ((MyRbtHolder) holder).deleteImage.setOnClickListener(view -> {
            // A tap with no listener does nothing; otherwise the listener gets a Persian
            // confirmation text naming the tone, the record itself and the action key DELETE.
            if (listener != null)
                listener.onSongSelected("از حذف  " + entry.getToneName() + " مطمئن هستید ", entry, "DELETE");
        });
    }

    /**
     * Finds each child view once per inflated row, so binding only sets text, colours, visibility
     * and listeners.
     */
    private class MyRbtHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail, deleteImage, checkImage;
        private TextView singerNameText, toneNameText, toneCodeText;
        private View itemView, defaultLine, separatorLine;

        MyRbtHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumbnail = (ImageView) itemView.findViewById(R.id.row_vertical_list_myRbt_iv_thumbnail);
            deleteImage = (ImageView) itemView.findViewById(R.id.row_vertical_myrbt_img_delete);
            checkImage = (ImageView) itemView.findViewById(R.id.row_vertical_myrbt_img_check);
            singerNameText = (TextView) itemView.findViewById(R.id.row_vertical_list_myRbt_tv_singerName);
            toneNameText = (TextView) itemView.findViewById(R.id.row_vertical_list_myRbt_tv_toneName);
            TextView priceText = (TextView) itemView.findViewById(R.id.row_vertical_list_myRbt_tv_price);
            toneCodeText = (TextView) itemView.findViewById(R.id.row_vertical_list_myRbt_tv_toneCode);
            defaultLine = itemView.findViewById(R.id.row_vertical_list_myRbt_v_line_default);
            separatorLine = itemView.findViewById(R.id.row_vertical_marat_v_separator_line);
        }
    }
}
