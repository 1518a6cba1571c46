/*
 * Static helpers shared by the Robolectric tests. esperar polls a condition while advancing the
 * main looper, and seguinte and fila build on it to wait for a started activity or a laid-out row.
 * favorito drives the arrivals screen's star, and campo reads a private field by reflection.
 */
package fn.garage.vigobus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import fn.garage.to.ParadaTo;

// Test helpers: wait for the app's threads, take the next screen, read a stand-in's state.
final class Axuda {

	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		// At most 300 rounds of 20 ms looper time plus 20 ms real sleep, about 6 s in all, so work
		// on other threads gets time to finish too.
		for (int i = 0; i < 300 && !condicion.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// Checks once more after the loop, so a condition that never held fails the test here.
		assertTrue(condicion.getAsBoolean());
	}

	static Intent seguinte(Activity actividade) throws InterruptedException {
		esperar(() -> shadowOf(actividade).peekNextStartedActivity() != null);
		return shadowOf(actividade).getNextStartedActivity();
	}

	static View fila(ListView lista, int posicion) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		esperar(() -> lista.getChildCount() > posicion);
		return lista.getChildAt(posicion);
	}

	// Makes a stop a favourite with the star of its arrivals screen.
	static void favorito(ParadaTo parada) {
		ActivityChegadas.setParada(parada);
		ActivityChegadas chegadas = Robolectric.buildActivity(ActivityChegadas.class).setup().get();
		chegadas.findViewById(R.id.iChegadasFavoritos).performClick();
		chegadas.timer.cancel();
	}

	static Object campo(Object obxecto, String nome) {
		try {
			Field campo = obxecto.getClass().getDeclaredField(nome);
			campo.setAccessible(true);
			return campo.get(obxecto);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
