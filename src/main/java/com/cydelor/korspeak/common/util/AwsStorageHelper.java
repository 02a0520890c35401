/*
 * Lazily builds and caches, per instance, the AWS pieces needed for S3 transfers: a credentials
 * provider, an S3 client and a TransferUtility. getTransferUtility calls getS3Client, which calls
 * getCredentialsProvider, so the first call builds the whole chain and blocks until
 * AWSMobileClient has finished initializing. Later calls on the same instance return the cached
 * objects.
 */
package com.cydelor.korspeak.common.util;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.cydelor.korspeak.CydelorApplication;
import com.cydelor.korspeak.R;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

/**
 * AWS S3 storage 연결 Helper Class
 */
public class AwsStorageHelper {
    public static final String TAG = "AwsStorageHelper";
    /** aws credential */
    private AWSCredentialsProvider credentialsProvider;
    /** aws s3 client (aws client) */
    private AmazonS3Client s3Client;
    /** aws s3 file upload util */
    private TransferUtility transferUtility;
    /**
     * aws access를 위한 credential을 가져옴.
     * 초기화가 끝날 때까지 대기한다.
     */
    private AWSCredentialsProvider getCredentialsProvider(Context c) {
        if (credentialsProvider == null) {
            // A count of one means whichever callback fires first releases the wait.
            final CountDownLatch latch = new CountDownLatch(1);
            AWSMobileClient.getInstance().initialize(c, new Callback<UserStateDetails>() {
                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "onError: ", e);
                    // Counting down on error too lets await return after a failed initialization,
                    // and the singleton is still stored as the provider below.
                    latch.countDown();
                }

                @Override
                public void onResult(UserStateDetails result) {
                    latch.countDown();
                }
            });
            try {
                // Blocks the calling thread until a callback fires; if interrupted,
                // credentialsProvider stays null, null is returned, and the next call starts over.
                latch.await();
                // AWSMobileClient itself serves as the credentials provider.
                credentialsProvider = AWSMobileClient.getInstance();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return credentialsProvider;
    }

    public AmazonS3Client getS3Client(Context c) {
        if (s3Client == null) {
            s3Client = new AmazonS3Client(getCredentialsProvider(c));
            try {
                // Reads the Region string from the S3TransferUtility block of the default AWS
                // configuration; on a JSONException the region is left unset.
                String region = new AWSConfiguration(c).optJsonObject("S3TransferUtility").getString("Region");
                s3Client.setRegion(Region.getRegion(region));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return s3Client;
    }

    public TransferUtility getTransferUtility(Context c) {
        if (transferUtility == null) {
            // Built once per instance; the configuration file passed to it depends on
            // isTranscriptionMode at the time of the first call.
            TransferUtility.Builder builder = TransferUtility.builder();
            builder.context(c);
            builder.s3Client(getS3Client(c));
            /** Amazon Configuration ::: awsconfiguration.json 로 정의 */
            builder.awsConfiguration(new AWSConfiguration(c, CydelorApplication.isTranscriptionMode ? R.raw.awsconfiguration_dev : R.raw.awsconfiguration));
            transferUtility = builder.build();
        }
        return transferUtility;
    }
}
