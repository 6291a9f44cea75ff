/*
 * Shows operators as cards with a name and an icon. The icon is read from a PNG under the public
 * Downloads folder, in a subfolder named by the KEY_brand preference. When no such file exists, a
 * text drawable made from the first letters of the name is drawn instead, with a different
 * background and larger padding. The brand folder is resolved once at construction, so a later
 * change to the preference only affects adapters created afterwards.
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

public class OperatorAdapter4 extends RecyclerView.Adapter<OperatorAdapter4.OperatorListViewHolder>{
    private final Context context;
    private ArrayList<OperatorItem> operators = new ArrayList<>();
    private final String filePath ;

    public class OperatorListViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public OperatorListViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.operator_image);
            name = view.findViewById(R.id.operator_name);
        }
    }

    public OperatorAdapter4(Context context, ArrayList<OperatorItem> contacts) {

        this.context = context;
        operators = contacts;
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String brand = pref.getString("KEY_brand", "none");
        // With no stored brand, the folder is Downloads/none.
        filePath =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brand;
    }

    @Override
    public int getItemCount() {
        if (operators != null) {
            return operators.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(OperatorListViewHolder holder, int index) {
        OperatorItem operator = operators.get(index);

        String id = operator.getId();
        String name = operator.getName();
        // The operator id becomes the icon view's id, so every id must be a numeric string or
        // binding throws NumberFormatException.
        holder.icon.setId(Integer.parseInt(id));
        holder.name.setText(name);

        holder.name.setTextColor(ContextCompat.getColor(context, R.color.operator_default_color));

        // The file name is the lower-cased name with spaces removed: "My Operator" maps to
        // myoperator.png, while a name that already contains ".png" is used as it is.
        name = name.toLowerCase().replaceAll(" ", "");

        String path = filePath + '/' + name;
        if (!name.contains(".png")) {
            path = filePath + '/' + name + ".png";
        }

        int padding;
        File operator_image = new File(path);
        if (operator_image.exists()) {
            holder.icon.setBackgroundResource(R.drawable.button_background_operator);
            // decodeFile returns null for an image it cannot read, which leaves the icon without a
            // bitmap.
            holder.icon.setImageBitmap(BitmapFactory.decodeFile(path));
            padding = 8;
        } else {
            holder.icon.setBackgroundResource(R.drawable.button_background_operator_defult);
            // no downloaded icon: draw the first letters of the operator name instead
            name = operator.getName().replaceAll(" ", "");
            // Takes up to three characters, so "My Operator" draws "MYO" after upper-casing; a
            // shorter name uses all of its letters.
            name = name.substring(0, Math.min(3, name.length()));
            // A fill colour of 0 is fully transparent, so the default button background shows
            // behind the letters.
            TextDrawable drawable = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)).toUpperCase().endConfig().buildRect(name,0);
            holder.icon.setImageDrawable(drawable);
            padding = 20;
        }
        // Padding is 8 px around a real image and 20 px around generated letters, applied after
        // either branch.
        holder.icon.setPadding(padding, padding, padding, padding);
    }

    @Override
    public OperatorListViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_row_card_operator, viewGroup, false);
        return new OperatorListViewHolder(view);
    }
}
