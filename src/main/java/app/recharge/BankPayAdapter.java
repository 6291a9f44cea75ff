/*
 * Binds a list of BankPay records to RecyclerView rows built from item_row_bank_pay, showing each
 * record's short name, amount, submit date and a status label. onCreateViewHolder inflates a row
 * and caches its four text views in a BankPayViewHolder. onBindViewHolder then fills those views
 * for a position and maps the integer status to a label and colour.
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

public class BankPayAdapter extends RecyclerView.Adapter<BankPayAdapter.BankPayViewHolder>
{
	
	private final Context context;
	/**
	 * Holds the caller's list itself, not a copy, so the constructor replaces this empty default.
	 * A null list is allowed and counts as zero rows.
	 */
	private ArrayList<BankPay> items=new ArrayList<BankPay>();
	
	public class BankPayViewHolder extends RecyclerView.ViewHolder
	{
		public TextView shortNameView;
		public TextView amountView;
		public TextView dateView;
		public TextView statusView;
		
		public BankPayViewHolder(View view){
			super(view);

            shortNameView = view.findViewById(R.id.tv_short_name);
            amountView = view.findViewById(R.id.tv_amount);
			dateView = view.findViewById(R.id.tv_submit_date);
			statusView = view.findViewById(R.id.tv_status);
			
		}
	}
	
	public BankPayAdapter(Context context, ArrayList<BankPay> items)
	{
		this.context=context;
		this.items=items;
	}
	
	@Override
	public int getItemCount() {
		return (items != null ? items.size() : 0);
	}
	
	@Override
	public void onBindViewHolder(BankPayViewHolder viewHolder, int position) {
		
		BankPay item = items.get(position);
		String amount = item.getAmount();
		item.getBankNumber();
		item.getImagePath();
		item.getTransaction();
		item.getSize();
		String date = item.getSubmitDate();
		String shortName = item.getShortName();
		int status = item.getStatus();
		
	
	    viewHolder.shortNameView.setText(shortName);
        viewHolder.amountView.setText(amount);
		viewHolder.dateView.setText(date);
		
		// Only 0, 4 and 5 set the status text; any other value leaves the status empty.
		viewHolder.statusView.setText("");
		// Example: status 4 sets "Complete" in completed_color. The text is cleared first because
		// a recycled holder would otherwise keep the previous row's label.
		if (status == 0)
		{
			viewHolder.statusView.setText("Pending");
			viewHolder.statusView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.pending_color));
		}
		if (status == 4)
		{
			viewHolder.statusView.setText("Complete");
			viewHolder.statusView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.completed_color));
		}
		if (status == 5)
		{
			viewHolder.statusView.setText("Cancel");
			viewHolder.statusView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.canceled_color));
		}
		
	}
	
	@Override
	public BankPayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// attachToRoot is false because RecyclerView adds the row to parent itself. Parent is
		// still passed so the layout's size params apply.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_bank_pay, parent, false);
		BankPayViewHolder viewHolder = new BankPayViewHolder(v);

		return viewHolder;
	}


	
	

	
	
	
}
