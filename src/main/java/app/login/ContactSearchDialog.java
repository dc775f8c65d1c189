/*
 * Shows a bottom-anchored, full-width list of the device's contacts and hands the picked phone
 * number back to the caller's ItemClickListener. Typing in the search box re-queries the contacts
 * on each change: an empty box reloads the full list on the calling thread, and other text runs a
 * name search on a background task. Both paths refill the one shownContacts list that the adapter
 * holds and then notify it. A tap on a row passes through normalizePhone, and only a number it
 * accepts is forwarded, with a leading "9", before the dialog closes.
 */
package app.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.rbt.adapter.ContactsAdapter;

import bolts.Continuation;
import bolts.Task;

import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;
import com.github.tamir7.contacts.Query;
import com.wang.avi.AVLoadingIndicatorView;

import ir.vallavio.android.momir.rbt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Listener and context live only in plain fields set by newInstance, so they are lost when the
 * system recreates the fragment.
 */
public class ContactSearchDialog extends DialogFragment {
    private Dialog dialog;
    Context context;
    private RecyclerView contactList;
    private EditText searchEdit;
    private ContactsAdapter adapter;
    /**
     * Replaced wholesale by each load or search; it only feeds shownContacts.
     */
    private List<Contact> allContacts;
    /**
     * The adapter keeps a reference to this exact list, so it must only be cleared and refilled,
     * never reassigned.
     */
    private List<Contact> shownContacts;
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView closeImage;

    private ItemClickListener listener;

    /**
     * Nothing is put in the arguments bundle.
     */
    public static final ContactSearchDialog newInstance(Context context, ItemClickListener listener) {
        ContactSearchDialog dlg = new ContactSearchDialog();
        dlg.listener = listener;
        dlg.context = context;

        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog recreated by the system has no listener, so it closes at once.
        if (listener == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        // The window is then set to full width, content height, pinned to the bottom edge.
        dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact_list);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);

        // Must run before loadAllContacts or any search, since every query below goes through
        // Contacts.getQuery().
        Contacts.initialize(context);

        // Both lists are created before the adapter so that it is built around the live
        // shownContacts list.
        allContacts = new ArrayList<>();
        shownContacts = new ArrayList<>();

        contactList = (RecyclerView) dialog.findViewById(R.id.dialog_contact_rvContacts);
        loadingIndicator = (AVLoadingIndicatorView) dialog.findViewById(R.id.dialog_contact_search_avloading);

        contactList.setLayoutManager(new LinearLayoutManager(context));
        contactList.setHasFixedSize(true);
        adapter = new ContactsAdapter(shownContacts, context);
        contactList.setAdapter(adapter);
        loadingIndicator.hide();

        closeImage = (ImageView) dialog.findViewById(R.id.dialog_contact_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ContactSearchDialog.this.dismiss();
            }
        });

        // Fills the list at once and synchronously, before the search box is wired up.
        loadAllContacts();

        // The callback is set through a static method, so it is shared across the adapter class
        // rather than held by this adapter instance.
        ContactsAdapter.setCallback(new ItemClickListener() {
            @Override
            public void onItemClick(String text) {
                // For example "0912 345 6789" loses its spaces, becomes "123456789", and is sent
                // as "9123456789".
                String temp = normalizePhone(text);
                if (temp != null) {
                    listener.onItemClick(String.format("9%s", temp));
                    ContactSearchDialog.this.dismiss();
                } else {
                    Toast.makeText(context, R.string.please_select_phonenumber_friend, Toast.LENGTH_SHORT).show();
                }
            }
        });

        searchEdit = (EditText) dialog.findViewById(R.id.dialog_contact_edtxt_search);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty box lists every contact whose getPhoneNumbers() list is non-empty. Any other text
                // runs a search instead.
                if (searchEdit.getText().toString().equalsIgnoreCase("")) {
                    loadAllContacts();
                } else {
                    // Each keystroke with text starts a new background search.
                    searchContacts(searchEdit.getText().toString());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void searchContacts(String text) {
        // Emptying both lists and notifying blanks the visible list while the query runs.
        shownContacts.clear();
        allContacts.clear();
        adapter.notifyDataSetChanged();


        // The Callable runs on a background thread and captures the search text as it was when
        // called.
        Task.callInBackground(new Callable<List<Contact>>() {
            @Override
            public List<Contact> call() {
                Query mainQuery = Contacts.getQuery();
                mainQuery.include(Contact.Field.ContactId, Contact.Field.DisplayName, Contact.Field.PhoneNumber);

                Query groupQuery = Contacts.getQuery();
                // Keeps contacts whose display name contains the typed text and that have a phone
                // number.
                groupQuery.whereContains(Contact.Field.DisplayName, text);
                groupQuery.hasPhoneNumber();

                List<Query> groups = new ArrayList<>();
                groups.add(groupQuery);

                mainQuery.or(groups);

                // This runs off the UI thread; its result fills shownContacts on the UI thread
                // below. Unlike loadAllContacts, search results are not filtered by
                // getPhoneNumbers() size.
                return mainQuery.find();
            }
        }).continueWith(new Continuation<List<Contact>, Void>() {
            @Override
            public Void then(Task<List<Contact>> task) {
                // This runs on the UI thread because Task.UI_THREAD_EXECUTOR is passed below, so
                // the adapter can be touched here.
                if (task.isFaulted()) {
                    Log.e("PresentDialogFragment", "find failed", task.getError());
                } else if (task.isCompleted()) {
                    // The result is copied into shownContacts rather than assigned, so the
                    // adapter's reference stays valid.
                    allContacts = task.getResult();
                    shownContacts.clear();
                    shownContacts.addAll(allContacts);
                    adapter.notifyDataSetChanged();
                    contactList.smoothScrollToPosition(0);

                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);


    }

    private void loadAllContacts() {
        shownContacts.clear();

        // Runs on the calling thread, which is the UI thread both from onCreateDialog and from the
        // text watcher.
        allContacts = Contacts.getQuery().find();

        for (int j = 0; j < allContacts.size(); j++) {

            // Only contacts whose getPhoneNumbers() list is non-empty are shown.
            if (allContacts.get(j).getPhoneNumbers().size() > 0) {
                shownContacts.add(allContacts.get(j));
            }
        }

        adapter.notifyDataSetChanged();
        // Scrolling back to the first row shows the top of the new list.
        contactList.smoothScrollToPosition(0);
    }

    // Drops the "+989" or "09" prefix; null when the number has neither, or is a short "09" one
    private String normalizePhone(String phoneNo) {
        // A null number gives null, and the caller shows a toast.
        if (phoneNo != null) {
            phoneNo = phoneNo.replace(" ", "");
            // For example "+98 912 345 6789" has no spaces after the replace, so it is
            // "+989123456789"; removing "+989" leaves "123456789".
            if (phoneNo.startsWith("+989")) {
                phoneNo = phoneNo.replace("+989", "");
                return phoneNo;
            } else if (phoneNo.startsWith("09") && phoneNo.length() >= 11) {
                // A shorter "09" number is not a mobile number and gives null; a longer one is
                // cut to 9 digits.
                phoneNo = phoneNo.substring(2, 11);
                return phoneNo;
            } else {
                return null;
            }
        }
        return null;
    }
}
