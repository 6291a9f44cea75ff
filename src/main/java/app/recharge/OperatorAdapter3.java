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

/**
 * Binds operators to tiles whose image file is found by the operator name in the brand download
 * folder.
 */
public class OperatorAdapter3 extends RecyclerView.Adapter<OperatorAdapter3.OperatorViewHolder> {

    private ArrayList<Operator> operators = new ArrayList<>();
    private final Context context;
    private final String imageDir;

    public OperatorAdapter3(Context context, ArrayList<Operator> operators) {
        super();
        this.context = context;
        // The list is held by reference; callers must notify the adapter after changing it.
        this.operators = operators;

        final SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Read once here, so a brand change needs a new adapter. With no value the folder name is
        // "none".
        final String brand = sharedPreferences.getString("KEY_brand", "none");
        this.imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brand;
    }

    @Override
    public int getItemCount() {
        return (operators != null) ? operators.size() : 0;
    }

    @Override
    public void onBindViewHolder(OperatorViewHolder holder, int position) {
        final Operator operator = operators.get(position);

        final String id = operator.getId();
        final String name = operator.getName();

        // The id must be a decimal integer string; a null or non-numeric id throws
        // NumberFormatException during binding.
        holder.image.setId(Integer.parseInt(id));
        holder.name.setText(name);
        holder.name.setTextColor(ContextCompat.getColor(context, R.color.operator_default_color));

        // Lower-cases the name and strips spaces, as the icon was saved: "Grameen Phone" becomes
        // "grameenphone".
        final String imageName = name.toLowerCase().replaceAll(" ", "");

        String file = imageDir + "/" + imageName;
        // ".png" is added only when the name does not already contain it, so "abc.png" stays
        // "abc.png" while "abc" becomes "abc.png".
        if (!imageName.contains(".png")) {
            file = imageDir + "/" + imageName + ".png";
        }

        final File file_path = new File(file);

        if (file_path.exists()) {
            holder.image.setBackgroundResource(R.drawable.button_background_operator);
            holder.image.setImageBitmap(BitmapFactory.decodeFile(file));
            holder.image.setPadding(8, 8, 8, 8);
        } else {
            holder.image.setBackgroundResource(R.drawable.button_background_operator_defult);
            // no downloaded image: draw the first letters of the name instead
            final String letters = operator.getName().replaceAll(" ", "");
            // At most the first three characters after removing spaces, for example "Air Tel"
            // gives "Air"; shorter names are used whole.
            final String operator_name = letters.substring(0, Math.min(3, letters.length()));
            final TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC))
                    .toUpperCase()
                    .endConfig()
                    .buildRect(operator_name, 0);
            holder.image.setImageDrawable(drawable);
            // The badge gets padding 20 against 8 for a downloaded image.
            holder.image.setPadding(20, 20, 20, 20);
        }
    }

    @Override
    public OperatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_card_operator, parent, false);
        final OperatorViewHolder viewHolder = new OperatorViewHolder(view);
        return viewHolder;
    }

    public class OperatorViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView image;

        public OperatorViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.operator_image);
            name = view.findViewById(R.id.operator_name);
        }
    }

}
