/*
 * Geocodes an address on a background thread and moves the shared map to the first match.
 * doInBackground looks up the first string passed to execute. onPostExecute, on the UI thread,
 * either shows a toast or animates the camera. Both steps use ActivityMapa's static context and
 * map, which must be set before execute is called.
 */
package fn.garage.vigobus.clases;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import fn.garage.vigobus.ActivityMapa;

import java.io.IOException;
import java.util.List;

// Clase que executa unha petición asíncrona para a xeolocalización dun enderezo
public class Xeolocalizador extends AsyncTask<String, Void, List<Address>> {

	@Override
	protected List<Address> doInBackground(String... locationName) {
	    Geocoder geocoder = new Geocoder(ActivityMapa.getContexto());
	    List<Address> enderezos = null;
	    try {
	    	// Only the first argument is used, and at most three addresses are requested.
	    	enderezos = geocoder.getFromLocationName(locationName[0], 3);
	    } catch (IOException e) { 
	    	// On an I/O failure the error is logged and null is returned, which onPostExecute
	    	// handles as no address found.
	    	Log.e("Xeolocalizador.doInBackground", e.getMessage()); 
	        } 	    
	    return enderezos;
	}

	@Override
	protected void onPostExecute(List<Address> enderezos) {	
		// Null and empty results lead to the same "not found" toast.
		if(enderezos == null || enderezos.size() == 0) { 
			Toast.makeText(ActivityMapa.getContexto(), "Dirección no encontrada", Toast.LENGTH_LONG).show();
		} else {
          // Movemos o mapa ao primeiro enderezo atopado
	      LatLng latLng = new LatLng(enderezos.get(0).getLatitude(), enderezos.get(0).getLongitude());
	      // Only the first address is used; any other matches are ignored.
	      ActivityMapa.getMapa().animateCamera(CameraUpdateFactory.newLatLng(latLng));      
		}
	} 
}
