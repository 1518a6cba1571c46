package fn.garage.vigobus;

import android.os.Bundle;

// Pantalla de información: como a da licenza, co seu propio texto
public class ActivityInformacion extends ActivityLicenza {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informacion);
	}

}
