/*
 * Fills menu rows from LabelHolder labels. Each row is a text and an icon from the layout resource
 * given to the constructor. getView reuses a recycled row when one is passed in, or else inflates
 * a new one. It then finds text1 and image1 in that row and applies the text, color and icon tied
 * to one of six labels.
 */
package app.recharge;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class MenuAdapter extends ArrayAdapter<LabelHolder> {

    /**
     * Shared by every getView call and overwritten each time, so these fields only ever point at
     * the row built most recently.
     */
    TextView textView;
    ImageView imageView;
    private ArrayList<LabelHolder> items = new ArrayList<>();
    private final Context context;
    private final int layoutResId;

    public MenuAdapter(Context context, int layoutResId, ArrayList<LabelHolder> employees) {
        super(context, layoutResId, employees);
        this.layoutResId = layoutResId;
        this.context = context;
        this.items = employees;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The context must be an Activity. Any other Context fails this cast with
            // ClassCastException the first time a row is inflated.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        // a recycled view is looked up again, so the row returned is the row written
        textView = convertView.findViewById(R.id.text1);
        imageView = convertView.findViewById(R.id.image1);

        // items is the same list passed to the ArrayAdapter superclass, so both read the same
        // entry at each position.
        String menu = items.get(position).getLabel();

        // The label chooses the color and the icon. "Find Distributor" and "Reload" share the
        // transfer color, and "Balance Card" and "Add Balance" share the same icon.
        if (menu == "History") {
            textView.setText(menu);
            textView.setTextColor(ContextCompat.getColor(context, R.color.history_color));
            imageView.setImageResource(R.drawable.history_desh);
        }

        if (menu == "Resellers") {
            textView.setText(menu);
            textView.setTextColor(ContextCompat.getColor(context, R.color.resellers_color));
            imageView.setImageResource(R.drawable.resellers);
        }

        if (menu == "Find Distributor") {
            textView.setText(menu);
            textView.setTextColor(ContextCompat.getColor(context, R.color.transfer_color));
            imageView.setImageResource(R.drawable.search);
        }

        if (menu == "Reload") {
            textView.setText(menu);
            textView.setTextColor(ContextCompat.getColor(context, R.color.transfer_color));
            imageView.setImageResource(R.drawable.refresh);
        }

        if (menu == "Balance Card") {
            textView.setText(menu);
            textView.setTextColor(ContextCompat.getColor(context, R.color.report_bank_color));
            imageView.setImageResource(R.drawable.doller);
        }

        if (menu == "Add Balance") {
            textView.setText(menu);
            textView.setTextColor(ContextCompat.getColor(context, R.color.returned_color));
            imageView.setImageResource(R.drawable.doller);
        }

        return convertView;
    }
}
