/*
 * Shows a list of ResourceItem entries as rows with a name and a remote image, and tapping a row
 * starts ListActivity for that item. The context and inflater are taken from the first parent
 * passed to onCreateViewHolder, which RecyclerView always calls before onBindViewHolder, so
 * binding can rely on both being set.
 */
package app.rbt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.ListActivity;

import app.model.resource.ResourceItem;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Declared with any element type, but onBindViewHolder casts each element to ResourceItem, so
     * a list holding anything else fails with ClassCastException at bind time.
     */
    private ArrayList<?> items;
    /**
     * Null until the first onCreateViewHolder call; it is used for image loading and for starting
     * ListActivity.
     */
    private Context context;

    /**
     * Constructor
     *
     * @param aTones - the category items to show in the recycler_view
     */
    public CategoryAdapter(ArrayList<?> aTones) {
        this.items = aTones;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The null check makes the context and inflater be set once, from the first parent seen.
        if (inflater == null) {
            context = parent.getContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // The parent supplies layout params while attachToRoot false leaves adding the row to
        // RecyclerView.
        View v = inflater.inflate(R.layout.row_horizontal_categorise_recycler, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        final ResourceItem item = (ResourceItem) items.get(position);
        final CategoryViewHolder categoryholder = (CategoryViewHolder) holder;
        // Concatenating with "" turns a null name into the text "null" instead of throwing.
        categoryholder.title.setText("" + item.getName());
        String address = "http://";
        if (!item.getImageAddress().equalsIgnoreCase("")) {
            Picasso.with(context)
                    .load(address + item.getImageAddress())
                    .into(categoryholder.image);
        }
        // A new listener is set on every bind, so a reused row opens the item it currently shows.
        categoryholder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ListActivity.class);
                intent.putExtra("TITLE", item.getName());
                intent.putExtra("PATH_URL", item.getPathOfUrl());
                // The fixed "category" value tells ListActivity which kind of list to show for
                // PATH_URL.
                intent.putExtra("WHICH_LIST", "category");
                context.startActivity(intent);
            }
        });
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private View container;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.category_row_img);
            title = (TextView) itemView.findViewById(R.id.category_row_title);
            container = itemView.findViewById(R.id.category_row_ll_container);
        }
    }
}
