/*
 * Shows ToneInfo rows with singer name, tone name, price in rials and tone code, plus a thumbnail
 * that Picasso loads from the singer address or fills with a bundled music drawable. Context and
 * inflater are captured on first row creation and used while binding. Tapping a row opens
 * RbtDetails with the tone's code, id and singer image address as extras.
 */
package app.rbt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.RbtDetails;

import app.model.tone.ToneInfo;

import java.util.ArrayList;

public class ToneListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Elements are cast to ToneInfo when bound, so only ToneInfo objects may be stored.
     */
    private ArrayList<?> items;

    public ToneListAdapter2(ArrayList<?> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflater and context are taken once from the first parent and reused for every later
        // row, price text and click handler.
        if (inflater == null) {
            context = parent.getContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Inflates row_vertical_list, which, unlike the my-tones rows, has a price field that is
        // filled here.
        View toneRow = inflater.inflate(R.layout.row_vertical_list, parent, false);
        ToneListHolder toneListHolder = new ToneListHolder(toneRow);
        Typeface.createFromAsset(context.getAssets(), "fonts/IRAN Sans.ttf");
        return toneListHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ToneInfo entry = (ToneInfo) items.get(position);
        ((ToneListHolder) viewHolder).singerNameText.setText(entry.getSingerName());
        ((ToneListHolder) viewHolder).toneNameText.setText(entry.getToneName());
        ((ToneListHolder) viewHolder).priceText.setText(" قیمت  " + entry.getPrice() + " " + context.getResources().getString(R.string.rial));
        ((ToneListHolder) viewHolder).toneCodeText.setText(context.getResources().getString(R.string.tone_code) + " " + entry.getToneCode());
        String imageUrl;

        // An empty address or one containing singer/none.jpg shows the bundled cd_music_3 drawable
        // instead of a download; since both branches load an image, a recycled row does not keep
        // the previous tone's picture.
        if (!entry.getSingerAddress().equalsIgnoreCase("") && !entry.getSingerAddress().contains("singer/none.jpg")) {
            imageUrl = "http://" + entry.getSingerAddress();
            Picasso.with(context).load(imageUrl).into(((ToneListHolder) viewHolder).thumbnail);
        } else
            Picasso.with(context).load(R.drawable.cd_music_3).into(((ToneListHolder) viewHolder).thumbnail);
        // Tags the thumbnail with the tone code as its transition name.
        ViewCompat.setTransitionName(((ToneListHolder) viewHolder).thumbnail, entry.getToneCode());
        ((ToneListHolder) viewHolder).itemView.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("TONE_CODE", entry.getToneCode());
            bundle.putString("TONE_ID", entry.getToneId());
            bundle.putString("TONE_SINGER_IMAGE", entry.getSingerAddress());
            // The extras carry the code, id and singer address of the entry captured when this row
            // was bound.
            Intent rbtDetailsIntent = new Intent(context, RbtDetails.class);
            rbtDetailsIntent.putExtra("TONE_CODE", entry.getToneCode());
            rbtDetailsIntent.putExtra("TONE_ID", entry.getToneId());
            rbtDetailsIntent.putExtra("TONE_SINGER_IMAGE", entry.getSingerAddress());
            context.startActivity(rbtDetailsIntent);
        });
    }

    /**
     * Looks up the thumbnail and the four text fields once per inflated row, so binding only sets
     * their content.
     */
    private class ToneListHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView singerNameText, toneNameText, priceText, toneCodeText;
        private View itemView;

        ToneListHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumbnail = (ImageView) itemView.findViewById(R.id.row_vertical_iv_thumbnail);
            singerNameText = (TextView) itemView.findViewById(R.id.row_vertical_tv_singerName);
            toneNameText = (TextView) itemView.findViewById(R.id.row_vertical_tv_toneName);
            priceText = (TextView) itemView.findViewById(R.id.row_vertical_tv_price);
            toneCodeText = (TextView) itemView.findViewById(R.id.row_vertical_tv_toneCode);
        }
    }
}
