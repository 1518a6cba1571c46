/*
 * Robolectric tests that build ActivityParadas and check its stop list: custom names from
 * preferences, filtering by search text, toggling between all stops and favourites, naming a
 * favourite through a dialog, and filtering by a scanned QR code. Each test starts from the
 * activity and list fields that abrir sets, and some tests rebuild or move to another activity
 * themselves.
 */
package fn.garage.vigobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fn.garage.to.ParadaTo;
import fn.garage.vigobus.clases.Urls;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ParadasTest {

	/**
	 * Set again before every test by abrir. listaTodasAsParadasCoNomePersonalizado replaces both
	 * with a rebuilt activity.
	 */
	ActivityParadas actividade;
	ListView lista;

	@Before
	public void abrir() {
		// Assigned before buildActivity, so the activity built on the next line is created after
		// this static field has changed.
		Urls.urlInfo = "http://127.0.0.1:9/Default.aspx?parada=";
		actividade = Robolectric.buildActivity(ActivityParadas.class).setup().get();
		lista = (ListView) actividade.findViewById(R.id.lvParadas);
	}

	/**
	 * Reads the text of view id in the row at position fila, as given by Axuda.fila. For example,
	 * texto(0, R.id.tvParadaNome) gives "PRAZA DE AMÉRICA" in the full list.
	 */
	String texto(int fila, int id) throws Exception {
		return ((TextView) Axuda.fila(lista, fila).findViewById(id)).getText().toString();
	}

	/**
	 * Types into the search field, then hands Axuda.esperar a condition that the adapter holds
	 * exactly filas rows.
	 */
	void buscar(String texto, int filas) throws Exception {
		((EditText) actividade.findViewById(R.id.search_src_text)).setText(texto);
		Axuda.esperar(() -> lista.getAdapter().getCount() == filas);
	}

	/**
	 * Marks the stop at adapter position fila through Axuda.favorito. Positions refer to the list
	 * as it is shown at that moment.
	 */
	void favorito(int fila) {
		Axuda.favorito((ParadaTo) lista.getAdapter().getItem(fila));
	}

	@Test
	public void listaTodasAsParadasCoNomePersonalizado() throws Exception {
		// commit() writes at once, so the activity built next already sees the name "Casa" stored
		// for stop 2290.
		actividade.getSharedPreferences("VigoBus", 0).edit().putString("Parada 2290PRAZA DE ESPAÑA", "Casa").commit();
		actividade = Robolectric.buildActivity(ActivityParadas.class).setup().get();
		lista = (ListView) actividade.findViewById(R.id.lvParadas);

		// Ten stops in the full list. Row 0 has no stored name, so its favourite label is empty.
		// Row 1 shows "Casa".
		assertEquals(10, lista.getAdapter().getCount());
		assertEquals("Parada 1180", texto(0, R.id.tvParadaNumero));
		assertEquals("PRAZA DE AMÉRICA", texto(0, R.id.tvParadaNome));
		assertEquals("", texto(0, R.id.tvParadaNomeFavorito));
		assertEquals("Casa", texto(1, R.id.tvParadaNomeFavorito));
	}

	@Test
	public void buscaPorNomeOuNumeroEEscondeIconas() throws Exception {
		// Opening the search hides the favourites menu item, and the back key pair below shows it
		// again.
		actividade.findViewById(R.id.actvBuscar).performClick();
		assertFalse(actividade.iFavoritos.isVisible());

		buscar("praza", 4);
		assertEquals("Parada 1180", texto(0, R.id.tvParadaNumero));
		buscar("5560", 1);
		assertEquals("GRAN VÍA - PRAZA DE ESPAÑA", texto(0, R.id.tvParadaNome));
		// An empty query gives back all 10 rows.
		buscar("", 10);

		View pantalla = actividade.getWindow().getDecorView();
		// A full back press is sent, with both a DOWN and an UP event.
		pantalla.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pantalla.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(actividade.iFavoritos.isVisible());
	}

	@Test
	public void favoritosOrdenadosPorNomeCoLapisETitulo() throws Exception {
		assertEquals("Todas las paradas", actividade.getSupportActionBar().getTitle());
		// Rows 2 then 0 are marked, yet the favourites come back sorted by name: PORTA DO SOL
		// first, then PRAZA DE AMÉRICA.
		favorito(2);
		favorito(0);

		shadowOf(actividade).clickMenuItem(R.id.iFavoritos);
		assertEquals("Favoritos", ShadowToast.getTextOfLatestToast());
		assertEquals("Favoritos", actividade.getSupportActionBar().getTitle());
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("PORTA DO SOL", texto(0, R.id.tvParadaNome));
		assertEquals("PRAZA DE AMÉRICA", texto(1, R.id.tvParadaNome));
		assertTrue(Axuda.fila(lista, 0).findViewById(R.id.ivLapiz).isShown());

		// Row 1 is PRAZA DE AMÉRICA, stop 1180. Its click starts ActivityChegadas with the intent
		// read by Axuda.seguinte.
		shadowOf(lista).performItemClick(1);
		Intent intento = Axuda.seguinte(actividade);
		ActivityChegadas chegadas = Robolectric.buildActivity(ActivityChegadas.class, intento).setup().get();
		assertEquals("1180 Praza de América", ((TextView) chegadas.findViewById(R.id.tvParadaNome)).getText().toString());
		// Stops the arrivals screen's timer, since the test never finishes that activity.
		chegadas.timer.cancel();

		// The same menu item toggles back to all stops, and there the pencil is hidden.
		shadowOf(actividade).clickMenuItem(R.id.iFavoritos);
		assertEquals("Todas las paradas", actividade.getSupportActionBar().getTitle());
		assertEquals(10, lista.getAdapter().getCount());
		assertFalse(Axuda.fila(lista, 0).findViewById(R.id.ivLapiz).isShown());
	}

	/**
	 * Clicks the pencil on row 0, types nome into the latest dialog and returns that dialog, so
	 * the caller picks the button.
	 */
	AlertDialog nomear(String nome) throws Exception {
		Axuda.fila(lista, 0).findViewById(R.id.ivLapiz).performClick();
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialogo.findViewById(R.id.etSimple)).setText(nome);
		return dialogo;
	}

	@Test
	public void nomePersonalizadoDunFavorito() throws Exception {
		favorito(0);
		shadowOf(actividade).clickMenuItem(R.id.iFavoritos);

		nomear("Traballo").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Traballo", texto(0, R.id.tvParadaNomeFavorito));

		// The negative button drops "Outro", so "Traballo" remains.
		nomear("Outro").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("Traballo", texto(0, R.id.tvParadaNomeFavorito));

		// Leaving favourites and coming back shows that the name survives the list being reloaded.
		shadowOf(actividade).clickMenuItem(R.id.iFavoritos);
		shadowOf(actividade).clickMenuItem(R.id.iFavoritos);
		assertEquals("Traballo", texto(0, R.id.tvParadaNomeFavorito));
	}

	/**
	 * Clicking the button must start the ZXing SCAN intent for a result. The scan is then answered
	 * with RESULT_OK, the text contido and format QR_CODE.
	 */
	void escanear(String contido) {
		actividade.findViewById(R.id.fabEscaner).performClick();
		Intent escaner = shadowOf(actividade).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", escaner.getAction());
		shadowOf(actividade).receiveResult(escaner, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", contido).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
	}

	@Test
	public void escanearQrFiltraAParadaOuAvisa() throws Exception {
		// A URL whose parada parameter is empty raises the invalid-code toast.
		escanear("http://infobus.vitrasa.es:8002/Default.aspx?parada=");
		assertEquals("El código QR escaneado no es válido", ShadowToast.getTextOfLatestToast());

		escanear("http://infobus.vitrasa.es:8002/Default.aspx?parada=7780");
		Axuda.esperar(() -> lista.getAdapter().getCount() == 1);
		assertEquals("Parada 7780", texto(0, R.id.tvParadaNumero));
	}
}
