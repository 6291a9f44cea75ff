/*
 * Lists voice packages; each row shows the offer text, the amount, and the cost followed by a
 * currency code. The currency comes from the KEY_currency preference, which is read once when the
 * adapter is built and appended unchanged to every row.
 */
package app.recharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class VoicePackAdapter extends RecyclerView.Adapter<VoicePackAdapter.AmountPackageViewHolder> {
    private final Context context;
    private ArrayList<VoicePackItem> packages = new ArrayList<>();
    private String currency = "";

    public class AmountPackageViewHolder extends RecyclerView.ViewHolder {
        public TextView offerView;
        public TextView amountView;
        public TextView currencyView;
        public TextView costView;
        public TextView firstLabel;
        public TextView secondLabel;

        public AmountPackageViewHolder(View view) {
            super(view);
            offerView = view.findViewById(R.id.tv_offer);
            amountView = view.findViewById(R.id.tv_amount);
            costView = view.findViewById(R.id.tv_cost);
            currencyView = view.findViewById(R.id.tv_currency);
            firstLabel = view.findViewById(R.id.tv_1);
            secondLabel = view.findViewById(R.id.tv_2);
        }
    }

    public VoicePackAdapter(Context context, ArrayList<VoicePackItem> packages) {
        this.context = context;
        this.packages = packages;
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The empty default means that, with no stored currency, a cost of 50 reads "@ 50 " with a
        // trailing space.
        this.currency = pref.getString("KEY_currency", "");
    }

    @Override
    public int getItemCount() {
        if (this.packages != null) {
            return this.packages.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(AmountPackageViewHolder holder, int index) {
        VoicePackItem amount = this.packages.get(index);

        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String value = amount.getAmount();
        String offer = amount.getOffer();
        String cost = amount.getCost();

        // Offers of two or more characters are shown; an offer of zero or one character counts as
        // none and shows "No Offer". The offer must not be null.
        if(offer.length() > 1) {
            // Max lines is set in both branches because holders are recycled: a row reused after a
            // long offer has to drop back to one line.
            holder.offerView.setMaxLines(3);
            holder.offerView.setText(offer);
            holder.amountView.setText(value);
            // For cost "50" and currency "EUR" this reads "@ 50 EUR"; amount and cost are shown as
            // the stored strings, without formatting.
            holder.costView.setText("@ " + cost + " " + currency);
        } else {
            holder.offerView.setMaxLines(1);
            holder.offerView.setText("No Offer");
            holder.amountView.setText(value);
            holder.costView.setText("@ " + cost + " " + currency);
        }

    }
    @Override
    public AmountPackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_amount_voice_package, parent, false);
        return new AmountPackageViewHolder(view);
    }
}
