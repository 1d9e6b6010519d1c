package com.galravio;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Geocoder for the tests: every Geocoder answers a reverse lookup with the one place a test names. */
@Implements(Geocoder.class)
public class Places {
	private static final List<Address> places = new ArrayList<Address>();

	static void set(String line, String city) {
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, line);
		address.setLocality(city);
		places.clear();
		places.add(address);
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<Address>(places);
	}
}
