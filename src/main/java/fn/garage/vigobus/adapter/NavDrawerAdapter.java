/*
 * Turns an array of NavDrawerItem into list rows: getView reuses the recycled row when the list
 * passes one, otherwise inflates the given layout, then fills its icon and text from the item at
 * that position.
 */
package fn.garage.vigobus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fn.garage.vigobus.R;

// Clase que harmoniza a comunicación entre o menú lateral e as súas opcións
public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {

	Context context;
	int layoutResourceId;

	public NavDrawerAdapter(Context context, int layoutResourceId, NavDrawerItem[] data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			// The context must be an Activity or this cast throws ClassCastException; its inflater
			// builds the row.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			// attachToRoot is false because the ListView adds the row itself.
			row = inflater.inflate(layoutResourceId, parent, false);
		}

		NavDrawerItem item = getItem(position);
		((ImageView)row.findViewById(R.id.imgNavIcona)).setImageResource(item.icona);
		((TextView)row.findViewById(R.id.tvNavTexto)).setText(item.texto);

		return row;
	}
}
