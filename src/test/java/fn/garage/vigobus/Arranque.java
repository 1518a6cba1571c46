/*
 * Launches the stop list and captures what it shows. The info URL is switched before the activity
 * is built, so the launcher's reads go to the given server. The main looper is then idled so
 * posted work settles before the list is printed and the window is drawn.
 */
package fn.garage.vigobus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import fn.garage.vigobus.clases.Urls;

/**
 * The start: the host's part. Starts the launcher under Robolectric, prints the stop list and
 * saves the screen to target/pantalla.png. With -Dservidor=http://127.0.0.1:8002 the app reads
 * its arrivals from the stand-in info server there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		// Only when the property is set; otherwise Urls.urlInfo keeps whatever value it already
		// holds.
		if (System.getProperty("servidor") != null)
			Urls.urlInfo = System.getProperty("servidor") + "/Default.aspx?parada=";
		ActivityParadas actividade = Robolectric.buildActivity(ActivityParadas.class).setup().get();
		// Lets tasks queued on the main looper for up to one second run before the screen is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		ListView lista = (ListView) actividade.findViewById(R.id.lvParadas);
		System.out.println(actividade.getSupportActionBar().getTitle());
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// Rows are built straight from the adapter with no recycled view, so every stop is
			// printed, not just the rows laid out on screen.
			View fila = lista.getAdapter().getView(i, null, lista);
			System.out.println(((TextView) fila.findViewById(R.id.tvParadaNumero)).getText() + "  "
					+ ((TextView) fila.findViewById(R.id.tvParadaNome)).getText());
		}

		View pantalla = actividade.getWindow().getDecorView();
		Bitmap imaxe = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imaxe));
		// try-with-resources closes the file even if compress throws.
		try (FileOutputStream saida = new FileOutputStream("target/pantalla.png")) {
			imaxe.compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		System.out.println("Pantalla gardada en target/pantalla.png");
	}
}
