/*
 * Shows a Google map of bus stops, where a text search geocodes an address in the background and a
 * tap on a stop's info window opens the arrivals screen for that stop. On create, and again on
 * every resume, it finds the map fragment, sets up its listeners and location controls, draws one
 * marker per stop from Paradas, and then moves the camera to the shared static latitude, lonxitude
 * and zoom. The map and the application context are kept in static fields with static getters, so
 * code outside the activity can reach them and call situarMapa.
 */
package fn.garage.vigobus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fn.garage.to.ParadaTo;
import fn.garage.vigobus.clases.Paradas;
import fn.garage.vigobus.clases.Xeolocalizador;

import java.util.ArrayList;

public class ActivityMapa extends FragmentActivity implements GoogleMap.OnInfoWindowClickListener {

	private static GoogleMap googleMap;
	private static Context contexto;
	/**
	 * These fields hold the camera target that situarMapa reads, and they are public so other code
	 * can set them first. Until they are set they keep Java's default of 0, which puts the camera
	 * at 0,0 with zoom 0.
	 */
	public static double latitude, lonxitude;
	public static float zoom;
	public static boolean posicionUsuario = false;
	
	public static GoogleMap getMapa() {
		return googleMap;
	}
	
	public static Context getContexto() {
		return contexto;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapa);
		
		contexto = getApplicationContext();
				
		final EditText etMapaBuscar = (EditText)findViewById(R.id.etMapaBuscar);
		Button bMapaBuscar = (Button)findViewById(R.id.bMapaBuscar);

		bMapaBuscar.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String s = etMapaBuscar.getText().toString();
				// Blank input is skipped.
				if(s != null && !s.trim().equals(""))
					new Xeolocalizador().execute(s);
			}
		});
		
		etMapaBuscar.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Only the key-down of Enter starts a search, so the matching key-up does not
		        // start a second one. Returning false lets the field handle the key as usual.
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String s = etMapaBuscar.getText().toString();
					if(s != null && !s.trim().equals(""))
						new Xeolocalizador().execute(s);
		        }
				return false;
			}			
		});

		// The order matters because configurarMapa and situarParadas use the map found by
		// iniciarMapa. If getMap gives null, configurarMapa shows its toast and situarParadas then
		// throws on clear, which lands here. The message check covers exceptions that carry no
		// message.
		try {
			iniciarMapa();
			configurarMapa();
			situarParadas();
			situarMapa();
		} catch(Exception e) {
			if(e != null && e.getMessage()!= null)
				Log.e("ActivityMapa.onCreate", e.getMessage());
			Toast.makeText(this, "Servicios de Google Play no instalados", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	private void iniciarMapa() {
		googleMap = null;
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}
	
	private void configurarMapa() {
		if (googleMap == null)
			Toast.makeText(getApplicationContext(), "No se puede abrir el mapa", Toast.LENGTH_LONG).show();
		else {
			MapsInitializer.initialize(this);
			// Establecemos el listener que tratará ventanas emergentes
			googleMap.setOnInfoWindowClickListener(this);
			
			// Botón de ubicación y brújula
			googleMap.setMyLocationEnabled(true);
			UiSettings ui = googleMap.getUiSettings();
			ui.setMyLocationButtonEnabled(true);
			ui.setCompassEnabled(true);
		}
	}

	/**
	 * This method is static so it can be called from outside the activity, and it does nothing
	 * while no map is held.
	 */
	public static void situarMapa() {
		if (googleMap != null) {
			CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, lonxitude)).zoom(zoom).build();
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}

	@Override
	public void onInfoWindowClick(Marker m) {
		String titulo = m.getTitle();
		ParadaTo parada = new ParadaTo();
		// The title is split at its first space, matching the "numero nome" format built in
		// situarParadas. For "1234 Praza", numero is "1234" and nome is "Praza". A title with no
		// space makes indexOf return -1 and substring throw.
		parada.setNumero(titulo.substring(0, titulo.indexOf(" ")));
		parada.setNome(titulo.substring(titulo.indexOf(" ") + 1, titulo.length()));
		parada.setLatitude(m.getPosition().latitude);
		parada.setLonxitude(m.getPosition().longitude);
		parada.setUrlLatLon();
		
		// The stop is passed through a static setter instead of the intent, so it must be set
		// before the activity starts.
		ActivityChegadas.setParada(parada);
		cargarActivity(new Intent(this, ActivityChegadas.class));
	}
	
	private void situarMarca(double latitude, double lonxitude, String titulo) {
		MarkerOptions m = new MarkerOptions().position(new LatLng(latitude, lonxitude)).title(titulo);
		googleMap.addMarker(m);

	}
	
	private void situarParadas() {
		ArrayList<ParadaTo> paradas = Paradas.getParadas();
		
		// All earlier markers are removed first, so the redraw in onResume, which also runs after
		// onCreate, does not stack duplicates.
		googleMap.clear();
 		
 		for(int i=0; i < paradas.size(); i++) {
 			ParadaTo parada = paradas.get(i);
 			// Null entries are skipped. The title joins the number and the name with one space,
 			// which is the form onInfoWindowClick splits again.
 			if(parada != null) 
 				situarMarca(parada.getLatitude(), parada.getLonxitude(), parada.getNumero() + " " + parada.getNome());
 		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This repeats the onCreate sequence, so the map, markers and camera are rebuilt each time
		// the activity comes back to the foreground and pick up any change in Paradas or the
		// camera fields.
		try {
			iniciarMapa();
			configurarMapa();
			situarParadas();
			situarMapa();
		} catch(Exception e) {
			if(e != null && e.getMessage()!= null)
				Log.e("ActivityMapa.onCreate", e.getMessage());
			Toast.makeText(this, "Servicios de Google Play no instalados", Toast.LENGTH_LONG).show();
		}
	}
	
	private void cargarActivity(Intent i) {
		dialogoCarga(i);
	}
	
	private void dialogoCarga(final Intent intent) {
	    // A worker thread posts startActivity back to the UI thread, and the dialog is dismissed
	    // right after the start.
	    @SuppressWarnings("static-access")
		final ProgressDialog pd = ProgressDialog.show(this, "Cargando", "Por favor, espera...", true);
	    Thread t = new Thread() {
	        @Override
	        public void run() {
	            ActivityMapa.this.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    startActivity( intent );
	                    pd.dismiss();
	                }
	            });
	        }
	    };
	    t.start();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the location updates registered through ActivityParadas
		// are removed, but only when its manager exists.
		super.onBackPressed();
		
		// Paramos el GPS
		if(ActivityParadas.locationManager != null)
			ActivityParadas.locationManager.removeUpdates(ActivityParadas.getLocationListener());
	}

}
