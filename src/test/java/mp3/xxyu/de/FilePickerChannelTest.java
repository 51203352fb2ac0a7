/*
 * Drives the file_picker method channel end to end through the DartSide rule, which places calls,
 * plays the picker or permission prompt, and returns each reply with its outcome, code, message
 * and value. Helpers make zero-filled files with chosen sizes and modification times, and JPEGs
 * with coloured side bands, then register them with DartSide to get content Uris. Each test checks
 * a method's success reply and its error codes. Calls that open a picker stay pending until the
 * test picks, cancels or answers a prompt, and while a picker is open other calls are refused.
 */
package mp3.xxyu.de;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.DartSide;

@RunWith(RobolectricTestRunner.class)
public class FilePickerChannelTest {
    @Rule
    public final DartSide dart = new DartSide();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private DartSide.Reply call(String method, Map<String, Object> arguments) {
        return dart.call("file_picker", method, arguments);
    }

    private File file(String name, int bytes, long modifiedSeconds) throws IOException {
        File file = folder.newFile(name);
        // The content is all zero bytes; only its length matters to the size checks.
        Files.write(file.toPath(), new byte[bytes]);
        // File times are in milliseconds, so seconds are multiplied by 1000; the searchAudio order
        // depends on these times.
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    /** A JPEG with a red middle between a blue band on the left and a green one on the right. */
    private Uri image(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // Each band is a sixth of the width: on 1200 pixels, blue covers 0 to 200 and green covers
        // 1000 to 1200.
        canvas.drawRect(0, 0, width / 6f, height, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(width - width / 6f, 0, width, height, paint);
        File file = folder.newFile(name);
        try (FileOutputStream output = new FileOutputStream(file)) {
            // Quality 95 keeps the colours close enough for the pixel thresholds in the avatar
            // test.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output);
        }
        // No duration is given, since images have none.
        return dart.put(file, null);
    }

    private static Object value(DartSide.Reply reply, String key) {
        return ((Map<?, ?>) reply.value).get(key);
    }

    private void assertError(String code, DartSide.Reply reply) {
        assertEquals("error", reply.outcome);
        assertEquals(code, reply.code);
    }

    private File dataDir(String path) {
        return new File(dart.activity.getApplicationInfo().dataDir, path);
    }

    @Test
    public void getAppVersionAnswersTheManifestVersion() {
        DartSide.Reply reply = call("getAppVersion", null);
        // The build number comes back as a Long, so the map is equal only with 1L.
        assertEquals(Map.of("version", "1.0.0", "build", 1L), reply.value);
    }

    @Test
    public void pickAudioCopiesThePickedFileAndCancelAnswersNull() throws IOException {
        File source = file("song.mp3", 3000, 1_700_000_000L);
        // The second argument is the duration that the reply reports as duration_ms, here 90000.
        Uri uri = dart.put(source, 90_000L);
        // Nothing is answered until the picker returns.
        assertEquals("pending", call("pickAudio", null).outcome);
        Intent picker = dart.started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("audio/*", picker.getType());

        DartSide.Reply reply = dart.pick(uri);
        File copy = new File((String) value(reply, "path"));
        // The copy goes to the cache's picked_audio folder with the same bytes, while the name and
        // size come from the source.
        assertEquals(dart.activity.getCacheDir() + "/picked_audio", copy.getParent());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("song.mp3", value(reply, "name"));
        assertEquals(3000L, value(reply, "size"));
        assertEquals(90_000L, value(reply, "duration_ms"));

        call("pickAudio", null);
        // Cancelling is a success with a null value, not an error.
        DartSide.Reply cancelled = dart.cancel();
        assertEquals("success", cancelled.outcome);
        assertNull(cancelled.value);
    }

    @Test
    public void importAudioCopiesAStoreUriAndRejectsBlankAndLongAudio() throws IOException {
        // A blank uri is refused before any copy starts.
        assertError("invalid_uri", call("importAudio", Map.of("uri", " ")));

        Uri tooLong = dart.put(file("long.mp3", 100, 1_700_000_000L), 600_001L);
        DartSide.Reply rejected = call("importAudio", Map.of("uri", tooLong.toString()));
        // 600001 ms is just over the 600000 ms limit, so the copy fails with this exact message
        // and leaves no picked_audio folder behind.
        assertError("copy_failed", rejected);
        assertEquals("音频时长超过10分钟，文件不会上传", rejected.message);
        File copies = new File(dart.activity.getCacheDir(), "picked_audio");
        assertFalse(copies.exists());

        // Exactly 600000 ms is accepted, so the limit is inclusive.
        Uri fits = dart.put(file("short.mp3", 100, 1_700_000_000L), 600_000L);
        DartSide.Reply imported = call("importAudio", Map.of("uri", fits.toString()));
        assertTrue(new File((String) value(imported, "path")).isFile());
        assertEquals(600_000L, value(imported, "duration_ms"));
    }

    @Test
    public void searchAudioAsksForPermissionAndListsNewestFirst() throws IOException {
        Uri older = dart.put(file("older.mp3", 100, 1_600_000_000L), 1000L);
        Uri newer = dart.put(file("newer.mp3", 200, 1_700_000_000L), 2000L);

        // The first search prompts for READ_MEDIA_AUDIO and stays pending until the prompt is
        // answered.
        assertEquals("pending", call("searchAudio", null).outcome);
        Intent prompt = dart.started();
        assertArrayEquals(new String[]{"android.permission.READ_MEDIA_AUDIO"},
                prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Denying the permission ends the call with permission_denied.
        assertError("permission_denied", dart.answerPrompt(false));

        call("searchAudio", null);
        List<?> found = (List<?>) dart.answerPrompt(true).value;
        // Newest first: modified at 1700000000 s sorts before 1600000000 s, and each entry carries
        // the uri, name, size and duration.
        assertEquals(List.of(
                Map.of("uri", newer.toString(), "name", "newer.mp3", "size", 200L, "duration_ms", 2000L),
                Map.of("uri", older.toString(), "name", "older.mp3", "size", 100L, "duration_ms", 1000L)), found);
    }

    @Test
    public void pickAvatarWritesACentreCroppedSquareAndRejectsABadUid() throws IOException {
        // uid 0 is refused before any picker opens.
        assertError("invalid_uid", call("pickAvatar", Map.of("uid", 0)));

        call("pickAvatar", Map.of("uid", 7));
        DartSide.Reply reply = dart.pick(image("face.jpg", 1200, 800));
        // The avatar is written to files/profile/avatar_<uid>.jpg in the app's data directory,
        // here uid 7.
        assertEquals(dataDir("files/profile/avatar_7.jpg").getPath(), reply.value);
        Bitmap avatar = BitmapFactory.decodeFile((String) reply.value);
        // A 1200 by 800 picture is cut to its centre 800 by 800 square, from x 200 to 1000, and
        // written at 512 by 512.
        assertEquals(512, avatar.getWidth());
        assertEquals(512, avatar.getHeight());
        // The blue and green side bands lie outside the centre square.
        for (int x : new int[]{2, 256, 509}) {
            int pixel = avatar.getPixel(x, 256);
            assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60 && Color.green(pixel) < 60);
        }
    }

    @Test
    public void pickImagesWritesScaledImagesWithThumbnailsAndRejectsBadBatches() throws IOException {
        // Without project_id the call fails at once.
        assertError("invalid_project", call("pickImages", Map.of("uid", 7)));

        Uri small = image("a.jpg", 300, 200);
        call("pickImages", Map.of("uid", 7, "project_id", "p"));
        // This five-image batch, whose last image is 30 by 20, must fail and leave no creative
        // folder behind.
        assertError("copy_failed", dart.pick(small, small, small, small, image("e.jpg", 30, 20)));
        assertFalse(dataDir("files/creative").exists());

        // The project id "my proj/1" becomes the folder name my_proj_1, with the space and the
        // slash each turned into an underscore.
        call("pickImages", Map.of("uid", 7, "project_id", "my proj/1"));
        List<?> images = (List<?>) dart.pick(image("big.jpg", 4000, 3000), small).value;
        assertEquals(2, images.size());
        Map<?, ?> big = (Map<?, ?>) images.get(0);
        File written = new File((String) big.get("path"));
        assertEquals(dataDir("files/creative/7/my_proj_1/images").getPath(), written.getParent());
        assertEquals("big.jpg", big.get("name"));
        assertEquals(written.length(), big.get("size"));
        Bitmap full = BitmapFactory.decodeFile(written.getPath());
        // 4000 by 3000 is scaled by 0.4 to 1600 by 1200, keeping the 4:3 shape.
        assertEquals(1600, full.getWidth());
        assertEquals(1200, full.getHeight());
        Bitmap thumbnail = BitmapFactory.decodeFile((String) big.get("thumbnail_path"));
        // The thumbnail is 240 by 180, the same shape at 0.06 of the original size.
        assertEquals(240, thumbnail.getWidth());
        assertEquals(180, thumbnail.getHeight());
        // The 300-pixel-wide image keeps its width.
        assertEquals(300, BitmapFactory.decodeFile((String) ((Map<?, ?>) images.get(1)).get("path")).getWidth());
    }

    @Test
    public void pickHostedImageCopiesTheImage() throws IOException {
        Uri uri = image("hosted.jpg", 40, 30);
        call("pickHostedImage", null);
        DartSide.Reply reply = dart.pick(uri);
        File copy = new File((String) value(reply, "path"));
        // Hosted images are copied to the cache's picked_images folder under a .jpg name,
        // reporting the original name and the copy's size.
        assertEquals(dart.activity.getCacheDir() + "/picked_images", copy.getParent());
        assertTrue(copy.getName().endsWith(".jpg"));
        assertEquals("hosted.jpg", value(reply, "name"));
        assertEquals(copy.length(), value(reply, "size"));
    }

    @Test
    public void openUrlViewsHttpsLinksOnly() {
        // An https link is opened with ACTION_VIEW, and the reply value is null.
        assertNull(call("openUrl", Map.of("url", "https://example.org/a.mp3")).value);
        Intent view = dart.started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/a.mp3"), view.getData());

        // An http link is refused, and no activity is started.
        assertError("invalid_url", call("openUrl", Map.of("url", "http://example.org/a.mp3")));
        assertNull(dart.started());
    }

    @Test
    public void shareTextStartsAChooserAndRejectsBlankText() {
        // The share intent is wrapped in a chooser, so the ACTION_SEND intent is read back from
        // EXTRA_INTENT.
        assertEquals("success", call("shareText", Map.of("text", "listen")).outcome);
        Intent chooser = dart.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("listen", share.getStringExtra(Intent.EXTRA_TEXT));

        // Text made only of whitespace is refused.
        assertError("invalid_text", call("shareText", Map.of("text", "  ")));
    }

    @Test
    public void callsWhileAPickerIsOpenAreBusyAndUnknownMethodsNotImplemented() {
        // A method the channel does not know answers notImplemented rather than an error.
        assertEquals("notImplemented", call("playAll", null).outcome);
        call("pickHostedImage", null);
        // pickHostedImage leaves a picker open, so even a simple call is refused with picker_busy
        // until the picker returns.
        assertError("picker_busy", call("getAppVersion", null));
    }
}
