package fn.garage.to;

import fn.garage.vigobus.clases.Urls;

// Datos dunha parada: número, nome, url de situación (geo:latitude,lonxitude) e coordenadas
public class ParadaTo {

	private String numero;
	private String nome;
	private String url;
	private double latitude;
	private double lonxitude;

	public ParadaTo() {
	}

	/**
	 * The url is a geo URI as setUrlLatLon writes it; the coordinates are read back from it, so a
	 * stop read from the favourites table keeps its place on the map.
	 */
	public ParadaTo(String numero, String nome, String url) {
		this.numero = numero;
		this.nome = nome;
		this.url = url;
		if (url != null && url.startsWith("geo:")) {
			String[] coordenadas = url.substring(4).split(",");
			latitude = Double.parseDouble(coordenadas[0]);
			lonxitude = Double.parseDouble(coordenadas[1]);
		}
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getUrl() {
		return url;
	}

	// Url do servicio de información desta parada
	public String getUrlInfo() {
		return Urls.urlInfo + numero;
	}

	// Garda as coordenadas da parada na url como geo URI
	public void setUrlLatLon() {
		url = "geo:" + latitude + "," + lonxitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLonxitude() {
		return lonxitude;
	}

	public void setLonxitude(double lonxitude) {
		this.lonxitude = lonxitude;
	}
}
