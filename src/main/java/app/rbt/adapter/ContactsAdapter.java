/*
 * Lists phone contacts with a name, the first phone number, a one-letter avatar in a random color
 * and alternating row backgrounds. Tapping a contact with one number sends that number straight to
 * the static callback. With several numbers it fills suggestionAdapter with the distinct numbers
 * and opens a dialog, and the picked entry goes to the same callback. Because the callback is
 * static, it is shared by every instance and must be set through setCallback before any row is
 * tapped.
 */
package app.rbt.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tamir7.contacts.Contact;

import ir.vallavio.android.momir.rbt.R;

import app.listener.ItemClickListener;

import java.util.List;
import java.util.Random;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

    private List<Contact> items;
    /**
     * Rebuilt on every row tap; the dialog reads from whichever adapter is current when an entry
     * is picked.
     */
    private ArrayAdapter<String> suggestionAdapter;
    private Context context;
    /**
     * Static, so the last setCallback call applies to all ContactsAdapter instances.
     */
    public static ItemClickListener callback;

    public ContactsAdapter(List<Contact> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public static void setCallback(ItemClickListener callback) {
        ContactsAdapter.callback = callback;
    }

    private void notifySelected(String itemString) {
        // Throws NullPointerException if setCallback was never called.
        callback.onItemClick( itemString );
    }

    private void showSuggestionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // The negative button only closes the dialog and sends nothing.
        builder.setNegativeButton("بازگشت", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(suggestionAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped entry in suggestionAdapter, so it maps straight
                // to a number.
                String itemString = suggestionAdapter.getItem(which);
                notifySelected(itemString);
            }
        });
        builder.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contact item = items.get(position);
        // Name, phone and background are reset first so a reused row for a contact without numbers
        // shows blank on white.
        holder.nameText.setText("");
        holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        holder.phoneText.setText("");
        // Contacts without any phone number get no text and no click listener in this bind.
        if (item.getPhoneNumbers().size() > 0) {
            holder.nameText.setText(item.getDisplayName());
            holder.phoneText.setText(item.getPhoneNumbers().get(0).getNumber());
            //************************************** avatar config
            String[] colors = context.getResources().getStringArray(R.array.colors);
            // A new Random on each bind picks a fresh color, so a row's avatar color can change
            // whenever it is rebound while scrolling.
            String color = colors[new Random().nextInt(colors.length)];
            holder.avatarText.setTextColor(Color.parseColor(color));
            // Needs a non-empty display name; an empty one makes substring throw
            // StringIndexOutOfBoundsException.
            holder.avatarText.setText(item.getDisplayName().substring(0, 1));
            // Even positions 0, 2, 4 turn gray; odd ones keep the white set above.
            if (position % 2 == 0) {
                holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_100));
            }
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suggestionAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
                    // ArraySet drops repeats, so numbers A, A, B give a dialog with two entries.
                    ArraySet<String> suggests = new ArraySet<>();
                    // A single number skips the dialog and is sent directly.
                    if (item.getPhoneNumbers().size() > 1) {
                        for (int i = 0; i < item.getPhoneNumbers().size(); i++) {
                            suggests.add(item.getPhoneNumbers().get(i).getNumber());
                        }
                        suggestionAdapter.addAll(suggests);
                        showSuggestionDialog();
                    } else {
                        notifySelected(item.getPhoneNumbers().get(0).getNumber());
                    }
                }
            });
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null root means the row's XML layout params are not resolved against the RecyclerView,
        // which then assigns default ones.
        View view = LayoutInflater.from( context ).inflate(R.layout.row_contact_view,null);
        return new ContactViewHolder(view);
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameText,avatarText;
        TextView phoneText;
        LinearLayout rowLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);
            ImageView ivContactImage = (ImageView) itemView.findViewById(R.id.ivContactImage);
            nameText = (TextView) itemView.findViewById(R.id.tvContactName);
            phoneText = (TextView) itemView.findViewById(R.id.tvPhoneNumber);
            avatarText = (TextView) itemView.findViewById(R.id.row_contact_view_text_avatar);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.row_contact_view_ll);
        }
    }
}
