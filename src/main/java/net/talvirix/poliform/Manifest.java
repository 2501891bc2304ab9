package net.talvirix.poliform;

/**
 * Manifest is just a class to define some constants that we need throughout our app, like our permissions..
 */
public final class Manifest {
	/**
	 * Holds the permission name strings used by the app.
	 */
	public static final class permission {
		public static final String MAPS_RECEIVE = "net.talvirix.poliform.permission.MAPS_RECEIVE";
	}
}
