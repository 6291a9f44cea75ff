/*
 * Shows bank account entries in a RecyclerView, one row per AccountItem with account number,
 * holder name and bank name. The constructor keeps a reference to the given list rather than a
 * copy, so changes made to that list by the caller appear after the usual RecyclerView change
 * notification.
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class AccountInfoAdapter extends RecyclerView.Adapter<AccountInfoAdapter.AccountInfoViewHolder> {
    private ArrayList<AccountItem> accounts;
    private final Context context;

    public class AccountInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView bankText;
        public TextView nameText;
        public TextView numberText;

        public AccountInfoViewHolder(View view) {
            super(view);
            this.numberText = view.findViewById(R.id.tv_acc_number);
            this.nameText = view.findViewById(R.id.tv_acc_name);
            this.bankText = view.findViewById(R.id.tv_bank_name);
        }
    }

    public AccountInfoAdapter(Context context, ArrayList<AccountItem> arrayList) {
        this.context = context;
        this.accounts = arrayList;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is not called.
        if (accounts != null) {
            return accounts.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(AccountInfoViewHolder accountInfoViewHolder, int position) {
        // RecyclerView passes only positions below getItemCount, so the get stays in range.
        AccountItem accountItem = this.accounts.get(position);
        String name = accountItem.getName();
        String number = accountItem.getNumber();
        String bankName = accountItem.getBankName();
        accountInfoViewHolder.numberText.setText(number);
        accountInfoViewHolder.nameText.setText(name);
        accountInfoViewHolder.bankText.setText(bankName);
    }

    @Override
    public AccountInfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed so layout params resolve, but attachToRoot is false because
        // RecyclerView attaches the row itself.
        return new AccountInfoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_acc_info, viewGroup, false));
    }
}
