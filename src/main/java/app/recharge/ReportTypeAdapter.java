/*
 * Builds report-type rows from ValueHolder values, each row showing the value as text with a color
 * and icon chosen by that value. getView reuses a recycled row or inflates one, finds text1 and
 * image1, and then walks an if-else chain. The first match wins, and any value not listed falls to
 * the final branch. Every branch sets the text, text color, icon and icon background, so a reused
 * row keeps nothing from its previous value.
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

public class ReportTypeAdapter extends ArrayAdapter<ValueHolder> {

    /**
     * Overwritten on every getView call, so these fields only refer to the row built most
     * recently.
     */
    TextView textView;
    ImageView imageView;
    private ArrayList<ValueHolder> items = new ArrayList<>();
    private final Context context;
    private final int layoutResId;

    public ReportTypeAdapter(Context context, int layoutResId, ArrayList<ValueHolder> employees) {
        super(context, layoutResId, employees);
        this.layoutResId = layoutResId;
        this.context = context;
        this.items = employees;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The context must be an Activity. Any other Context fails this cast with
            // ClassCastException on the first inflation.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        // a recycled view is looked up again, so the row returned is the row written
        textView = convertView.findViewById(R.id.text1);
        imageView = convertView.findViewById(R.id.image1);

        String value = items.get(position).getValue();

        // Receive and Payment share the payreceive icon and differ only in color. Ticket uses the
        // history icon and history text color, with the default text color behind its icon.
        if (value == "History") {
            textView.setText(value);
            textView.setTextColor(ContextCompat.getColor(context, R.color.history_color));
            imageView.setImageResource(R.drawable.history_report);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.history_color));
        } else if (value == "Receive") {
            textView.setText(value);
            textView.setTextColor(ContextCompat.getColor(context, R.color.received_color));
            imageView.setImageResource(R.drawable.payreceive);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.received_color));
        } else if (value == "Payment") {
            textView.setText(value);
            textView.setTextColor(ContextCompat.getColor(context, R.color.payment_color));
            imageView.setImageResource(R.drawable.payreceive);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.payment_color));
        } else if (value == "Ticket") {
            textView.setText(value);
            textView.setTextColor(ContextCompat.getColor(context, R.color.history_color));
            imageView.setImageResource(R.drawable.history_report);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.default_text_color));
        } else if (value == "BillPay") {
            textView.setText(value);
            textView.setTextColor(ContextCompat.getColor(context, R.color.billpay_color));
            imageView.setImageResource(R.drawable.billpay);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.billpay_color));
        } else if (value == "Prepaid") {
            textView.setText(value);
            textView.setTextColor(ContextCompat.getColor(context, R.color.prepaidcard_color));
            imageView.setImageResource(R.drawable.buycard);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.prepaidcard_color));
        } else if (value == "SMS") {
            textView.setText(value);
            textView.setTextColor(ContextCompat.getColor(context, R.color.sms_color));
            imageView.setImageResource(R.drawable.sms);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.sms_color));
        } else {
            // Any value not matched above ends here with the report_bank color and the history
            // icon, so an unlisted type still gets a fully styled row.
            textView.setText(value);
            textView.setTextColor(ContextCompat.getColor(context, R.color.report_bank_color));
            imageView.setImageResource(R.drawable.history_report);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.report_bank_color));
        }

        return convertView;
    }
}
