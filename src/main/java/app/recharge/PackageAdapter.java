/*
 * Lists data packs in a RecyclerView, showing each pack's offer text, amount and cost followed by
 * a currency read once from the "MyPref" preferences. An offer of one character or less counts as
 * no offer and shows "No Offer" on a single line. A longer offer shows its own text on up to three
 * lines.
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {
    private final Context context;
    /**
     * Empty by default and when no currency is stored, which leaves a trailing space after the
     * cost.
     */
    private String currency = "";
    private ArrayList<DataPackItem> offers;

    public class PackageViewHolder extends RecyclerView.ViewHolder {
        public TextView amountText;
        public TextView costText;
        public TextView currencyText;
        public TextView firstExtraText;
        public TextView offerText;
        public TextView secondExtraText;

        public PackageViewHolder(View view) {
            super(view);
            this.offerText = view.findViewById(R.id.tv_offer);
            this.amountText = view.findViewById(R.id.tv_amount);
            this.costText = view.findViewById(R.id.tv_cost);
            this.currencyText = view.findViewById(R.id.tv_currency);
            this.firstExtraText = view.findViewById(R.id.tv_1);
            this.secondExtraText = view.findViewById(R.id.tv_2);
        }
    }

    public PackageAdapter(Context context, ArrayList<DataPackItem> arrayList) {
        this.context = context;
        this.offers = arrayList;
        // Read once here, so a currency stored later appears only in a newly created adapter.
        this.currency = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("KEY_currency", "");
    }

    @Override
    public int getItemCount() {
        if (offers != null) {
            return offers.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(PackageViewHolder packageViewHolder, int position) {
        DataPackItem dataPackItem = this.offers.get(position);
        new DecimalFormat("#.##");
        String amount = dataPackItem.getAmount();
        String offer = dataPackItem.getOffer();
        String cost = dataPackItem.getCost();
        // Offers such as "" or "-" fall through to the "No Offer" branch; the offer must be
        // non-null since length is called on it.
        if (offer.length() > 1) {
            // Max lines are set in both branches because recycled holders keep the previous row's
            // setting.
            packageViewHolder.offerText.setMaxLines(3);
            packageViewHolder.offerText.setText(offer);
            packageViewHolder.amountText.setText(amount);
            // A cost of "10" with currency "USD" shows as "@ 10 USD".
            packageViewHolder.costText.setText("@ " + cost + " " + this.currency);
            return;
        }
        packageViewHolder.offerText.setMaxLines(1);
        packageViewHolder.offerText.setText("No Offer");
        packageViewHolder.amountText.setText(amount);
        packageViewHolder.costText.setText("@ " + cost + " " + this.currency);
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PackageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_amount_package, viewGroup, false));
    }
}
