package com.telrovel.loop;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity host activity. It forwards VIEW deep links and permission results to Unity objects.
 */
public class PoolNativeActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Exposes the player statically for code that has no activity reference.
        unityPlayer = mUnityPlayer;

        handleDeeplink(getIntent());
    }

    /**
     * Callback when activity already opened and user open it again by new intent.
     * Deeplink will be handled here instead of with function 'onCreate'
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeeplink(intent);
    }

    @Override
    public void onDestroy() {
        // A NullPointerException from unregistering is logged so that super.onDestroy still runs.
        try {
            AudioFocusListener.UnregisterUnityAndroidCallbackListener();
        } catch (NullPointerException e) {
            Log.e("PoolNativeActivity", "NullPointerException: " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionArray, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissionArray, results);
        // Only the request code that PermissionManager uses is handled.
        if (requestCode != PermissionManager.PermissionRequestCode)
            return;

        // Only the first entry is read, since each request carries one permission. An interrupted
        // request delivers empty arrays and counts as a denial.
        if (results.length == 0) {
            SendRequestResultToUnity("OnDeny");
        }
        else if (results[0] == PackageManager.PERMISSION_GRANTED) {
            SendRequestResultToUnity("OnAllow");
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !this.shouldShowRequestPermissionRationale(permissionArray[0])) {
            SendRequestResultToUnity("OnDenyAndNeverAskAgain");
        }
        else {
            SendRequestResultToUnity("OnDeny");
        }
    }

    private void SendRequestResultToUnity(String methodName) {
        UnityPlayer.UnitySendMessage("UniAndroidPermission", methodName, "");
    }

    protected void handleDeeplink(Intent intent)
    {
        // Only ACTION_VIEW intents with data are forwarded, as the full data string, to
        // "UnityDeeplinks".
        if (!Intent.ACTION_VIEW.equals(intent.getAction()))
            return;

        String deeplink = intent.getDataString();
        if (deeplink != null)
            UnityPlayer.UnitySendMessage("UnityDeeplinks", "onDeeplink", deeplink);
    }

    static public UnityPlayer unityPlayer;

}
