package z4;

import android.content.pm.PackageManager;

import java.io.IOException;

import calls.MethodCall;
import results.MethodResult;

/**
 * Stand-in for the Flutter engine's method call handler, under its compiled name.
 */
public interface m_2 {
    /**
     * Flutter's MethodCallHandler.onMethodCall declares no checked exceptions; this one declares
     * two.
     */
    void n(MethodCall call, MethodResult result) throws PackageManager.NameNotFoundException, IOException;
}
