/*
 * Service that shows short toasts when created, started and bound; onStartCommand also asks to
 * start AccessCall as a service, onDestroy asks to stop it, and the start result comes from
 * mStartMode.
 */
package belnedex.com.meetingmanager.BackgroundServices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

public class BackgroundServices extends Service {
    /**
     * Never assigned, so onStartCommand returns its default of 0.
     */
    int mStartMode;

    @Override
    public void onCreate() {
        Toast.makeText(this, "start", Toast.LENGTH_SHORT).show();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "start", Toast.LENGTH_SHORT).show();
        this.startService(new Intent(this.getBaseContext(), AccessCall.class));
        Toast.makeText(this, "background service is running", Toast.LENGTH_SHORT).show();
        return mStartMode;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Toast.makeText(this, "Bind", Toast.LENGTH_SHORT).show();
        // Returning null means no client can bind to this service.
        return null;
    }


    @Override
    public void onDestroy() {
        this.stopService(new Intent(this.getBaseContext(), AccessCall.class));
        Toast.makeText(this, "access call service is blocked", Toast.LENGTH_SHORT).show();
        super.onDestroy();

    }
}
