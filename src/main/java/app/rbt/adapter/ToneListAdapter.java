package app.rbt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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

public class ToneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Each element is cast to ToneInfo when bound.
     */
    private ArrayList<?> items;
    private Context context;

    /**
     * Constructor
     *
     * @param aTones     - the tones list to show in the recycler_view
     */
    public ToneListAdapter(ArrayList<?> aTones, String itemLayout) {
        this.items = aTones;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            // Set only once, from the first parent, then shared by every row and image load.
            context = parent.getContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View view = inflater.inflate(R.layout.row_horizontal_recycler, parent, false);
        ToneViewHolder toneViewHolder = new ToneViewHolder(view);
        String fontPath = "fonts/IRAN Sans.ttf";
        Typeface tfFarsi = Typeface.createFromAsset(context.getAssets(), fontPath);
        return toneViewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ToneInfo item = (ToneInfo) items.get(position);
        ToneViewHolder holder = (ToneViewHolder) viewHolder;
        holder.singerName.setText("" + item.getSingerName());
        holder.toneName.setText(item.getToneName());
        String address = "http://";
        if (!item.getSingerAddress().equalsIgnoreCase("") && !item.getSingerAddress().contains("singer/none.jpg")) {
            Picasso.with(context)
                    .load(address + item.getSingerAddress())
                    .into(holder.thumbnail);
        } else {
            // A null path loads nothing: it cancels a pending load and clears a reused row's image.
            Picasso.with(context).load((String) null).into(holder.thumbnail);
        }
        // Set on every bind so a reused view carries the current tone's code; rows with the same
        // code share a transition name.
        ViewCompat.setTransitionName(holder.thumbnail, item.getToneCode());

        holder.rowView.setOnClickListener(view -> {
            Intent intent=new Intent(context, RbtDetails.class);
            intent.putExtra("TONE_CODE", item.getToneCode());
            intent.putExtra("TONE_ID", item.getToneId());
            intent.putExtra("TONE_SINGER_IMAGE",item.getSingerAddress());
            context.startActivity(intent);
        });
    }

    class ToneViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        private TextView singerName;
        private TextView toneName;
        private View rowView;

        public ToneViewHolder(View itemView) {
            super(itemView);
            // The whole row is kept so a tap anywhere opens the details screen.
            this.rowView = itemView;
            thumbnail = (ImageView) itemView.findViewById(R.id.rowFragment_thumbnail);
            singerName = (TextView) itemView.findViewById(R.id.rowFragment_singerName);
            toneName = (TextView) itemView.findViewById(R.id.rowFragment_toneName);
        }
    }
}
