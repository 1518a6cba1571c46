/*
 * Shows the arrivals for one bus stop, set through the static setParada before launch, reloading
 * them every 60 seconds and on demand, and lets the user star the stop as a favourite and set
 * alert minutes per arrival. onCreateOptionsMenu starts a Timer whose task posts
 * RefrescarAsincrono onto the UI thread; its background step refills the static chegadas list from
 * LectorHTML and onPostExecute rebuilds the list adapter through refrescar(). Favourite state is
 * read from the favourites table in onResume and toggled by the star menu item, both through
 * short-lived BDUtil instances. The timer is cancelled on back press and in onDestroy.
 */
package fn.garage.vigobus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import fn.garage.to.ChegadaTo;
import fn.garage.to.ParadaTo;
import fn.garage.util.BDUtil;
import fn.garage.vigobus.adapter.ChegadasAdapter;
import fn.garage.vigobus.internet.LectorHTML;
import fn.garage.vigobus.update.BD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityChegadas extends ActionBarActivity {
	/**
	 * Static, so it outlives the activity; each fetch replaces it and leaves it null while loading
	 * or after a failed load.
	 */
	private static ArrayList<ChegadaTo> chegadas = new ArrayList<ChegadaTo>();

	/**
	 * Set to the current instance in onCreate and handed out by getContext.
	 */
	private static Context context;
	/**
	 * When null, the title stays unset, no favourite check runs and the fetch fails into the
	 * warning toast.
	 */
	private static ParadaTo parada;

	public static Context getContext() {
		return context;
	}

	public static void setParada(ParadaTo parada) {
		ActivityChegadas.parada = parada;
	}

	private ListView lvChegadas;
	private TextView tvParadaNome;
	private ArrayAdapter<ChegadaTo> aaChegadas;
	View vRefrescar;
	Button bRefrescar;
	Button bRefrescarAntiguo;
	Timer timer;

	MenuItem iRefrescar;
	MenuItem refreshItem;

	/**
	 * Whether the stop is in the favourites table; decides which star icon is shown and what the
	 * star item does.
	 */
	private Boolean favoritos = false;

	private Menu optionsMenu;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chegadas);

		publicidade();

		context = this;

		lvChegadas = (ListView) findViewById(R.id.lvChegadas);

		tvParadaNome = (TextView) findViewById(R.id.tvParadaNome);

		// The title is set only when both number and name are present.
		if (parada != null && parada.getNumero() != null
				&& parada.getNome() != null) {
			tvParadaNome.setText(parada.getNumero() + " " + parada.getNome());
		}

		// back
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (timer != null) {
			timer.cancel();
			// cancel stops further runs; purge drops the cancelled task from the timer queue.
			timer.purge();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_chegadas, menu);

		// auto-refrescar
		final Handler handler = new Handler();
		timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {

			@Override
			public void run() {

				handler.post(new Runnable() {
					public void run() {
						try {
							// tarefa asíncrona
							new RefrescarAsincrono().execute();
						} catch (Exception e) {
							Toast.makeText(ActivityChegadas.this,
									"Error de refresco", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}
		};
		// Delay 0 makes the first load start as soon as the menu exists, then every 60000 ms.
		timer.schedule(doAsynchronousTask, 0, 60000); // execute in every 60s

		// estrela
		if (favoritos)
			optionsMenu.getItem(0).setIcon(R.drawable.ic_menu_star_on_48);

		return super.onCreateOptionsMenu(menu);
	}

	// Favoritos
	private void xestionarFavoritos() {
		if (parada == null)
			return;
		// engadir a favoritos
		if (!favoritos) {
			engadirAFavoritos();
			favoritos = true;
			Toast.makeText(this, "Parada añadida a favoritos",
					Toast.LENGTH_LONG).show();
			optionsMenu.getItem(0).setIcon(R.drawable.ic_menu_star_on_48);
		}
		// quitar de favoritos
		else {
			quitarDeFavoritos();
			favoritos = false;
			Toast.makeText(this, "Parada eliminada de favoritos",
					Toast.LENGTH_LONG).show();
			optionsMenu.getItem(0).setIcon(R.drawable.ic_menu_star_48);
		}
	}

	// Favoritos
	private Boolean comprobarFavoritos() {
		Boolean favorito;

		BDUtil bd = new BDUtil(this);
		// o valor vai como parámetro ligado, sen escapar as comiñas
		String[][] res = bd.selectSQL(BD.taboaFavoritos,
				new String[] { "Count(*)" },
				new String[] { "nomeParada" },
				new String[] { parada.getNome() });
		// Each favourites helper opens and closes its own BDUtil.
		bd.close();

		favorito = false;
		if (res != null && res.length != 0) {
			if (!res[0][0].equals("0"))
				favorito = true;
		}

		return favorito;
	}

	// Favoritos
	private void engadirAFavoritos() {
		BDUtil bd = new BDUtil(this);
		// insertSQL inlines values, so each is wrapped in quotes with inner quotes doubled: a'b
		// becomes 'a''b'; String.valueOf turns a null number or url into the text null.
		bd.insertSQL(BD.taboaFavoritos, new String[] { "numeroParada",
				"nomeParada", "urlParada" },
				new String[] {
				"'" + String.valueOf(parada.getNumero()).replace("'", "''") + "'",
				"'" + parada.getNome().replace("'", "''") + "'",
				"'" + String.valueOf(parada.getUrl()).replace("'", "''") + "'" });
		bd.close();
	}

	private void quitarDeFavoritos() {
		BDUtil bd = new BDUtil(this);
		// Rows are matched by stop name only, the same key comprobarFavoritos counts.
		bd.execSQL("DELETE FROM " + BD.taboaFavoritos
				+ " WHERE nomeParada = '"
				+ parada.getNome().replace("'", "''") + "';");
		bd.close();
	}

	@Override
	public void onResume() {
		super.onResume();

		// comprobar se é parada favorita
		if (parada != null)
			favoritos = comprobarFavoritos();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Atrás
		case android.R.id.home:
			finish();
			return true;
		case R.id.iChegadasFavoritos:
			xestionarFavoritos();
			return true;
		case R.id.iRefrescar:
			// A manual refresh starts its own task alongside the timer's.
			new RefrescarAsincrono().execute();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// Rotación Botón
	public void setRefreshActionButtonState(final boolean refreshing) {
		// Before the menu is created optionsMenu is null and the call does nothing.
		if (optionsMenu != null) {

			refreshItem = optionsMenu.findItem(R.id.iRefrescar);
			if (refreshItem != null) {
				if (refreshing) {
					// Swaps in a progress layout while loading; collapsing and clearing the action
					// view brings the plain icon back.
					refreshItem.setActionView(R.layout.download_layout);
					refreshItem.expandActionView();
				} else {
					refreshItem.collapseActionView();
					refreshItem.setActionView(null);
				}
			}
		}
	}

	private void refrescar() {

		// Null after a failed fetch, in which case the list keeps its old adapter.
		if (chegadas == null)
			return;

		aaChegadas = null;
		lvChegadas.setAdapter(null);

		// The adapter gets an array copy of the list, so later replacement of chegadas does not
		// touch it.
		ChegadaTo[] lChegadas = new ChegadaTo[chegadas.size()];
		lChegadas = chegadas.toArray(lChegadas);
		aaChegadas = new ChegadasAdapter(this, R.layout.listview_paradas,
				lChegadas);
		lvChegadas.setAdapter(aaChegadas);
	}

	/**
	 * View-taking form matching the signature of layout click handlers.
	 */
	public void refrescar(View v) {
		refrescar();
	}

	private class RefrescarAsincrono extends AsyncTask<String, Void, String> {

		/**
		 * Empty means the fetch succeeded; a message here is shown instead of redrawing.
		 */
		String avisos = "";
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// Below Honeycomb a blocking dialog is shown, otherwise the action bar spinner;
			// onPostExecute tests the same condition, so pd exists when it is dismissed.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				pd = ProgressDialog.show(ActivityChegadas.this, "Cargando",
						"Por favor, espera...", true);
			else
				setRefreshActionButtonState(true);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Cleared before loading so a failed load leaves null rather than the previous
				// arrivals.
				chegadas = null;
				chegadas = LectorHTML.lerChegadasInfo(parada.getUrlInfo());
			} catch (IOException e) {
				avisos = "Sin datos de llegadas";
			} catch (Exception e) {
				avisos = "Sin datos de llegadas";
			}

			// The result is unused; success or failure travels through avisos.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				pd.dismiss();
			else
				setRefreshActionButtonState(false);

			if (avisos == null || avisos.equals(""))
				refrescar();
			else
				Toast.makeText(ActivityChegadas.this, avisos, Toast.LENGTH_LONG)
						.show();
		}
	}

	// Google Ads
	private void publicidade() {
		// Any exception while setting up the ad is ignored and the screen carries on without it.
		try {
			adView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		if (timer != null)
			timer.cancel();
		adView.destroy();
		super.onDestroy();
	}

	@SuppressLint("InflateParams")
	public void mostrarRuta(View v) {
		ChegadaTo chegada = (ChegadaTo) v.getTag();

		// Example: line "15AA" becomes "15aa", then "15a", then "l15a", looked up as a drawable
		// name; getIdentifier returns 0 when no such drawable exists.
		String linea = chegada.getLinea().toLowerCase();

		// Conversión de nombre
		if (linea.equals("15aa")) {
			linea = "15a";
		}
		linea = "l" + linea;
		// obter o id dun recurso a partir do seu nome
		int resId = getResources().getIdentifier(linea, "drawable",
				getPackageName());
		// The route image id is handed over statically before ActivityRuta starts.
		ActivityRuta.setResId(resId);
		cargarActivity(new Intent(ActivityChegadas.this, ActivityRuta.class));
	}

	@SuppressLint("InflateParams")
	public void alertaChegada(View v) {
		// obter elementos do panel chegada
		final TextView tvChegadaLinea = (TextView) v
				.findViewById(R.id.tvChegadaLinea);
		final TextView tvChegadaNome = (TextView) v
				.findViewById(R.id.tvChegadaNome);

		final TextView tvChegadaAlerta = (TextView) v
				.findViewById(R.id.tvChegadaAlerta);
		final ImageView ivChegadaAlerta = (ImageView) v
				.findViewById(R.id.ivChegadaAlerta);

		// dialog alarma
		AlertDialog.Builder dlgAlarma = new AlertDialog.Builder(this);
		// inflar layout dialog
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dlgLayout = inflater.inflate(R.layout.dialog_minutos, null);
		// obter vistas de dialog
		final EditText etMinutosAlarma = (EditText) dlgLayout
				.findViewById(R.id.etSimple);

		// asignar layout ao dialog
		dlgAlarma.setView(dlgLayout);
		dlgAlarma.setTitle("Avisar cuando queden...");
		// decidir se se pode pechar fóra ou se e modal
		dlgAlarma.setCancelable(false);

		// crear resposta ao click do boton ok
		dlgAlarma.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogo1, int id) {

				// escribir na caixa de texto do panel chegada o tempo de aviso
				tvChegadaAlerta.setText(etMinutosAlarma.getText());

				// Gardar e obter con preferencias compartidas
				String idAlarma = "" + tvChegadaLinea.getText()
						+ tvChegadaNome.getText();
				SharedPreferences.Editor editor = getSharedPreferences(
						"VigoBus", MODE_PRIVATE).edit();
				editor.putString(idAlarma, "" + tvChegadaAlerta.getText());
				// apply writes the preferences asynchronously without blocking the click handler.
				editor.apply();

				ivChegadaAlerta.setImageResource(R.drawable.aviso_on);
			}
		});
		dlgAlarma.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogo1, int id) {
				dialogo1.dismiss();
			}
		});

		dlgAlarma.show();
	}

	private void cargarActivity(final Intent intent) {
		dialogoCarga(intent);
	}

	private void dialogoCarga(final Intent intent) {
		final ProgressDialog pd = ProgressDialog.show(this, "Cargando",
				"Por favor, espera...", true);

		// The thread only posts back to the UI thread, where startActivity runs and then the
		// dialog is dismissed.
		Thread t = new Thread() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(intent);
						pd.dismiss();
					}
				});
			}
		};
		t.start();
	}
}
