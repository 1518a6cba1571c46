/*
 * Adapts an array of bus stops to a ListView and filters it by stop name or number. getView fills
 * each row from the filtered array. When built in favourites mode, it also shows the edit pencil
 * and a saved custom name read from the "VigoBus" SharedPreferences. getFilter rebuilds the
 * filtered array from the full one. getCount and getItem read only the filtered array, so the list
 * reflects the last published filter result.
 */
package fn.garage.vigobus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import fn.garage.to.ParadaTo;
import fn.garage.vigobus.R;

// Clase que harmoniza a comunicación entre o ListView e o array de paradas
public class ParadasAdapter extends ArrayAdapter<ParadaTo>{
 
    Context context; 
    int textViewResourceId;    
    ParadaTo[] paradasFiltradas = null; 
    ParadaTo[] paradasOrixinal = null; 
    /**
     * Set once in the constructor. It decides whether every row shows the pencil icon.
     */
    boolean favoritos = false;
    
    public ParadasAdapter() {
		super(null, 0);		
	}  

    public ParadasAdapter(Context context, int textViewResourceId, ParadaTo[] objects, boolean favoritos) {
        super(context, textViewResourceId, objects);           
        this.context = context;
        this.textViewResourceId = textViewResourceId;          
        paradasFiltradas = objects;
        // Both fields start as the same array. A filter run only replaces paradasFiltradas, so
        // paradasOrixinal keeps the full set.
        paradasOrixinal = objects;        
        this.favoritos = favoritos;
    }
   
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View row = convertView; 
	    
	    if(row == null) {          
	        // The view is inflated only when none is recycled, and the context must be an Activity
	        // for this cast.
	        LayoutInflater inflater = (LayoutInflater)((Activity)context).getSystemService(
	        		Context.LAYOUT_INFLATER_SERVICE);
	        row = inflater.inflate(R.layout.listview_paradas, parent, false);  
	    }
	    
	    paradaItem holder = new paradaItem(); 	            
	    holder.imgView = (ImageView)row.findViewById(R.id.imgParadaLogo); 
	    holder.tvParadaNumero = (TextView)row.findViewById(R.id.tvParadaNumero); 
	    holder.tvParadaNome = (TextView)row.findViewById(R.id.tvParadaNome);
	    holder.tvParadaNomeFavorito = (TextView)row.findViewById(R.id.tvParadaNomeFavorito);
	    holder.ivLapiz = (ImageView)row.findViewById(R.id.ivLapiz);
	    holder.ivFrecha = (ImageView)row.findViewById(R.id.ivFrecha);
	    
	    row.setTag(holder);
	    
	    ParadaTo parada = paradasFiltradas[position];  	    
	    // The "Parada " prefix is part of the shown text and also becomes part of the favourite
	    // key built below.
	    holder.tvParadaNumero.setText("Parada " + parada.getNumero()); 
	    holder.tvParadaNome.setText(parada.getNome().toUpperCase());	    
	    holder.imgView.setImageResource(R.drawable.ic_dialog_map);  
	    holder.ivFrecha.setImageResource(R.drawable.frecha);  	     
	    // The pencil carries its whole row as a tag, so code holding the pencil can reach that
	    // row's other views.
	    holder.ivLapiz.setTag(row);	
	    // The visibility is set both ways on every call, because a recycled row may come from a
	    // list in the other mode.
	    if(!favoritos) {
	    	holder.ivLapiz.setVisibility(View.GONE); 
	    } else { 
	    	holder.ivLapiz.setVisibility(View.VISIBLE); 
	    }
	    SharedPreferences prefs = context.getSharedPreferences("VigoBus", Context.MODE_PRIVATE);  
	    // Key example: number "123" and name "Praza" give "Parada 123PRAZA", since the name was
	    // upper-cased above.
	    String idFavorito = "" + holder.tvParadaNumero.getText() + holder.tvParadaNome.getText();
	    String restoredText = prefs.getString(idFavorito, null);	
	    // With no saved custom name, restoredText is null, and TextView shows null as empty text.
	    holder.tvParadaNomeFavorito.setText(restoredText);
        
	    holder.imgView.setTag(parada);	  

		return row;
	}
 
    @Override
    public Filter getFilter() {
        return new Filter() {
 
            @SuppressWarnings("unchecked")
			@Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            	// Replaced on the UI thread, after performFiltering has built a new array on a
            	// worker thread.
            	paradasFiltradas = (ParadaTo[]) results.values;
                // A filter with no matches invalidates the data set instead of reporting a change.
                if(results.count > 0) 
                   notifyDataSetChanged();
                else 
                   notifyDataSetInvalidated();
            }
 
            @SuppressLint("DefaultLocale")
			@Override
            protected FilterResults performFiltering(CharSequence constraint) {
            	
            	ParadaTo[] filteredResults = filtrar(constraint); 
            	    
                FilterResults results = new FilterResults();
                results.values = filteredResults;
                results.count = filteredResults.length;                  
                return results;
            }
 
            @SuppressLint("DefaultLocale")
			private ParadaTo[] filtrar(CharSequence filtro) {
            	ParadaTo[] orixinal = paradasOrixinal;
                ParadaTo[] filtrados = {};
                for (int i = 0; i < orixinal.length; i++) {
                    String nome = orixinal[i].getNome();
                    String numero = orixinal[i].getNumero();
                    // A stop matches when the query is a case-insensitive substring of its name or
                    // of its number. An empty query matches every stop.
                    if (nome.toUpperCase().contains(filtro.toString().toUpperCase()) ||
                    	numero.toUpperCase().contains(filtro.toString().toUpperCase())) {  
                    	// The result grows by one per match through a fresh array and
                    	// System.arraycopy, which keeps stops in their original order.
                    	ParadaTo[] aux =  new ParadaTo[filtrados.length + 1];                    	
                    	System.arraycopy(filtrados, 0, aux, 0, filtrados.length);                    	
                    	filtrados = aux; 
                    	filtrados[filtrados.length-1] = paradasOrixinal[i];                    	
                    }
                }
                return filtrados;
            }
        };
    }      

    @Override
    public int getCount() {
        // The row count comes from the filtered array, not from ArrayAdapter's own list.
        return paradasFiltradas.length;
    }

    @Override
    public ParadaTo getItem(int position) {
    	return paradasFiltradas[position]; 

    }
    
	// Contedor das vistas dunha fila da lista
	static class paradaItem {
		TextView tvParadaNumero;
		TextView tvParadaNome;
		TextView tvParadaNomeFavorito;
		ImageView ivLapiz;
		ImageView ivFrecha;
	    ImageView imgView;
	}
}
