/*
 * Shows a list of Country entries as rows with a logo and a name. The constructor fixes one logo
 * folder from the saved brand preference. Each bind looks there for a PNG named after the country
 * and decodes it; when the file is absent, it draws up to three letters of the name as a text
 * image instead. Both branches set background, image and padding, so a recycled row never keeps
 * the previous country's look.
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

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder>
{
	
	private final Context context;
	private ArrayList<Country> countries = new ArrayList<Country>();
	
	/**
	 * Public Downloads folder plus the "KEY_brand" value from the "MyPref" preferences, read once
	 * here. With no saved brand the folder is Downloads/none.
	 */
	private final String logoDirectory;
	
	public class CountryViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView logoView;
		public TextView nameView;
		
		public CountryViewHolder(View view){
			super(view);
			
			logoView = view.findViewById(R.id.country_image);
			nameView = view.findViewById(R.id.country_name);
		}
	}
	
	public CountryAdapter(Context context, ArrayList<Country> countries)
	{
		this.context=context;
		this.countries=countries;
		
		SharedPreferences sharedPref =  context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		final String brand = sharedPref.getString("KEY_brand", "none");
		logoDirectory=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+brand;
	}
	
	@Override
	public int getItemCount() {
		return (countries != null ? countries.size() : 0);
	}
	
	@Override
	public void onBindViewHolder(CountryViewHolder viewHolder, int position) {
		
		Country country = countries.get(position);
		String countryId = country.getId();
		String countryName = country.getName();
		
		// The country id must be a decimal integer string, since Integer.parseInt throws
		// NumberFormatException otherwise. The parsed value becomes the logo view's id.
		viewHolder.logoView.setId(Integer.parseInt(countryId));
		viewHolder.nameView.setText(countryName);
		viewHolder.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.country_default_color));
		
		// Example: "Sri Lanka" lower-cases to "sri lanka", loses its space and is looked up as
		// <logoDirectory>/srilanka.png.
		String imageName = countryName.toLowerCase().replaceAll(" ", "");
		String imagePath=logoDirectory+"/"+imageName+".png";
		
		if(new File(imagePath).exists())
		{
			viewHolder.logoView.setBackgroundResource(R.drawable.button_background_country);
			loadImageFromStorage(viewHolder, imagePath);
		}
		else
		{
			viewHolder.logoView.setBackgroundResource(R.drawable.button_background_country_defult);
			// no logo file: draw the first letters of the name instead
			String shortName = country.getName();
            shortName = shortName.replaceAll(" ", "");
			// Example: "Sri Lanka" becomes "SriLanka", keeps "Sri" and is drawn as "SRI". Names
			// shorter than three letters are used whole.
			String txt = shortName.substring(0, Math.min(3, shortName.length()));
			TextDrawable d = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)).toUpperCase().endConfig().buildRect(txt, 0);
			
			viewHolder.logoView.setImageDrawable(d);
			
			viewHolder.logoView.setPadding(20, 20, 20, 20);
		}
		
	}

	private void loadImageFromStorage(final CountryViewHolder viewHolder, final String path)
	{
		// decodeFile returns null when the file cannot be decoded, which leaves the logo view with
		// no image.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		viewHolder.logoView.setImageBitmap(bitmap);
		
		viewHolder.logoView.setPadding(8, 8, 8, 8);
	}

	@Override
	public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_country, parent, false);
		CountryViewHolder viewHolder = new CountryViewHolder(v);

		return viewHolder;
	}
	
	

	
}
