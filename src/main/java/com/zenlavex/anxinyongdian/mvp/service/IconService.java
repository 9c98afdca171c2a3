/*
 * Started, unbound service that uploads one file per start command. onStartCommand takes the
 * source path, bucket and name from the intent extras and passes them to Util.upIcon. It stops
 * itself when the callback reports success or error. onBind returns null, so clients can only
 * start it.
 */
package com.zenlavex.anxinyongdian.mvp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.zenlavex.anxinyongdian.mvp.utils.Util;

public class IconService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The numbered log lines trace how far each start got: 3 logs the extras, 4 marks success
        // and 5 marks error.
        Log.e("上传头像","1");
        // A null intent (a restart after the process was killed) means nothing to upload, and the
        // service stops.
        if(intent!=null){
            Log.e("上传头像","2");
            String fromFile= intent.getStringExtra("fromFile");
            String bucket= intent.getStringExtra("bucket");
            String name= intent.getStringExtra("name");
            Log.e("上传头像","3"+"fromFile="+fromFile+":::bucket="+bucket+":::name="+name);
            Util.upIcon(bucket, name, fromFile, new VoidCallback() {
                @Override
                public void success() {
                    Log.e("上传头像","4");
                    // stopSelf() with no start id ends the service even if a later start's upload
                    // is still pending.
                    stopSelf();
                }

                @Override
                public void error(ACException e) {
                    Log.e("上传头像","5");
                    stopSelf();
                }
            });
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
