/*
 * Shows SingerInfo entries as text-only rows labelled with getSingerCover(), and a tap on a label
 * sends that same string to the TextChangeListener from the constructor. The context and inflater
 * come from the first parent passed to onCreateViewHolder. The listener must be non-null before
 * any tap, since notifySelected calls it without a check.
 */
package app.rbt.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.vallavio.android.momir.rbt.R;

import app.listener.TextChangeListener;
import app.model.singer.SingerInfo;

import java.util.ArrayList;

public class SingerNamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;

    /**
     * Elements are cast to SingerInfo when bound, so a list of another type fails with
     * ClassCastException.
     */
    private ArrayList<?> items;
    private Context context;

    public TextChangeListener listener;

    public SingerNamesAdapter(ArrayList<?> aTones, TextChangeListener l) {
        this.items = aTones;
        this.listener=l;
    }

    private void notifySelected(String itemString) {
        this.listener.onTextChange( itemString );
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            // Set once, from the first parent, then reused for every row.
            context = parent.getContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View view = inflater.inflate(R.layout.row_singers_name, parent, false);
        SingerNameViewHolder singerNameViewHolder = new SingerNameViewHolder(view);
        String fontPath = "fonts/IRAN Sans.ttf";
        Typeface tfFarsi = Typeface.createFromAsset(context.getAssets(), fontPath);
        return singerNameViewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,final int position) {
        final SingerInfo item = (SingerInfo) items.get(position);
        SingerNameViewHolder holder = (SingerNameViewHolder) viewHolder;
        // Concatenating with "" shows a null value as "null", and the same text is what a tap
        // sends.
        holder.nameText.setText("" + item.getSingerCover());

        // Only the text view is clickable, so taps elsewhere in the row send nothing; the listener
        // is replaced on each bind.
        holder.nameText.setOnClickListener(view -> notifySelected(""+item.getSingerCover()));
    }

    class SingerNameViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        public SingerNameViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.row_singers_name_txt);
        }
    }
}
