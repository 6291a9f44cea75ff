/*
 * Shows a list of amount packs in a RecyclerView, one row per pack, with the pack's amount and
 * offer text. The constructor keeps the given list by reference and reads a currency string from
 * the "MyPref" preferences. onCreateViewHolder inflates a row and looks up its two text views
 * once, and onBindViewHolder copies the pack at each position into them.
 */
package app.recharge;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class AmountPackAdapter extends RecyclerView.Adapter<AmountPackAdapter.AmountPackViewHolder> {
    private final Context context;
    private ArrayList<AmountPack> packs = new ArrayList<>();
    private String currency = "";

    public AmountPackAdapter(Context context, ArrayList<AmountPack> packs) {
        this.context = context;
        this.packs = packs;
        currency = context.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE)
                .getString("KEY_currency", "");
    }

    public class AmountPackViewHolder extends RecyclerView.ViewHolder {
        public TextView amountText;
        public TextView offerText;

        public AmountPackViewHolder(View v) {
            super(v);
            amountText = v.findViewById(R.id.tv_amount);
            offerText = v.findViewById(R.id.tv_offer);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return packs != null ? packs.size() : 0;
    }

    @Override
    public void onBindViewHolder(AmountPackViewHolder holder, int position) {
        AmountPack pack = packs.get(position);

        String amount = pack.getAmount();
        String offer = pack.getOffer();

        //set text
        holder.amountText.setText(amount);
        // Long offers are cut to three lines with an ellipsis at the end, which keeps every row to
        // a bounded height.
        holder.offerText.setEllipsize(TextUtils.TruncateAt.END);
        holder.offerText.setMaxLines(3);
        holder.offerText.setText(offer);
    }

    @Override
    public AmountPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_amount_pack, parent, false);
        return new AmountPackViewHolder(v);
    }
}
