/*
 * Shows the text of each TextItem in an item_row_card_amount card inside a RecyclerView. The
 * constructor keeps the list it is given by reference, not a copy. A caller that edits that same
 * list and then calls refresh therefore gets every row rebound with the new texts.
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class AmountAdapter2 extends RecyclerView.Adapter<AmountAdapter2.AmountViewHolder> {

    private ArrayList<TextItem> amounts = new ArrayList<>();
    private final Context context;

    public AmountAdapter2(Context context, ArrayList<TextItem> employees) {
        super();
        this.context = context;
        this.amounts = employees;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached and never indexes
        // into it.
        return (amounts != null) ? amounts.size() : 0;
    }

    @Override
    public void onBindViewHolder(AmountViewHolder holder, int position) {
        final TextItem amount = amounts.get(position);

        final String amountValue = amount.getText();
        holder.amount.setText(amountValue);


    }

    /**
     * Rebinds every row. This is needed after the shared list is changed in place, because the
     * adapter is told of the change no other way.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public AmountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_card_amount, parent, false);
        final AmountViewHolder viewHolder = new AmountViewHolder(view);
        return viewHolder;
    }

    public class AmountViewHolder extends RecyclerView.ViewHolder {
        public TextView amount;

        public AmountViewHolder(View view) {
            super(view);
            amount = view.findViewById(R.id.amount);
        }
    }

}
