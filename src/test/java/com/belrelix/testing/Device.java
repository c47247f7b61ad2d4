/*
 * Plays the phone's side of the app under Robolectric, keeping all its state in static fields that
 * last between calls. ready must run first: it mounts storage, registers Contacts under the
 * contacts authority and pauses the choreographer so that frames only come from clock. answer
 * handles an intent that a screen sends out. For the contacts picker it stores the screen and the
 * intent, and pick later answers both. runServices drains the application's started-service and
 * stopped-service queues and keeps each service's controller in running, so a service persists
 * from one call to the next.
 */
package com.belrelix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's part under Robolectric, for the console and the tests: mounted storage, a camera that
 * takes a plain photo, a small contacts list behind the contacts picker, started services run as the
 * system runs them, the active network switched with the system's broadcast, and a location fix with
 * the place the geocoder names for it.
 */
public final class Device {

    /** The phone's contacts: id, name, number. */
    private static final String[][] CONTACTS = {{"1", "李四", "139 0013 9001"}, {"2", "王五", "13700137002"}};
    /**
     * Holds controllers keyed by service class name. A later start reuses the same instance, and
     * an entry leaves this map on a stop, on a self-stop or on an error.
     */
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * The screen waiting on the picker and the intent it sent. A new picker replaces both, and
     * pick clears picking so that a second pick throws.
     */
    private static Activity picking;
    private static Intent pick;

    /** The phone as the console starts it; its frames come with the clock, so an animation lasts as on a phone. */
    public static void ready() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // While the choreographer is paused, frames run only when the main looper's clock moves,
        // and clock depends on that.
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the app's clock on by millis a frame at a time (a paused host draws a frame each time its clock moves). */
    public static void clock(long millis) {
        // Moves the clock in frame-sized steps, with a shorter last step: a 16 ms frame and millis
        // 40 idle 16, 16, then 8. If millis is zero or less, the clock does not move.
        for (long t = 0, frame = ShadowChoreographer.getFrameDelay().toMillis(); t < millis; t += frame) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(frame, millis - t)));
        }
    }

    /** The contacts provider: a contact by its id, its phone number by contact_id. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] a, String o) {
            // With no selection the id is the last path segment, so …/contacts/2 gives "2".
            // Otherwise the text after "contact_id=" is the id. The projection, the arguments and
            // the order are ignored.
            String id = sel == null ? uri.getLastPathSegment() : sel.substring("contact_id=".length());
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "data1"});
            for (String[] contact : CONTACTS) {
                if (contact[0].equals(id)) {
                    // The same three values fill _id, display_name and data1 for both kinds of
                    // query. An unknown id gives an empty cursor.
                    c.addRow(contact);
                }
            }
            return c;
        }
        /**
         * The provider is read-only: type lookups and writes do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Answers what an app screen asked of the phone: the camera writes its photo and answers OK, the
     * contacts picker lists the contacts and waits for pick. False for anything else.
     */
    public static boolean answer(Activity from, Intent intent) throws IOException {
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            // The photo is written before the result arrives, so the app finds the file when it
            // handles RESULT_OK. The result intent is null.
            photo(intent);
            shadowOf(from).receiveResult(intent, Activity.RESULT_OK, null);
            return true;
        }
        if (Intent.ACTION_PICK.equals(intent.getAction()) && ContactsContract.Contacts.CONTENT_URI.equals(intent.getData())) {
            picking = from;
            pick = intent;
            StringBuilder list = new StringBuilder("(contacts picker:");
            for (String[] contact : CONTACTS) {
                list.append("  ").append(String.join(" ", contact));
            }
            // Prints each contact as id, name and number, separated by two spaces.
            System.out.println(list + "; contact <id or name> picks one)");
            return true;
        }
        return false;
    }

    /** The camera's photo: a plain 2560 x 1920 JPEG written to the file the app named. */
    private static void photo(Intent camera) throws IOException {
        // The intent must carry EXTRA_OUTPUT as a Uri, and the file is written at that Uri's path.
        File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap shot = Bitmap.createBitmap(2560, 1920, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.LTGRAY);
        try (FileOutputStream o = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
    }

    /** The contact of that id or name picked in the open contacts picker. */
    public static void pick(String who) {
        for (String[] contact : CONTACTS) {
            // The first contact whose id or name matches wins. With no picker open nothing
            // matches, and the method throws.
            if (picking != null && (contact[0].equals(who) || contact[1].equals(who))) {
                shadowOf(picking).receiveResult(pick, Activity.RESULT_OK,
                        new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact[0])));
                picking = null;
                return;
            }
        }
        throw new IllegalArgumentException(picking == null ? "no contacts picker is open" : "no contact " + who);
    }

    /** Runs the services the app started: each made once, every start handed to it, destroyed when it is stopped. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            try {
                if (!running.containsKey(name)) {
                    // create() runs onCreate once, before the service's first start.
                    running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                // Every start is passed with flags 0 and startId 1.
                running.get(name).withIntent(intent).startCommand(0, 1);
            } catch (Throwable e) {
                running.remove(name);
                System.out.println("(the service " + name + " stopped: " + e + ")");
            }
        }
        // Stops are handled after starts, so a service started and stopped in one batch is
        // created, started and then destroyed. A stop for a service that is not running is
        // ignored.
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = running.remove(stopped.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        // Iterates over a copy of the keys, because removing entries while iterating running's own
        // key set would throw ConcurrentModificationException.
        for (String name : new ArrayList<>(running.keySet())) {
            if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                running.remove(name).destroy();
            }
        }
    }

    /** Makes Wi-Fi or the mobile network the connected active network and sends the system's connectivity broadcast. */
    public static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        // The network is given subtype 0 and is marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        // The broadcast carries both the info and the type, so receivers learn about the change
        // along with the active network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, type));
    }

    /**
     * Grants the location permission and gives a GPS fix, which the geocoder names (province, city, district; a
     * city alone).
     */
    public static void locate(double latitude, double longitude, String... place) {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the fix is set, so code that checks them before
        // reading the location succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The geocoder is only told about the point when names are given. Without them, the GPS
        // fix is still set.
        if (place.length > 0) {
            ShadowPlaceGeocoder.name(latitude, longitude, place);
        }
    }
}
