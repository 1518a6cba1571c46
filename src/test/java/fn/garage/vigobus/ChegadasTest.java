/*
 * Runs the arrivals screen and the HTML reader against a local info server process, started once
 * per class on a free port. Before each test the launcher is built with urlInfo pointing there;
 * after each test the opened screen's refresh timer is cancelled, so no timer thread outlives the
 * test. The tests cover loading and refreshing, stops with no data, reader nulls, the favourites
 * star, alarms, zooming the route image and leaving the screen.
 */
package fn.garage.vigobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TimerTask;

import fn.garage.to.ChegadaTo;
import fn.garage.to.ParadaTo;
import fn.garage.util.TouchImageView;
import fn.garage.vigobus.adapter.ChegadasAdapter;
import fn.garage.vigobus.clases.Urls;
import fn.garage.vigobus.internet.LectorHTML;

// Arrivals read from the stand-in info server, started as its README says.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChegadasTest {

	static Process servidor;
	static int porto;

	@BeforeClass
	public static void arrancarServidor() throws Exception {
		// Port 0 asks the system for a free port; the socket closes at once so the server process
		// can bind it.
		try (ServerSocket libre = new ServerSocket(0)) {
			porto = libre.getLocalPort();
		}
		// Runs the server's single source file with this JVM's java launcher, passing the port and
		// the schedule CSV; all output goes to target/servidor.log.
		servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/servidor/ServidorInfo.java",
				"" + porto, "stubs/servidor/horarios.csv").redirectErrorStream(true).redirectOutput(new File("target/servidor.log")).start();
		// Tries up to 300 times, 100 ms apart, and returns at the first successful connection, or
		// after about 30 s of tries without one.
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", porto)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void pararServidor() {
		servidor.destroy();
	}

	ActivityController<ActivityChegadas> controlador;
	ActivityChegadas actividade;
	ListView lista;

	ActivityParadas paradas;

	// The launcher creates the favourites table, as when a user starts the app.
	@Before
	public void arrancarApp() {
		// Set before the launcher is built, so info URLs built later in this test point at this
		// server.
		Urls.urlInfo = "http://127.0.0.1:" + porto + "/Default.aspx?parada=";
		paradas = Robolectric.buildActivity(ActivityParadas.class).setup().get();
	}

	@After
	public void pararRefresco() {
		// Null when a test never opened the screen; the leaving test also clears it after its own
		// check.
		if (actividade != null)
			actividade.timer.cancel();
	}

	/**
	 * setParada is static, so it must run before build for the screen that setup creates to see
	 * the stop.
	 */
	void abrir(ParadaTo parada) throws Exception {
		ActivityChegadas.setParada(parada);
		controlador = Robolectric.buildActivity(ActivityChegadas.class).setup();
		actividade = controlador.get();
		lista = (ListView) actividade.findViewById(R.id.lvChegadas);
	}

	void agardarChegadas() throws Exception {
		Axuda.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
	}

	String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	int iconaEstrela() {
		ActionMenuItemView estrela = (ActionMenuItemView) actividade.findViewById(R.id.iChegadasFavoritos);
		return shadowOf(estrela.getItemData().getIcon()).getCreatedFromResId();
	}

	@Test
	public void chegadasDunhaParadaDesdeALista() throws Exception {
		// Clicking position 0 must open stop 1180, as the title check below asserts.
		shadowOf((ListView) paradas.findViewById(R.id.lvParadas)).performItemClick(0);
		Intent intento = Axuda.seguinte(paradas);
		controlador = Robolectric.buildActivity(ActivityChegadas.class, intento).setup();
		actividade = controlador.get();
		lista = (ListView) actividade.findViewById(R.id.lvChegadas);
		assertEquals("1180 Praza de América", texto(actividade.getWindow().getDecorView(), R.id.tvParadaNome));

		agardarChegadas();
		HashSet<String> linas = new HashSet<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View fila = Axuda.fila(lista, i);
			linas.add(texto(fila, R.id.tvChegadaLinea));
			assertTrue(texto(fila, R.id.tvChegadaMinutos).matches("\\d+ min"));
		}
		// The server returns exactly these three lines for this stop; a set ignores their order.
		assertEquals(new HashSet<String>(Arrays.asList("C1", "15AA", "10")), linas);

		// A refresh installs a new adapter, so waiting for a different instance tells a finished
		// refresh apart from the old list.
		Object antes = lista.getAdapter();
		shadowOf(actividade).clickMenuItem(R.id.iRefrescar);
		Axuda.esperar(() -> lista.getAdapter() != null && lista.getAdapter() != antes);
		assertEquals(3, lista.getAdapter().getCount());
	}

	@Test
	public void paradaSenDatosAvisa() throws Exception {
		abrir(new ParadaTo("1", "Ningunha", null));
		Axuda.esperar(() -> "Sin datos de llegadas".equals(ShadowToast.getTextOfLatestToast()));
		// A daemon thread cannot keep the JVM alive if the call hangs; join waits at most 5 s, and
		// the assertion then requires the call to have returned.
		Thread refresco = new Thread(() -> actividade.refrescar(null));
		refresco.setDaemon(true);
		refresco.start();
		refresco.join(5000);
		assertFalse(refresco.isAlive());
	}

	@Test
	public void lectorSenTaboaOuSenRedeDevolveNull() throws Exception {
		String url = "http://127.0.0.1:" + porto + "/Default.aspx?parada=";
		// Stop 1180 yields three arrivals, while an unreachable port and stop 1, which has no
		// table, both yield null rather than an empty list.
		assertEquals(3, new LectorHTML().execute(url + "1180").get().size());
		assertNull(new LectorHTML().execute("http://127.0.0.1:9/").get());
		assertNull(new LectorHTML().execute(url + "1").get());
	}

	// After the process is restarted the static stop is gone.
	@Test
	public void senParadaNonFalla() throws Exception {
		// The star click with no stop must neither throw nor switch the icon on.
		abrir(null);
		actividade.findViewById(R.id.iChegadasFavoritos).performClick();
		assertEquals(R.drawable.ic_menu_star_48, iconaEstrela());
	}

	@Test
	public void estrelaEngadeEQuitaFavorito() throws Exception {
		ParadaTo parada = new ParadaTo("3340", "Porta do Sol", "geo:42.23862,-8.72683");
		abrir(parada);
		assertEquals(R.drawable.ic_menu_star_48, iconaEstrela());
		actividade.findViewById(R.id.iChegadasFavoritos).performClick();
		assertEquals("Parada añadida a favoritos", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_menu_star_on_48, iconaEstrela());
		// Cancelled before reopening, because abrir replaces actividade and the first timer would
		// otherwise keep running.
		actividade.timer.cancel();

		// A fresh screen for the same stop reads the favourite back, so the star starts on.
		abrir(parada);
		assertEquals(R.drawable.ic_menu_star_on_48, iconaEstrela());
		actividade.findViewById(R.id.iChegadasFavoritos).performClick();
		assertEquals("Parada eliminada de favoritos", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_menu_star_48, iconaEstrela());
	}

	AlertDialog alarma(View fila, String minutos) {
		fila.performClick();
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialogo.findViewById(R.id.etSimple)).setText(minutos);
		return dialogo;
	}

	@Test
	public void alarmaDeChegadaNotificaEAnulase() throws Exception {
		abrir(new ParadaTo("2290", "Praza de España", null));
		agardarChegadas();
		View fila = Axuda.fila(lista, 0);
		ImageView campa = (ImageView) fila.findViewById(R.id.ivChegadaAlerta);
		String linea = texto(fila, R.id.tvChegadaLinea);

		// With 5 typed and the negative button pressed, no alarm is kept: the alert text stays
		// empty and the bell stays off.
		alarma(fila, "5").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", texto(fila, R.id.tvChegadaAlerta));
		assertEquals(R.drawable.aviso_off, shadowOf(campa.getDrawable()).getCreatedFromResId());

		// 999 is at least any arrival's minutes, so the alarm is stored and shown now and fires
		// when the refreshed rows are built.
		alarma(fila, "999").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("999", texto(fila, R.id.tvChegadaAlerta));
		assertEquals(R.drawable.aviso_on, shadowOf(campa.getDrawable()).getCreatedFromResId());

		Object antes = lista.getAdapter();
		shadowOf(actividade).clickMenuItem(R.id.iRefrescar);
		// Needs both a new adapter and laid-out children, because the alarm check runs as rows are
		// built.
		Axuda.esperar(() -> lista.getAdapter() != antes && lista.getChildCount() > 0);
		NotificationManager avisos = (NotificationManager) actividade.getSystemService(Context.NOTIFICATION_SERVICE);
		Axuda.esperar(() -> shadowOf(avisos).size() == 1);
		Notification aviso = shadowOf(avisos).getAllNotifications().get(0);
		assertTrue(aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
				.matches("El bus " + linea + " llegará en \\d+ minutos"));
		// After firing, the alarm stored under line plus destination name is reset to an empty
		// string rather than removed.
		assertEquals("", actividade.getSharedPreferences("VigoBus", 0).getString(linea + texto(fila, R.id.tvChegadaNome), null));
	}

	@Test
	public void alarmaSaltaSoAoChegarAosMinutos() {
		// The preference key is line and destination joined, C1 plus Centro, holding the alarm
		// minutes as text.
		paradas.getSharedPreferences("VigoBus", 0).edit().putString("C1Centro", "5").commit();
		ChegadaTo chegada = new ChegadaTo();
		chegada.setLinea("C1");
		chegada.setNome("Centro");
		chegada.setMinutos("6");
		ChegadasAdapter adaptador = new ChegadasAdapter(paradas, R.layout.listview_chegadas, new ChegadaTo[] { chegada });
		ListView pai = new ListView(paradas);
		NotificationManager avisos = (NotificationManager) paradas.getSystemService(Context.NOTIFICATION_SERVICE);

		// Six minutes away with an alarm at 5: the row shows 5 and nothing is posted.
		View fila = adaptador.getView(0, null, pai);
		assertEquals("5", texto(fila, R.id.tvChegadaAlerta));
		assertEquals(0, shadowOf(avisos).size());

		// At 5 minutes, equal to the alarm, rebinding the same row posts one notification and
		// clears the shown alarm.
		chegada.setMinutos("5");
		adaptador.getView(0, fila, pai);
		assertEquals(1, shadowOf(avisos).size());
		assertEquals("", texto(fila, R.id.tvChegadaAlerta));
	}

	/**
	 * One pointer per x value, with ids 0 upward, all at y 300 and timed now.
	 */
	MotionEvent dedos(int accion, float... x) {
		MotionEvent.PointerProperties[] propiedades = new MotionEvent.PointerProperties[x.length];
		MotionEvent.PointerCoords[] coordenadas = new MotionEvent.PointerCoords[x.length];
		for (int i = 0; i < x.length; i++) {
			propiedades[i] = new MotionEvent.PointerProperties();
			propiedades[i].id = i;
			coordenadas[i] = new MotionEvent.PointerCoords();
			coordenadas[i].x = x[i];
			coordenadas[i].y = 300;
		}
		long agora = SystemClock.uptimeMillis();
		return MotionEvent.obtain(agora, agora, accion, x.length, propiedades, coordenadas, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void rutaDaLineaEnApaisadoConZoom() throws Exception {
		abrir(new ParadaTo("1180", "Praza de América", null));
		agardarChegadas();
		View fila = Axuda.fila(lista, 0);
		// Route drawables are named l plus the lowercase line, with 15AA mapped to 15a, so line C1
		// looks up lc1.
		String linea = texto(fila, R.id.tvChegadaLinea).toLowerCase().replace("15aa", "15a");
		fila.findViewById(R.id.imgChegadaLogo).performClick();
		ActivityRuta ruta = Robolectric.buildActivity(ActivityRuta.class, Axuda.seguinte(actividade)).setup().get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ruta.getRequestedOrientation());
		TouchImageView imaxe = (TouchImageView) ruta.findViewById(R.id.ivRuta);
		assertEquals(ruta.getResources().getIdentifier("l" + linea, "drawable", ruta.getPackageName()),
				shadowOf(imaxe.getDrawable()).getCreatedFromResId());

		float[] antes = new float[9];
		imaxe.getImageMatrix().getValues(antes);
		imaxe.dispatchTouchEvent(dedos(MotionEvent.ACTION_DOWN, 200));
		// The second finger goes down at index 1, packed into the action with
		// ACTION_POINTER_INDEX_SHIFT.
		imaxe.dispatchTouchEvent(dedos(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 600));
		// Ten moves spread the fingers from 400 px apart to 800, doubling the span the scale
		// detector tracks.
		for (int paso = 1; paso <= 10; paso++)
			imaxe.dispatchTouchEvent(dedos(MotionEvent.ACTION_MOVE, 200 - paso * 20, 600 + paso * 20));
		float[] despois = new float[9];
		imaxe.getImageMatrix().getValues(despois);
		// Value 0 of the matrix is the x scale; the doubled span must raise it by more than half.
		assertTrue(despois[0] > antes[0] * 1.5);
	}

	@Test
	public void aoSairParanRefrescoEPublicidade() throws Exception {
		abrir(new ParadaTo("1180", "Praza de América", null));
		assertEquals(View.VISIBLE, actividade.findViewById(R.id.adView).getVisibility());
		shadowOf(actividade).clickMenuItem(android.R.id.home);
		controlador.pause().stop().destroy();
		try {
			// Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
			// fail means destroy left it running.
			actividade.timer.schedule(new TimerTask() { public void run() { } }, 0);
			fail("O refresco segue vivo");
		} catch (IllegalStateException cancelado) {
		}
		actividade = null;
	}
}
