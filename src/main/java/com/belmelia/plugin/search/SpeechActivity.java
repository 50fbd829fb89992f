/*
 * Push-to-talk voice search screen hosted as a plugin fragment. Pressing the speech area starts
 * three staggered breathing animations and starts the recognizer; releasing or cancelling the
 * touch calls stopListening() and resets the views. The RecognitionListener updates the status
 * text, shows a spinning loading panel once speech ends, maps error codes to messages, and on a
 * final result opens SearchWidgetActivity with the top match as the query before finishing the
 * host activity. sIsListenering is shared by the touch handler and the callbacks, and it keeps a
 * press from starting a second session while one is running.
 */
package com.belmelia.plugin.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.plugin.search.utils.SearchUtil;
import com.belmelia.plugin.search.utils.ViewUtil;
import com.qihoo.speechrecognition.m;
import com.dalrivo.framework.plugin.PluginFragment;

import java.util.ArrayList;

public class SpeechActivity extends PluginFragment {

    // 搜索中，图片
    private ImageView micImage;
    private ImageView micRecognizeImg;
    private ImageView micRecognizeImg2;
    private ImageView micRecognizeImg3;
    // 关闭按钮
    private ImageView closeButton;
    private TextView statusText;
    /**
     * Created once in initViews() and given recognitionListener, so later view recreations reuse
     * the same instance while this fragment lives.
     */
    public m sSpeechRecognizer;
    // 是否正在说话
    public boolean sIsListenering = false;

    //定义动画效果
    private Animation breathAnim1, breathAnim2, breathAnim3;
    // 加载中的 view
    private View loadingDialogLayout;
    // gif 图
    private ImageView loadingGif;
    private TextView loadingText;
    // 按住说话的区域
    private View speechLayout;

    // 呼吸动画之间的延迟
    private int breathDelay;

    /**
     * Taken from loadingGif's drawable, so the layout must give that ImageView an
     * AnimationDrawable or the cast in initViews() fails.
     */
    private AnimationDrawable loadingDrawable;

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_SECRECT = "YOUR_APP_SECRET";

    /**
     * Every callback touches views set up in initViews(), so it assumes that method has already
     * run.
     */
    private RecognitionListener recognitionListener = new RecognitionListener() {
        @Override
        public void onBeginningOfSpeech() {
            statusText.setText(R.string.dialog_speech_on_listening);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            // The loading panel hides statusText, so the text set below only becomes visible once
            // unShowDialogLoading() shows it again.
            showDialogLoading(R.string.dialog_speech_on_recoginzed);
            sIsListenering = false;
            if (micRecognizeImg != null) {
                micRecognizeImg.clearAnimation();
            }
            if (micRecognizeImg2 != null) {
                micRecognizeImg2.clearAnimation();
            }
            if (micRecognizeImg3 != null) {
                micRecognizeImg3.clearAnimation();
            }
            statusText.setText(R.string.dialog_speech_on_recoginzed);
        }

        @Override
        public void onError(int error) {
            SearchUtil.logDebug("Error return from service, No. = " + error);
            // Any code outside 1 to 7 keeps the generic unknown-error message; codes 1 and 2 map
            // to the same message.
            int errorMessage = R.string.dialog_speech_error_unkown;
            switch (error) {
                case 1:
                    errorMessage = R.string.dialog_speech_error_over_time;
                    break;
                case 2:
                    errorMessage = R.string.dialog_speech_error_over_time;
                    break;
                case 3:
                    errorMessage = R.string.dialog_speech_error_recognized;
                    break;
                case 4:
                    errorMessage = R.string.dialog_speech_error_server;
                    break;
                case 5:
                    errorMessage = R.string.dialog_speech_error_client;
                    break;
                case 6:
                    errorMessage = R.string.dialog_speech_error_timeout;
                    break;
                case 7:
                    errorMessage = R.string.dialog_speech_error_no_reconized;
                    break;
            }

            // resetViews() hides the loading panel and makes statusText visible again, so it runs
            // before the error text is set.
            resetViews();
            statusText.setText(errorMessage);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onPartialResults(Bundle results) {
            // Only the first, best-ranked candidate is shown, as a toast; partial results never
            // start a search.
            ArrayList<String> nbest = results.getStringArrayList("results_recognition");
            if (nbest != null && nbest.size() > 0) {
                String text = nbest.get(0);
                SearchUtil.logDebug("recognition partial result = " + text);
                Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
            } else {
                SearchUtil.logDebug("no recognition partial result");
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            statusText.setText(R.string.dialog_speech_on_listening);
        }

        @Override
        public void onResults(Bundle results) {
            // A null bundle returns early, leaving the listening flag and the animations as they
            // were.
            if (results == null) {
                return;
            }
            ArrayList<String> nbest = results.getStringArrayList("results_recognition");
            if (nbest != null && nbest.size() > 0) {
                String text = nbest.get(0);
                unShowDialogLoading();
                statusText.setText(text);

                // An empty top match is shown as status text but starts no search.
                if (!TextUtils.isEmpty(text)) {
                    Intent intent = new Intent(getActivity(), SearchWidgetActivity.class);
                    intent.putExtra("query", text);
                    // Forwards the "src" extra that the host activity was launched with.
                    intent.putExtra("src", getActivity().getIntent().getStringExtra("src"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("window_flags",
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    startActivity(intent);
                    // The activity is captured now, so the delayed finish does not depend on the
                    // fragment still being attached 500 ms later.
                    final Activity hostActivity = getActivity();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hostActivity.finish();
                        }
                    }, 500);
                }
            } else {
                statusText.setText(R.string.dialog_speech_error_no_reconized);
                SearchUtil.logDebug("no recognition result");
            }
            // Whatever the result, the flag is cleared and the breathing rings stop here.
            sIsListenering = false;
            if (micRecognizeImg != null) {
                micRecognizeImg.clearAnimation();
            }
            if (micRecognizeImg2 != null) {
                micRecognizeImg2.clearAnimation();
            }
            if (micRecognizeImg3 != null) {
                micRecognizeImg3.clearAnimation();
            }

        }

        @Override
        public void onRmsChanged(float rms) {
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.action_search_activity_speech, null);
        Activity activity = getActivity();
        // On the devices that ViewUtil flags, this warns and finishes the activity, but still
        // builds and returns the view.
        if (ViewUtil.isMeizuMx2() || ViewUtil.isMeizuMx3()) {
            Toast.makeText(activity, R.string.dialog_speech_error_phone, Toast.LENGTH_LONG).show();
            activity.finish();
        }
        initViews(activity, contentView);
        return contentView;
    }

    private void initViews(Activity activity, View v) {
        // The three rings start at offsets 0, d and 2d; for example, d = 300 gives 0, 300 and 600
        // ms, which makes the pulses ripple outward.
        breathDelay = getResources().getInteger(R.integer.breath_delay_duration);

        breathAnim1 = AnimationUtils.loadAnimation(activity, R.anim.action_search_breath);
        breathAnim2 = AnimationUtils.loadAnimation(activity, R.anim.action_search_breath);
        breathAnim2.setStartOffset(breathDelay);
        breathAnim3 = AnimationUtils.loadAnimation(activity, R.anim.action_search_breath);
        breathAnim3.setStartOffset(2 * breathDelay);

        micRecognizeImg = (ImageView) v.findViewById(R.id.mic_recognize_img);
        micRecognizeImg2 = (ImageView) v.findViewById(R.id.mic_recognize_img2);
        micRecognizeImg3 = (ImageView) v.findViewById(R.id.mic_recognize_img3);

        statusText = (TextView) v.findViewById(R.id.speech_status_textview);
        micImage = (ImageView) v.findViewById(R.id.imageview_mic);

        closeButton = (ImageView) v.findViewById(R.id.speech_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing runs the same recognizer call as onPause(), then resets the views before
                // finishing the host.
                if (sSpeechRecognizer != null) {
                    sSpeechRecognizer.c();
                }
                resetViews();
                getActivity().finish();
            }
        });

        loadingGif = (ImageView) v.findViewById(R.id.loading_gif);
        loadingText = (TextView) v.findViewById(R.id.loading_text);
        loadingDialogLayout = v.findViewById(R.id.loading_dialog_layout);
        loadingDrawable = (AnimationDrawable) loadingGif.getDrawable();

        // The recognizer is only built when none exists yet, so listener registration happens a
        // single time per instance.
        if (sSpeechRecognizer == null) {
            sSpeechRecognizer = m.a(activity, APP_ID, APP_SECRECT);
            sSpeechRecognizer.a(recognitionListener);
            sSpeechRecognizer.a(true);
        }
        speechLayout = v.findViewById(R.id.speech_layout);
        speechLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes ACTION_DOWN, which is needed for this view to receive
                // the matching UP or CANCEL events.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A second press while a session is running is ignored instead of
                        // restarting recognition.
                        if (!sIsListenering) {
                            start2Speech();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // resetViews() right after stopping hides the rings at once; onEndOfSpeech
                        // may later show the loading panel again.
                        stopListening();
                        resetViews();
                        break;
                }
                return true;
            }
        });

        ViewUtil.hideKeyboard(speechLayout);
    }

    @Override
    public void onPause() {
        // Leaving the screen ends any session and returns the views to idle, so a paused screen
        // never keeps showing the listening state.
        if (sSpeechRecognizer != null) {
            sSpeechRecognizer.c();
        }
        resetViews();
        super.onPause();
    }

    /**
     * Restores the idle mic image, hides and stops all three rings, clears the listening flag and
     * hides the loading panel.
     */
    private void resetViews() {
        if (micImage != null) {
            micImage.setImageResource(R.drawable.action_search_mic_selector);
        }
        if (micRecognizeImg != null) {
            micRecognizeImg.setVisibility(View.INVISIBLE);
            micRecognizeImg.clearAnimation();
        }
        if (micRecognizeImg2 != null) {
            micRecognizeImg2.setVisibility(View.INVISIBLE);
            micRecognizeImg2.clearAnimation();
        }
        if (micRecognizeImg3 != null) {
            micRecognizeImg3.setVisibility(View.INVISIBLE);
            micRecognizeImg3.clearAnimation();
        }

        sIsListenering = false;
        unShowDialogLoading();
    }

    /**
     * Swaps the status text for the loading panel, and starts both the frame animation and a
     * freshly loaded rotation that reverses on each repeat.
     */
    public void showDialogLoading(int id) {
        statusText.setVisibility(View.GONE);
        loadingText.setText(id);
        loadingDialogLayout.setVisibility(View.VISIBLE);
        loadingDrawable.start();
        Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.action_search_rotate360);
        rotateAnim.setRepeatMode(Animation.REVERSE);
        loadingGif.startAnimation(rotateAnim);
    }

    /**
     * Also restores the default loading label, so the next showDialogLoading() call starts from
     * known text.
     */
    public void unShowDialogLoading() {
        loadingDialogLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.loading);
    }

    /**
     * Any exception is printed and swallowed; the flag is cleared only when the recognizer call
     * does not throw.
     */
    public void stopListening() {
        try {
            if (sSpeechRecognizer != null) {
                sSpeechRecognizer.b();
            }
            sIsListenering = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls c() on the recognizer before a(), then shows the rings and the pressed mic image; the
     * flag becomes true only if no call threw.
     */
    public void start2Speech() {
        try {
            if (sSpeechRecognizer != null) {
                sSpeechRecognizer.c();
            }

            if (micRecognizeImg != null) {
                micRecognizeImg.setVisibility(View.VISIBLE);
                micRecognizeImg.startAnimation(breathAnim1);
            }
            if (micRecognizeImg2 != null) {
                micRecognizeImg2.setVisibility(View.VISIBLE);
                micRecognizeImg2.startAnimation(breathAnim2);
            }
            if (micRecognizeImg3 != null) {
                micRecognizeImg3.setVisibility(View.VISIBLE);
                micRecognizeImg3.startAnimation(breathAnim3);
            }
            if (sSpeechRecognizer != null) {
                micImage.setImageResource(R.drawable.action_search_mic_p);
            }

            if (sSpeechRecognizer != null) {
                sSpeechRecognizer.a();
            }
            sIsListenering = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
