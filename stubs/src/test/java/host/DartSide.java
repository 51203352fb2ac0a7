package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import calls.MethodCall;
import mp3.xxyu.de.MainActivity;
import results.MethodResult;

/**
 * Stand-in for the Dart side of the app and for the person using the phone: the start. Run under
 * Robolectric, it launches MainActivity as Android does, installs the keystore stand-in, then
 * reads the script named by the system property "calls" and prints one line for each of its lines:
 * <pre>
 * CHANNEL METHOD [JSON object]   a call on mp3.xxyu.de/CHANNEL (file_picker or secure_store)
 * audio FILE DURATION_MS         puts an audio file into the media store, prints its Uri
 * pick FILE_OR_URI...            answers the open picker with these items
 * cancel                         closes the open picker with nothing
 * grant | deny                   answers the open permission prompt
 * </pre>
 * Blank lines and lines starting with '#' are skipped. Tests use it as a rule for the same parts.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide extends ExternalResource {
    public MainActivity activity;
    private ActivityController<MainActivity> controller;
    private SoftwareKeyStore keyStore;
    /** The call that waits for a picker or a prompt. */
    private Reply waiting;
    /** The picker or permission prompt that a call opened. */
    private ShadowActivity.IntentForResult opened;
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** The answer to one call, as the Dart side sees it. */
    public static final class Reply implements MethodResult {
        public String outcome = "pending";
        public Object value;
        public String code;
        public String message;
        public Object details;

        @Override
        public void success(Object value) {
            this.outcome = "success";
            this.value = value;
        }

        @Override
        public void error(String code, String message, Object details) {
            this.outcome = "error";
            this.code = code;
            this.message = message;
            this.details = details;
        }

        @Override
        public void notImplemented() {
            this.outcome = "notImplemented";
        }

        @Override
        public String toString() {
            switch (this.outcome) {
                case "success":
                    return "success " + JSONObject.wrap(this.value);
                case "error":
                    return "error " + this.code + " " + this.message + " " + this.details;
                default:
                    return this.outcome;
            }
        }
    }

    @Override
    public void before() {
        this.keyStore = new SoftwareKeyStore();
        this.keyStore.install();
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = this.controller.get();
    }

    @Override
    public void after() {
        this.controller.pause().stop().destroy();
        this.keyStore.remove();
    }

    /** Sends a call on mp3.xxyu.de/CHANNEL, as the Dart side does. */
    public Reply call(String channel, String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        // The argument Map reaches the handler as the same object, Map.of ones included, with no
        // pass through Flutter's StandardMethodCodec, which would give the handler a newly decoded
        // HashMap.
        this.activity.deliver("mp3.xxyu.de/" + channel, new MethodCall(method, arguments, null), reply);
        ShadowActivity.IntentForResult request = shadowOf(this.activity).getNextStartedActivityForResult();
        if (request != null) {
            this.opened = request;
        }
        if (reply.outcome.equals("pending")) {
            this.waiting = reply;
        }
        return reply;
    }

    /** The next activity that a call started, or null. */
    public Intent started() {
        return shadowOf(this.activity).getNextStartedActivity();
    }

    /** Puts a file into the media store, with its duration when it is audio; answers its Uri. */
    public Uri put(File file, Long durationMs) throws IOException {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (durationMs != null && (type == null || !type.startsWith("audio/"))) {
            type = "audio/mpeg";
        }
        if (type == null) {
            type = "application/octet-stream";
        }
        Uri collection = type.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : type.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, type);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        if (durationMs != null) {
            values.put(MediaStore.MediaColumns.DURATION, durationMs);
        }
        ContentResolver resolver = this.activity.getContentResolver();
        Uri uri = resolver.insert(collection, values);
        try (OutputStream output = resolver.openOutputStream(uri)) {
            Files.copy(file.toPath(), output);
        }
        if (durationMs != null) {
            // The retriever will report this duration whatever the file holds, since Robolectric's
            // shadow answers from registered metadata rather than reading the media.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(this.activity, uri),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        }
        return uri;
    }

    /** Answers the open document picker with these items; answers the waiting call's reply. */
    public Reply pick(Uri... items) {
        Intent data = new Intent();
        if (items.length == 1) {
            data.setData(items[0]);
        } else {
            ClipData clip = new ClipData("picked", new String[]{"*/*"}, new ClipData.Item(items[0]));
            for (int index = 1; index < items.length; index++) {
                clip.addItem(new ClipData.Item(items[index]));
            }
            data.setClipData(clip);
        }
        return closePicker(Activity.RESULT_OK, data);
    }

    public Reply cancel() {
        return closePicker(Activity.RESULT_CANCELED, null);
    }

    private Reply closePicker(int resultCode, Intent data) {
        shadowOf(this.activity).receiveResult(this.opened.intent, resultCode, data);
        return this.waiting;
    }

    /**
     * Answers the open permission prompt as the system does, through the prompt's result;
     * answers the waiting call's reply.
     */
    public Reply answerPrompt(boolean granted) {
        String[] permissions = this.opened.intent.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[permissions.length];
        if (granted) {
            shadowOf(this.activity.getApplication()).grantPermissions(permissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent data = new Intent().putExtra(PERMISSION_NAMES, permissions).putExtra(PERMISSION_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, this.activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, this.opened.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "permission prompt"));
        return this.waiting;
    }

    @Test
    public void run() throws IOException, JSONException {
        before();
        try {
            for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath())) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    System.out.println(perform(line));
                }
            }
        } finally {
            after();
        }
    }

    private String perform(String line) throws IOException, JSONException {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "audio":
                return put(new File(words[1]), Long.valueOf(words[2])).toString();
            case "pick":
                String[] names = line.split("\\s+");
                Uri[] items = new Uri[names.length - 1];
                for (int index = 1; index < names.length; index++) {
                    items[index - 1] = names[index].contains("://") ? Uri.parse(names[index]) : put(new File(names[index]), null);
                }
                return pick(items).toString();
            case "cancel":
                return cancel().toString();
            case "grant":
            case "deny":
                return answerPrompt(words[0].equals("grant")).toString();
            default:
                Reply reply = call(words[0], words[1], words.length > 2 ? arguments(new JSONObject(words[2])) : null);
                StringBuilder printed = new StringBuilder(reply.toString());
                for (Intent intent = started(); intent != null; intent = started()) {
                    printed.append("\nstarted ").append(describe(intent));
                }
                return printed.toString();
        }
    }

    private static Map<String, Object> arguments(JSONObject json) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            // Only top-level values are converted: nested JSON objects and arrays reach the
            // handler as JSONObject and JSONArray, where Flutter's standard codec would give Map
            // and List.
            arguments.put(key, value == JSONObject.NULL ? null : value);
        }
        return arguments;
    }

    private static String describe(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Intent carrier = inner != null ? inner : intent;
        Object shown = carrier.getData() != null ? carrier.getData() : carrier.getStringExtra(Intent.EXTRA_TEXT);
        return intent.getAction() + (shown == null ? "" : " " + shown);
    }
}
