/*
 * Checks the launcher's two menus, the side drawer and the popup, under native graphics. Both must
 * list the same four choices and open the same targets, which comprobarOpcions asserts for
 * whichever way of choosing it is given. The two text screens are checked for their content and
 * for closing with the up button.
 */
package fn.garage.vigobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

	ActivityParadas actividade;

	@Before
	public void arrancar() {
		actividade = Robolectric.buildActivity(ActivityParadas.class).setup().get();
	}

	// Each of the four choices, picked by position as the user picks it, opens its target.
	void comprobarOpcions(Escoller escoller) throws Exception {
		// Position 0 must wrap an ACTION_SEND mail intent in a chooser.
		escoller.opcion(0);
		Intent correo = Axuda.seguinte(actividade);
		assertEquals(Intent.ACTION_CHOOSER, correo.getAction());
		Intent envio = correo.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("contacto@app.example", envio.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		escoller.opcion(1);
		assertEquals("market://details?id=fn.garage.vigobus", Axuda.seguinte(actividade).getDataString());
		// With activity checking on, the market intent finds no handler, so the second pick must
		// fall back to a toast.
		shadowOf(actividade.getApplication()).checkActivities(true);
		escoller.opcion(1);
		Axuda.esperar(() -> "No se puede abrir Google Play".equals(ShadowToast.getTextOfLatestToast()));
		// Turned off again so the next started activities are recorded as before.
		shadowOf(actividade.getApplication()).checkActivities(false);

		escoller.opcion(2);
		assertEquals(ActivityInformacion.class.getName(), Axuda.seguinte(actividade).getComponent().getClassName());
		escoller.opcion(3);
		assertEquals(ActivityLicenza.class.getName(), Axuda.seguinte(actividade).getComponent().getClassName());
	}

	interface Escoller {
		void opcion(int posicion) throws Exception;
	}

	// The drawer slides as the screen draws its frames.
	void agardarCaixon(boolean aberto) throws Exception {
		DrawerLayout caixon = (DrawerLayout) actividade.findViewById(R.id.drawer_layout);
		// 720 by 1280 px matches the 360 by 640 dp xhdpi screen set in @Config.
		Canvas lenzo = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
		Axuda.esperar(() -> {
			actividade.getWindow().getDecorView().draw(lenzo);
			// Open and visible must both match, so a drawer still sliding in either direction does
			// not pass.
			return caixon.isDrawerOpen(GravityCompat.START) == aberto && caixon.isDrawerVisible(GravityCompat.START) == aberto;
		});
	}

	@Test
	public void menuLateralConIconasETitulo() throws Exception {
		DrawerLayout caixon = (DrawerLayout) actividade.findViewById(R.id.drawer_layout);
		ListView opcions = (ListView) actividade.findViewById(R.id.navigation_drawer);
		// Each pick reopens the drawer with the home button, clicks the row, then waits until the
		// drawer has closed again.
		Escoller abrirEEscoller = posicion -> {
			shadowOf(actividade).clickMenuItem(android.R.id.home);
			agardarCaixon(true);
			shadowOf(opcions).performItemClick(posicion);
			agardarCaixon(false);
		};

		shadowOf(actividade).clickMenuItem(android.R.id.home);
		agardarCaixon(true);
		// The title reads Menú while the drawer is open and must return to Vigo Bus once it
		// closes.
		assertEquals("Menú", actividade.getSupportActionBar().getTitle());
		String[] textos = { "Contacta", "Valora la app", "Información", "Licencia" };
		int[] iconas = { R.drawable.mail, R.drawable.valorar, R.drawable.info, R.drawable.licencia };
		for (int i = 0; i < 4; i++) {
			View fila = Axuda.fila(opcions, i);
			assertEquals(textos[i], ((TextView) fila.findViewById(R.id.tvNavTexto)).getText().toString());
			assertEquals(iconas[i], shadowOf(((ImageView) fila.findViewById(R.id.imgNavIcona)).getDrawable()).getCreatedFromResId());
		}
		caixon.closeDrawers();
		agardarCaixon(false);
		assertEquals("Vigo Bus", actividade.getSupportActionBar().getTitle());

		comprobarOpcions(abrirEEscoller);
	}

	@Test
	public void menuEmerxenteCasMesmasOpcions() throws Exception {
		comprobarOpcions(posicion -> {
			actividade.findViewById(R.id.iMenu).performClick();
			// The latest popup is the one the menu button just opened, and its content is the list
			// of choices.
			PopupWindow xanela = shadowOf(actividade.getApplication()).getLatestPopupWindow();
			ListView lista = (ListView) xanela.getContentView();
			assertEquals(4, lista.getAdapter().getCount());
			shadowOf(lista).performItemClick(posicion);
		});
	}

	void pantallaDeTexto(Class<? extends Activity> clase, String texto) {
		Activity pantalla = Robolectric.buildActivity(clase).setup().get();
		View contido = pantalla.findViewById(android.R.id.content);
		// The text sits two levels down, as the first child of the content's first child.
		TextView vista = (TextView) ((ViewGroup) ((ViewGroup) contido).getChildAt(0)).getChildAt(0);
		assertTrue(vista.getText().toString().contains(texto));
		shadowOf(pantalla).clickMenuItem(android.R.id.home);
		// Up must finish the screen rather than start another.
		assertTrue(pantalla.isFinishing());
	}

	@Test
	public void informacionELicenzaCerranConArriba() {
		// Each screen is recognised by one word its text contains.
		pantallaDeTexto(ActivityInformacion.class, "llegadas");
		pantallaDeTexto(ActivityLicenza.class, "jsoup");
	}
}
