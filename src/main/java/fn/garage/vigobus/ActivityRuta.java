/*
 * Full-screen landscape viewer for a route image whose drawable id is set through the static
 * setResId before the activity starts; the action bar home button finishes it.
 */
package fn.garage.vigobus;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import fn.garage.util.TouchImageView;

public class ActivityRuta extends ActionBarActivity {
	
	/**
	 * Static and shared by every instance, so setResId must run before startActivity.
	 */
	private static int resId;
	
	public static void setResId(int id) {
		resId = id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ruta);
		
        // Locks landscape whatever the device orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		TouchImageView ivImaxe = (TouchImageView)findViewById(R.id.ivRuta);		
		ivImaxe.setImageResource(resId);		
        ivImaxe.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		//CONFIGURACIÓN NAVIGATION
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	    
	}

}
