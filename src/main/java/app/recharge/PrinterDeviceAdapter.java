/*
 * Lists paired printers as rows with a radio button and lets the user pick one as the saved
 * printer. Each bind rereads the "printer_name" and "printer_id" preferences and marks the row
 * whose name and id both match as "Set", the others "Paired". A row tap opens a confirm dialog;
 * confirming writes the row's name and id to the preferences and refreshes the list so the marks
 * move.
 */
package app.recharge;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import fendaRia.v4.sbspremium_demo.R;

public class PrinterDeviceAdapter extends RecyclerView.Adapter<PrinterDeviceAdapter.DeviceViewHolder> {
    private final Context context;
    private final List<LabelPair> devices;
    /**
     * Keep the last values read; when the preferences lack either key, the previous values,
     * initially empty, stay in force.
     */
    private String savedPrinterName = "";
    private String savedPrinterId = "";

    public PrinterDeviceAdapter(Context context, List<LabelPair> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        LabelPair device = devices.get(position);

        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // Both keys must exist before either is read, so a half-written pair never counts as a
        // selection.
        if (sharedPreferences.contains("printer_id") && sharedPreferences.contains("printer_name")) {
            savedPrinterName = sharedPreferences.getString("printer_name", "");
            savedPrinterId = sharedPreferences.getString("printer_id", "");
        }

        // Both name and id must match; two devices sharing a name are told apart by id.
        if ((device.getFirst().equals(savedPrinterName)) && (device.getSecond().equals(savedPrinterId))) {
            holder.radioButton.setChecked(true);
            holder.statusView.setText("Set");
        } else {
            holder.radioButton.setChecked(false);
            holder.statusView.setText("Paired");
        }
        holder.nameView.setText(device.getFirst());
        holder.idView.setText(device.getSecond());
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_devices, parent, false);
        return new DeviceViewHolder(view);
    }

    /**
     * Non-static so its click handler can reach the adapter's context and notifyDataSetChanged.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public RadioButton radioButton;
        public TextView nameView;
        public TextView idView;
        public TextView statusView;


        public DeviceViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.rb_device);
            nameView = itemView.findViewById(R.id.tv_device_name);
            idView = itemView.findViewById(R.id.tv_device_id);
            statusView = itemView.findViewById(R.id.tv_set);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Name and id come from the row's text views, so they reflect the most
                    // recently bound device.
                    final String deviceId = idView.getText().toString();
                    final String deviceName = nameView.getText().toString();

                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_confirm_printer);
                    dialog.setCancelable(false);
                    dialog.show();

                    TextView tv_device = dialog.findViewById(R.id.tv_device);
                    // Name and id on separate lines in the confirm dialog.
                    tv_device.setText(deviceName + "\n" + deviceId);

                    final Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
                    final Button btn_cancel = dialog.findViewById(R.id.btn_cancel);

                    btn_confirm.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The rebind runs on a later layout pass, after this handler has
                            // committed below, so rows then read the new selection.
                            notifyDataSetChanged();
                            SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                            prefsEditor.putString("printer_id", deviceId);
                            prefsEditor.putString("printer_name", deviceName);
                            // commit writes synchronously, so the values are stored before the
                            // handler returns.
                            prefsEditor.commit();
                        }
                    });

                    // Cancel refreshes without writing, leaving the saved selection unchanged.
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            notifyDataSetChanged();
                        }
                    });

                    // Shown when the dialog opens, before the user confirms or cancels.
                    Toast.makeText(context, "Selected printer" + deviceName, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
