/*
 * Lists ServiceItems as tiles, each with a name and an image, in a RecyclerView. The constructor
 * fixes the image folder once, as Downloads/ plus the KEY_brand value from the MyPref preferences.
 * Each bind looks in that folder for the file named by the item's image field. If the file exists
 * its bitmap is shown; otherwise a text tile of the first letters of the name is drawn. A brand
 * stored after the adapter is built is not seen until a new adapter is created.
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

public class BrandImageAdapter extends RecyclerView.Adapter<BrandImageAdapter.BrandViewHolder> {

    private ArrayList<ServiceItem> brands = new ArrayList<>();
    private final Context context;
    private final String imageDir;

    public BrandImageAdapter(Context context, ArrayList<ServiceItem> employees) {
        super();

        this.context = context;
        this.brands = employees;

        final SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        final String brand = sharedPreferences.getString("KEY_brand", "none");
        // When no KEY_brand is stored, the folder resolves to Downloads/none.
        this.imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brand;
    }

    @Override
    public int getItemCount() {
        return (brands != null) ? brands.size() : 0;
    }

    @Override
    public void onBindViewHolder(BrandViewHolder holder, int position) {

        final ServiceItem brandImage = brands.get(position);

        final String brand = brandImage.getName();
        final String image = brandImage.getImage();
        final int brand_id = brandImage.getId();

        // Every bind replaces the image view's id with the item id, so the view's id always
        // matches the brand the recycled holder shows now.
        holder.image.setId(brand_id);
        holder.title.setText(brand);
        String imageName = brand.toLowerCase().replaceAll(" ", "");

        // Unlike the operator and country adapters, no ".png" is added here. The value from
        // getImage is used as the whole file name.
        String file = imageDir + "/" + image;
        final File file_path = new File(file);
        if (file_path.exists()) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.service_default_color));
            holder.image.setBackgroundResource(R.drawable.button_background_service);
            // decodeFile returns null for a file it cannot decode, which leaves only the service
            // background visible.
            holder.image.setImageBitmap(BitmapFactory.decodeFile(file));
            holder.image.setPadding(8, 8, 8, 8);
        } else {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.service_default_color));
            holder.image.setBackgroundResource(R.drawable.button_background_service_defult);
            // no downloaded image: draw the first letters of the name instead
            final String letters = brandImage.getName().replaceAll(" ", "");
            // Takes at most three characters. For example, "Top Up" becomes "TopUp", then "Top",
            // drawn as "TOP". A name of one or two letters is used whole.
            final String name = letters.substring(0, Math.min(3, letters.length()));
            final TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC))
                    .toUpperCase()
                    .endConfig()
                    .buildRect(name, 0);
            holder.image.setImageDrawable(drawable);
            // The wider padding shrinks the letter tile inside the button, where a real image gets
            // only 8.
            holder.image.setPadding(20, 20, 20, 20);
        }
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_bar, parent, false);
        final BrandViewHolder viewHolder = new BrandViewHolder(view);
        return viewHolder;
    }

    public class BrandViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;

        public BrandViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            image = view.findViewById(R.id.image);
        }
    }

}
