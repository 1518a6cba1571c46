/*
 * Main screen that lists bus stops: onCreate constructs BD, loads every stop from Paradas into
 * paradas and shows it through a ParadasAdapter, while the side drawer, the scan button and the
 * action bar menu lead to mail, store, info, licence, map and favourites actions. The paradas list
 * and the aaParadas adapter are shared state: each switch between all stops and favourites
 * rebuilds both, and search filters whichever adapter is current. Data for other screens travels
 * through static members set before startActivity: the tapped stop through
 * ActivityChegadas.setParada, and map coordinates through ActivityMapa's fields. The activity
 * registers itself as location listener, so a fix arriving after the map opens can still move it.
 */
package fn.garage.vigobus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fn.garage.to.ParadaTo;
import fn.garage.util.BDUtil;
import fn.garage.vigobus.adapter.NavDrawerAdapter;
import fn.garage.vigobus.adapter.NavDrawerItem;
import fn.garage.vigobus.adapter.ParadasAdapter;
import fn.garage.vigobus.clases.Paradas;
import fn.garage.vigobus.update.BD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityParadas extends ActionBarActivity implements LocationListener, SearchView.OnQueryTextListener {

	//MAPA

		Location location;
		/**
		 * Static, so it outlives this instance; obterUltimaUbicacionConocida and
		 * determinarUbicacion assign it, and onDestroy removes updates through it only when it is
		 * non-null.
		 */
		public static LocationManager locationManager;
		/**
		 * Set to this activity in onCreate and registered for updates in determinarUbicacion;
		 * static so getLocationListener can hand it out without an instance.
		 */
		private static LocationListener locationListener;
		public static LocationListener getLocationListener() {
			return locationListener;
		}

	//LISTA PARADAS

		private ListView lvParadas;
		/**
		 * Holds either all stops or, after cargarFavoritos, only favourites; cargarListaVisual
		 * copies it into a new adapter, so changes to it show only after that call.
		 */
		private ArrayList<ParadaTo> paradas;
		/**
		 * Adapter currently on lvParadas; item clicks read stops from it by position and the
		 * search box filters it.
		 */
		private ArrayAdapter<ParadaTo> aaParadas;

	//BUSCAR

		private SearchView sv;
		MenuItem actvBuscar;

	//FAVORITOS

		MenuItem iFavoritos;
		/**
		 * True while favourites are shown; amosarFavoritos flips it and cambiarTitulo picks the
		 * title from it. Starting false matches the full list loaded in onCreate.
		 */
		private Boolean favoritos = false;

	//MENÚ

		DrawerLayout drawerLayout;
    	ListView navigationDrawer;
    	/**
    	 * Built in configurarMenuLateral; onPostCreate, onConfigurationChanged and
    	 * onOptionsItemSelected all forward to it, so it must exist before any of them runs.
    	 */
    	private ActionBarDrawerToggle mDrawerToggle;
    	ImageButton fabEscaner;
	
//initaliza al actividade, crea bds de ser preciso, crea paradas, carga a listview e crea o menu lateral
    	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_paradas);
		
		// Must be set before determinarUbicacion registers locationListener, or the listener
		// passed to requestLocationUpdates would be null.
		locationListener = this;		
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		navigationDrawer = (ListView)findViewById(R.id.navigation_drawer);

		fabEscaner = (ImageButton)findViewById(R.id.fabEscaner);

		// Both setup calls use the views looked up just above, so they must stay after those
		// findViewById calls.
		configurarMenuLateral();
    	configurarFabEscaner();
		
		lvParadas = (ListView)findViewById(R.id.lvParadas);

		crearBD();

		// Starts in all-stops mode, matching favoritos being false and cargarListaVisual(false)
		// below.
		paradas = Paradas.crearParadasInfo();
		cargarListaVisual(false);
	
		//crea actividade de chegadas ao activar listener
		lvParadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// The stop comes from the adapter by position, not from paradas, so it is the row
				// the user sees.
				ParadaTo parada = aaParadas.getItem(position);
				// Handed over through a static setter, so it has to be set before ActivityChegadas
				// is started below.
				ActivityChegadas.setParada(parada);

				// Goes through cargarActivity, which shows a progress dialog while the next screen
				// starts.
				cargarActivity(new Intent(ActivityParadas.this, ActivityChegadas.class));

			}
		});

	}
    
	private void configurarMenuLateral() {

		// Indices 0 to 3 here must match the switch cases in the click listener below; reordering
		// one without the other opens the wrong action.
		NavDrawerItem[] navArray = new NavDrawerItem[4];		
		
    	String opcion1 = getResources().getString(R.string.menu_contacta);
    	String opcion2 = getResources().getString(R.string.menu_valora);
    	String opcion3 = getResources().getString(R.string.menu_info);
    	String opcion4 = getResources().getString(R.string.menu_licenza);
    	
    	navArray[0] = new NavDrawerItem(R.drawable.mail, opcion1);
    	navArray[1] = new NavDrawerItem(R.drawable.valorar, opcion2);
    	navArray[2] = new NavDrawerItem(R.drawable.info, opcion3);
    	navArray[3] = new NavDrawerItem(R.drawable.licencia, opcion4);
    	
        navigationDrawer.setAdapter(new NavDrawerAdapter(this, R.layout.listview_imaxe, navArray));

        navigationDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				
				// Each handler accepts a MenuItem it does not read, so null is passed; positions
				// outside 0 to 3 do nothing.
				switch (position) {
					case 0:
						enviarMail(null);
						break;
					case 1:
						valorarApp(null);
						break;
					case 2:
						mostrarInfo(null);
						break;
					case 3:
						mostrarLicenza(null);
						break;
				}
				
				// Runs for any position, so the drawer closes even when no case matched.
				drawerLayout.closeDrawers();

			}
		});
        
        // On open and close it replaces the action bar title with menu_aberto or menu_pechado; the
        // stop-list title comes back only when cambiarTitulo runs again.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.navigation_drawer, R.string.menu_aberto, R.string.menu_pechado) {

			@Override
			public void onDrawerClosed(View view) {
				
				getSupportActionBar().setTitle(getResources().getString(R.string.menu_pechado));
				
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				
				getSupportActionBar().setTitle(getResources().getString(R.string.menu_aberto));

			}
		};
        
        drawerLayout.setDrawerListener(mDrawerToggle);
         
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Replaces the default drawer indicator with the app icon.
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.vigo_bus_novo);

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		getMenuInflater().inflate(R.menu.activity_paradas, menu);
		// Both items are kept in fields: iFavoritos so amosarFavoritos can swap its icon,
		// actvBuscar to reach the SearchView.
		actvBuscar = menu.findItem(R.id.actvBuscar);
		iFavoritos = menu.findItem(R.id.iFavoritos);
		
		sv = (SearchView)MenuItemCompat.getActionView(actvBuscar);		
		sv.setOnQueryTextListener(this);
		sv.setQueryHint(getResources().getString(R.string.buscarParada));
		
		// The text field is found by id inside the SearchView; any exception, such as a null
		// lookup, is swallowed and the menu keeps default colours.
		try {
			EditText etBuscar = ((EditText)sv.findViewById(R.id.search_src_text)); 
			etBuscar.setTextColor(Color.WHITE);
			etBuscar.setHintTextColor(Color.WHITE);
		} catch (Exception e) { }

		// Hides menu items at indices 0 and 1 while search is expanded and shows them on collapse,
		// so it depends on item order in the menu resource.
		MenuItemCompat.setOnActionExpandListener(actvBuscar, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {

				menu.getItem(0).setVisible(true);
				menu.getItem(1).setVisible(true);
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {

				menu.getItem(0).setVisible(false);
				menu.getItem(1).setVisible(false);
				return true;
			}
		});
		
		return true;
	}
	
//menú lateral

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);

	}

	@Override
	public void onResume () {
		super.onResume();
		
		// Refreshes the title from favoritos on every resume, undoing any title the drawer toggle
		// set.
		cambiarTitulo();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location updates that determinarUbicacion asked for.
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}
	
//localización

	private Location obterUltimaUbicacionConocida() {
	    
		// Reads the cached fix of every enabled provider and keeps the one with the smallest
		// accuracy radius, e.g. GPS at 8 m beats network at 40 m; returns null when no provider
		// has a fix.
		locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);    
	    List<String> providers = locationManager.getProviders(true);
	    Location bestLocation = null;
	    for (String provider : providers) {
	        Location l = locationManager.getLastKnownLocation(provider);
	        if (l == null) {
	            continue;
	        }
	        if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
	            bestLocation = l;
	        }
	    }
	    
	    return bestLocation;
	}
	
	private void determinarUbicacion() {

        location = obterUltimaUbicacionConocida();

        // Si no hay caché da posición, declara un Listener
        if(location == null) {
        	
        	// Reached only when no provider had a cached fix; GPS is checked first, so network is
        	// used only when GPS is off.
        	locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        	// GPS is preferred over network. Updates are asked for at 0 ms and 10 m. location may
        	// still be null here; onLocationChanged then moves the map when the first fix comes.
        	if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        			|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

        		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
        			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, locationListener);
        			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        		}
        		
        	} else {
        		// Neither provider enabled: location stays null and no updates are registered.
        		Toast.makeText(this, "No se puede determinar tu ubicación", Toast.LENGTH_LONG).show();
        	}
        	
        }

	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
    	
    	// Only the default branch can return something other than true, via the superclass.
    	boolean retorno = true;
    	
    	switch(mi.getItemId()) {
		
    	case R.id.iPosicion:	       
    		
    		posicionActual();
    		break;
        case R.id.iFavoritos:
        	
        	amosarFavoritos();
        	break;
	    case R.id.iMenu:        
	    	
	    	amosarMenu();
	    	break;        
        default:
	        // The drawer toggle handles the home icon tap; when it does, true is returned without
	        // calling the superclass.
	        if (mDrawerToggle.onOptionsItemSelected(mi))
	            break;
	        
	        retorno = super.onOptionsItemSelected(mi);
	        
		}

		return retorno;
    	
    }
    
    public void mapaParada(View v) {

    	// The clicked view's tag must hold a ParadaTo, otherwise the cast throws
    	// ClassCastException.
    	ParadaTo parada = (ParadaTo)v.getTag();
		// The map reads its target from static fields, so they are set before it starts; 17.0 is
		// the zoom used here and for the user position.
		ActivityMapa.latitude = parada.getLatitude();
	    ActivityMapa.lonxitude = parada.getLonxitude();
	    ActivityMapa.zoom = 17.0F;
	
	    Intent inten = new Intent(this, ActivityMapa.class);
	    startActivity(inten);

    	
    }
    
    private void cambiarTitulo() {

		getSupportActionBar().setTitle(favoritos ? "Favoritos" : "Todas las paradas");

	}

	private void crearBD() {
    	
    	// The BD instance is not kept; only its construction is needed before favourites are
    	// queried.
    	new BD(this);

    }
	
	private void amosarMenu() {
		
		// Anchors the popup to the action bar view of iMenu.
		View v = findViewById(R.id.iMenu);

        PopupMenu pm = new PopupMenu(this, v);
        pm.getMenuInflater().inflate(R.menu.activity_config, pm.getMenu());
        
        pm.show();
		
	}
	
	private void amosarFavoritos() {
		
    	// Off to on reloads favourites from the database; on to off rebuilds the full list from
    	// Paradas. Either way the adapter is rebuilt.
    	if (!favoritos) {
    		
    		cargarFavoritos();
        	cargarListaVisual(true);

        	favoritos = true;
        	
        	// Filled star marks favourites mode; the outline star marks all stops.
        	iFavoritos.setIcon(R.drawable.ic_menu_star_on_48);
        	Toast.makeText(this, "Favoritos", Toast.LENGTH_SHORT).show();
    	
    	} else {
    		
        	paradas = null;
    		paradas = Paradas.crearParadasInfo();
    		
    		cargarListaVisual(false);  
    		
        	favoritos = false;
        	
        	iFavoritos.setIcon(R.drawable.ic_menu_star_48);
        	Toast.makeText(this, "Todas las paradas", Toast.LENGTH_SHORT).show();
    	
    	}
    	
    	cambiarTitulo();
		
	}

	private void cargarFavoritos() {
		
		paradas = null;
		paradas = new ArrayList<ParadaTo>();

		BDUtil bd = new BDUtil(this);
		
		// Columns come back in the order 0 stop number, 1 name, 2 url, the order ParadaTo receives
		// them below; ifnull turns a null stop number into an empty string.
		String[][] favoritos = bd.selectSQL(BD.taboaFavoritos, new String[] { "ifnull(numeroParada, '')", "nomeParada", "urlParada" }, new String[] {}, new String[] {});
		
		// The loop reads only the returned array, so the database is closed first.
		bd.close();
		
		for (int i = 0; i < favoritos.length; i++) {

			paradas.add(new ParadaTo(favoritos[i][0], favoritos[i][1], favoritos[i][2]));
						
		}
		
		// Case-sensitive alphabetical order by name, so uppercase sorts first: "Zona" comes before
		// "avenida".
		Collections.sort(paradas, new Comparator<ParadaTo>() {

			@Override
			public int compare(ParadaTo o1, ParadaTo o2) {
				
				String n1 = o1.getNome();
				String n2 = o2.getNome();
				
				return  n1.compareTo(n2);
				
			}

		});
		
	}

	private void cargarListaVisual(boolean favoritos) {
		
		// Snapshot of paradas as an array; later changes to the list reach the screen only through
		// another call to this method.
		ParadaTo[] lParadas = paradas.toArray(new ParadaTo[paradas.size()]);
		aaParadas = null;
		aaParadas = new ParadasAdapter(this, R.layout.listview_paradas, lParadas, favoritos);
		
		lvParadas.setAdapter(null);
		lvParadas.setAdapter(aaParadas);

	}
	
	private void cargarActivity(final Intent intent) {
		
		dialogoCarga(intent);
		
	}
	
	private void dialogoCarga(final Intent intent) {
		
		// Indeterminate spinner shown until the next activity has been started.
		final ProgressDialog pd = ProgressDialog.show(this, "Cargando", "Por favor, espera...", true);

		// The thread only posts back to the UI thread, where startActivity and dismiss must run.
		Thread t = new Thread() {

			@Override
			public void run() {
				
				runOnUiThread(new Runnable() {
					
					public void run() {
								startActivity(intent);
								pd.dismiss();
							}	
						 });
			}
		};

		t.start();

	}
  
	
	//MENÚ LATERAL
    
    public boolean enviarMail (MenuItem mi) {
    	
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "contacto@app.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Vigo Bus. Contacta");
		startActivity(Intent.createChooser(emailIntent, "Enviar correo..."));
		
		return true;
    	
    }
    
    public boolean valorarApp (MenuItem mi) {
    	
        // Store page for this app's own package; with no app to open it, ActivityNotFoundException
        // is caught and a toast shown.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        
        try {
           startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
           Toast.makeText(this,"No se puede abrir Google Play", Toast.LENGTH_LONG).show();
        }
    	
    	return true;
    	
    }
    
    public boolean mostrarInfo(MenuItem mi) {

    	Intent intento = new Intent(this, ActivityInformacion.class);
    	startActivity(intento);
		
		return true;
		
	}
    
    public boolean mostrarLicenza(MenuItem mi) {

    	Intent intento = new Intent(this, ActivityLicenza.class);
    	startActivity(intento);
		
		return true;
		
	}
    
    //Validación Android 6.0
    
	final int RESULTADO_PERMISOS = 211;

	/**
	 * Location needs a runtime grant here: if already granted the map opens at once, otherwise the
	 * request is made and onRequestPermissionsResult continues with the same request code.
	 */
	private void permisosAndroid6() {
		
	    int permiso = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
	    
	    if (permiso != PackageManager.PERMISSION_GRANTED) {
	        ActivityCompat.requestPermissions(
	        		this,
	                new String [] { Manifest.permission.ACCESS_FINE_LOCATION },
	                RESULTADO_PERMISOS);
	    } else {
	        determinarUbicacionEAbrirMapa();	    
	    }
	    
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] grantResults) {
	    
		switch (requestCode) {
			case RESULTADO_PERMISOS:
		        // An empty result or a denial does nothing, so the map is not opened.
		        if  (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		        	determinarUbicacionEAbrirMapa();
		        }
		    break;
		}
	    
	}

	private void determinarUbicacionEAbrirMapa() {
		
        determinarUbicacion();
        
 		// Set even without a fix; then the map keeps its previous static coordinates until
 		// onLocationChanged moves it.
 		ActivityMapa.posicionUsuario = true;
	
		if (location != null) {
			ActivityMapa.latitude = location.getLatitude();
		    ActivityMapa.lonxitude = location.getLongitude();
		}

	    ActivityMapa.zoom = 17.0F;
	
	    Intent inten = new Intent(this, ActivityMapa.class);
	    startActivity(inten);
	    
	}

	private void posicionActual() {
			
		// Runtime permissions exist from Android 6.0; before that the location permission is
		// granted at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permisosAndroid6 ();
		} else {
			determinarUbicacionEAbrirMapa();
		}

	}
	
  //FAB ESCANEAR PARADA
  public void escanearParada(View v) {
   	
        try {
            //Start ZXing via Intent
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            // Restricts the intent to the scanner app; if that app is missing, starting it throws
            // and the catch opens its store page instead.
            intent.setPackage("com.google.zxing.client.android");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            
            // Request code 0 is the one onActivityResult checks.
            startActivityForResult(intent, 0);
        
        } catch (Exception e) {

        // Se o agente de usuario non se reoñeceu a intencia de ZXing
    	// dirixese a Google Play.

        Uri uri = Uri.parse("market://details?id=com.google.zxing.client.android"); 
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        
        try {
           startActivity(myAppLinkToMarket);
           
        } catch (ActivityNotFoundException e2) {
           Toast.makeText(this,"No se puede abrir Google Play", Toast.LENGTH_LONG).show();
        }
      }

  }
  
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
  
	  // Stays empty unless the scanned text matches, which leads to the invalid-code toast.
	  String codigoParada = "";
	  
      // Only a successful result of the scan request is handled; a cancelled scan does nothing.
      if (requestCode == 0) {
          if (resultCode == RESULT_OK) {
             
        	  try {
        		  
	     	    	String contents = intent.getStringExtra("SCAN_RESULT");
	      	    	String formato = intent.getStringExtra("SCAN_RESULT_FORMAT");
	      	    	
	      	    	// Results in any other format are ignored without a message.
	      	    	if (formato.equals("QR_CODE")) {
	      	    		
	      	    		// Takes everything after the first '=' when the text contains the fixed
	      	    		// host, e.g. "page?p=5530" gives "5530".
	      	    		if (contents.contains("infobus.vitrasa.es"))
	      	    			codigoParada = contents.substring(contents.indexOf("=")+1, contents.length());
	      	    		
		    			// Sets the query without submitting; the text change reaches
		    			// onQueryTextChange, which filters the list to the scanned stop.
		    			if (codigoParada.trim().length() > 0)
		    				sv.setQuery(codigoParada, false);
		    			else
		    				Toast.makeText(this, "El código QR escaneado no es válido", Toast.LENGTH_LONG).show();
	      	    		
	      	    	}
	      	    	
        	  } catch (Exception e) {
        		  // Any failure above, such as a null intent or a missing extra, ends here.
        		  Toast.makeText(this, "Parada no reconocida o error de escaneo", Toast.LENGTH_LONG).show();        		  
        	  }
      }
   }
}
  

  // LISTENERS DE LOCALIZACION
    
  		@Override
  		public void onLocationChanged(Location location) {
  			
  			// The first fix moves the map that determinarUbicacionEAbrirMapa opened without one.
  			this.location = location;
  			ActivityMapa.latitude = location.getLatitude();
  			ActivityMapa.lonxitude = location.getLongitude();
  			ActivityMapa.situarMapa();
  		}

  		/**
  		 * Empty bodies required by LocationListener; only onLocationChanged does work.
  		 */
  		@Override
  		public void onProviderDisabled(String provider) {
  			
  		}

  		@Override
  		public void onProviderEnabled(String provider) {
  		
  		}

  		@Override
  		public void onStatusChanged(String provider, int status, Bundle extras) {
  		
  		}

  //BUSCADOR

	@Override
	public boolean onQueryTextChange(String query) {
		
		// Jumps to the top before filtering; the adapter's filter then runs asynchronously and
		// updates the list when done.
		lvParadas.setSelection(0);
		this.aaParadas.getFilter().filter(query);
		
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
					
		// Returns false so SearchView handles submit itself; the list is already filtered by
		// onQueryTextChange.
		return false;
	}
	
	private void configurarFabEscaner () {
		
		fabEscaner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				escanearParada(v);
				
			}
			
		});
				
	}
	
	/**
	 * Inflating with a null parent is intended, since the dialog supplies the layout's container.
	 */
	@SuppressLint("InflateParams")
	public void editarFavorito (View v) {
		
		// The button's tag must hold the row view; the three TextViews of that row are read from
		// it.
		View vistaAdapter = (View)v.getTag();
		
		final TextView tvParadaNumero = (TextView)vistaAdapter.findViewById(R.id.tvParadaNumero);
		final TextView tvParadaNome = (TextView)vistaAdapter.findViewById(R.id.tvParadaNome);
		final TextView tvParadaNomeFavorito = (TextView)vistaAdapter.findViewById(R.id.tvParadaNomeFavorito);
		
		AlertDialog.Builder dlgFav = new AlertDialog.Builder(this);
		LayoutInflater inflador = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dlgLayout = inflador.inflate(R.layout.dialog_texto, null);

		final EditText etNombreFavorito = (EditText)dlgLayout.findViewById(R.id.etSimple);

		dlgFav.setView(dlgLayout);
		dlgFav.setTitle("Nombre personalizado");

		// Not cancelable, so only Aceptar or Cancelar closes the dialog.
		dlgFav.setCancelable(false);
		
		dlgFav.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogo1, int id) {

				// Updates the visible row at once, without reloading the list.
				tvParadaNomeFavorito.setText(etNombreFavorito.getText());
				
				// Key is the stop number followed by the name, e.g. "5530" and "Praza" give
				// "5530Praza"; appending "" turns each CharSequence into a String.
				String idFavorito = (tvParadaNumero.getText() + "") + (tvParadaNome.getText() + "");
				
				// apply writes in the background.
				SharedPreferences sharePreferences = getSharedPreferences("VigoBus", MODE_PRIVATE);
				SharedPreferences.Editor edit = sharePreferences.edit();
				
				edit.putString(idFavorito, etNombreFavorito.getText() + "");
				
				edit.apply();
				
			}
		});

		dlgFav.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogo1, int id) {
				dialogo1.dismiss();
			}
		});

		dlgFav.show();
		
	}

}
