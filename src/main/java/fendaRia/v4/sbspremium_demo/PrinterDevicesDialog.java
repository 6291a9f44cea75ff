package fendaRia.v4.sbspremium_demo;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.Window;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recharge.LabelPair;
import app.recharge.PrinterDeviceAdapter;

import java.util.ArrayList;

/**
 * The dashboard's "Printer" entry: lists the bonded Bluetooth devices (name, id) in
 * PrinterDeviceAdapter, which stores the one chosen as the receipt printer.
 */
public class PrinterDevicesDialog {

    public PrinterDevicesDialog(Activity activity) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Toast.makeText(activity, "Turn on Bluetooth", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<LabelPair> devices = new ArrayList<>();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            // The id is the device's string form (its address), which the printing screens compare
            // the stored printer_id with.
            devices.add(new LabelPair(device.getName(), String.valueOf(device)));
        }

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_printer_devices);
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view_devices);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new PrinterDeviceAdapter(activity, devices));
        dialog.show();
    }
}
