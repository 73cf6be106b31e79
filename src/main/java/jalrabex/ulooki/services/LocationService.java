package jalrabex.ulooki.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Started service that stores the device's place as the LAT and LON preferences, then stops.
 */
public class LocationService extends Service implements LocationListener 
{
	LocationManager locationmanager;
	int StartID;

	@Override
	public IBinder onBind(Intent intent) 
	{
	    return null;
	}
	
	@Override
	public void onStart(Intent intent, int startid) 
	{	
		StartID = startid;
		
		// GPS when the fine location setting is chosen, else the network (LOCCOURSE, the default).
		SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String provider = sharedpref.getBoolean("LOCFINE", false) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		
		locationmanager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		// The last known place serves at once; without one the next fix is awaited.
		Location location = locationmanager.getLastKnownLocation(provider);
		
		if( location != null )
		{
			onLocationChanged(location);
		}
		else
		{
			locationmanager.requestLocationUpdates(provider, 0, 0, this);
		}
	}

	public void onLocationChanged(Location location) 
	{
		// Readers take LAT and LON with getString and Double.valueOf.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		
		editor.putString("LAT", Double.toString(location.getLatitude()));
		editor.putString("LON", Double.toString(location.getLongitude()));
		editor.commit();
		
		locationmanager.removeUpdates(this);
		
		stopSelf(StartID);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}

	public void onProviderEnabled(String provider) 
	{
	}

	public void onProviderDisabled(String provider) 
	{
	}

}
