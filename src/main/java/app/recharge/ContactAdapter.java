/*
 * Renders a list of Label entries as contact rows. Labels whose text contains "whatsapp" or "imo",
 * in any case, get a matching icon and show only the part after the first colon. Every other label
 * hides the icon area and shows its full text in black on a light grey background. Rows are
 * recycled, so each holder records its layout's original styling when created, and resetRow
 * restores it before a messenger row is bound so plain-row styling does not carry over.
 */
package app.recharge;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import fendaRia.v4.sbspremium_demo.R;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder>{
    private final List<Label> contacts;
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout imageLayout;
        public ImageView contactIcon;
        public TextView contactNumber;
        /**
         * Captured once from the freshly inflated layout, before any bind changes them, so
         * resetRow has a known baseline to return to.
         */
        private final int defaultLayoutVisibility;
        private final Drawable defaultBackground;
        private final ColorStateList defaultTextColors;
        private final float defaultTextSize;

        public ContactViewHolder(View view) {
            super(view);
            imageLayout = view.findViewById(R.id.image_layout);
            contactIcon = view.findViewById(R.id.image_contact);
            contactNumber = view.findViewById(R.id.tv_contact_number);
            defaultLayoutVisibility = imageLayout.getVisibility();
            defaultBackground = contactNumber.getBackground();
            defaultTextColors = contactNumber.getTextColors();
            // getTextSize returns pixels, which is why resetRow restores the size with
            // COMPLEX_UNIT_PX instead of the sp unit that setTextSize uses by default.
            defaultTextSize = contactNumber.getTextSize();
        }
    }

    private void resetRow(ContactViewHolder holder) {
        holder.imageLayout.setVisibility(holder.defaultLayoutVisibility);
        holder.contactNumber.setBackground(holder.defaultBackground);
        holder.contactNumber.setTextColor(holder.defaultTextColors);
        holder.contactNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
    }

    public ContactAdapter(List<Label> contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
            // The list must not be null; there is no empty fallback here.
            return contacts.size();

    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int index) {
        String label = contacts.get(index).getLabel();
        // The WhatsApp test runs first, so a label containing both words is shown as WhatsApp; the
        // imo test matches any label with those three letters in a row.
        if (label.toLowerCase().contains("whatsapp")) {
            resetRow(holder);
            holder.contactIcon.setImageResource(R.drawable.whatsapp);
            // split breaks on every colon, so "WhatsApp:123:45" shows only "123", and a label with
            // no colon shows empty text.
            String[] tokens = label.split(":");
            if (tokens.length > 1) {
                holder.contactNumber.setText(tokens[1]);
            } else {
                holder.contactNumber.setText("");
            }
        } else if (label.toLowerCase().contains("imo")) {
            resetRow(holder);
            holder.contactIcon.setImageResource(R.drawable.imo);
            String[] tokens = label.split(":");
            if (tokens.length > 1) {
                holder.contactNumber.setText(tokens[1]);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contactNumber.getLayoutParams();
                // Adds a 20-pixel left margin, only for imo rows that carry a number.
                params.setMargins(20, 0,0,0);
                holder.contactNumber.setLayoutParams(params);
            } else {
                holder.contactNumber.setText("");
            }
        } else {
            // Plain rows overwrite the saved defaults, which is why both messenger branches call
            // resetRow first.
            holder.imageLayout.setVisibility(View.GONE);
            holder.contactNumber.setText(label);
            holder.contactNumber.setBackground(new ColorDrawable(Color.parseColor("#F5F5F5")));
            holder.contactNumber.setTextColor(Color.parseColor("#000000"));
            holder.contactNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }
    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_contact, parent, false);
        return new ContactViewHolder(view);
    }
}
