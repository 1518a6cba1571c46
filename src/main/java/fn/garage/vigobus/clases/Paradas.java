/*
 * Builds the city's stop list from a fixed table of number, name, latitude and longitude strings
 * and caches it in a static field. getParadas builds it on first use only, while crearParadasInfo
 * always rebuilds it and replaces the cache.
 */
package fn.garage.vigobus.clases;

import fn.garage.to.ParadaTo;

import java.util.ArrayList;

// Clase que almacena as paradas da cidade
public class Paradas {

	// Número, nome, latitude e lonxitude de cada parada
	private static final String[][] DATOS = {
		{ "1180", "Praza de América", "42.22326", "-8.73212" },
		{ "2290", "Praza de España", "42.22770", "-8.72041" },
		{ "3340", "Porta do Sol", "42.23862", "-8.72683" },
		{ "4450", "Rúa Urzáiz - Praza da Estrela", "42.23438", "-8.71402" },
		{ "5560", "Gran Vía - Praza de España", "42.22901", "-8.71875" },
		{ "6670", "Avenida de Castelao", "42.21841", "-8.74119" },
		{ "7780", "Estación de Guixar", "42.24143", "-8.70943" },
		{ "8890", "Rúa do Príncipe", "42.23684", "-8.72247" },
		{ "9910", "Avenida de Beiramar", "42.24390", "-8.71830" },
		{ "1024", "Hospital Álvaro Cunqueiro", "42.18812", "-8.71560" }
	};

	private static ArrayList<ParadaTo> paradas;

	// Crea de novo a lista de todas as paradas e gárdaa
	public static ArrayList<ParadaTo> crearParadasInfo() {
		ArrayList<ParadaTo> lista = new ArrayList<ParadaTo>();
		for (String[] dato : DATOS) {
			ParadaTo parada = new ParadaTo();
			parada.setNumero(dato[0]);
			parada.setNome(dato[1]);
			parada.setLatitude(Double.parseDouble(dato[2]));
			parada.setLonxitude(Double.parseDouble(dato[3]));
			// Must follow both coordinate setters, since the geo URL is written from the values
			// set just above, e.g. geo:42.22326,-8.73212 for the first row.
			parada.setUrlLatLon();
			lista.add(parada);
		}
		// Lists returned earlier are left as they were; only later getParadas calls see this one.
		paradas = lista;
		return lista;
	}

	public static ArrayList<ParadaTo> getParadas() {
		if (paradas == null)
			crearParadasInfo();
		return paradas;
	}
}
