/*
 * Shows the contact entries saved in the "MyPref" preferences: the constructor reads the stored
 * address and server brand, puts the brand in the header view, splits the address into entries,
 * wraps each in a Label and hands the list to a ContactAdapter on a vertical RecyclerView. All
 * work happens once, in the constructor, so the Activity's layout must already contain both views
 * when it is built.
 */
package app.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class ContactsPanel {

    public Activity activity;
    private final ArrayList<Label> contacts;
    private final RecyclerView contactList;
    private final ContactAdapter contactAdapter;
    private final TextView brandNameView;
    private final String[] addresses;
    /**
     * Raw stored value before splitting; an empty default still yields one entry after split.
     */
    private String address = "";
    private String serverBrand = "";


    public ContactsPanel(Activity act) {
        activity = act;

        contacts = new ArrayList<>();

        SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        address = sharedPreferences.getString("KEY_address", "");
        serverBrand = sharedPreferences.getString("KEY_server_brand", "");

        brandNameView = activity.findViewById(R.id.tv_contact_brand_name);
        brandNameView.setText(serverBrand);

        // the stored address holds several entries separated by " /nr"
        addresses = address.split(" /nr");

        // One Label per piece, in stored order; an empty stored address gives a single empty
        // entry, since splitting "" returns [""].
        for (int i = 0; i < addresses.length; i++) {
            contacts.add(new Label(addresses[i]));
        }

        contactList = activity.findViewById(R.id.recycler_view_contacts);
        // Fixed size lets the RecyclerView skip re-measuring itself when items change.
        contactList.setHasFixedSize(true);
        contactList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        contactAdapter = new ContactAdapter(contacts);
        contactList.setAdapter(contactAdapter);
        // The adapter is built from the finished list, so this refresh only repeats what
        // setAdapter already shows.
        contactAdapter.notifyDataSetChanged();


    }
}
