/*
 * Hosts the SDK's screens. onCreate optionally goes full screen, registers this activity with
 * SdkViewCtrl, reports event 1 and shows the intent's "data" bundle, and onNewIntent shows a new
 * bundle in the same activity. Life-cycle, key and result events go as numbered events to
 * whichever listener was set through setListener. onDestroy releases SdkViewCtrl only when it
 * still points at this activity.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

/**
 * SDK界面的容器Activity: 把intent中的"data"交给SdkViewCtrl.show, 并把生命周期事件转给它
 * (1 创建, 7 内存不足, 8 停止, 9 恢复, 10 暂停, 11 按键, 13 Activity结果).
 */
public class SdkActivity extends Activity implements IActivityControl {

    private SdkCallbackListener<Boolean, Bundle> listener;

    @Override
    public void setListener(SdkCallbackListener<Boolean, Bundle> l) {
        listener = l;
    }

    /**
     * Returns false when there is no listener and for a null or false reply, so callers treat "no
     * answer" as "not handled".
     */
    private boolean send(int event, Bundle data) {
        if (listener == null) {
            return false;
        }
        Boolean result = listener.callback(event, data);
        return result != null && result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation; a later intent delivered through onNewIntent does not change the
        // window flag.
        if (getIntent().getBooleanExtra("isFullScreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Attached before event 1 and show, so the view controller already holds this activity
        // when it draws.
        SdkViewCtrl.getInstance().attachActivity(this);
        send(1, null);
        SdkViewCtrl.getInstance().show(getIntent().getBundleExtra("data"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras.
        setIntent(intent);
        SdkViewCtrl.getInstance().show(intent.getBundleExtra("data"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        send(9, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        send(10, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        send(8, null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        send(7, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Bundle data = new Bundle();
        data.putInt("keyCode", keyCode);
        data.putParcelable("keyEvent", event);
        // A true reply consumes the key; otherwise the default handling runs, e.g. back finishes
        // the activity.
        if (send(11, data)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Bundle data = new Bundle();
        data.putInt("requestCode", requestCode);
        data.putInt("resultCode", resultCode);
        data.putParcelable("data", intent);
        send(13, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When a newer container has replaced this one in SdkViewCtrl, destroying the old one
        // leaves the newer screen alone.
        if (SdkViewCtrl.getInstance().getActivity() == this) {
            SdkViewCtrl.getInstance().finish(false);
        }
    }
}
