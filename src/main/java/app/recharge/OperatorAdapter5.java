/*
 * Binds operator items to cards that show the operator name and an icon. The icon comes from a PNG
 * named after the operator, inside the Downloads subfolder given by the KEY_brand preference. When
 * that file is missing, upper-cased initial letters are drawn on a default background instead. The
 * folder path is fixed once in the constructor; each bind then only checks the file and picks the
 * image, background and padding.
 */
package app.recharge;

import com.amulyakhare.textdrawable.TextDrawable;

import android.content.Context;
import android.graphics.BitmapFactory;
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

public class OperatorAdapter5 extends RecyclerView.Adapter<OperatorAdapter5.OperatorViewHolder> {
    private final Context context;
    private ArrayList<OperatorItem> operators = new ArrayList<>();
    private final String filePath;

    public class OperatorViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public OperatorViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.operator_image);
            name = view.findViewById(R.id.operator_name);
        }
    }

    public OperatorAdapter5(Context context, ArrayList<OperatorItem> operators) {
        this.context = context;
        this.operators = operators;
        // The preference is read once; with no stored brand the folder is Downloads/none.
        this.filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("KEY_brand", "none");
    }

    @Override
    public int getItemCount() {
        if (this.operators != null) {
            return this.operators.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(OperatorViewHolder holder, int index) {
        OperatorItem operator = this.operators.get(index);
        String id = operator.getId();
        String name = operator.getName();
        // Operator ids must parse as integers, since each becomes the icon view's id.
        holder.icon.setId(Integer.parseInt(id));
        holder.name.setText(name);
        holder.name.setTextColor(ContextCompat.getColor(this.context, R.color.operator_default_color));
        // The lookup name is lower-cased with spaces stripped, so "My Operator" looks for
        // myoperator.png; a name that already contains ".png" gets no second extension.
        String file = name.toLowerCase().replaceAll(" ", "");
        String path = this.filePath + '/' + file;
        if (!file.contains(".png")) {
            path = this.filePath + '/' + file + ".png";
        }

        File operator_image = new File(path);
        int padding;
        if (operator_image.exists()) {
            holder.icon.setBackgroundResource(R.drawable.button_background_operator);
            // decodeFile yields null when the file cannot be decoded, leaving the icon empty on
            // the operator background.
            holder.icon.setImageBitmap(BitmapFactory.decodeFile(path));
            padding = 8;
        } else {
            holder.icon.setBackgroundResource(R.drawable.button_background_operator_defult);
            // no downloaded icon: draw the first letters of the operator name instead
            name = operator.getName().replaceAll(" ", "");
            // Initials are the first three characters of the space-free name, or fewer for short
            // names, and the drawable's config upper-cases them.
            name = name.substring(0, Math.min(3, name.length()));
            TextDrawable drawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)).toUpperCase().endConfig().buildRect(name, 0);
            holder.icon.setImageDrawable(drawable);
            padding = 20;
        }
        // 8 px around a real image and 20 px around the letters.
        holder.icon.setPadding(padding, padding, padding, padding);

    }

    @Override
    public OperatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_card_operator, parent, false);

        return new OperatorViewHolder(view);
    }
}
