package fendaRia.v4.sbspremium_demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recharge.AccessLogPanel;
import app.recharge.ContactsPanel;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.LabelHolder;
import app.recharge.MenuAdapter;
import app.recharge.OperatorAdapter;
import app.recharge.OperatorItem;
import app.recharge.ServiceAdapter;
import app.recharge.ServiceItem;

import java.util.ArrayList;

/**
 * The dashboard: brand, lock icon and balance, the services of the services table, the menu and
 * the reports tab. Every tile opens its screen with the user key and the extras that screen reads.
 */
public class SecondActivity extends AppCompatActivity {

    private String userKey;
    private int userType;
    private final ArrayList<ServiceItem> services = new ArrayList<>();
    private final ArrayList<LabelHolder> menuItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        userKey = getIntent().getStringExtra("KEY_userKey");

        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        userType = sharedPreferences.getInt("KEY_type", 0);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(sharedPreferences.getString("KEY_brand", null));
        setSupportActionBar(toolbar);
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        if (sharedPreferences.getInt("KEY_lock", 0) == 1) {
            imageView.setImageResource(R.drawable.secure);
        } else {
            imageView.setImageResource(R.drawable.no_security);
        }
        TextView balanceView = findViewById(R.id.tv_balance);
        balanceView.setText(sharedPreferences.getString("KEY_balance", ""));

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("Services");
        tabSpec1.setContent(R.id.tab1);
        tabSpec1.setIndicator("Services");
        tabHost.addTab(tabSpec1);
        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("Reports");
        tabSpec2.setContent(R.id.tab2);
        tabSpec2.setIndicator("Reports");
        tabHost.addTab(tabSpec2);

        Cursor cursor = new DatabaseHelper(this).queryServices();
        while (cursor.moveToNext()) {
            // TITLE, TYPE, STATUS, CID, CATID, OPT_TYPE, LOGO
            if (cursor.getInt(2) == 1) {
                services.add(new ServiceItem(cursor.getInt(1), cursor.getString(0), cursor.getString(6), cursor.getString(3), cursor.getInt(4)));
            }
        }
        cursor.close();
        RecyclerView serviceList = findViewById(R.id.recycler_view_services);
        serviceList.setLayoutManager(new GridLayoutManager(this, 3));
        serviceList.setAdapter(new ServiceAdapter(this, services));
        serviceList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openService(services.get(position));
            }
        }));

        menuItems.add(new LabelHolder("History"));
        if (userType > 1) {
            menuItems.add(new LabelHolder("Resellers"));
        }
        menuItems.add(new LabelHolder("Find Distributor"));
        menuItems.add(new LabelHolder("Reload"));
        menuItems.add(new LabelHolder("Balance Card"));
        menuItems.add(new LabelHolder("Add Balance"));
        GridView menuGrid = findViewById(R.id.gridView_menu);
        menuGrid.setAdapter(new MenuAdapter(this, R.layout.item_grid_menu, menuItems));
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenu(menuItems.get(position).getLabel());
            }
        });

        new ContactsPanel(this);
        new AccessLogPanel(this, userKey);

        new DashboardMenu(this, userKey);

        new BackgroundOperatorTask(this, userKey);
    }

    /** Each service category opens its request screen. */
    private void openService(ServiceItem service) {
        Intent intent = null;
        if (service.getCategoryId() == 1) {
            intent = new Intent(this, NewRequestFlActivity0.class);
            intent.putExtra("KEY_countryId", service.getCountryId());
        }
        if (service.getCategoryId() == 2) {
            intent = new Intent(this, NewRequestFlActivity1.class);
        }
        if (service.getCategoryId() == 5) {
            showPackOperators(service);
        }
        if (service.getCategoryId() == 4) {
            intent = new Intent(this, NewRequestCardActivity1.class);
            intent.putExtra("KEY_countryId", service.getCountryId());
        }
        if (service.getCategoryId() == 6) {
            intent = new Intent(this, NewRequestMBankingActivity0.class);
            intent.putExtra("KEY_number", "");
            intent.putExtra("KEY_amount", "");
        }
        if (service.getCategoryId() == 7) {
            intent = new Intent(this, NewRequestTicketActivity1.class);
        }
        if (service.getCategoryId() == 8) {
            intent = new Intent(this, NewRequestBillPayActivity1.class);
        }
        if (intent != null) {
            intent.putExtra("KEY_userKey", userKey);
            intent.putExtra("KEY_serviceId", service.getId());
            intent.putExtra("KEY_serviceName", service.getName());
            startActivity(intent);
        }
    }

    /** Category 5 (packs): the operators of the service's rates; the one tapped opens its packs. */
    private void showPackOperators(final ServiceItem service) {
        final ArrayList<OperatorItem> operators = new ArrayList<>();
        Cursor cursor = new DatabaseHelper(this).queryOperators(String.valueOf(service.getId()));
        while (cursor.moveToNext()) {
            operators.add(new OperatorItem(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        RecyclerView operatorList = new RecyclerView(this);
        operatorList.setLayoutManager(new GridLayoutManager(this, 3));
        operatorList.setAdapter(new OperatorAdapter(this, operators));
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Choose Operator:").setView(operatorList).create();
        operatorList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dialog.dismiss();
                Intent intent = new Intent(SecondActivity.this, NewRequestForPackActivity_11.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.putExtra("KEY_serviceId", service.getId());
                intent.putExtra("KEY_serviceName", service.getName());
                intent.putExtra("KEY_operatorId", operators.get(position).getId());
                intent.putExtra("KEY_operatorName", operators.get(position).getName());
                startActivity(intent);
            }
        }));
        dialog.show();
    }

    private void openMenu(String label) {
        Intent intent = null;
        if (label.equals("Reload")) {
            intent = new Intent(this, SecondActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (label.equals("History")) {
            intent = new Intent(this, HistoryFlexiActivity.class);
            intent.putExtra("KEY_number", "");
            intent.putExtra("KEY_from", "");
            intent.putExtra("KEY_to", "");
            intent.putExtra("KEY_service", "");
        }
        if (label.equals("Balance Card")) {
            intent = new Intent(this, BalanceCardActivity.class);
        }
        if (label.equals("Printer")) {
            new PrinterDevicesDialog(this);
        }
        if (label.equals("Resellers")) {
            intent = new Intent(this, ResellersActivity.class);
        }
        if (label.equals("Add Balance")) {
            intent = new Intent(this, AddBalanceActivity.class);
        }
        if (label.equals("Find Distributor")) {
            intent = new Intent(this, FindDistributorsActivity_Afer_Login.class);
        }
        if (label.equals("Bank Accounts")) {
            intent = new Intent(this, AccountInfoActivity.class);
        }
        if (label.equals("Complaints")) {
            intent = new Intent(this, ComplainActivity.class);
        }
        if (label.equals("Notices")) {
            intent = new Intent(this, AllNoticeActivity.class);
        }
        if (label.equals("Offers")) {
            intent = new Intent(this, OffersViewActivity.class);
        }
        if (label.equals("Change Password")) {
            intent = new Intent(this, PasswordActivity.class);
        }
        if (label.equals("This Month")) {
            intent = new Intent(this, ReportThisMonthActivity.class);
            intent.putExtra("KEY_REPORT_TYPE", "This Month");
            intent.putExtra("KEY_REPORT_OPTION", "1");
        }
        if (label.equals("Last Month")) {
            intent = new Intent(this, ReportLastMonthActivity.class);
        }
        if (label.equals("3 Months")) {
            intent = new Intent(this, ReportThreeMonthActivity.class);
        }
        if (label.equals("My Rates")) {
            intent = new Intent(this, MyRateActivity.class);
        }
        if (intent != null) {
            intent.putExtra("KEY_userKey", userKey);
            startActivity(intent);
        }
    }

    /** The toolbar menu holds the screens that have no tile. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Printer");
        menu.add("Complaints");
        menu.add("Notices");
        menu.add("Offers");
        menu.add("Change Password");
        menu.add("Bank Accounts");
        menu.add("This Month");
        menu.add("Last Month");
        menu.add("3 Months");
        menu.add("My Rates");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        openMenu(item.getTitle().toString());
        return true;
    }
}
