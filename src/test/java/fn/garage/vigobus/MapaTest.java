/*
 * Drives the map screen opened from the stop list under Robolectric, with Geocoder replaced by a
 * nested shadow that knows one street. Before each test the info URL is set to a local port and
 * the GPS provider is enabled. Tests then grant or deny location, feed fixes, and read the map's
 * camera, markers and info window listener straight from private fields through Axuda.campo.
 */
package fn.garage.vigobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import fn.garage.vigobus.clases.Paradas;
import fn.garage.vigobus.clases.Urls;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MapaTest.Xeocodificador.class)
public class MapaTest {

	// The device's geocoder, as this test's device knows it: one street.
	@Implements(Geocoder.class)
	public static class Xeocodificador {
		/**
		 * Any address containing Urzáiz gives one hit at fixed coordinates; any other text gives
		 * an empty list, which the search test expects to end in a not-found toast.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String enderezo, int maximo) {
			List<Address> enderezos = new ArrayList<Address>();
			if (enderezo.contains("Urzáiz")) {
				Address atopado = new Address(Locale.getDefault());
				atopado.setLatitude(42.2311);
				atopado.setLongitude(-8.7138);
				enderezos.add(atopado);
			}
			return enderezos;
		}
	}

	ActivityController<ActivityParadas> controlador;
	ActivityParadas paradas;
	LocationManager localizacion;

	@Before
	public void arrancar() {
		Urls.urlInfo = "http://127.0.0.1:9/Default.aspx?parada=";
		controlador = Robolectric.buildActivity(ActivityParadas.class).setup();
		paradas = controlador.get();
		localizacion = (LocationManager) paradas.getSystemService(Context.LOCATION_SERVICE);
		// Enabling the provider lets the location path run; each test still grants or withholds
		// the permission itself.
		shadowOf(localizacion).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	ActivityMapa abrirMapa() throws Exception {
		return Robolectric.buildActivity(ActivityMapa.class, Axuda.seguinte(paradas)).setup().get();
	}

	CameraPosition camara() {
		// Reflection reads the private camera field of the map returned by the static
		// ActivityMapa.getMapa().
		return (CameraPosition) Axuda.campo(ActivityMapa.getMapa(), "camera");
	}

	void enCamara(double latitude, double lonxitude) throws Exception {
		assertEquals(latitude, camara().target.latitude, 1e-6);
		assertEquals(lonxitude, camara().target.longitude, 1e-6);
		// Zoom 17 is expected every time the camera centres, whether on a fix or on a stop.
		assertEquals(17.0F, camara().zoom, 0);
	}

	@SuppressWarnings("unchecked")
	List<Marker> marcas() {
		return (List<Marker>) Axuda.campo(ActivityMapa.getMapa(), "markers");
	}

	Location fix(double latitude, double lonxitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(lonxitude);
		fix.setAccuracy(5);
		return fix;
	}

	@Test
	public void miPosicionConTodasAsParadas() throws Exception {
		shadowOf(paradas.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The last known fix must be in place before the menu click, so the map centres on it
		// without waiting.
		shadowOf(localizacion).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(42.2301, -8.7201));
		shadowOf(paradas).clickMenuItem(R.id.iPosicion);
		abrirMapa();

		enCamara(42.2301, -8.7201);
		// Each of the ten stops in Paradas gets a marker, the first titled with its number and
		// name.
		assertEquals(10, marcas().size());
		assertEquals("1180 Praza de América", marcas().get(0).getTitle());
	}

	@Test
	public void senPosicionGardadaOMapaVaiAoPrimeiroFix() throws Exception {
		shadowOf(paradas.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(paradas).clickMenuItem(R.id.iPosicion);
		abrirMapa();

		shadowOf(localizacion).simulateLocation(fix(42.2402, -8.7103));
		// Polls because the fix reaches the camera through the location listener, not at once.
		Axuda.esperar(() -> camara().target.latitude == 42.2402);
		enCamara(42.2402, -8.7103);

		controlador.pause().stop().destroy();
		// Ending the launcher's lifecycle must remove every location listener, so updates stop
		// once the app is gone.
		assertTrue(shadowOf(localizacion).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void senPermisoNonAbreMapa() {
		shadowOf(paradas).clickMenuItem(R.id.iPosicion);
		// 211 is the request code the permission request must carry; the result below reuses it.
		assertEquals(211, shadowOf(paradas).getLastRequestedPermission().requestCode);
		// Clears any activity started before the answer, so the null check sees only what follows
		// the denial.
		shadowOf(paradas).getNextStartedActivity();
		paradas.onRequestPermissionsResult(211, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(paradas).getNextStartedActivity());
	}

	@Test
	public void mapaDunhaParadaTamenDesdeFavoritos() throws Exception {
		ListView lista = (ListView) paradas.findViewById(R.id.lvParadas);
		// The map icon of row 2, stop 3340, must centre on that stop's own coordinates.
		Axuda.fila(lista, 2).findViewById(R.id.imgParadaLogo).performClick();
		abrirMapa();
		enCamara(42.23862, -8.72683);

		// The favourite comes back from the table with only its geo URL, which the ParadaTo
		// constructor parses, so the camera must land on the same point.
		Axuda.favorito(Paradas.getParadas().get(2));
		shadowOf(paradas).clickMenuItem(R.id.iFavoritos);
		// After switching to favourites, stop 3340 is at position 0.
		Axuda.fila(lista, 0).findViewById(R.id.imgParadaLogo).performClick();
		abrirMapa();
		enCamara(42.23862, -8.72683);
	}

	@Test
	public void marcaAbreAsChegadasDaParada() throws Exception {
		shadowOf(paradas.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(paradas).clickMenuItem(R.id.iPosicion);
		ActivityMapa mapa = abrirMapa();

		// The info window listener is taken from a private map field and called directly with the
		// first marker.
		GoogleMap.OnInfoWindowClickListener escoita = (GoogleMap.OnInfoWindowClickListener) Axuda.campo(ActivityMapa.getMapa(), "infoWindowClickListener");
		// The first marker is stop 1180, so the arrivals screen must open on that stop.
		escoita.onInfoWindowClick(marcas().get(0));
		ActivityChegadas chegadas = Robolectric.buildActivity(ActivityChegadas.class, Axuda.seguinte(mapa)).setup().get();
		assertEquals("1180 Praza de América", ((TextView) chegadas.findViewById(R.id.tvParadaNome)).getText().toString());
		chegadas.timer.cancel();
	}

	@Test
	public void buscarEnderezoMoveACamara() throws Exception {
		shadowOf(paradas.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(paradas).clickMenuItem(R.id.iPosicion);
		ActivityMapa mapa = abrirMapa();
		EditText enderezo = (EditText) mapa.findViewById(R.id.etMapaBuscar);

		enderezo.setText("Rúa Urzáiz 10");
		mapa.findViewById(R.id.bMapaBuscar).performClick();
		Axuda.esperar(() -> camara().target.latitude == 42.2311);

		enderezo.setText("Rúa que non existe");
		// Enter in the field must search just as the button does.
		enderezo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Axuda.esperar(() -> "Dirección no encontrada".equals(ShadowToast.getTextOfLatestToast()));
	}
}
