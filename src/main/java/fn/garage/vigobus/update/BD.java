package fn.garage.vigobus.update;

import android.content.Context;
import android.util.Log;

import fn.garage.util.BDUtil;

import java.util.ArrayList;

public class BD {

    //Base de datos
    private BDUtil db;
    //taboa de favoritos
    public static String taboaFavoritos = "favoritos";
    private  Context context;

    public BD (Context context)
    {
        this.context = context;
        db = new BDUtil(this.context);

        // crearTaboas returns its failure rather than throwing, so the commit is reached either
        // way.
        db.beginTransaction();
        try {
            crearTaboas();
            db.commitTransaction();
        } catch (Exception e) {

            Log.e("Error",e.getMessage());
        } finally {
            db.endTransaction();
        }

        // The connection is released here, so BD keeps no open handle after construction.
        db.close();
        db = null;
    }


    /**
     * Crea as taboas se non existen e engade as columnas que falten.
     * Devolve a excepcion producida ou null se todo foi ben.
     */
    public Exception crearTaboas() {
        //Gardamos las sentencias sql nunha lista.
        ArrayList<String> sql = new ArrayList<String>();

        sql.add("CREATE TABLE IF NOT EXISTS " + taboaFavoritos + " (id INTEGER PRIMARY KEY, nomeParada TEXT, urlParada TEXT);" );

        //Engadimos a columna numeroParada se non existe
        if (!db.columnExists(taboaFavoritos,"numeroParada")) {
            // Brings tables created without this column up to the current layout.
            sql.add("ALTER TABLE "+ taboaFavoritos+ " ADD COLUMN numeroParada TEXT;");
        }


        String[] sqlArr = new String[sql.size()];
        sqlArr    = sql.toArray(sqlArr);

        Exception e;
        try{

            // Statements run in list order, so the CREATE comes before the ALTER. The first
            // failing statement stops the rest, and its exception is returned.
            for (int i=0;i<sqlArr.length;i++)
            {
                db.execSQL(sqlArr[i]);
            }

            e = null;
        }catch (Exception e1){
            e = e1;
        }
        return e;

    }


}
