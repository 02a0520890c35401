package com.cydelor.korspeak.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.cydelor.korspeak.common.util.AwsStorageHelper;
import com.cydelor.korspeak.common.util.LogUtil;

import java.io.File;

/**
 * Uploads a recording to S3: for "transferOperation" "upload" the "file" extra goes up under the
 * "key" extra. The service stops itself when the transfer completes or fails.
 */
public class S3Service extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or any other operation stops this start at once, so the service does not
        // stay running with nothing to do.
        if (intent != null && "upload".equals(intent.getStringExtra("transferOperation"))) {
            final String key = intent.getStringExtra("key");
            final File file = (File) intent.getSerializableExtra("file");

            // AwsStorageHelper waits for AWS to initialise, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TransferUtility transferUtility = new AwsStorageHelper().getTransferUtility(S3Service.this);
                    // The listener is given with the upload, so a transfer that fails at once is
                    // still seen.
                    transferUtility.upload(key, file, new ObjectMetadata(), null, new TransferListener() {
                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            LogUtil.logToken("S3 upload " + key + " : " + state);
                            if (state == TransferState.COMPLETED || state == TransferState.FAILED) {
                                // stopSelf(startId) stops the service only if no later start has
                                // arrived, so one finished upload does not cut off another still
                                // in progress.
                                stopSelf(startId);
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        }

                        @Override
                        public void onError(int id, Exception ex) {
                            LogUtil.logMessage(ex.getMessage());
                        }
                    });
                }
            }).start();
        } else {
            stopSelf(startId);
        }

        // If the process is killed, the service is not restarted and the intent is not
        // redelivered.
        return START_NOT_STICKY;
    }
}
