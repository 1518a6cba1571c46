// Stand-in for the bus company's stop info page, which cannot be reached from here.
// GET /Default.aspx?parada=N answers a page with the table GridView1: a header row, then one
// row per line coming to stop N (line, destination, minutes), soonest first, computed from the
// timetable file and the clock. A stop the file does not name gets a page without that table.
// Start: java stubs/servidor/ServidorInfo.java 8002 stubs/servidor/horarios.csv
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public class ServidorInfo {

	// Unha liña do horario: parada;liña;destino;primeiro bus (HH:MM);frecuencia en minutos
	record Horario(String parada, String linea, String destino, int primeiro, int frecuencia) {

		// Minutos ata o seguinte bus desde o minuto do día dado
		int minutosDesde(int agora) {
			if (agora <= primeiro)
				return primeiro - agora;
			return (frecuencia - (agora - primeiro) % frecuencia) % frecuencia;
		}
	}

	public static void main(String[] args) throws IOException {
		int porto = Integer.parseInt(args[0]);
		List<Horario> horarios = new ArrayList<>();
		for (String liña : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
			if (liña.isBlank() || liña.startsWith("#"))
				continue;
			String[] c = liña.split(";");
			String[] hora = c[3].split(":");
			horarios.add(new Horario(c[0], c[1], c[2],
					Integer.parseInt(hora[0]) * 60 + Integer.parseInt(hora[1]), Integer.parseInt(c[4])));
		}

		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porto), 0);
		servidor.createContext("/Default.aspx", intercambio -> responder(intercambio, horarios));
		servidor.start();
		System.out.println("Servidor de información en http://127.0.0.1:" + porto + "/Default.aspx?parada=");
	}

	static void responder(HttpExchange intercambio, List<Horario> horarios) throws IOException {
		String parada = "";
		String consulta = intercambio.getRequestURI().getRawQuery();
		if (consulta != null)
			for (String par : consulta.split("&"))
				if (par.startsWith("parada="))
					parada = URLDecoder.decode(par.substring(7), StandardCharsets.UTF_8);

		LocalTime hora = LocalTime.now();
		int agora = hora.getHour() * 60 + hora.getMinute();
		List<Horario> daParada = new ArrayList<>();
		for (Horario h : horarios)
			if (h.parada().equals(parada))
				daParada.add(h);
		daParada.sort((a, b) -> Integer.compare(a.minutosDesde(agora), b.minutosDesde(agora)));

		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Parada ")
				.append(escapar(parada)).append("</title></head><body>");
		if (daParada.isEmpty()) {
			html.append("<p>No hay datos para esta parada.</p>");
		} else {
			html.append("<table id=\"GridView1\"><tr><th>Línea</th><th>Ruta</th><th>Minutos</th></tr>");
			for (Horario h : daParada)
				html.append("<tr><td>").append(escapar(h.linea())).append("</td><td>").append(escapar(h.destino()))
						.append("</td><td>").append(h.minutosDesde(agora)).append("</td></tr>");
			html.append("</table>");
		}
		byte[] corpo = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		intercambio.sendResponseHeaders(200, corpo.length);
		try (OutputStream saida = intercambio.getResponseBody()) {
			saida.write(corpo);
		}
	}

	static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
