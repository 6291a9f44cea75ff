/*
 * Fills a grid of report tiles from a list of TextHolder items. Each tile shows the item's text,
 * with a colour and icon chosen by the first key phrase the text contains. Rows are reused when
 * the grid passes a convertView; otherwise they are inflated through the Activity's inflater, so
 * the context passed in must be an Activity. Key phrases are tested in a fixed order, from Profit
 * Loss to Reseller Report, and only Reseller Report gets its own icon.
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

public class ReportGridAdapter extends ArrayAdapter<TextHolder> {
    private final int layoutResourceId;
    private final Context context;
    /**
     * This is the same list handed to the ArrayAdapter superclass, so positions here line up with
     * the adapter's count.
     */
    private ArrayList<TextHolder> logs = new ArrayList<>();
    /**
     * Overwritten on every getView call; they only refer to the row currently being built.
     */
    TextView titleView;
    ImageView iconView;

    public ReportGridAdapter(Context context, int layoutResourceId, ArrayList<TextHolder> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.logs = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The cast throws ClassCastException if the adapter was created with a context that is
            // not an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        titleView =  row.findViewById(R.id.text1);
        iconView = row.findViewById(R.id.image1);
        String text = logs.get(position).getText();

        // First match wins, so a title containing two key phrases takes the colour of the one
        // tested earlier; text matching no phrase leaves the row's views as they were.
        if(text.contains("Profit Loss")){
            titleView.setText(text);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.sms_color));
            iconView.setImageResource(R.drawable.reports);
            iconView.setBackgroundColor(ContextCompat.getColor(context, R.color.sms_color));
        }else if(text.contains("Daily Report")){
            titleView.setText(text);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.report_daily_color));
            iconView.setImageResource(R.drawable.reports);
            iconView.setBackgroundColor(ContextCompat.getColor(context, R.color.report_daily_color));
        }else if(text.contains("6 Month")){
            titleView.setText(text);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.report_30day_color));
            iconView.setImageResource(R.drawable.reports);
            iconView.setBackgroundColor(ContextCompat.getColor(context, R.color.report_30day_color));
        }else if(text.contains("This Month")){
            titleView.setText(text);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.report_thisMonth_color));
            iconView.setImageResource(R.drawable.reports);
            iconView.setBackgroundColor(ContextCompat.getColor(context, R.color.report_thisMonth_color));
        }else if(text.contains("Last Month")){
            titleView.setText(text);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.report_lastMonth_color));
            iconView.setImageResource(R.drawable.reports);
            iconView.setBackgroundColor(ContextCompat.getColor(context, R.color.report_lastMonth_color));
        }else if(text.contains("3 Month")){
            titleView.setText(text);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.report_3Month_color));
            iconView.setImageResource(R.drawable.reports);
            iconView.setBackgroundColor(ContextCompat.getColor(context, R.color.report_3Month_color));
        }else if(text.contains("Total Report")){
            titleView.setText(text);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.report_total_color));
            iconView.setImageResource(R.drawable.reports);
            iconView.setBackgroundColor(ContextCompat.getColor(context, R.color.report_total_color));
        }else if(text.contains("Bank Report")){
            titleView.setText(text);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.report_bank_color));
            iconView.setImageResource(R.drawable.reports);
            iconView.setBackgroundColor(ContextCompat.getColor(context, R.color.report_bank_color));
        }else if(text.contains("Reseller Report")){
            titleView.setText(text);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.report_reseller_color));
            // This is the only branch with a different icon; every other branch uses the shared
            // reports drawable.
            iconView.setImageResource(R.drawable.report_reseller);
            iconView.setBackgroundColor(ContextCompat.getColor(context, R.color.report_reseller_color));
        }
        return row;
    }
}
