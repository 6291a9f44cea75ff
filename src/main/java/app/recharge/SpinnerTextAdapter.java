/*
 * Backs a Spinner with a fixed array of strings. The closed view comes from spinner_item_main and
 * each drop-down entry from spinner_item_dropdown, and item ids are simply positions.
 */
package app.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import fendaRia.v4.sbspremium_demo.R;

public class SpinnerTextAdapter extends BaseAdapter implements SpinnerAdapter {

    String [] items;
    Context context;

    public SpinnerTextAdapter(Context context, String [] items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // items must not be null; the array is held by reference, so later edits to it show on the
        // next redraw.
        return this.items.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, and convertView is not reused.
        View view = View.inflate(context, R.layout.spinner_item_dropdown, null);
        TextView tvDropdown = view.findViewById(R.id.tv_dropdown);
        tvDropdown.setText(items[position]);
        return view;
    }

    @Override
    public Object getItem(int position) {
        return this.items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = View.inflate(context, R.layout.spinner_item_main,null);
        TextView tvMain = view.findViewById(R.id.main);
        tvMain.setText(items[position]);
        // Returns the TextView found in the layout, not the inflated root.
        return tvMain;
    }
}
