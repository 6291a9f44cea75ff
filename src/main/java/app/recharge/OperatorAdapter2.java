/*
 * Shows operators as rows with a logo and a name, using the same logo lookup as the country list
 * but with operator layouts and colours. The constructor reads the brand once and fixes the logo
 * folder. Each bind checks for <folder>/<name>.png and decodes it when present; otherwise it draws
 * the name's first letters as a text image. Each branch sets background, image and padding
 * together, so recycled rows carry nothing over from an earlier operator.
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

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class OperatorAdapter2 extends RecyclerView.Adapter<OperatorAdapter2.OperatorViewHolder>
{
	
	private final Context context;
	private ArrayList<Operator> operators=new ArrayList<Operator>();
	
	/**
	 * Public Downloads path joined with the saved "KEY_brand" value (default "none") and computed
	 * once. A brand changed later is picked up only by a new adapter.
	 */
	private final String logoDirectory;
	
	public class OperatorViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView logoView;
		public TextView nameView;
		
		public OperatorViewHolder(View view){
			super(view);
			
			logoView = view.findViewById(R.id.operator_image);
			nameView = view.findViewById(R.id.operator_name);
		}
	}
	
	public OperatorAdapter2(Context context, ArrayList<Operator> operators)
	{
		this.context=context;
		this.operators=operators;
		
		SharedPreferences sharedPref =  context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		final String brand = sharedPref.getString("KEY_brand", "none");
		logoDirectory=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+brand;
	}
	
	@Override
	public int getItemCount() {
		return (operators != null ? operators.size() : 0);
	}
	
	@Override
	public void onBindViewHolder(OperatorViewHolder viewHolder, int position) {
		
		Operator operator = operators.get(position);
		String operatorId = operator.getId();
		String operatorName = operator.getName();
		
		// Operator ids must parse as int, or Integer.parseInt throws NumberFormatException during
		// binding. The parsed value is used as the logo view's id.
		viewHolder.logoView.setId(Integer.parseInt(operatorId));
		
		viewHolder.nameView.setText(operatorName);
		viewHolder.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.operator_default_color));
		
		// Spaces are removed after lower-casing, so "Grameen Phone" looks for "grameenphone.png".
		String imageName = operatorName.toLowerCase().replaceAll(" ", "");
		String imagePath=logoDirectory+"/"+imageName+".png";
		
		if(new File(imagePath).exists())
		{
			viewHolder.logoView.setBackgroundResource(R.drawable.button_background_operator);
			loadImageFromStorage(viewHolder, imagePath);
		}
		else
		{
			viewHolder.logoView.setBackgroundResource(R.drawable.button_background_operator_defult);
			// no logo file: draw the first letters of the name instead
			String shortName = operator.getName();
            shortName = shortName.replaceAll(" ", "");
			// Example: "Blue Net" becomes "BlueNet" and shows "BLU"; a two-letter name like "Xo"
			// is kept whole as "XO".
			String txt = shortName.substring(0, Math.min(3, shortName.length()));
			TextDrawable d = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)).toUpperCase().endConfig().buildRect(txt, 0);
			
			viewHolder.logoView.setImageDrawable(d);
			
			// Wider padding than the 8 used for a decoded logo, giving the letter image more
			// margin.
			viewHolder.logoView.setPadding(20, 20, 20, 20);
		}
		
	}
	
	private void loadImageFromStorage(final OperatorViewHolder viewHolder, final String path)
	{
		// A file that exists but cannot be decoded gives a null bitmap and an empty logo.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		viewHolder.logoView.setImageBitmap(bitmap);
		
		viewHolder.logoView.setPadding(8, 8, 8, 8);
	}

	@Override
	public OperatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_operator, parent, false);
		OperatorViewHolder viewHolder = new OperatorViewHolder(v);
		
		return viewHolder;
	}


	
	
	
	

	
}
