/*
 * Lists ToneRecord rows like MyRbtAdapter but marks one of them as selected. The row whose tone id
 * equals selectedFilter, ignoring case, gets a green default line and a visible badge, and its
 * check icon and separator are hidden. Every bind first resets those marks and either reloads or
 * clears the thumbnail, so a recycled holder does not keep another row's marks or image. The
 * inflater and context come from the first parent in onCreateViewHolder. Row taps open RbtDetails,
 * while the delete and check icons pass the record to the SongSelectListener with the action
 * DELETE or CHECK.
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

public class MyRbtSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Must hold only ToneRecord objects, as onBindViewHolder casts each element.
     */
    private ArrayList<?> items;
    private SongSelectListener listener;
    /**
     * Tone id of the row to mark as selected, fixed at construction; the match ignores case, and a
     * null value matches no row since equalsIgnoreCase returns false for null.
     */
    private String selectedFilter;


    /**
     * Only the list, selected id and listener are kept; the context comes later from the parent
     * view.
     */
    public MyRbtSelectAdapter(ArrayList<?> items, String selectedFilter, Activity activity, SongSelectListener listener) {
        this.items = items;
        this.listener = listener;
        this.selectedFilter = selectedFilter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflater and context are taken once from the first parent and reused by every later bind
        // and by the click handlers.
        if (inflater == null) {
            context = parent.getContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Uses the same row layout as MyRbtAdapter; the badge view looked up in the holder comes
        // from that layout.
        View MyRbtRow = inflater.inflate(R.layout.row_vertical_list_my_rbt, parent, false);
        MyRbtSelectHolder rbtHolder = new MyRbtSelectHolder(MyRbtRow);
        Typeface.createFromAsset(context.getAssets(), "fonts/IRAN Sans.ttf");
        return rbtHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items == null)
            return;
        final ToneRecord entry = (ToneRecord) items.get(position);

        ((MyRbtSelectHolder) holder).badgeImage.setVisibility(View.INVISIBLE);
        ((MyRbtSelectHolder) holder).defaultLine.setBackground(null);
        ((MyRbtSelectHolder) holder).checkImage.setVisibility(View.VISIBLE);
        ((MyRbtSelectHolder) holder).separatorLine.setVisibility(View.VISIBLE);

        // The row's marks were reset just above, so only the matching row shows them, even when a
        // holder is reused for another position.
        if (entry.getToneId().equalsIgnoreCase(selectedFilter)) {
            ((MyRbtSelectHolder) holder).defaultLine.setBackgroundColor(ContextCompat.getColor(context, R.color.green_500));
            ((MyRbtSelectHolder) holder).checkImage.setVisibility(View.GONE);
            ((MyRbtSelectHolder) holder).separatorLine.setVisibility(View.GONE);
            ((MyRbtSelectHolder) holder).badgeImage.setVisibility(View.VISIBLE);
        }

        ((MyRbtSelectHolder) holder).singerNameText.setText(entry.getSingerName());
        ((MyRbtSelectHolder) holder).toneNameText.setText(entry.getToneName());
        ((MyRbtSelectHolder) holder).toneCodeText.setText(context.getResources().getString(R.string.tone_code) + " " + entry.getToneCode());
        if (!entry.getSingerAddress().equalsIgnoreCase("")) {
            String imageUrl = "http://" + entry.getSingerAddress();
            Picasso.with(context).load(imageUrl).into(((MyRbtSelectHolder) holder).thumbnail);
        } else {
            // A null path loads nothing: it cancels a pending load and clears a reused row's image.
            Picasso.with(context).load((String) null).into(((MyRbtSelectHolder) holder).thumbnail);
        }
        // Tags the thumbnail with the tone code as its transition name.
        ViewCompat.setTransitionName(((MyRbtSelectHolder) holder).thumbnail, entry.getToneCode());
        ((MyRbtSelectHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras use the same keys as MyRbtAdapter and ToneListAdapter2, so RbtDetails
                // receives the same extras from each of these lists.
                Intent rbtDetailsIntent = new Intent(context, RbtDetails.class);
                rbtDetailsIntent.putExtra("TONE_CODE", entry.getToneCode());
                rbtDetailsIntent.putExtra("TONE_ID", entry.getToneId());
                rbtDetailsIntent.putExtra("TONE_SINGER_IMAGE", entry.getSingerAddress());
                context.startActivity(rbtDetailsIntent);
            }
        });
        ((MyRbtSelectHolder) holder).deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener means the tap is ignored; otherwise the listener gets the
                // confirmation text, the record and the action key DELETE.
                if (listener != null)
                    listener.onSongSelected("از حذف  " + entry.getToneName() + " مطمئن هستید ", entry, "DELETE");
            }
        });

        ((MyRbtSelectHolder) holder).checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check icon sends the same text as delete, so the listener must tell the two
                // apart by the action key CHECK.
                if (listener != null)
                    listener.onSongSelected("از حذف  " + entry.getToneName() + " مطمئن هستید ", entry, "CHECK");
            }
        });
    }

    /**
     * Caches the row's child views, including the badge that only this adapter uses.
     */
    private class MyRbtSelectHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail, deleteImage, checkImage, badgeImage;
        private TextView singerNameText, toneNameText, toneCodeText;
        private View itemView, defaultLine, separatorLine;

        MyRbtSelectHolder(View itemView) {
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
            badgeImage = (ImageView) itemView.findViewById(R.id.row_vertical_list_myRbt_iv_badge);
        }
    }
}
