/*
 * Shows recharge offers in a RecyclerView, each row with a country flag image, country name, offer
 * name, amount and discount percentage. The constructor keeps the list by reference and builds a
 * flag URL prefix from stored preferences. onCreateViewHolder inflates a row and caches its views.
 * onBindViewHolder fills them from the offer at that position and loads the flag over the network
 * with Picasso.
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {
    private final Context context;
    private ArrayList<OfferItem> offers = new ArrayList<>();
    private String currency = "";
    private String flagUrl = "";

    public OffersAdapter(Context context, ArrayList<OfferItem> offers) {
        this.context = context;
        this.offers = offers;
        currency = context.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE)
                .getString("KEY_currency", "");
        // Flags come from the stored domain's icon folder, as the other icon screens do.
        flagUrl = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("domain", "")
                + context.getResources().getString(R.string.icon_url);
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {
        public ImageView flagImage;
        public TextView countryText;
        public TextView offerText;
        public TextView amountText;
        public TextView discountText;
        public TextView label1Text;
        public TextView label2Text;

        public OfferViewHolder(View v) {
            super(v);
            countryText = v.findViewById(R.id.tv_country);
            offerText = v.findViewById(R.id.tv_offer);
            amountText = v.findViewById(R.id.tv_amount);
            discountText = v.findViewById(R.id.tv_disc);
            flagImage = v.findViewById(R.id.iv_offer_operator);
            label1Text = v.findViewById(R.id.tv_1);
            label2Text = v.findViewById(R.id.tv_2);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return offers != null ? offers.size() : 0;
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        OfferItem offer = offers.get(position);

        String offerName = offer.getOfferName();
        String country = offer.getCountry();
        String countryCode = offer.getCountryCode();
        String amount = offer.getAmount();
        String discount = offer.getDiscount();

        //set text
        if (offerName.length() > 1) {
            // The flag URL is the prefix plus the lower-cased country code and ".png", e.g. code
            // "BD" loads prefix + "bd.png". Picasso fetches it asynchronously into the image view.
            com.squareup.picasso.Picasso.get()
                    .load(flagUrl + countryCode.toLowerCase() + ".png")
                    .into(holder.flagImage);
            holder.countryText.setMaxLines(1);
            holder.countryText.setText(country);

            holder.offerText.setMaxLines(1);
            holder.offerText.setText(offerName);

            holder.amountText.setText("Amout: " + amount);
            // The discount is shown as given with a percent sign appended, e.g. "10" becomes
            // "discount: 10%".
            holder.discountText.setText("discount: " + discount + "%");
        }
        else {
            com.squareup.picasso.Picasso.get()
                    .load(flagUrl + countryCode.toLowerCase() + ".png")
                    .into(holder.flagImage);
            holder.countryText.setMaxLines(1);
            holder.countryText.setText(country);

            holder.offerText.setMaxLines(1);
            holder.offerText.setText("No Offer");

            holder.amountText.setText("Amout: " + amount);
            holder.discountText.setText("discount: " + discount + "%");
        }

    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_offers, parent, false);
        return new OfferViewHolder(v);
    }
}
