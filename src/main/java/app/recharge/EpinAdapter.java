/*
 * Shows a list of Epin entries by name, each with an icon. The icon is a PNG named after the entry
 * in Downloads/<brand> if that file exists; otherwise it is a colored box with up to three capital
 * letters of the name. The brand folder comes from the KEY_brand preference, read once in the
 * constructor. The list passed in is used as it is, with no paging or spinner rows.
 */
package app.recharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;

import java.io.File;
import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class EpinAdapter extends RecyclerView.Adapter<EpinAdapter.EpinHolder> {
    private final Context context;
    private final String imageDirectory;
    private ArrayList<Epin> items = new ArrayList<>();

    public EpinAdapter(Context context, ArrayList<Epin> items) {
        this.context = context;
        this.items = items;

        SharedPreferences brandPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String brand = brandPref.getString("KEY_brand", "none");
        // When KEY_brand is unset, the icons are looked for in Downloads/none.
        imageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brand;
    }

    @NonNull
    @Override
    public EpinHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_epin, parent, false);
        return new EpinHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EpinHolder holder, int position) {
        Epin item = items.get(position);

        String id = item.getId();
        String name = item.getName();

        // The image view's own id is replaced with the entry id. The id must therefore be a whole
        // number that fits in an int, or Integer.parseInt throws NumberFormatException during
        // binding.
        holder.image.setId(Integer.parseInt(id));
        holder.nameText.setText(name);

        // File names drop spaces and use lower case, as the icon was saved, e.g. "Grameen Phone"
        // becomes "grameenphone.png".
        name = name.toLowerCase().replaceAll(" ", "");

        String imagePath = imageDirectory + "/" + name + ".png";
        File imageFile = new File(imagePath);

        // Both branches set the same background. A found icon gets 8 pixels of padding, while the
        // letter box gets 20 so its letters sit smaller inside the view.
        if (imageFile.exists()) {
            holder.image.setBackgroundResource(R.color.colorPrimary);
            Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
            holder.image.setImageBitmap(myBitmap);
            holder.image.setPadding(8,8,8,8);
        } else {
            holder.image.setBackgroundResource(R.color.colorPrimary);
            // The label starts from the original name, not the lower-cased one, because the
            // drawable upper-cases it anyway. For example "ab cd" becomes "abcd", then "abc", and
            // is shown as "ABC"; a two-letter name keeps both letters.
            String l = item.getName().replaceAll(" ", "");
            // Label with up to the first three letters of the name
            String lt = l.substring(0, Math.min(3, l.length()));

            TextDrawable drawable = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)).toUpperCase().endConfig().buildRect(lt, 0);
            holder.image.setImageDrawable(drawable);
            holder.image.setPadding(20,20,20,20);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public class EpinHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView image;
        
        public EpinHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.epin_image);
            nameText = itemView.findViewById(R.id.epin_name);
        }
    }
}
