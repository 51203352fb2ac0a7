package mp3.xxyu.de;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.DartSide;

@RunWith(RobolectricTestRunner.class)
public class FilePickerChannelTest {
    @Rule
    public final DartSide dart = new DartSide();

    @Test
    public void getAppVersionAnswersTheManifestVersion() {
        DartSide.Reply reply = dart.call("file_picker", "getAppVersion", null);
        assertEquals(Map.of("version", "1.0.0", "build", 1L), reply.value);
    }
}
