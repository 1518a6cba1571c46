package fn.garage.vigobus.internet;

import android.os.AsyncTask;

import fn.garage.to.ChegadaTo;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LectorHTML  extends AsyncTask<String,String,ArrayList<ChegadaTo>>{

    /**
     * Shared by every task and the static method; each successful parse replaces it.
     */
    private static ArrayList<ChegadaTo> datos;


            @Override
            protected ArrayList<ChegadaTo> doInBackground(String... urls)  {
                try {
                    // Only the first URL is read. When it can't be read or holds no arrivals
                    // table, null is returned.
                    return lerChegadasInfo(urls[0]);
                } catch (IOException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                return null;
            }

    public static ArrayList<ChegadaTo> lerChegadasInfo(String url) throws IOException {

        Connection.Response res = Jsoup.connect(url)
                .method(Connection.Method.GET)
                .execute();

        Document doc = res.parse();

        //Reseteamos los datos y los inicializamos de nuevo
        datos = null;
        datos = new ArrayList<>();

        int fila =0;


        //Extraemos las lineas de la pagina web.
        Elements tables = doc.select("table#GridView1");

        //Cogemos la tabla principal
        Elements rows = tables.get(0).select("tr");
        for (Element row : rows) {
            Elements links = row.getElementsByTag("a");
            //Saltamos la cabecera y las filas que contienen enlaces
            if (fila>0 && links.size()==0) {

                Elements tds = row.select("td");
                ChegadaTo tmp = new ChegadaTo();
                // Each data row must hold at least three cells: line, name and minutes.
                tmp.setLinea(tds.get(0).text());
                tmp.setNome(tds.get(1).text());
                tmp.setMinutos(tds.get(2).text());
                datos.add(tmp);
            }
            // Counted for every row, so only the first row is skipped as the header.
            fila++;

        }
        return datos;
    }

    }
