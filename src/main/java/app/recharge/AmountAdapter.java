/*
 * Lists recharge amount choices, one text per row taken from RechargeAmountItem.getText. The entry
 * whose text is exactly "0" is shown as "Custom" in a 16sp font instead of a number, while all
 * other rows show their text unchanged.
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

public class AmountAdapter extends RecyclerView.Adapter<AmountAdapter.AmountViewHolder> {
    private ArrayList<RechargeAmountItem> amounts;
    private final Context context;

    public class AmountViewHolder extends RecyclerView.ViewHolder {
        public TextView amountText;

        public AmountViewHolder(View view) {
            super(view);
            this.amountText = view.findViewById(R.id.amount);
        }
    }

    public AmountAdapter(Context context, ArrayList<RechargeAmountItem> arrayList) {
        this.context = context;
        this.amounts = arrayList;
    }

    /**
     * Returns zero when no list was given, so nothing is bound.
     */
    @Override
    public int getItemCount() {
        if (amounts != null) {
            return amounts.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(AmountViewHolder amountViewHolder, int position) {
        // The text must be non-null because equals is called on it directly.
        String amount = this.amounts.get(position).getText();
        // "0" stands for a user-entered amount
        if (amount.equals("0")) {
            amountViewHolder.amountText.setText("Custom");
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so this sets 16 scaled pixels.
            amountViewHolder.amountText.setTextSize(2, 16.0f);
            return;
        }
        amountViewHolder.amountText.setText(amount);
    }

    @Override
    public AmountViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AmountViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_amount_recharge, viewGroup, false));
    }
}
