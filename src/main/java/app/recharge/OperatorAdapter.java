/*
 * Shows operators in a RecyclerView, each row with the operator name and an image. The image is a
 * PNG logo from a brand folder under the public Downloads directory when such a file exists.
 * Otherwise it is a rectangle drawn with up to three uppercase letters of the name. The brand
 * folder is read once in the constructor from the "MyPref" preferences, and the image view's id is
 * set to the operator's numeric id.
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

public class OperatorAdapter extends RecyclerView.Adapter<OperatorAdapter.OperatorViewHolder> {
    private final Context context;
    private ArrayList<OperatorItem> offers;
    private final String storageDir;

    public OperatorAdapter(Context context, ArrayList<OperatorItem> arrayList) {
        this.context = context;
        this.offers = arrayList;
        // Computed once, so a brand stored after the adapter is created is not used; with no
        // stored brand the folder is named "none".
        this.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("KEY_brand", "none");
    }

    @Override
    public int getItemCount() {
        if (offers != null) {
            return offers.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(OperatorViewHolder operatorViewHolder, int position) {
        OperatorItem operatorItem = this.offers.get(position);
        String id = operatorItem.getId();
        String name = operatorItem.getName();
        // The operator id must be a decimal integer, or Integer.parseInt throws
        // NumberFormatException during binding.
        operatorViewHolder.operatorImage.setId(Integer.parseInt(id));
        operatorViewHolder.operatorName.setText(name);
        // The color is set on every bind so recycled rows all use the default operator color.
        operatorViewHolder.operatorName.setTextColor(ContextCompat.getColor(this.context, R.color.operator_default_color));
        // logo file named after the operator, lower case without spaces
        String str = this.storageDir + "/" + name.toLowerCase().replaceAll(" ", "") + ".png";
        if (new File(str).exists()) {
            operatorViewHolder.operatorImage.setBackgroundResource(R.drawable.button_background_operator);
            operatorViewHolder.operatorImage.setImageBitmap(BitmapFactory.decodeFile(str));
            // Padding values are in pixels; a real logo gets less padding than the letter
            // fallback.
            operatorViewHolder.operatorImage.setPadding(8, 8, 8, 8);
            return;
        }
        operatorViewHolder.operatorImage.setBackgroundResource(R.drawable.button_background_operator_defult);
        // Spaces are removed but case is kept here; the builder's toUpperCase handles case.
        String compactName = operatorItem.getName().replaceAll(" ", "");
        // no logo: draw the first letters of the operator name instead
        TextDrawable drawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.defaultFromStyle(3)).toUpperCase().endConfig().buildRect(compactName.substring(0, Math.min(3, compactName.length())), 0);
        operatorViewHolder.operatorImage.setImageDrawable(drawable);
        operatorViewHolder.operatorImage.setPadding(20, 20, 20, 20);
    }

    @Override
    public OperatorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new OperatorViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_operator_pack, viewGroup, false));
    }

    public class OperatorViewHolder extends RecyclerView.ViewHolder {
        public ImageView operatorImage;
        public TextView operatorName;

        public OperatorViewHolder(View view) {
            super(view);
            this.operatorImage = view.findViewById(R.id.operator_image);
            this.operatorName = view.findViewById(R.id.operator_name);
        }
    }
}
