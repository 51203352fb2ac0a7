/*
 * One object serves many callback interfaces, and each instance does one job picked by its
 * constructor arguments. kind chooses the branch in accept, onChannelMessage and get, while the
 * other interface methods ignore kind and cast payload to the type they expect. Callers must
 * therefore pair each instance with the method that matches its payload, since a mismatch fails
 * with ClassCastException. Other work is handed on: pigeon-style reply lists go to a
 * ChannelHandler, key event replies go to a KeyEventSink, secure storage calls read and write
 * SharedPreferences through MainActivity's encrypt and decrypt, and instance creation registers a
 * TrackedInstance through a DisplayTracker.
 */
package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.List;

import arrays.ListUtil;
import calls.MethodCall;
import checks.Requirements;
import codec.TokenEvent;
import codec.TokenUtil;
import codec.ViewCallback;
import common.FieldHolder;
import common.ItemHolder;
import common.KeyEventSink;
import common.ResultListener;
import common.StateHolder;
import common.TokenSpec;
import common.ValueHolder;
import events.EventSink;
import extraction.ChannelResultHandler;
import extraction.TimeSpec;
import lists.ResultFactory;
import messaging.ChannelCallback;
import messaging.MessageListener;
import messaging.StreamHandler;
import mp3.xxyu.de.MainActivity;
import org.json.JSONException;
import org.json.JSONObject;
import outcomes.EmptyReply;
import outcomes.ErrorWrapper;
import outcomes.ReplyWrapper;
import platform.PlatformHandler;
import playback.Offset;
import playback.RenderSink;
import playback.RenderSource;
import playback.Renderer;
import playback.Target;
import renderers.BaseRendererFactory;
import rendering.RenderFactory;
import rendering.RenderFactoryHolder;
import results.MethodResult;
import source.IOExceptionHolder;
import source.ModelHolder;
import support.FrameCallback;
import support.MathUtil;
import text.ClipHolder;
import tracking.RenderHost;
import tracking.ViewState;

public final class TaskDispatcher implements MessageListener, ChannelCallback, EventSink, RenderSink, StreamHandler, ChannelResultHandler, PlatformHandler, FrameCallback, ViewCallback
{
    /**
     * Only accept, onChannelMessage and get switch on this value; a value that none of their cases
     * lists falls to their default branch.
     */
    public final int kind;
    /**
     * Its type depends on use, for example Class[] for matchesAnyClass, TimeSpec for clampPosition
     * and MainActivity for onSecureStorageCall.
     */
    public final Object payload;

    public TaskDispatcher(int i, Object obj) {
        this.kind = i;
        this.payload = obj;
    }

    /**
     * The RenderHost argument is not kept; only obj and i are stored.
     */
    public TaskDispatcher(RenderHost renderHost, Object obj, int i)
    {
        this.kind = i;
        this.payload = obj;
    }

    public TaskDispatcher(RenderHost renderHost, Object obj, long time)
    {
        // Neither the host nor time is stored, and kind 19 makes accept do nothing but a null
        // check on the ViewState.
        this.kind = 19;
        this.payload = obj;
    }

    public TaskDispatcher(RenderHost renderHost, IOExceptionHolder iOExceptionHolder, ModelHolder modelHolder, IOException iOException, boolean flag) {
        // Only modelHolder is kept, and kind 20 reaches accept's default branch, which copies its
        // data into the ViewState.
        this.kind = 20;
        this.payload = modelHolder;
    }

    @Override
    public Renderer[] buildRenderers(Handler handler, RenderSource renderSource, RenderSource renderSource2, RenderSource renderSource3, RenderSource renderSource4) {
        // The base factory builds the usual renderers, and one RenderFactory for the holder is
        // appended last. Example: 3 base renderers give an array of 4 with the RenderFactory at
        // index 3.
        RenderFactoryHolder renderFactoryHolder = (RenderFactoryHolder) this.payload;
        BaseRendererFactory baseRendererFactory = new BaseRendererFactory(renderFactoryHolder.host, 21);
        Renderer[] renderers = baseRendererFactory.buildRenderers(handler, renderSource, renderSource2, renderSource3, renderSource4);
        Renderer[] rendererArr = new Renderer[renderers.length + 1];
        System.arraycopy(renderers, 0, rendererArr, 0, renderers.length);
        rendererArr[renderers.length] = new RenderFactory(renderFactoryHolder);
        return rendererArr;
    }

    @Override
    public void accept(Object obj) {
        // Kinds 11 to 16 notify a ResultListener, while 17, 18, 19 and the default branch act on a
        // ViewState.
        switch (this.kind) {
            case 11:
                ((ResultListener) obj).onValueChanged((ValueHolder) this.payload);
                return;
            case 12:
                ((ResultListener) obj).onFieldChanged((FieldHolder) this.payload);
                return;
            case 13:
                ((ResultListener) obj).onClipChanged((ClipHolder) this.payload);
                return;
            case 14:
                ((ResultListener) obj).onValueChanged(((RenderSource) this.payload).owner.value);
                return;
            case 15:
                ((ResultListener) obj).onItemChanged((ItemHolder) this.payload);
                return;
            case 16:
                ((ResultListener) obj).onListChanged((List) this.payload);
                return;
            case 17:
                Offset offset = (Offset) this.payload;
                ViewState viewState = (ViewState) obj;
                // Offsets add up rather than replace. Example: x=10, y=10 with dx=5, dy=-2 gives
                // 15, 8.
                viewState.x += offset.dx;
                viewState.y += offset.dy;
                return;
            case 18:
                StateHolder stateHolder = (StateHolder) this.payload;
                ((ViewState) obj).state = stateHolder;
                return;
            case 19:
                ((ViewState) obj).getClass();
                return;
            default:
                ModelHolder modelHolder = (ModelHolder) this.payload;
                ViewState viewState2 = (ViewState) obj;
                viewState2.getClass();
                // getClass() on the line above throws for a null ViewState before the data is
                // copied.
                viewState2.data = modelHolder.data;
                return;
        }
    }

    @Override
    public boolean matchesAnyClass(View view) {
        // Returns true at the first class the view is an instance of, subclasses included; an
        // empty array returns false.
        for (Class<?> cls : (Class[]) this.payload) {
            if (cls.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long clampPosition(long position) {
        TimeSpec timeSpec = (TimeSpec) this.payload;
        // Turns a time in microseconds into a sample index and clamps it to the valid range.
        // Example: 500000 at 44100 Hz gives 22050, which becomes 999 when sampleCount is 1000;
        // negative positions give 0, and the integer division truncates.
        return MathUtil.clamp(position * timeSpec.sampleRate / 1000000L, 0L, timeSpec.sampleCount - 1L);
    }

    @Override
    public int isMatchingEvent(Object obj) {
        TokenSpec tokenSpec = (TokenSpec) this.payload;
        TokenEvent tokenEvent = (TokenEvent) obj;
        // The event's name must equal the spec name or its alternate name; otherwise the result is
        // 0 and matches is never called.
        if (!tokenEvent.name.equals(tokenSpec.name) && !tokenEvent.name.equals(TokenUtil.alternateName(tokenSpec))) {
            return 0;
        }
        return tokenEvent.matches(tokenSpec, false) ? 1 : 0;
    }

    @Override
    public void onChannelMessage(Object obj) {
        // Cases 0, 1, 3 and 4 differ only in the channel named in the connection error; any other
        // kind, 2 included, is read as a key event reply.
        switch (this.kind) {
            case 0: {
                ChannelHandler handler = (ChannelHandler) this.payload;
                if (obj instanceof List) {
                    List list = (List) obj;
                    // A list longer than one is read as an error with code, message and details at
                    // indexes 0 to 2, and a shorter list, empty included, is a success.
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        handler.onResult(new ReplyWrapper(new ErrorWrapper(error)));
                    } else {
                        handler.onResult(new ReplyWrapper(EmptyReply.INSTANCE));
                    }
                } else {
                    // A reply that is not a List, null included, means no answer came back on the
                    // channel.
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_newInstance'.",
                            "");
                    handler.onResult(new ReplyWrapper(new ErrorWrapper(error)));
                }
                return;
            }
            case 1: {
                ChannelHandler handler = (ChannelHandler) this.payload;
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        handler.onResult(new ReplyWrapper(new ErrorWrapper(error)));
                    } else {
                        handler.onResult(new ReplyWrapper(EmptyReply.INSTANCE));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance'.",
                            "");
                    handler.onResult(new ReplyWrapper(new ErrorWrapper(error)));
                }
                return;
            }
            case 3: {
                ChannelHandler handler = (ChannelHandler) this.payload;
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        handler.onResult(new ReplyWrapper(new ErrorWrapper(error)));
                    } else {
                        handler.onResult(new ReplyWrapper(EmptyReply.INSTANCE));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.",
                            "");
                    handler.onResult(new ReplyWrapper(new ErrorWrapper(error)));
                }
                return;
            }
            case 4: {
                ChannelHandler handler = (ChannelHandler) this.payload;
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() > 1) {
                        ChannelError error = new ChannelError((String) list.get(0), (String) list.get(1), (String) list.get(2));
                        handler.onResult(new ReplyWrapper(new ErrorWrapper(error)));
                    } else {
                        handler.onResult(new ReplyWrapper(EmptyReply.INSTANCE));
                    }
                } else {
                    ChannelError error = new ChannelError("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.",
                            "");
                    handler.onResult(new ReplyWrapper(new ErrorWrapper(error)));
                }
                return;
            }
            default: {
                // Reply of the key event channel: tells the sink whether the event was handled.
                TaskDispatcher dispatcher = (TaskDispatcher) this.payload;
                // handled stays false for a null reply or one whose JSON cannot be read, so the
                // sink is still told, with false.
                boolean handled = false;
                if (obj != null) {
                    try {
                        handled = ((JSONObject) obj).getBoolean("handled");
                    } catch (JSONException e) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
                    }
                }
                ((KeyEventSink) dispatcher.payload).onHandled(handled);
                return;
            }
        }
    }

    @Override
    public Object get() {
        // Kind 9 returns a Target; any other kind casts the payload to TaskDispatcher.
        switch (this.kind) {
            case 9:
                return (Target) this.payload;
            default:
                return (TaskDispatcher) this.payload;
        }
    }

    @Override
    public void onSecureStorageCall(MethodCall methodCall, MethodResult methodResult) {
        MainActivity mainActivity = (MainActivity) this.payload;
        // getClass() throws right away when no activity was given.
        mainActivity.getClass();
        try {
            // The key is checked before the preferences file is opened, and a null key is rejected
            // along with one that does not match the pattern.
            String key = (String) methodCall.argument("key");
            if (key != null) {
                // Keys must match the secure key pattern before any preference is touched.
                if (!MainActivity.secureKeyConfig.keyPattern.matcher(key).matches()) {
                    Requirements.reject("invalid secure key");
                }
            } else {
                Requirements.reject("key is required");
            }
            // Changing the file name orphans every value already stored.
            SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("musiclink_native_secure_v1", Context.MODE_PRIVATE);
            String methodName = methodCall.method;
            // The largest char value marks an unknown method; the hash switch picks a candidate,
            // and equals guards against hash collisions (delete=0, read=1, write=2).
            char action = 65535;
            switch (methodName.hashCode()) {
                case -1335458389:
                    if (methodName.equals("delete")) {
                        action = 0;
                        break;
                    }
                    break;
                case 3496342:
                    if (methodName.equals("read")) {
                        action = 1;
                        break;
                    }
                    break;
                case 113399775:
                    if (methodName.equals("write")) {
                        action = 2;
                        break;
                    }
                    break;
            }
            // delete (0) skips this block and goes to the removal at the end.
            if (action != 0) {
                if (action == 1) {
                    String stored = sharedPreferences.getString(key, null);
                    // A missing entry is a success with null, not an error.
                    if (stored == null) {
                        methodResult.success(null);
                        return;
                    }
                    try {
                        methodResult.success(mainActivity.decrypt(key, stored));
                        return;
                    } catch (Exception e) {
                        // A value that cannot be decrypted is removed, so the next read finds
                        // nothing and returns null instead of failing again.
                        sharedPreferences.edit().remove(key).commit();
                        methodResult.error("secure_read_failed", "无法读取本机加密登录信息", null);
                        return;
                    }
                } else if (action == 2) {
                    String value = (String) methodCall.argument("value");
                    // The exceptions thrown here are caught below and answered with
                    // secure_store_failed, with the exception's simple class name as details.
                    if (value == null) {
                        throw new IllegalArgumentException("value is required");
                    }
                    // The value is encrypted with its key before it is stored, and commit writes
                    // synchronously and returns false on failure, which is turned into an error
                    // reply.
                    if (!sharedPreferences.edit().putString(key, mainActivity.encrypt(key, value)).commit()) {
                        throw new IllegalStateException("secure preferences commit failed");
                    }
                    methodResult.success(null);
                    return;
                } else {
                    // Unknown method names get notImplemented without writing to the preferences.
                    methodResult.notImplemented();
                    return;
                }
            }
            // Deleting a key that is not there still commits, and the caller still gets success.
            if (!sharedPreferences.edit().remove(key).commit()) {
                throw new IllegalStateException("secure preferences commit failed");
            }
            methodResult.success(null);
        } catch (Exception e2) {
            // Details hold only the exception's simple class name, such as IllegalStateException,
            // never its message.
            methodResult.error("secure_store_failed", "本机加密存储暂时不可用", e2.getClass().getSimpleName());
        }
    }

    @Override
    public void onInvokeCall(Object obj, MethodCall methodCall) {
        DisplayTracker tracker = (DisplayTracker) this.payload;
        // The identifier is the first element of the argument list; it is unboxed before the try,
        // so only errors from registration become error replies.
        long identifier = (Long) ((List) obj).get(0);
        List list;
        try {
            // The new TrackedInstance is stored in the host's registry under the identifier the
            // caller supplied.
            tracker.host.registry.add(identifier, new TrackedInstance(tracker));
            // Success is a one-element list holding null.
            list = ResultFactory.singleton(null);
        } catch (Throwable e) {
            // A ChannelError keeps its own code, message and details. Any other Throwable becomes
            // its simple class name, its toString, and a third string that c_2.l builds from
            // "Cause: ", the cause, ", Stacktrace: " and the stack trace text.
            if (e instanceof ChannelError) {
                ChannelError error = (ChannelError) e;
                Object[] values = new Object[3];
                values[0] = error.code;
                values[1] = error.message;
                values[2] = error.details;
                list = ListUtil.listOf(values);
            } else {
                list = ListUtil.listOf(new String[]{e.getClass().getSimpleName(), e.toString(),
                        androidx.datastore.preferences.protobuf.c_2.l("Cause: ", e.getCause(), ", Stacktrace: ",
                        Log.getStackTraceString(e))});
            }
        }
        // A reply is sent on both paths, so the caller always gets an answer.
        methodCall.reply(list);
    }
}
