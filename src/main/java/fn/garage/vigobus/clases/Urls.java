package fn.garage.vigobus.clases;

// Clase que almacena as urls dos servicios
public class Urls {

	// Url do servicio de información dunha parada
	public static String urlInfo = "http://infobus.vitrasa.es:8002/Default.aspx?parada=";   
	  
}
