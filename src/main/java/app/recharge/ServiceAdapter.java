/*
 * Binds service items to dashboard rows of icon and title. Icons come from files under the public
 * Downloads folder in a subfolder named by the stored brand; when a service's icon file is
 * missing, the row gets a generated text tile made from its name instead.
 */
package app.recharge;

import com.amulyakhare.textdrawable.TextDrawable;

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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {
    private final Context context;
    private ArrayList<ServiceItem> services = new ArrayList<>();
    /**
     * The public Downloads path plus "/" plus the KEY_brand preference, or "none" when it is
     * unset; fixed at construction.
     */
    private final String brandDirectory;

    public ServiceAdapter(Context context, ArrayList<ServiceItem> services) {
        this.context = context;
        this.services = services;
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        brandDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + sharedPreferences.getString("KEY_brand", "none");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, though onBindViewHolder is only called for positions below
        // this count.
        return services != null ? services.size() : 0;
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        ServiceItem item = services.get(position);
        String serviceName = item.getName();
        String iconFileName = item.getFileName();
        int serviceId = item.getId();
        // The icon view's id is replaced by the service id, so each row's image carries its
        // service's id.
        holder.icon.setId(serviceId);
        holder.title.setText(serviceName);
        serviceName.toLowerCase().replaceAll(" ", "");
        String iconPath = brandDirectory + "/" + iconFileName;
        // The icon file is expected at brandDirectory/fileName; existence alone picks the bitmap
        // branch.
        if (new File(iconPath).exists()) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.service_default_color));//default color
            holder.icon.setBackgroundResource(R.drawable.button_background_service);
            // decodeFile returns null for a file it can't decode, which leaves the image empty.
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
            holder.icon.setImageBitmap(bitmap);
            // Smaller padding for real icons; text tiles below use 20.
            holder.icon.setPadding(8, 8, 8, 8);
        } else {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.service_default_color));//default color
            holder.icon.setBackgroundResource(R.drawable.button_background_service_defult);
            String textIcon = item.getName().replaceAll(" ", "");
            // Up to three characters of the name with spaces removed, e.g. "Mobile Recharge" gives
            // "Mob", shown as "MOB"; an empty name gives an empty tile.
            textIcon = textIcon.substring(0, Math.min(3, textIcon.length()));
            // Colour 0 is fully transparent, so the tile background comes from the view's
            // default-service background resource.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC))
                    .toUpperCase()
                    .endConfig()
                    .buildRect(textIcon, 0);
            holder.icon.setImageDrawable(drawable);
            holder.icon.setPadding(20, 20, 20, 20);
        }
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_dashboard, parent, false);
        return new ServiceViewHolder(view);
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
        }
    }
}
