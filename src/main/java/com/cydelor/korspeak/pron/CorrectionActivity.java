/*
 * Runs a pronunciation drill for one sentence: it fetches the sentence, its target pronunciation
 * and the accepted pronunciations from the learning API, then hands them to a native recognition
 * engine. While recording, recognitionListener feeds each AudioIn frame to the engine. When the
 * engine finishes, the heard syllables are compared with the target, shown with styled markup and
 * a star band, and kept in resultMap. On stop, a kept result may be posted as a score and, if
 * preferences allow, written as PCM and text and sent to S3Service. A volatile isLoading flag
 * links the network callback, the vocabulary task and the spinner task.
 */
package com.cydelor.korspeak.pron;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.cydelor.korspeak.CydelorApplication;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.api.LearningApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.MemberProfile;
import com.cydelor.korspeak.api.model.SentencePronunciation;
import com.cydelor.korspeak.api.model.SentenceScore;
import com.cydelor.korspeak.preferences.AppPreferences;
import com.cydelor.korspeak.preferences.PrefKey;
import com.cydelor.korspeak.preferences.UserPreferences;
import com.cydelor.korspeak.common.service.S3Service;
import com.cydelor.korspeak.common.util.AwsStorageHelper;
import com.cydelor.korspeak.common.util.CodeType;
import com.cydelor.korspeak.common.util.HangulJamoDecomposer;
import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.common.view.CustomTextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.crizin.KoreanRomanizer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CorrectionActivity extends AppCompatActivity implements View.OnClickListener {
	private String sentId;
	private String[] sentIds;
	private String cateName;
	private String scoreTypeCode;
	/**
	 * Static, so the value is shared by every CorrectionActivity instance and outlives this one.
	 * It is overwritten each time a sentence loads and feeds upload directory names, record file
	 * names and the posted score.
	 */
	public static long cateSmallId;
	/**
	 * Target pronunciation from the server. If the response carries none it stays null, and the
	 * record buttons then return before recording starts.
	 */
	private SentencePronunciation repSentPron;
	/**
	 * Set to true after a score post gets a successful HTTP response; nothing in this class resets
	 * it.
	 */
	public static boolean needRefresh = false;
	
	/**
	 * Filled with the voice-actor sex preference and sentId, so sex "M" and sentence "12" give
	 * C_M_12.pcm. The same name is used for the local copy and inside the S3 key.
	 */
	private static final String VOICE_ACTOR_FILE_FORMAT = "C_%s_%s.pcm";
	/**
	 * Wraps the voice-actor file name into the S3 key, so C_M_12.pcm is fetched from
	 * voice_actor/C_M_12.pcm.
	 */
	private static final String S3_VOICE_ACTOR_KEY_FORMAT = "voice_actor/%s";
	
	private ProgressBar dbProgress;
	private ProgressBar loadingProgress;
	
	private Dialog useInfoDialog;
	
	/**
	 * True between a record press and either a stop press or an engine result. onData passes its
	 * negation to the engine as the end flag, and the play button is ignored while it is true.
	 */
	private boolean isRecording = false;
	
	/**
	 * Holds one RecordResult per take, keyed by the file name made in onStart. Entries are added
	 * but never removed here.
	 */
	private Map<String, RecordResult> resultMap = new HashMap<String, RecordResult>();

	/**
	 * Maps a recognised grapheme string to a pronunciation id. Only results found here fill in
	 * their RecordResult. Any other result leaves score at 0 and sentPronId null, so onStop
	 * neither posts nor uploads it.
	 */
	private Map<String, String> sentPronMap;
	private String currentRecordKey;
	/**
	 * An engine score below this makes the screen show the reject message, but the result stays
	 * stored and can still be posted.
	 */
	private int cutlineScore;
	
	private AudioIn recorder;
	private AudioTrack audioTrack;
	private Thread playThread;
	private boolean isPlaying = false;
	/**
	 * Polled by LoadingTask on a worker thread and cleared from network callbacks and
	 * VocabRegistrationTask, so volatile keeps the cleared value visible across threads. It starts
	 * true and is cleared once by whichever branch ends loading.
	 */
	private volatile boolean isLoading = true;
	
	/**
	 * The code treats these results as follows: 0 from License, Create and RecognitionInit means
	 * failure, 1 from SetVocab means success, 2 from RecognitionFrame means a finished utterance,
	 * and a positive RecognitionResult means an accepted result.
	 */
	public native int BarumKorCreate();
	public native int BarumKorLicense();
	public native int BarumKorRecognitionSetEndPauseThreshold(int threshMsec);
	public native int BarumKorRecognitionInit();
	public native int BarumKorRecognitionFrame(short[] buffer, int len, boolean isEndFlag);
	public native int BarumKorRecognitionResult();
	public native String BarumKorRecognitionGetResultGrapheme();
	public native String BarumKorRecognitionGetResultPhoneme();
	public native int BarumKorRecognitionGetResultScore();
	public native int BarumKorSetTargetPhoneme(String targetPhoneme);
	public native int BarumKorRecognitionSetVocab(String vocab);
    static {
        // Both libraries load when the class initialises, before any native method here can be
        // called. If a library cannot be loaded, the class fails to initialise.
        System.loadLibrary("BARUM_KOR-lib");
        System.loadLibrary("native-lib");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_correction);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        
		// The extras are read without null checks; btn_next needs sentIds to be present.
		sentId = getIntent().getStringExtra("sentId");
		sentIds = getIntent().getStringArrayExtra("sentIds");
		cateName = getIntent().getStringExtra("cateName");
		scoreTypeCode = getIntent().getStringExtra("scoreTypeCode");
		
		CustomTextView titleCtv = findViewById(R.id.tv_title);
		titleCtv.setText(cateName);
		
		dbProgress = findViewById(R.id.pb_db);
		loadingProgress = findViewById(R.id.pb_loading);
		
		// C2601 hides the score panel and C2602 hides the pronunciation panel; any other code
		// leaves both visible.
		if(CodeType.C2601.getCode().equals(scoreTypeCode)) {
			findViewById(R.id.tv_my_score).setVisibility(View.GONE);
			findViewById(R.id.cl_my_score).setVisibility(View.GONE);
		} else if(CodeType.C2602.getCode().equals(scoreTypeCode)) {
			findViewById(R.id.tv_my_pron).setVisibility(View.GONE);
			findViewById(R.id.cl_my_pron).setVisibility(View.GONE);
		}

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_rec_start).setOnClickListener(this);
		findViewById(R.id.btn_rec_stop).setOnClickListener(this);
		findViewById(R.id.btn_re_rec_start).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.btn_play).setOnClickListener(this);

		// The transfer library's network-loss handler is set up before any download or upload is
		// made through TransferUtility.
		TransferNetworkLossHandler.getInstance(this);
		
		// License and then Create must both return nonzero. On a 0, onCreate returns early, so no
		// permission check, no data load and no ad load happen.
		int result = BarumKorLicense();
		LogUtil.logToken("BarumKorLicense : " + result);
		if(result == 0) return;
		
		result = BarumKorCreate();
		LogUtil.logToken("BarumKorCreate : " + result);
		if(result == 0) return;

		BarumKorRecognitionSetEndPauseThreshold(1500);		
		
		// On the first visit the intro dialog is shown and the permission check waits for its
		// confirm button. The flag is written at once, so the dialog appears only once even if the
		// user leaves without confirming.
		if (AppPreferences.getInstance(getApplicationContext()).getBoolean(PrefKey.IS_FIRST_PRON, true)) {
			showUseInfoDialog();
			AppPreferences.getInstance(getApplicationContext()).putBoolean(PrefKey.IS_FIRST_PRON, false);
		} else {
			checkPermissions();
		}

        // The loaded ad is kept in interstitialAd and cleared after it is dismissed or fails to
        // show. The button handlers show it only while that field is non-null.
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,getString(R.string.google_ads_front_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The interstitialAd reference stays null until
                        // an ad is loaded.
                    	LogUtil.logToken("Google Ads onLoaded");

                    	CorrectionActivity.this.interstitialAd = interstitialAd;

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.

                                CorrectionActivity.this.interstitialAd = null;
                            	LogUtil.logToken("Google Ads dismissed");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                CorrectionActivity.this.interstitialAd = null;
                            	LogUtil.logToken("Google Ads failed");
                            }
                        });

                    }
                });
	}

	private void checkPermissions() {
		// Granting calls loadSentenceData, the only path that loads the sentence; denying closes
		// the screen.
		TedPermission.create().setPermissionListener(new PermissionListener() {
			@Override
			public void onPermissionGranted() {
				loadSentenceData();
			}

			@Override
			public void onPermissionDenied(List<String> deniedPermissions) {
				finish();
			}
		}).setDeniedMessage(getString(R.string.pron_permission)).setPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE).check();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops capture when the screen is paused. The recorder object is kept, so a later record
		// press reuses it.
		if(recorder != null) {
			recorder.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(recorder != null) {
			recorder.stop();
			recorder = null;
		}
		
		// Every file in the external "pcm" directory is deleted, so recordings and their text
		// files exist only while this screen lives.
		File dir = new File(getExternalFilesDir("pcm").getAbsolutePath());
		if(dir.exists()) {
			for(File file : dir.listFiles()) {
				file.delete();
				LogUtil.logToken("delete file "+ file.getName());
			}
		}
	}
	
	private void loadSentenceData() {
		// The spinner task starts before the request so it is visible while the call is in flight.
		// It keeps polling until isLoading is cleared.
		new LoadingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		RetrofitClient.createService(LearningApi.class, getApplicationContext())
		.getCorrection(sentId)
		.enqueue(new Callback<BaseResponse>() {
			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				ErrorHandler.showNetworkError(getApplicationContext(), t);
				isLoading = false;
			}

			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				LogUtil.logToken("receive complete");
				if (response.isSuccessful()) {
					BaseResponse baseResponse = response.body();
					// A response with isResult false shows the server's message and ends loading
					// without touching the engine.
					if(baseResponse.isResult()) {
						SentenceScore sentenceScore = baseResponse.getValue(SentenceScore.class);

						if (sentenceScore != null) {
							cateSmallId = sentenceScore.getCateSmallId();
							cutlineScore = sentenceScore.getCutlineScore();
							sentPronMap = sentenceScore.getSentPronMap();
							((CustomTextView) findViewById(R.id.tv_sent)).setText(sentenceScore.getSent());
							((CustomTextView) findViewById(R.id.tv_sent_eng)).setText(sentenceScore.getSentEng());
							
							// The reference recording is cached in the external "voice_actor"
							// directory. If it is already there, the play button shows at once;
							// otherwise the download reveals the button when it completes.
							File file = new File(getExternalFilesDir("voice_actor").getAbsolutePath() + "/" + makeVoiceActorFileName());
							if(file.exists()) {
								findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
							} else {
								downloadVoiceActor();
							}

							if (sentenceScore.getRepSentPron() != null) {
								repSentPron = sentenceScore.getRepSentPron();
								((CustomTextView) findViewById(R.id.tv_rep_sent_pron)).setText(Html.fromHtml("&ldquo;" + repSentPron.getSentPron() + "&rdquo;"));
								((CustomTextView) findViewById(R.id.tv_rep_sent_pron_kor)).setText(Html.fromHtml("&ldquo;" + KoreanRomanizer.romanize(repSentPron.getSentPron()).replaceAll("-", "").toLowerCase() + "&rdquo;"));
							}

							// With no representative pronunciation the engine gets no target, and
							// recording stays refused.
							if (repSentPron != null) {
								BarumKorSetTargetPhoneme(repSentPron.getSentPron());
							}
							// Vocabulary registration runs on a pool thread, and that task clears
							// isLoading. The spinner therefore ends only after the engine has
							// received the pronunciations, which are passed as the first varargs
							// element.
							new VocabRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sentenceScore.getSentProns());
						} else {
							isLoading = false;
						}
					} else {
						Toast.makeText(getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_LONG).show();
						isLoading = false;
					}
				} else {
					ErrorHandler.showHttpError(getApplicationContext(), response);
					isLoading = false;
				}
			}
		});
	}

	private void downloadVoiceActor() {
		// The key and the local path come from the same file name, so loadSentenceData and
		// playVoiceActor later find the downloaded file at that path.
		String key = String.format(S3_VOICE_ACTOR_KEY_FORMAT, makeVoiceActorFileName());
		String file = getExternalFilesDir("voice_actor").getAbsolutePath() + "/" + makeVoiceActorFileName();
		
		LogUtil.logToken("download key=" + key);
		LogUtil.logToken("download file=" + file);
		
		// TransferUtility is built on first use and reused for later downloads from this screen.
		if(transferUtility == null) {
			AwsStorageHelper awsStorageHelper = new AwsStorageHelper();
			transferUtility = awsStorageHelper.getTransferUtility(this);
		}
		
		TransferObserver transferObserver = transferUtility.download(key, new File(file));
		transferObserver.setTransferListener(new TransferListener() {
			
			@Override
			public void onStateChanged(int id, TransferState state) {
				// Only the COMPLETED state reveals the play button. Errors are only logged, so
				// after a failed download the button stays hidden.
				if(state == TransferState.COMPLETED) {
        			findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
			}
			
			@Override
			public void onError(int id, Exception ex) {
				LogUtil.logToken(ex.getMessage());
			}
		});
	}

	@Override
	public void onClick(final View view) {
		switch(view.getId()) {
			case R.id.btn_back:
                // An ad is shown only when REMOVE_AD is absent or "0", the application's started
                // count is at least 3, and an ad has loaded. The count is reset before showing,
                // and finish runs in every case. sendScoreResult raises the count, so three posted
                // scores since the last reset meet the threshold.
                if (UserPreferences.getInstance(this).getString2(PrefKey.REMOVE_AD) == null
                        || UserPreferences.getInstance(this).getString2(PrefKey.REMOVE_AD).equals("0")) {
                    if (((CydelorApplication) getApplication()).getStartedActivityCount() >= 3) {
                        ((CydelorApplication) getApplication()).resetStartedActivityCount();

                        if (interstitialAd != null)
                            interstitialAd.show(this);
                    }
                }
                finish();
				break;
			case R.id.btn_play:
				// A press is ignored while playing or recording. The track is built lazily with
				// the recorder's rate, channel and format so the PCM plays as it was recorded.
				// playVoiceActor releases and nulls the track at the end, so the next press builds
				// a new one.
				if(!isPlaying && !isRecording) {
					isPlaying = true;
					
					if(audioTrack == null) {
						audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
								   AudioIn.sampleRate,
								   AudioIn.channelConfig,
								   AudioIn.audioFormat,
								   AudioIn.computeBufferSize(),
								   AudioTrack.MODE_STREAM);
					}
					
					// Playback runs on its own thread because playVoiceActor blocks on file reads
					// and track writes.
					playThread = new Thread(new Runnable() {
						@Override
						public void run() {
							playVoiceActor();
						}
					});
					playThread.start();
				}
				break;
			case R.id.btn_rec_start:
			case R.id.btn_re_rec_start:
				// The engine is re-initialised on every start, re-records included. A 0 result
				// aborts before isRecording is set, so nothing is captured.
				int result = BarumKorRecognitionInit();
				if(result == 0) {
					LogUtil.logToken("BarumKorRecognitionInit : fail");
					return;
				}
				
				if(repSentPron == null) {
					LogUtil.logToken("repSentPron is null");
					return;
				}
				
				isRecording = true;
				
				// The recorder and its listener are created once and reused across takes.
				if(recorder == null) {
					recorder = new AudioIn();
					recorder.setListener(recognitionListener);
				}
				recorder.start();
				
				break;
			case R.id.btn_rec_stop:
				if(recorder != null) {
					recorder.stop();
				}
				// With isRecording false, any further frame handed to the engine carries the end
				// flag.
				isRecording = false;
				break;
			case R.id.btn_next:
				// Opens a new instance for the next id with the same extras and closes this one.
				// With ids ["a","b","c"] and sentId "b", idx is 1, which is below 2, so "c" opens;
				// at "c" only a message is shown. An id missing from the list gives idx -1, which
				// opens sentIds[0].
				int idx = Arrays.asList(sentIds).indexOf(sentId);
				
				if(idx < sentIds.length - 1) { 
					Intent intent = new Intent(this, CorrectionActivity.class);
					intent.putExtra("sentId", sentIds[idx + 1]);
					intent.putExtra("sentIds", sentIds);
					intent.putExtra("cateName", cateName);
					intent.putExtra("scoreTypeCode", scoreTypeCode);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					Toast.makeText(this, "모든 문장을 연습했습니다. 다음 카테고리의 문장을 연습하세요.", Toast.LENGTH_SHORT).show();
				}

                // Uses the same started-count rule as the back button, applied here without the
                // REMOVE_AD preference check.
                if (((CydelorApplication) getApplication()).getStartedActivityCount() >= 3) {
                    ((CydelorApplication) getApplication()).resetStartedActivityCount();

                    if (interstitialAd != null)
                        interstitialAd.show(this);
                }

				finish();
				break;
		}
	}

	/**
	 * Packs samples two bytes each, low byte first, so sample 0x0102 becomes bytes 02 01. Writing
	 * through the short view leaves the byte buffer's position at 0, so the channel writes the
	 * whole buffer.
	 */
	private ByteBuffer toByteBuffer(short[] shorts){
	    ByteBuffer bb = ByteBuffer.allocate(shorts.length * 2);
	    bb.order(ByteOrder.LITTLE_ENDIAN);
	    bb.asShortBuffer().put(shorts);

	    return bb;
	}
	
	private AudioIn.AudioListener recognitionListener = new AudioIn.AudioListener() {
		// Collects every frame of the current take for uploadRecording; cleared in onStart.
		private List<short[]> frames = new ArrayList<>();
		
		@Override
		public void onStart() {
			LogUtil.logToken("RECORD START");
			// Each take resets the peak level and gets a fresh key and an empty RecordResult, so
			// results from earlier takes are not overwritten.
			mMaxEnergy = 0;
			currentRecordKey = makeRecordFileName();
			resultMap.put(currentRecordKey, new RecordResult());
			frames.clear();
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			((CustomTextView)findViewById(R.id.tv_my_pron_result)).setText("");
			((CustomTextView)findViewById(R.id.tv_my_score_result)).setText("");
			((CustomTextView)findViewById(R.id.tv_my_bareum)).setText("");
			
			findViewById(R.id.ll_notice).setVisibility(View.GONE);
			findViewById(R.id.ll_db).setVisibility(View.VISIBLE);
			
			
			findViewById(R.id.btn_rec_start).setVisibility(View.GONE);
			findViewById(R.id.btn_rec_stop).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_re_rec_start).setVisibility(View.GONE);
			findViewById(R.id.btn_next).setVisibility(View.GONE);
		}
		
		private int mMaxEnergy = 0;
		// Both syllables are split by HangulJamoDecomposer. They count as similar when the first
		// elements or the second elements of the two lists match. If a splits into fewer than two
		// elements, the answer is false.
		private boolean isSimilarPhoneme(String a, String b) {
			HangulJamoDecomposer decomposer = new HangulJamoDecomposer();
			
			List<Character> charsA = decomposer.decompose(a);
			List<Character> charsB = decomposer.decompose(b);

			if(charsA != null && charsA.size() > 1) {
				if(charsA.get(0).equals(charsB.get(0)) || charsA.get(1).equals(charsB.get(1))) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		// Replaces both result texts with the reject message, clears the romanised line, shows the
		// notice again and hides the level meter. Callers run it after writing results, so it
		// overwrites them.
		private void showRejectResult() {
			CustomTextView tvMyPronResult = findViewById(R.id.tv_my_pron_result);
			CustomTextView tvMyScoreResult = findViewById(R.id.tv_my_score_result);
			CustomTextView tvCydeLor = findViewById(R.id.tv_my_bareum);
			
			tvMyPronResult.setText(Html.fromHtml(getString(R.string.pron_reject_message)));
			tvMyScoreResult.setText(Html.fromHtml(getString(R.string.pron_reject_message)));
			tvCydeLor.setText("");
			
			findViewById(R.id.ll_notice).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_db).setVisibility(View.GONE);
		}
		
		@Override
		public void onData(short[] buffer) {
			if(recorder == null) return;
			
			// The frame given to the engine comes from recorder.readBuffer(); a null read ends
			// this callback without touching the engine or the meter.
			short[] newBuffer = recorder.readBuffer();
			
			if(newBuffer == null) {
				LogUtil.logToken("[RETURN]");
				return;
			}

			frames.add(newBuffer);
			
			int bufferSize = newBuffer.length;
			
			boolean isEndFlag = !isRecording;
			int state = BarumKorRecognitionFrame(newBuffer, bufferSize, isEndFlag);
			LogUtil.logToken("state : " + state);
			
			// State 2 is the only state that ends a take: the result is fetched, the views are
			// filled, and the recorder is stopped.
			if(state == 2) {
				int ret = BarumKorRecognitionResult();
				CustomTextView tvMyPronResult = findViewById(R.id.tv_my_pron_result);
				CustomTextView tvMyScoreResult = findViewById(R.id.tv_my_score_result);
				CustomTextView tvCydeLor = findViewById(R.id.tv_my_bareum);
				
				if(ret > 0) {
					String resultStrGrapheme = BarumKorRecognitionGetResultGrapheme();
					int score = BarumKorRecognitionGetResultScore();
					String resultStrPhoneme = BarumKorRecognitionGetResultPhoneme();
					
					LogUtil.logToken(String.format("%s[%s](%d/%d)", resultStrGrapheme, resultStrPhoneme, score, cutlineScore));
					
					String myPron = resultStrGrapheme;
					String repPron = repSentPron.getSentPron();

					StringBuffer pron = new StringBuffer();
					StringBuffer bareum = new StringBuffer();
					
					// Spaces are removed before comparing, and totalSyllableCnt counts the heard
					// characters. With heard "가나다" and target "가노", index 0 matches, index 1 is
					// checked for similarity, and index 2 is past the target and marked wrong, so
					// the counts are 3 and 1.
					myPron = myPron.replaceAll(" ", "");
					repPron = repPron.replaceAll(" ", "");
					
					int totalSyllableCnt = myPron.length();
					int matchSyllableCnt = 0;
					
					// The comparison goes syllable by syllable, by position, after spaces are
					// removed from both strings. Syllables heard past the end of repPron count as
					// wrong.
					for(int index = 0;index < myPron.length();index++) {
						if(index < repPron.length() && myPron.substring(index, index + 1).equals(repPron.substring(index, index + 1))) {
							// The o, y and x string formats wrap one syllable each, and the same
							// style is applied to that syllable's romanised form in the second
							// line.
							pron.append(getString(R.string.pron_style_o, myPron.substring(index, index + 1)));
							bareum.append(getString(R.string.pron_style_o, KoreanRomanizer.romanize(myPron.substring(index, index + 1))));
							
							matchSyllableCnt++;
						} else {
							if(index < repPron.length() && isSimilarPhoneme(myPron.substring(index, index + 1), repPron.substring(index, index + 1))) {
								pron.append(getString(R.string.pron_style_y, myPron.substring(index, index + 1)));
								bareum.append(getString(R.string.pron_style_y, KoreanRomanizer.romanize(myPron.substring(index, index + 1))));
							} else {
								pron.append(getString(R.string.pron_style_x, myPron.substring(index, index + 1)));
								bareum.append(getString(R.string.pron_style_x, KoreanRomanizer.romanize(myPron.substring(index, index + 1))));
							}
						}
					}
					
					tvMyPronResult.setText(Html.fromHtml(pron.toString()));
					tvCydeLor.setText(Html.fromHtml(bareum.toString().toLowerCase()));
					
					// Score bands: 91 and above is five stars, 85 to 90 four, 76 to 84 three, 68
					// to 75 two, and anything lower one, so a score of 80 shows three.
					if(score >= 91) { // 아주 훌륭해요 - 91 이상
						tvMyScoreResult.setText("★5 아주 훌륭해요!");
					} else if(score >= 85) { // 이 정도면 훌륭해요 - 85 ~ 90
						tvMyScoreResult.setText("★4 이 정도면 훌륭해요!");
					} else if(score >= 76) { // 알아 들을 정도에요. - 76 ~ 84
						tvMyScoreResult.setText("★3 알아 들을 정도에요.");
					} else if(score >= 68) { // 아쉽지만, 가능성이 보여요. - 68 ~ 75
						tvMyScoreResult.setText("★2 아쉽지만, 가능성이 보여요.");
					} else {
						tvMyScoreResult.setText("★1 알아듣기 힘들어요.");
					}
					
					// The cutline check runs after the band text is set, so a reject replaces both
					// the band and the syllable markup.
					if(score < cutlineScore) {
						showRejectResult();
						LogUtil.logToken("CUTLINE REJECT!!");
					}
					
					// In transcription mode a peak above 30000, close to the 32767 ceiling of a
					// 16-bit sample, also shows the reject view.
					if(CydelorApplication.isTranscriptionMode && mMaxEnergy > 30000) {
						showRejectResult();
					}
					
					// The result is stored even when it fell below the cutline, so onStop can
					// still post it.
					if(sentPronMap.containsKey(resultStrGrapheme)) {
						String sentPronId = sentPronMap.get(resultStrGrapheme);
						
						resultMap.get(currentRecordKey).fileName = currentRecordKey;
						resultMap.get(currentRecordKey).sentPronId = sentPronId;
						resultMap.get(currentRecordKey).recognizedText = resultStrGrapheme;
						resultMap.get(currentRecordKey).score = score;
						resultMap.get(currentRecordKey).totalSyllableCnt = totalSyllableCnt;
						resultMap.get(currentRecordKey).matchSyllableCnt = matchSyllableCnt;
					}
				} else {
					// Marking the take as rejected makes onStop skip both the score post and the
					// upload.
					resultMap.get(currentRecordKey).engineRejected = true;
					
					showRejectResult();
					LogUtil.logToken("ENGINE REJECT!!");
				}
				
				findViewById(R.id.btn_rec_start).setVisibility(View.GONE);
				findViewById(R.id.btn_rec_stop).setVisibility(View.GONE);
				findViewById(R.id.btn_re_rec_start).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
				
				// The recorder is stopped from inside its own data callback, and isRecording is
				// cleared afterwards.
				recorder.stop();
				isRecording = false;
			}
			
			// This frame's peak absolute sample drives the meter, and mMaxEnergy keeps the highest
			// peak of the whole take for the 30000 checks.
			int maxEnergy = 0;
			for(int i =0;i < newBuffer.length;i++) {
				if(Math.abs(newBuffer[i]) > maxEnergy) {
					maxEnergy = Math.abs(newBuffer[i]);
				}
			}
			
			if(maxEnergy > this.mMaxEnergy) {
				this.mMaxEnergy = maxEnergy;
			}
			
			dbProgress.setProgress(maxEnergy);
		}

		@Override
		public void onStop() {
			LogUtil.logToken("RECORD STOP");
			// The entry created in onStart must exist. The scoreSent and uploaded flags make
			// repeated stop calls for one take post and upload at most once.
			RecordResult result = resultMap.get(currentRecordKey);
			if(!result.engineRejected) {
				if(!result.scoreSent) {
					result.scoreSent = true;
					
					if(CydelorApplication.isTranscriptionMode) {
						// In transcription mode a score is posted only if the take's peak stayed
						// at or below 30000; in both modes a score of 0 is never posted.
						if(mMaxEnergy <= 30000 && result.score > 0) {
							sendScoreResult(result.sentPronId, result.score, result.fileName, result.totalSyllableCnt, result.matchSyllableCnt);
						}
					} else {
						if(result.score > 0) {
							sendScoreResult(result.sentPronId, result.score, result.fileName, result.totalSyllableCnt, result.matchSyllableCnt);
						}
					}
				}
				
				if(!result.uploaded && result.sentPronId != null) {
					result.uploaded = true;
					
					// Uploading needs S3_UPLOAD_YN to be "Y" (default "N") and a positive
					// S3_UPLOAD_SCORE that the take's score reaches. With a threshold of 80, a
					// score of 85 uploads; a threshold of 0 disables uploads.
					boolean uploadYN = "Y".equals(AppPreferences.getInstance(getApplicationContext()).getStringOrDefault(PrefKey.S3_UPLOAD_YN, "N"));
					if(uploadYN) {
						int uploadScore = AppPreferences.getInstance(getApplicationContext()).getInt(PrefKey.S3_UPLOAD_SCORE);
						
						if(CydelorApplication.isTranscriptionMode) {
							if(mMaxEnergy <= 30000 && uploadScore > 0 && result.score >= uploadScore) {
								uploadRecording(result);
							}
						} else {
							if(uploadScore > 0 && result.score >= uploadScore) {
								uploadRecording(result);
							}
						}
					}
				}
			}
			
			dbProgress.setProgress(0);

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			findViewById(R.id.btn_rec_start).setVisibility(View.GONE);
			findViewById(R.id.btn_rec_stop).setVisibility(View.GONE);
			findViewById(R.id.btn_re_rec_start).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
			
			LogUtil.logToken("mMaxEnergy="+mMaxEnergy);
		}
		
		private void uploadRecording(RecordResult result) {
			// Writes the collected frames to the pcm directory under the take's file name, then
			// uploads it, then writes and uploads the recognised text. Nothing happens when the
			// recorder is null.
			if(recorder != null) {

				//pcm 파일 저장
				FileChannel outputChannel = null;
				  
				try {
					outputChannel = new FileOutputStream(getPcmFilePath(result.fileName)).getChannel();
					
					// 앞의 10 프레임은 저장하지 않음
					for(int i=0;i < frames.size();i++) {
						if(i >= 10) {
							outputChannel.write(toByteBuffer(frames.get(i)));
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if(outputChannel != null) {
							outputChannel.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				//pcm을 s3에 업로드
				uploadFile(result.fileName);
				
				//text 파일 저장
				FileWriter fw = null;
				String textFileName = null;
				
				try {
					// The text file name is the part before the first dot plus ".txt", so
					// u1_abc.pcm becomes u1_abc.txt.
					textFileName = result.fileName.split("\\.")[0] + ".txt";
					
					String outFilePath = getPcmFilePath(textFileName);
					File textFile = new File(outFilePath);
					
					fw = new FileWriter(textFile, false);
					fw.write(result.recognizedText);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(fw != null) {
							fw.flush();
							fw.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				//text를 s3에 업로드
				if(!TextUtils.isEmpty(textFileName)) {
					uploadFile(textFileName);
				}
			}
		}
	};
	
	private TransferUtility transferUtility;
	
	/**
	 * The S3 key is the upload directory plus the file name, and the transfer itself is left to
	 * S3Service. A missing local file is only logged.
	 */
	private void uploadFile(String fileName) {
		final File file = new File(getPcmFilePath(fileName));
		
		if(file.exists()) {
			Intent intent = new Intent(getApplicationContext(), S3Service.class);
			
			intent.putExtra("key", makeUploadDirName() + fileName);
			intent.putExtra("transferOperation", "upload");
			intent.putExtra("file", file);
			
			startService(intent);
		} else {
			LogUtil.logToken("업로드 파일 없음="+file);
		}
	}
	
	private void sendScoreResult(String sentPronId, int score, String fileName, int totalSyllableCnt, int matchSyllableCnt) {
		((CydelorApplication)this.getApplication()).incrementStartedActivityCount();
		
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("cateSmallId", cateSmallId);
		map.put("sentId", sentId);
		map.put("repSentPronId", repSentPron.getSentPronId());
		map.put("sentPronId", sentPronId);
		map.put("score", score);
		// The directory and file name are sent even when no upload happens for this take.
		map.put("dirName", makeUploadDirName());
		map.put("fileName", fileName);
		map.put("totalSyllableCnt", totalSyllableCnt);
		map.put("matchSyllableCnt", matchSyllableCnt);
		map.put("scoreTypeCode", scoreTypeCode);
		
		for(Object key : map.keySet()) {
			LogUtil.logToken(key+":"+map.get(key));
		}
		
		RetrofitClient.createService(LearningApi.class, getApplicationContext()).postLearning(map).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				ErrorHandler.showNetworkError(getApplicationContext(), t);
			}
			
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				if(response.isSuccessful()) {
					BaseResponse baseResponse = response.body();
					
					if(!baseResponse.isResult()) {
						Toast.makeText(getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_LONG).show();
					}
					
					LogUtil.logToken("점수 등록 완료");

					// Both refresh flags are set on any successful HTTP response, including one
					// whose isResult is false, after its message is shown.
					UserPreferences.getInstance(CorrectionActivity.this.getApplicationContext()).putBoolean(PrefKey.IS_REFRESH_MAIN, true);
					needRefresh = true;
				} else {
					ErrorHandler.showHttpError(getApplicationContext(), response);
				}
			}
		});
	}

	/**
	 * In transcription mode the directory is "userId/"; otherwise it is a yyMMdd day, then
	 * cateSmallId, then sentId, each followed by a slash. The day is taken from the clock at each
	 * call.
	 */
	private String makeUploadDirName() {
		if(CydelorApplication.isTranscriptionMode) {
			return UserPreferences.getInstance(getApplicationContext()).getString2(PrefKey.USER_ID) + "/";
		} else {
			StringBuffer buff = new StringBuffer();
			
			buff.append(new SimpleDateFormat("yyMMdd").format(new Date()));
			buff.append("/");
			buff.append(cateSmallId);
			buff.append("/");
			buff.append(sentId);
			buff.append("/");
			
			return buff.toString();
		}
	}

	/**
	 * In transcription mode the name is N_, cateSmallId, M or F plus an age decade, the user id,
	 * sentId and a seconds timestamp, joined by underscores and ending in .pcm. Otherwise it is
	 * the user id and a dashless random UUID.
	 */
	private String makeRecordFileName() {
		StringBuffer buff = new StringBuffer();
		
		if(CydelorApplication.isTranscriptionMode) {
			MemberProfile member = UserPreferences.getInstance(getApplicationContext()).getObject(PrefKey.USER_INFO, MemberProfile.class);
			buff.append("N_");
			buff.append(cateSmallId);
			buff.append("_");
			buff.append(CodeType.C1801.getCode().equals(member.getGenderCode()) ? "M" : "F"); //1801:남
			
			// A birth year that is not a plain integer makes parseInt throw NumberFormatException.
			// The decade is (age + 1) / 10, so a birth year 24 below the current year gives 25 /
			// 10 = 2.
			int birth = Integer.parseInt(member.getBirthYear());
			int year = Calendar.getInstance().get(Calendar.YEAR);
			buff.append((year - birth + 1)/10);
			buff.append("_");
			buff.append(UserPreferences.getInstance(getApplicationContext()).getString2(PrefKey.USER_ID));
			buff.append("_");
			buff.append(sentId);
			buff.append("_");
			buff.append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			buff.append(".pcm");
		} else {
			buff.append(UserPreferences.getInstance(getApplicationContext()).getString2(PrefKey.USER_ID));
			buff.append("_");
			buff.append(UUID.randomUUID().toString().replaceAll("-", ""));
			buff.append(".pcm");
		}
		
		return buff.toString();
	}
	private String makeVoiceActorFileName() {
		StringBuffer buff = new StringBuffer();
		
		// The voice-actor sex defaults to "M" when the preference is unset.
		String sex = AppPreferences.getInstance(getApplicationContext()).getStringOrDefault(PrefKey.VOICE_ACTOR_SEX, "M");
		
		buff.append(String.format(VOICE_ACTOR_FILE_FORMAT, sex, sentId));
		
		return buff.toString();
	}
	
	/**
	 * Reads the file in chunks of the recorder's buffer size and writes them to the track until
	 * isPlaying is false. At end of file it sleeps 500 ms once and then clears isPlaying, which
	 * ends the loop. The track is then stopped, released and nulled.
	 */
	private void playVoiceActor() {
		byte buffer[] = new byte[AudioIn.computeBufferSize()];
		DataInputStream dis = null;
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(getExternalFilesDir("voice_actor").getAbsolutePath() + "/" + makeVoiceActorFileName());
			
			dis = new DataInputStream(fis);

			int readCount = 0;
			boolean needPause = false;
	    	
			audioTrack.play();
	    	while(true) {
	    		if(!isPlaying) break;
	    		
	    		try {
	    			readCount = dis.read(buffer, 0, AudioIn.computeBufferSize());
	    			
	    			if(readCount <= 0) {
	    				if(!needPause) {
	    					needPause = true;
	    					
	    					try {
	    						Thread.sleep(500);
	    					} catch (InterruptedException e) {
	    						e.printStackTrace();
	    					}
	    					
	    					isPlaying = false;
	    				}
	    			}
	    			audioTrack.write(buffer, 0, readCount);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    	audioTrack.stop();
	    	audioTrack.release();
	    	audioTrack = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if(dis != null) {
					dis.close();
				}
				if(fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Recordings and text files all live in the external "pcm" directory, the same directory
	 * onDestroy empties.
	 */
	private String getPcmFilePath(String fileName) {
		return this.getExternalFilesDir("pcm").getAbsolutePath() + "/"+fileName;
	}
	
	/**
	 * Holds the outcome of one take. engineRejected blocks both the post and the upload, and
	 * scoreSent and uploaded stop them from repeating.
	 */
	private class RecordResult {
		private String fileName;
		private String sentPronId;
		private String recognizedText;
		private int score;
		private int totalSyllableCnt;
		private int matchSyllableCnt;
		private boolean engineRejected = false;
		private boolean uploaded = false;
		private boolean scoreSent = false;
	}
	
	private class VocabRegistrationTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(final String... params) {
			LogUtil.logToken("발음목록을 engine에 등록:" + params[0]);

			// Only the first parameter is registered. isLoading is cleared whether this succeeds
			// or fails, so loading ends either way.
			int result = BarumKorRecognitionSetVocab(params[0]);
			if(result == 1) {
				LogUtil.logToken("[SUCCESS] set vocab");
			} else {
				LogUtil.logToken("[FAIL] set vocab");
			}

			isLoading = false;

			return null;
		}
	}
	
	/**
	 * Shows the spinner before starting, polls isLoading every 500 ms on a worker thread, and
	 * hides the spinner afterwards. For a 1.2 s load the spinner goes away within about 500 ms of
	 * the flag clearing.
	 */
	private class LoadingTask extends AsyncTask<Void, Void, Void> {
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(loadingProgress != null) {
            	LogUtil.logToken("loading start");
            	
            	loadingProgress.setVisibility(View.VISIBLE);
            }
        }
		
		@Override
		protected Void doInBackground(final Void... params) {
			while(isLoading) {
				try {
					Thread.sleep(500);
					LogUtil.logToken("loading...");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		 @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(loadingProgress != null) {
            	LogUtil.logToken("loading end");
            	
            	loadingProgress.setVisibility(View.GONE);
            }
        }
	}

	private void showUseInfoDialog() {
		// The dialog cannot be cancelled, so only its confirm button closes it. That button goes
		// on to the permission check and the data load.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_use_info, null);
		
		dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useInfoDialog.dismiss();
				checkPermissions();
			}
		});
		
		builder.setView(dialogView);
		builder.setCancelable(false);
		
		useInfoDialog = builder.create();
		useInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		useInfoDialog.show();
	}

    /**
     * Holds the loaded interstitial ad. It is set by the load callback, cleared after the ad is
     * dismissed or fails to show, and checked for null before it is shown.
     */
    private InterstitialAd interstitialAd;
}
