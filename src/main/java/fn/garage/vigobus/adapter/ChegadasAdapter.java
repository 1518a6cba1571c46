/*
 * Adapts an array of bus arrivals to a ListView, filters rows by name and raises a notification
 * when a saved alert is reached. getView fills each row from the filtered array. It reads the
 * alert threshold from the "VigoBus" SharedPreferences under a key built from the row's line and
 * name. If the arrival is at or under the threshold, getView posts a notification and clears the
 * stored value. getFilter rebuilds the filtered array from the full one, and getCount and getItem
 * read only the filtered array, so the list shows whatever the last filter run published.
 */
package fn.garage.vigobus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import fn.garage.to.ChegadaTo;
import fn.garage.vigobus.ActivityChegadas;
import fn.garage.vigobus.R;

import java.util.Arrays;

public class ChegadasAdapter extends ArrayAdapter<ChegadaTo> {

	Context context; 
    int textViewResourceId;    
    /**
     * Rows currently shown. getView, getCount and getItem index into this array, and
     * publishResults replaces it after each filter run.
     */
    ChegadaTo[] chegadasFiltradas = null; 
    /**
     * Full set given to the constructor. Each filter run starts from here, so shortening the query
     * can bring back rows that a longer query hid.
     */
    ChegadaTo[] chegadasOrixinal = null; 
    
    public ChegadasAdapter() {
		super(null, 0);		
	}

	public ChegadasAdapter(Context context, int textViewResourceId, ChegadaTo[] objects) {
		super(context, textViewResourceId, objects);	
		this.context = context;
        this.textViewResourceId = textViewResourceId;  
        // Both fields start as the same array. Filtering never changes its contents; it only
        // points chegadasFiltradas at a newly built array.
        chegadasFiltradas = objects;
        chegadasOrixinal = objects;
	} 
   
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View row = convertView; 

	    if(row == null) { 
	    		        
	        // A row is inflated only when no recycled view is passed in. This cast requires the
	        // adapter's context to be an Activity.
	        LayoutInflater inflater = (LayoutInflater)((Activity)context).getSystemService(
	        		Context.LAYOUT_INFLATER_SERVICE);
	        row = inflater.inflate(R.layout.listview_chegadas, parent, false); 	        	   
	    }
	    
	    // The holder and its view lookups are redone on every call, whether the row is new or
	    // recycled, and the holder is stored as the row tag.
	    chegadaItem holder = new chegadaItem(); 	            
	    holder.imgView = (ImageView)row.findViewById(R.id.imgChegadaLogo); 
	    holder.tvChegadaLinea = (TextView)row.findViewById(R.id.tvChegadaLinea); 
	    holder.tvChegadaNome = (TextView)row.findViewById(R.id.tvChegadaNome);  
	    holder.tvChegadaMinutos = (TextView)row.findViewById(R.id.tvChegadaMinutos);
	    holder.tvChegadaAlerta = (TextView)row.findViewById(R.id.tvChegadaAlerta);
	    holder.ivChegadaAlerta = (ImageView)row.findViewById(R.id.ivChegadaAlerta);
	    holder.ivFrecha = (ImageView)row.findViewById(R.id.ivFrecha);	

	    row.setTag(holder);
	    
	    // position counts within the filtered array, matching the size that getCount reports.
	    ChegadaTo chegada = chegadasFiltradas[position];  	    
	    holder.tvChegadaLinea.setText(chegada.getLinea());
	    holder.tvChegadaNome.setText(chegada.getNome());
	    holder.tvChegadaMinutos.setText(String.valueOf(chegada.getMinutos()) + " min");

	    SharedPreferences prefs = context.getSharedPreferences("VigoBus", Context.MODE_PRIVATE);  
	    // The alert key is the displayed line followed by the displayed name, e.g. line "C1" and
	    // name "Praza" give "C1Praza". It must match the key the alert was saved under.
	    String idAlarma = "" + holder.tvChegadaLinea.getText() + holder.tvChegadaNome.getText();
	    // Null when no alert was ever saved for this key, and "" after an alert has fired. Both
	    // cases leave the alert text empty and the icon off.
	    String restoredText = prefs.getString(idAlarma, null);	    
        holder.tvChegadaAlerta.setText(restoredText);           
        holder.ivChegadaAlerta.setImageResource(R.drawable.aviso_off);
 	    
        // Comprobamos se temos alarma para esta chegada
 	    if(restoredText != null && restoredText.length() > 0) {
 	    	holder.ivChegadaAlerta.setImageResource(R.drawable.aviso_on);
	 	    // The stored value is read as a threshold in minutes and compared with the arrival
	 	    // minutes. For example, an alert of "5" and an arrival of "3" gives 3 <= 5, so a
	 	    // notification is shown.
	 	    int minAlarma = Integer.parseInt(restoredText); 
	 	    int minChegada = Integer.parseInt(chegada.getMinutos());
	 	    if(minChegada <= minAlarma) {	  
	 	    	// Mostramos unha notificación se temos alarma e o tempo da chegada é menor ou igual o da alarma
	 	    	showNotification(chegada.getLinea(), chegada.getMinutos());	 	    	
	 	    	// Anulamos a alarma 
	 	    	SharedPreferences sharedPref = context.getSharedPreferences(
        	            "VigoBus", Context.MODE_PRIVATE);    
	    	    SharedPreferences.Editor editor = sharedPref.edit();
	    	    // Storing "" instead of a number disables the alert: on the next getView the
	    	    // length check fails, so the same arrival is not notified again.
	    	    editor.putString(idAlarma, "");
	    	    editor.apply(); 
                // Resets this row's text and icon now, so the current redraw already shows the
                // alert as off.
                holder.tvChegadaAlerta.setText("");
                holder.ivChegadaAlerta.setImageResource(R.drawable.aviso_off);
	 	    }	 	   
 	    } 	    
	    holder.imgView.setImageResource(R.drawable.bus_circulo);
        // Attaches the arrival itself to the icon view, so code holding that view can retrieve the
        // item it shows.
        holder.imgView.setTag(chegada);
		return row;   
	}
    
    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the UI
        // thread. Only the UI-thread step swaps the array the adapter reads.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            	chegadasFiltradas = (ChegadaTo[]) results.values;
                // An empty result invalidates the data set instead of reporting a change; getCount
                // still returns 0 from the new empty array.
                if(results.count > 0)
                   notifyDataSetChanged();
                else
                   notifyDataSetInvalidated();
            }

            @SuppressLint("DefaultLocale")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
            	
            	ChegadaTo[] filteredResults = filtrar(constraint); 
            	    
                FilterResults results = new FilterResults();
                results.values = filteredResults;
                results.count = filteredResults.length;                    
                return results;
            }

            @SuppressLint("DefaultLocale")
            private ChegadaTo[] filtrar(CharSequence filtro) {
            	ChegadaTo[] orixinal = chegadasOrixinal;
                ChegadaTo[] filtrados = new ChegadaTo[] {};
                for (int i = 0; i < orixinal.length; i++) {
                    String nome = orixinal[i].getNome();                                                   
                    // Case-insensitive substring match on the name only. An empty query is
                    // contained in every name, so every row comes back.
                    if (nome.toUpperCase().contains(filtro.toString().toUpperCase())) {   
                    	// The result array grows by one copy per match, e.g. three matches produce
                    	// arrays of length 1, 2 and 3, keeping the original order.
                    	filtrados = Arrays.copyOf(filtrados, filtrados.length + 1); 
                    	filtrados[filtrados.length-1] = chegadasOrixinal[i];                                          
                    }
                }
                return filtrados;
            }
        };
    }
    
    @Override
    public int getCount() {
        // Size comes from the filtered array rather than from the list held by ArrayAdapter, so
        // the filter result decides how many rows appear.
        return chegadasFiltradas.length;
    }

    @Override
    public ChegadaTo getItem(int position) {
    	return chegadasFiltradas[position]; 

    }
 
    // Función que mostra unha notificación
    private void showNotification(String linea, String minutos) {
    	         
        // The text shows the line and the arrival minutes, e.g. line "C1" with "3" reads "El bus
        // C1 llegará en 3 minutos".
        NotificationCompat.Builder builder =  
               new NotificationCompat.Builder(context)
               .setSmallIcon(R.drawable.aviso_ic)
               .setContentTitle("Vigo Bus")
               .setContentText("El bus " + linea + " llegará en " + 
            		   minutos + " minutos");
        // Creamos a intent que ha de abrir a actividade despois de clicar a notificación
        Intent notificationIntent = new Intent(context, ActivityChegadas.class);
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT reuses the same pending intent each
        // time and refreshes its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, 
        		notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Asociamos a actividade coa intent
        builder.setContentIntent(contentIntent);
        // Asociamos un son por defecto á notificación
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);
        // Every notification is posted with id 0, so a newer alert replaces the earlier one on
        // screen. With only-alert-once set, an update to one that is still showing makes no sound.
        builder.setOnlyAlertOnce(true); //  Notificamos só unha vez a notificación
               
        // Obtemos o servicio de notificación do sistema
        NotificationManager notificationManager =  
                (NotificationManager)this.context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Construímos a notificación
        Notification notification = builder.build();                     
            
        // Mostramos a notificación creada        
       notificationManager.notify(0, notification);   
	}       
    
	// Contedor das vistas dunha fila da lista
	static class chegadaItem { 
		TextView tvChegadaLinea;
		TextView tvChegadaNome;
		TextView tvChegadaMinutos;
        TextView tvChegadaAlerta;
		ImageView ivChegadaAlerta;
		ImageView ivFrecha;
	    ImageView imgView;
	}
}
