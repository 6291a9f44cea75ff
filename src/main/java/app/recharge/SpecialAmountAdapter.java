/*
 * Shows special packs in a RecyclerView as rows of offer text, amount and a price written as "@
 * cost currency". The currency is read once from KEY_currency in the MyPref preferences when the
 * adapter is built, and defaults to an empty string. A later change to that preference is seen
 * only by a new adapter.
 */
package app.recharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class SpecialAmountAdapter extends RecyclerView.Adapter<SpecialAmountAdapter.SpecialAmountViewHolder> {

    private ArrayList<SpecialPackItem> specialAmounts = new ArrayList<>();
    private String currency = "";

    private final Context context;

    public SpecialAmountAdapter(Context context, ArrayList<SpecialPackItem> employees) {
        super();
        this.context = context;
        this.specialAmounts = employees;

        final SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        this.currency = sharedPreferences.getString("KEY_currency", "");
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder never reads from it.
        return (specialAmounts != null) ? specialAmounts.size() : 0;
    }

    @Override
    public void onBindViewHolder(SpecialAmountViewHolder holder, int position) {

        final SpecialPackItem specialAmount = specialAmounts.get(position);

        final String amount = specialAmount.getAmount();
        final String offer = specialAmount.getOffer();
        final String cost = specialAmount.getCost();

        // An offer of one character or fewer counts as none, so "" or "-" shows "No Offer" on one
        // line, while longer offers may wrap to three lines. offer must not be null. Both branches
        // set the line limit, because a recycled holder may carry the other branch's setting.
        if (offer.length() > 1) {
            holder.offer.setMaxLines(3);
            holder.offer.setText(offer);
            holder.amount.setText(amount);
            // Example: cost "50" with currency "USD" gives "@ 50 USD". With no stored currency it
            // gives "@ 50 " with a trailing space.
            holder.cost.setText("@ " + cost + " " + currency);
        } else {
            holder.offer.setMaxLines(1);
            holder.offer.setText("No Offer");
            holder.amount.setText(amount);
            holder.cost.setText("@ " + cost + " " + currency);
        }
    }

    @Override
    public SpecialAmountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_amount_special, parent, false);
        final SpecialAmountViewHolder viewHolder = new SpecialAmountViewHolder(view);
        return viewHolder;
    }

    public class SpecialAmountViewHolder extends RecyclerView.ViewHolder {
        public TextView offer, amount, cost, currency, extra1, extra2;

        public SpecialAmountViewHolder(View view) {
            super(view);
            offer = view.findViewById(R.id.tv_offer);
            amount = view.findViewById(R.id.tv_amount);
            cost = view.findViewById(R.id.tv_cost);
            currency = view.findViewById(R.id.tv_currency);
            extra1 = view.findViewById(R.id.tv_1);
            extra2 = view.findViewById(R.id.tv_2);
        }
    }

}
