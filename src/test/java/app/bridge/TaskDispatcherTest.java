/*
 * Exercises TaskDispatcher's roles under Robolectric, one test per role: each constructor pairs a
 * kind number with a payload, and the kind picks which interface method does the work. The tests
 * pin down reply decoding, key-event results, listener dispatch, view-state updates, renderer
 * building, position clamping, token and class matching, and what get returns. The reply helper
 * builds a dispatcher whose ChannelHandler records the single reply it is handed, so each message
 * maps to one returned wrapper.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import codec.TokenEvent;
import common.FieldHolder;
import common.ItemHolder;
import common.ResultListener;
import common.StateHolder;
import common.TokenSpec;
import common.ValueHolder;
import extraction.TimeSpec;
import outcomes.EmptyReply;
import outcomes.ErrorWrapper;
import outcomes.ReplyWrapper;
import playback.Offset;
import playback.RenderSource;
import playback.Renderer;
import playback.Target;
import renderers.BaseRendererFactory;
import rendering.RenderFactory;
import rendering.RenderFactoryHolder;
import source.ModelHolder;
import text.ClipHolder;
import tracking.RenderHost;
import tracking.ViewState;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {
    private static ReplyWrapper reply(int kind, Object message) {
        // A one-element array lets the lambda store the reply, because a lambda cannot assign a
        // local variable.
        ReplyWrapper[] received = new ReplyWrapper[1];
        new TaskDispatcher(kind, (ChannelHandler) reply -> received[0] = reply).onChannelMessage(message);
        return received[0];
    }

    @Test
    public void channelRepliesBecomeErrorsOrEmptyReplies() {
        // The array is indexed by kind; kind 2 is not tested, so its slot holds null.
        String[] channels = {"WebView", "WebViewClient", null, "WebViewPoint", "X509Certificate"};
        for (int kind : new int[]{0, 1, 3, 4}) {
            // A three-element list is decoded as the code, message and details of a ChannelError.
            ChannelError error = (ChannelError) ((ErrorWrapper) reply(kind, Arrays.asList("bad", "went wrong", "more")).value).error;
            assertEquals(Arrays.asList("bad", "went wrong", "more"), Arrays.asList(error.code, error.message, error.details));
            // An empty list means success with nothing to return, given as the shared EmptyReply.
            assertSame(EmptyReply.INSTANCE, reply(kind, new ArrayList<>()).value);
            // Anything that is not a list becomes a "channel-error" whose message names the
            // channel for this kind and the pigeon_newInstance method.
            ChannelError missing = (ChannelError) ((ErrorWrapper) reply(kind, "no list").value).error;
            assertEquals("channel-error", missing.code);
            assertTrue(missing.message.contains("webview_flutter_android." + channels[kind] + ".pigeon_newInstance"));
        }
    }

    @Test
    public void keyEventRepliesTellWhetherTheEventWasHandled() throws Exception {
        List<Boolean> told = new ArrayList<>();
        // Kind 5 reads the JSON reply and passes the result to the inner kind-0 dispatcher, which
        // hands it to the sink.
        TaskDispatcher dispatcher = new TaskDispatcher(5, new TaskDispatcher(0, (common.KeyEventSink) told::add));
        dispatcher.onChannelMessage(new JSONObject("{\"handled\": true}"));
        // A null reply and an object without "handled" both count as not handled, giving false
        // twice after the true.
        dispatcher.onChannelMessage(null);
        dispatcher.onChannelMessage(new JSONObject("{}"));
        assertEquals(Arrays.asList(true, false, false), told);
    }

    @Test
    public void acceptHandsThePayloadToTheMatchingListenerMethod() {
        List<Object> heard = new ArrayList<>();
        ResultListener listener = new ResultListener() {
            public void onValueChanged(ValueHolder value) {
                heard.add(value);
            }

            public void onFieldChanged(FieldHolder field) {
                heard.add(field);
            }

            public void onClipChanged(ClipHolder clip) {
                heard.add(clip);
            }

            public void onItemChanged(ItemHolder item) {
                heard.add(item);
            }

            public void onListChanged(List list) {
                heard.add(list);
            }
        };
        ValueHolder value = new ValueHolder();
        FieldHolder field = new FieldHolder();
        ClipHolder clip = new ClipHolder();
        ValueHolder owned = new ValueHolder();
        ItemHolder item = new ItemHolder();
        List<Object> list = List.of("a");
        Object[] payloads = {value, field, clip, new RenderSource(new RenderHost(owned)), item, list};
        // Kinds 11 to 16 take payloads[kind - 11], so kind 14 gets the RenderSource.
        for (int kind = 11; kind <= 16; kind++) {
            new TaskDispatcher(kind, payloads[kind - 11]).accept(listener);
        }
        // The RenderSource is not delivered itself: the listener gets its owner's ValueHolder,
        // which is why owned is fourth in the expected list.
        assertEquals(Arrays.asList(value, field, clip, owned, item, list), heard);
    }

    @Test
    public void acceptMovesAndSetsTheViewState() {
        ViewState view = new ViewState();
        TaskDispatcher move = new TaskDispatcher(17, new Offset(3f, -2f));
        // Applying the same offset twice adds up, 3 + 3 giving x 6 and -2 + -2 giving y -4, so
        // kind 17 moves the position instead of setting it.
        move.accept(view);
        move.accept(view);
        assertEquals(6f, view.x, 0f);
        assertEquals(-4f, view.y, 0f);

        StateHolder state = new StateHolder();
        // Kind 18 stores the very same StateHolder object in the view.
        new TaskDispatcher(18, state).accept(view);
        assertSame(state, view.state);

        // The five-argument constructor and kind 42 both copy a ModelHolder's data into the view,
        // and the later call overwrites the earlier value.
        new TaskDispatcher(null, null, new ModelHolder("model"), null, false).accept(view);
        assertEquals("model", view.data);
        new TaskDispatcher(42, new ModelHolder("other")).accept(view);
        assertEquals("other", view.data);
    }

    @Test
    public void buildRenderersPutsThePayloadRendererAfterTheBaseSet() {
        RenderHost host = new RenderHost(new ValueHolder());
        RenderFactoryHolder holder = new RenderFactoryHolder(host);
        RenderSource[] outputs = {new RenderSource(host), new RenderSource(host), new RenderSource(host), new RenderSource(host)};
        Handler handler = new Handler(Looper.getMainLooper());
        // The three-argument constructor yields the four base renderers plus one built from the
        // holder.
        Renderer[] renderers = new TaskDispatcher(host, holder, 0).buildRenderers(handler, outputs[0], outputs[1], outputs[2], outputs[3]);
        assertEquals(5, renderers.length);
        for (int index = 0; index < 4; index++) {
            BaseRendererFactory.OutputRenderer renderer = (BaseRendererFactory.OutputRenderer) renderers[index];
            // Each base renderer wraps the source at its own position and the one shared handler.
            assertSame(outputs[index], renderer.output);
            assertSame(handler, renderer.handler);
        }
        // The holder's renderer comes last, at index 4.
        assertSame(holder, ((RenderFactory) renderers[4]).holder);
    }

    @Test
    public void clampPositionConvertsMicrosecondsToASampleWithinTheTrack() {
        // 48000 samples per second over 96000 samples gives a two-second track with valid indexes
        // 0 to 95999.
        TaskDispatcher clamp = new TaskDispatcher(0, new TimeSpec(48000, 96000));
        // 500000 microseconds is half a second, and 0.5 × 48000 = 24000.
        assertEquals(24000L, clamp.clampPosition(500_000L));
        // A negative time maps to sample -48000, which is clamped up to 0.
        assertEquals(0L, clamp.clampPosition(-1_000_000L));
        // Five seconds maps to sample 240000, past the end, so it is clamped to the last index,
        // 95999.
        assertEquals(95999L, clamp.clampPosition(5_000_000L));
    }

    @Test
    public void isMatchingEventAcceptsTheSpecNameOrItsAlternate() {
        TaskDispatcher match = new TaskDispatcher(0, new TokenSpec("play", "start"));
        // A match is answered as the int 1 and a mismatch as 0.
        assertEquals(1, match.isMatchingEvent(new TokenEvent("play")));
        // The alternate name matches too, so the comparison is not strict.
        assertEquals(1, match.isMatchingEvent(new TokenEvent("start")));
        assertEquals(0, match.isMatchingEvent(new TokenEvent("stop")));
        // With no alternate name, only the main name can match.
        assertEquals(0, new TaskDispatcher(0, new TokenSpec("play", null)).isMatchingEvent(new TokenEvent("start")));
    }

    @Test
    public void matchesAnyClassChecksTheViewAgainstThePayloadClasses() {
        View view = new TextView(RuntimeEnvironment.getApplication());
        // A TextView is a View, so one matching class among several is enough.
        assertTrue(new TaskDispatcher(0, new Class[]{ImageView.class, View.class}).matchesAnyClass(view));
        assertFalse(new TaskDispatcher(0, new Class[]{ImageView.class}).matchesAnyClass(view));
        // An empty class array never matches.
        assertFalse(new TaskDispatcher(0, new Class[0]).matchesAnyClass(view));
    }

    @Test
    public void getAnswersTheTargetForKindNineAndTheDispatcherOtherwise() {
        Target target = new Target();
        // Kind 9 answers its Target payload; kind 3 answers its payload unchanged, here another
        // dispatcher.
        assertSame(target, new TaskDispatcher(9, target).get());
        TaskDispatcher inner = new TaskDispatcher(0, null);
        assertSame(inner, new TaskDispatcher(3, inner).get());
    }
}
