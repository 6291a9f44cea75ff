/*
 * Lists Country entries as cards, each with a name and an icon, in a RecyclerView. Icons are read
 * from Downloads/ plus the KEY_brand preference, which is read once in the constructor. The file
 * name is built from the country name, and when no such file exists a letter tile is drawn
 * instead. Each bind sets the image view's id, the name and its color, then one of the two icon
 * forms, so a recycled holder is rewritten in full.
 */
package app.recharge;

import com.amulyakhare.textdrawable.TextDrawable;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class CountryAdapter2 extends RecyclerView.Adapter<CountryAdapter2.CountryViewHolder> {

    private ArrayList<Country> countries = new ArrayList<>();
    private final Context context;
    private final String imageDir;

    public CountryAdapter2(Context context, ArrayList<Country> employees) {
        super();
        this.context = context;
        this.countries = employees;

        final SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        final String brand = sharedPreferences.getString("KEY_brand", "none");
        // The folder is fixed here. When KEY_brand is missing it resolves to Downloads/none.
        this.imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brand;
    }

    @Override
    public int getItemCount() {
        return (countries != null) ? countries.size() : 0;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        final Country country = countries.get(position);

        final String id = country.getId();
        final String name = country.getName();

        // The id must be a decimal integer string. parseInt throws NumberFormatException for
        // anything else, such as "" or "12a", and that stops the bind.
        holder.image.setId(Integer.parseInt(id));
        holder.name.setText(name);
        // Every row gets the same default color, so a recycled row never keeps another row's
        // color.
        holder.name.setTextColor(ContextCompat.getColor(context, R.color.operator_default_color));

        // The same name the icon was saved under: for example "United Kingdom" becomes
        // "unitedkingdom", which is then looked up as "unitedkingdom.png".
        final String imageName = name.toLowerCase().replaceAll(" ", "");

        String file = imageDir + "/" + imageName;
        // A name that already contains ".png" is used as it is. For example, "flag.png" stays
        // "flag.png" rather than becoming "flag.png.png".
        if (!imageName.contains(".png")) {
            file = imageDir + "/" + imageName + ".png";
        }

        final File file_path = new File(file);

        if (file_path.exists()) {
            holder.image.setBackgroundResource(R.drawable.button_background_operator);
            holder.image.setImageBitmap(BitmapFactory.decodeFile(file));
            // Padding of 8 lets the downloaded bitmap fill most of the button, while the letter
            // tile below uses 20.
            holder.image.setPadding(8, 8, 8, 8);
        } else {
            holder.image.setBackgroundResource(R.drawable.button_background_operator_defult);
            // no downloaded image: draw the first letters of the name instead
            final String letters = country.getName().replaceAll(" ", "");
            // Takes at most three characters. For example, "Peru" gives "Per", shown as "PER". An
            // empty name gives an empty string and a tile with no letters.
            final String name_letter = letters.substring(0, Math.min(3, letters.length()));
            final TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC))
                    .toUpperCase()
                    .endConfig()
                    .buildRect(name_letter, 0);
            holder.image.setImageDrawable(drawable);
            holder.image.setPadding(20, 20, 20, 20);
        }
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_card_country, parent, false);
        final CountryViewHolder viewHolder = new CountryViewHolder(view);
        return viewHolder;
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView image;

        public CountryViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.operator_image);
            name = view.findViewById(R.id.operator_name);
        }
    }

}
