package fn.garage.vigobus.adapter;

// Opción do menú lateral: icona e texto
public class NavDrawerItem {

	int icona;
	String texto;

	public NavDrawerItem(int icona, String texto) {
		this.icona = icona;
		this.texto = texto;
	}
}
