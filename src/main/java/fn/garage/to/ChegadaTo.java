/*
 * Mutable bean with three String fields, each with a getter and setter; minutes are held as text
 * rather than a number, and every field is null until set.
 */
package fn.garage.to;

// Datos dunha chegada: liña, destino e minutos que faltan
public class ChegadaTo {

	private String linea;
	private String nome;
	private String minutos;

	public String getLinea() {
		return linea;
	}

	public void setLinea(String linea) {
		this.linea = linea;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getMinutos() {
		return minutos;
	}

	public void setMinutos(String minutos) {
		this.minutos = minutos;
	}
}
