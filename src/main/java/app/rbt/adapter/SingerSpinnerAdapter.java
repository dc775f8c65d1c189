/*
 * Supplies the rows of a Spinner that lists ToneRecord entries by singer name and tone name, with
 * the singer image loaded by Picasso. getView builds the closed spinner's row and getDropDownView
 * builds each open-list row from the same layout, the latter with its drop-down arrow hidden.
 */
package app.rbt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.vallavio.android.momir.rbt.R;

import app.model.record.ToneRecord;

import java.util.ArrayList;

public class SingerSpinnerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ToneRecord> singers;
    private LayoutInflater inflater;

    /**
     * Creates the inflater right away from the given context, so a null context fails here.
     */
    public SingerSpinnerAdapter(Context _context, ArrayList<ToneRecord> _singers) {
        context = _context;
        singers = _singers;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return singers.size();
    }

    @Override
    public Object getItem(int i) {
        return singers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new row is inflated on each call and the passed view is not reused, so nothing shown
        // for an earlier position needs clearing.
        View spinnerRow = inflater.inflate(R.layout.row_spinner_singer, parent, false);

        ImageView singerImage = (ImageView) spinnerRow.findViewById(R.id.row_spinner_singer_img_singer);
        TextView singerName = (TextView) spinnerRow.findViewById(R.id.row_spinner_singer_name);
        TextView toneName = (TextView) spinnerRow.findViewById(R.id.row_spinner_tone_name);

        singerName.setText(singers.get(position).getSingerName());
        toneName.setText(singers.get(position).getToneName());

        if (!singers.get(position).getSingerAddress().equalsIgnoreCase("")) {
            String imageUrl = "http://" + singers.get(position).getSingerAddress();
            Picasso.with(context).load(imageUrl).into(singerImage);
        }

        return spinnerRow;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {


        View spinnerRow = inflater.inflate(R.layout.row_spinner_singer, parent, false);

        ImageView singerImage = (ImageView) spinnerRow.findViewById(R.id.row_spinner_singer_img_singer);
        TextView singerName = (TextView) spinnerRow.findViewById(R.id.row_spinner_singer_name);
        TextView toneName = (TextView) spinnerRow.findViewById(R.id.row_spinner_tone_name);
        ImageView imageDropDown = (ImageView) spinnerRow.findViewById(R.id.row_spinner_singer_img_dropDown);
        // Hiding the arrow icon is the only way open-list rows differ from the closed spinner's
        // row.
        imageDropDown.setVisibility(View.GONE);


        singerName.setText(singers.get(position).getSingerName());
        toneName.setText(singers.get(position).getToneName());

        if (!singers.get(position).getSingerAddress().equalsIgnoreCase("")) {
            String imageUrl = "http://" + singers.get(position).getSingerAddress();
            Picasso.with(context).load(imageUrl).into(singerImage);
        }

        return spinnerRow;
    }
}
