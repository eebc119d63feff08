/*
 * Runs a guess-the-song round: each stage plays a clip, shows shuffled character buttons, and
 * takes the tapped characters as the answer. initStage loads a question from the shuffled
 * songData, builds the answer slots and the 24 options, and hands them to the grid. A tap goes
 * from onOptionClick to fillAnswer and checkAnswer, and then to a win that resets the stage or to
 * a red flash. Stage changes count toward an interstitial ad, and two AsyncTasks add short delays
 * before the next stage or the next playback.
 */
package com.lorvoria.guessmusic.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quchangli.guesssongmaster.R;
import com.lorvoria.guessmusic.model.OnOptionListener;
import com.lorvoria.guessmusic.model.OptionItem;
import com.lorvoria.guessmusic.model.Question;
import com.lorvoria.guessmusic.util.Logger;
import com.lorvoria.guessmusic.util.StageController;
import com.lorvoria.guessmusic.util.StageController.StageCallback;
import com.lorvoria.guessmusic.util.ViewUtils;
import com.lorvoria.guessmusic.myui.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives option taps from MyGridView through OnOptionListener, and owns all stage, animation and
 * ad state on the UI thread.
 */
public class MainActivity extends Activity implements OnOptionListener {

    //显示图片的控件
    private ImageView leftImage;
    private ImageView rightImage;
    //标志是否在播放动画
    private boolean animating = false;
    //选项内容
    private MyGridView optionGrid;
    //答案栏
    private LinearLayout answerContainer;
    /**
     * Each row holds the audio file name at index 0 and the answer string at index 1; onCreate
     * shuffles the rows once, so stage order differs per launch.
     */
    public String[][] songData;
    /**
     * The 24 option buttons for the current stage, in grid order; resetItem looks up an answer
     * slot's source option here by its stored index.
     */
    private ArrayList<OptionItem> optionItems;
    /**
     * One slot per unit of currentQuestion.getLength(), filled left to right by fillAnswer.
     */
    private ArrayList<OptionItem> answerItems;
    /**
     * Starts at -1 so the first ++currentIndex in initStage loads row 0; it is also the songData
     * row the popup reads for the current answer.
     */
    private int currentIndex = -1;
    StageController stageController;
    private LinearInterpolator rotateInterpolator;
    private Animation rotateAnimation;
    private LinearInterpolator rotateBack45Interpolator;
    private Animation rotateBack45Animation;
    private LinearInterpolator rotate45Interpolator;
    private Animation rotate45Animation;
    private ImageButton startButton;
    private TextView stageText;
    private AdView adView;
    private Question currentQuestion;
    private FilterPopup filterPopup;
    private View moreButton;
    /**
     * Counts loadQuestion calls; only the first call (value 1) skips the automatic playback.
     */
    private int stageCount = 0;
    /**
     * Counts stage loads since the last ad, not counting loads after the second popup item; once
     * it exceeds adThreshold, an ad is offered.
     */
    private int missCount = 0;
    /**
     * Grows by one after each closed interstitial, so ads come further apart over time.
     */
    private int adThreshold = 2;
    private StageCallback stageCallback;
    /**
     * Set by the second popup item so that the next loadQuestion call does not add to missCount;
     * loadQuestion clears it again.
     */
    private boolean hintUsed = false;
    //标志本关已答对, 等待加载下一关
    private boolean stageWon = false;
    /**
     * Collects every inflated answer-slot view across all stages.
     */
    List<View> itemViews = new ArrayList<View>();
    private InterstitialAd interstitialAd;

    /**
     * Static, so the flag belongs to the class rather than to one Activity instance.
     */
    private static boolean exitPending = false;

    /**
     * Wraps to row 0 with a toast once stage runs past the data. With 30 rows, stage 30 gives 31 >
     * 30, so row 0 loads and the counter shows 1. It also drives the ad cadence: with adThreshold
     * 2, loads 1 and 2 leave missCount at 1 and 2, and load 3 makes it 3 > 2, so audio stops and
     * an ad is tried instead of plain playback.
     */
    private Question loadQuestion(int stage) {
        Question question = new Question();
        String[] song;
        if (stage + 1 > songData.length) {
            Toast.makeText(this, R.string.pass_all, Toast.LENGTH_LONG).show();
            currentIndex = 0;
            stage = 0;
            song = songData[currentIndex];
        } else {
            song = songData[stage];
        }
        question.setAudio(song[0]);
        question.setAnswer(song[1]);

        currentQuestion = question;
        //设置关卡显示
        stageText.setText((stage + 1) + "");
        stageCount++;

        if (hintUsed) {
            hintUsed = false;
        } else {
            missCount++;
        }

        if (missCount > adThreshold) {
            stageController.stopAudio();
            showAdOrNextStage();
        } else {
            // The first load in onCreate does not auto-play; the user starts it with the start
            // button.
            if (stageCount > 1) {
                new NextStageTask().execute();
            }
        }

        return question;
    }

    /**
     * Requests the banner with the emulator registered as a test device.
     */
    private void loadBannerAd() {
        adView = findViewById(R.id.ad_view);
        //设置测试广告
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(adRequest);
    }

    /**
     * The option's selected flag follows its visibility, so hiding an option after use also clears
     * the flag.
     */
    private void setItemState(OptionItem item, int state) {
        item.button.setVisibility(state);
        if (state == View.VISIBLE) {
            item.selected = true;
        } else {
            item.selected = false;
        }
        Logger.log("MainActivity", item.selected + "");
    }

    /**
     * Must run before any loadInterstitialAd call, because that method dereferences interstitialAd
     * without a null check.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(MainActivity.this);
        //Admob 插屏广告
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        //设置广告监听
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // After an ad closes, the threshold rises and missCount restarts at 1. From 2, the
                // next ad needs missCount 4, which is three more stage loads.
                adThreshold = adThreshold + 1;
                missCount = 1;

                // Playback of the waiting stage resumes only here, after the ad closes, and a new
                // ad is requested for later.
                new NextStageTask().execute();
                loadInterstitialAd();
            }

        });
    }

    /**
     * Clears an answer slot and makes its source option visible again through the stored index.
     * Clicking an empty slot changes nothing, as its index may be stale.
     */
    private void resetItem(final OptionItem item) {
        if (item.text.length() == 0) {
            return;
        }
        item.button.setText("");
        item.text = "";
        item.selected = false;
        setItemState(optionItems.get(item.index), View.VISIBLE);
    }

    /**
     * If no ad is ready, the game carries on to playback and asks for an ad, so play is never
     * blocked waiting on the network.
     */
    private void showAdOrNextStage() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            new NextStageTask().execute();
            loadInterstitialAd();
        }
    }

    /**
     * Fills the first empty slot and copies the option's index into it, so resetItem can restore
     * that option later. If every slot is full, the loop finds nothing, and the option stays
     * visible.
     */
    private void fillAnswer(OptionItem item) {
        for (int i = 0; i < answerItems.size(); i++) {
            if (answerItems.get(i).text.length() == 0) {
                answerItems.get(i).button.setText(item.text);
                answerItems.get(i).selected = true;
                answerItems.get(i).text = item.text;
                answerItems.get(i).index = item.index;
                Logger.log("MainActivity", answerItems.get(i).index + "");
                setItemState(item, View.INVISIBLE);
                break;
            }
        }
    }

    /**
     * Skips the request while one is in flight or already loaded, so repeated calls from
     * showAdOrNextStage and onAdClosed never stack requests.
     */
    private void loadInterstitialAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * stageWon blocks a second win while ResetStageTask waits 600 ms before building the next
     * stage. The animations are cleared so the record images stop before the reset.
     */
    private void onStageWin() {
        stageWon = true;
        rightImage.clearAnimation();
        leftImage.clearAnimation();
        stageController.finishStage();
        Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
        flashRightAnswer();
        new ResetStageTask().execute();
    }

    /**
     * Starts the right image's 45° turn, whose end starts the left image's spin; the start button
     * stays hidden until rotateBack45Animation ends.
     */
    private void playQuestionAudio() {
        stageController.playAudio(currentQuestion.getAudio(), false);
        rightImage.startAnimation(rotate45Animation);
        startButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The pre-increment means each call moves to the next songData row. Answer slots are added to
     * answerContainer at 46 dp square, so callers must empty the container first, as
     * ResetStageTask does.
     */
    private void initStage() {
        currentQuestion = loadQuestion(++currentIndex);
        answerItems = createAnswerItems();
        int itemSize = ViewUtils.dpToPx(this, 46.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
        for (int i = 0; i < answerItems.size(); i++) {
            this.answerContainer.addView(answerItems.get(i).button, layoutParams);
        }
        // Built after the question is loaded, because buildCharacters reads currentQuestion.
        optionItems = createOptionItems();
        optionGrid.setOptionItems(optionItems);
    }

    private ArrayList<OptionItem> createOptionItems() {
        ArrayList<OptionItem> optionItems = new ArrayList<>();
        String[] chars = buildCharacters();
        for (int i = 0; i < 24; i++) {
            OptionItem item = new OptionItem();
            item.text = chars[i];
            optionItems.add(item);
        }
        return optionItems;
    }

    /**
     * Each slot's click listener captures its own OptionItem, so a tap clears just that slot
     * through resetItem.
     */
    private ArrayList<OptionItem> createAnswerItems() {
        ArrayList<OptionItem> answerItems = new ArrayList<>();
        for (int i = 0; i < currentQuestion.getLength(); i++) {
            View view = ViewUtils.inflateLayout(this, R.layout.self_ui_gridview_item);
            itemViews.add(view);
            final OptionItem item = new OptionItem();
            item.button = view.findViewById(R.id.item_btn);
            item.button.setTextColor(Color.WHITE);
            item.button.setText("");
            item.selected = false;
            item.button.setBackgroundResource(R.drawable.game_wordblank);
            item.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetItem(item);
                }
            });
            answerItems.add(item);
        }
        return answerItems;
    }

    /**
     * The first getLength() entries are the question's own characters, and the rest are random
     * filler. A length over 24 would make the first loop write past the array.
     */
    private String[] buildCharacters() {
        Random random = new Random();
        String[] chars = new String[24];
        for (int i = 0; i < currentQuestion.getLength(); i++) {
            chars[i] = currentQuestion.getChars()[i] + "";
        }

        //填入随机汉字
        for (int i = currentQuestion.getLength(); i < 24; i++) {
            char c = randomChineseChar();
            chars[i] = c + "";
        }

        //打乱字顺序
        for (int i = 23; i >= 0; i--) {
            int j = random.nextInt(i + 1);
            String temp = chars[j];
            chars[j] = chars[i];
            chars[i] = temp;
        }
        return chars;
    }

    /**
     * Builds two bytes from random offsets, decodes them as GBK, and returns the first char. If
     * decoding threw, the string would stay empty and charAt(0) would throw.
     */
    private char randomChineseChar() {
        String string = "";
        Random random = new Random();
        byte i1 = Integer.valueOf(176 + Math.abs(random.nextInt(39))).byteValue();
        byte i2 = Integer.valueOf(161 + Math.abs(random.nextInt(93))).byteValue();
        byte[] bt = {i1, i2};
        try {
            string = new String(bt, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string.charAt(0);
    }

    /**
     * Returns 3 if any slot is empty, 1 if the slots joined in order equal the answer, and
     * otherwise 2. For a two-slot answer with one slot filled, the result is 3, and with both
     * filled wrongly it is 2.
     */
    private int checkAnswer() {
        //检查文本
        for (int i = 0; i < answerItems.size(); i++) {
            if (answerItems.get(i).text.length() == 0) {
                return 3;
            }
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < answerItems.size(); i++) {
            stringBuffer.append(answerItems.get(i).text);
        }

        if (stringBuffer.toString().equals(currentQuestion.getAnswer())) {
            return 1;
        }

        return 2;
    }

    /**
     * Every 150 ms the answer text switches between white and red. After 6 ticks the timer is
     * cancelled, so the text ends up red. The work is posted to the UI thread because Timer runs
     * on its own thread.
     */
    private void flashWrongAnswer() {
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            boolean flashOn = false;
            int flashCount = 0;

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flashCount++;
                        // The seventh tick cancels before painting, so six colour changes are
                        // shown over about 900 ms.
                        if (flashCount > 6) {
                            timer.cancel();
                            return;
                        }

                        for (int i = 0; i < answerItems.size(); i++) {
                            answerItems.get(i).button.setTextColor(flashOn ? Color.RED : Color.WHITE);
                        }
                        flashOn = !flashOn;
                    }
                });
            }
        };
        timer.schedule(timerTask, 1, 150);
    }

    /**
     * Works like flashWrongAnswer but alternates with green, so after six changes the text is left
     * green.
     */
    private void flashRightAnswer() {
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            boolean flashOn = false;
            int flashCount = 0;

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flashCount++;
                        if (flashCount > 6) {
                            timer.cancel();
                            return;
                        }

                        for (int i = 0; i < answerItems.size(); i++) {
                            answerItems.get(i).button.setTextColor(flashOn ? Color.GREEN : Color.WHITE);
                        }

                        flashOn = !flashOn;
                    }
                });
            }
        };
        timer.schedule(timerTask, 1, 150);
    }

    /**
     * A Handler created with no Looper argument is bound to the thread that creates it, here the
     * main thread, so the reset runs on the UI thread. The message contents are ignored.
     */
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //2秒后重置退出标志, 之后再按返回需重新确认
            exitPending = false;
        }
    };

    /**
     * Two presses within two seconds exit. The first press sets the flag and posts a delayed
     * message that clears it, and a press while the flag is set finishes the Activity and ends the
     * process.
     */
    private void handleBackPress() {
        //这个标志会在handleMessage中修改, 2秒内未再按返回则重置为false
        if (!exitPending) {
            exitPending = true;
            //按了一次之后 在handleMessage中修改为false
            Toast.makeText(getApplicationContext(), R.string.hint_exit_click,
                    Toast.LENGTH_SHORT).show();
            //发送一个空message到消息队列, 2秒后.
            exitHandler.sendEmptyMessageDelayed(0, 1000 * 2);
        }else {
            MainActivity.this.finish();
            System.exit(0);
        }
    }

    /**
     * The popup is created on the first request and then reused.
     */
    private void showFilterPopup(){
        if(filterPopup == null){
            filterPopup = new FilterPopup();
            filterPopup.initPopupView();
        }
        filterPopup.showPopup();
    }

    /**
     * The stageWon check stops a filled, correct answer from firing again while the win reset is
     * pending.
     */
    @Override
    public void onOptionClick(OptionItem item) {
        fillAnswer(item);
        int answerCheckResult = checkAnswer();
        if(answerCheckResult == 1 && !stageWon){
            //答案正确
            onStageWin();
        }else if(answerCheckResult == 2){
            //闪烁错误信息
            flashWrongAnswer();
        }else if(answerCheckResult == 3){
            //全部答案未填完
            for (int i = 0; i < answerItems.size(); i++) {
                answerItems.get(i).button.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * The order matters: views and animations are set up before initStage uses them, and the first
     * stage leaves missCount at 1, so no ad path runs before initInterstitialAd.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //get song data string array
        songData = new String[][]{
                { "_030.mp3", getString(R.string._030) },
                { "_031.mp3", getString(R.string._031) },
                { "_032.mp3", getString(R.string._032) },
                { "_033.mp3", getString(R.string._033) },
                { "_034.mp3", getString(R.string._034) },
                { "_035.mp3", getString(R.string._035) },
                { "_036.mp3", getString(R.string._036) },
                { "_037.mp3", getString(R.string._037) },
                { "_038.mp3", getString(R.string._038) },
                { "_039.mp3", getString(R.string._039) },
                { "_040.mp3", getString(R.string._040) },
                { "_041.mp3", getString(R.string._041) },
                { "_042.mp3", getString(R.string._042) },
                { "_043.mp3", getString(R.string._043) },
                { "_044.mp3", getString(R.string._044) },
                { "_045.mp3", getString(R.string._045) },
                { "_046.mp3", getString(R.string._046) },
                { "_047.mp3", getString(R.string._047) },
                { "_048.mp3", getString(R.string._048) },
                { "_049.mp3", getString(R.string._049) },
                { "_050.mp3", getString(R.string._050) },
                { "_051.mp3", getString(R.string._051) },
                { "_052.mp3", getString(R.string._052) },
                { "_053.mp3", getString(R.string._053) },
                { "_054.mp3", getString(R.string._054) },
                { "_055.mp3", getString(R.string._055) },
                { "_056.mp3", getString(R.string._056) },
                { "_057.mp3", getString(R.string._057) },
                { "_058.mp3", getString(R.string._058) },
                { "_059.mp3", getString(R.string._059) },};

        // Arrays.asList is a view over songData, so the shuffle reorders songData's rows in place.
        List<String[]> list = Arrays.asList(songData);
        Collections.shuffle(list);
        list.toArray(songData);
        //ImageView
        leftImage = findViewById(R.id.imageView1);
        rightImage = findViewById(R.id.imageView2);
        // optionGrid
        optionGrid = findViewById(R.id.gridview);
        optionGrid.setOnOptionListener(this);
        // answerContainer
        answerContainer = findViewById(R.id.word_select_container);
        //stageText
        stageText = findViewById(R.id.text_current_stage);

        // The left image's spin; when it ends, rotateBack45Animation is attached to the right
        // image.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotateInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(rotateInterpolator);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rightImage.setAnimation(rotateBack45Animation);
            }
        });

        // The right image's 45° turn, kept at its end state by setFillAfter; when it ends, the
        // left image starts spinning.
        rotate45Animation = AnimationUtils.loadAnimation(this, R.anim.rotate_45);
        rotate45Interpolator = new LinearInterpolator();
        rotate45Animation.setFillAfter(true);
        rotate45Animation.setInterpolator(rotate45Interpolator);
        rotate45Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                leftImage.startAnimation(rotateAnimation);
            }
        });

        // Turns the right image back and keeps that pose; when it ends, the start button reappears
        // so the clip can be replayed.
        rotateBack45Animation = AnimationUtils.loadAnimation(this, R.anim.rotate_d_45);
        rotateBack45Interpolator = new LinearInterpolator();
        rotateBack45Animation.setFillAfter(true);
        rotateBack45Animation.setInterpolator(rotateBack45Interpolator);
        rotateBack45Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                startButton.setVisibility(View.VISIBLE);
            }
        });
        startButton = findViewById(R.id.btn_play_start);
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                playQuestionAudio();
            }
        });

        moreButton = findViewById(R.id.fl_more);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        });
        // When StageController calls back, the spin stops and the right image turns back, which in
        // turn shows the start button.
        stageCallback = new StageCallback() {

            @Override
            public void onStageAnimate() {
                leftImage.clearAnimation();
                rightImage.startAnimation(rotateBack45Animation);
            }
        };
        stageController = new StageController(this, stageCallback);
        initStage();
        loadBannerAd();
        initInterstitialAd();
        loadInterstitialAd();
    }

    /**
     * The banner is destroyed before the Activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super.onKeyDown is not called, so the default handling in that method
        // does not run and only the two-press exit applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the left spin is cleared; the banner is paused along with the Activity.
     */
    @Override
    public void onPause() {
        leftImage.clearAnimation();
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Waits 600 ms off the UI thread, then builds the next stage on the UI thread. The slots are
     * removed before initStage adds new ones, and stageWon is cleared so the new stage can be won.
     */
    class ResetStageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            answerContainer.removeAllViews();
            stageWon = false;
            initStage();
            startButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits 500 ms, then plays the current question's audio; loadQuestion and onAdClosed use it so
     * playback follows the stage change.
     */
    class NextStageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            playQuestionAudio();
        }
    }

    //更多弹出框
    class FilterPopup implements View.OnClickListener {
        /**
         * The "more" menu, shown as a dropdown under moreButton; its two items are handled in
         * onClick.
         */
        private PopupWindow popupWindow;
        private View popupView;

        public FilterPopup() {
            initPopupView();
        }

        private void initPopupView() {
            popupView = View.inflate(MainActivity.this, R.layout.right_shaixuan, null);
            //设置item的click事件
            popupView.findViewById(R.id.textView0).setOnClickListener(this);
            popupView.findViewById(R.id.textView1).setOnClickListener(this);
        }

        /**
         * The transparent background together with setFocusable(true) lets a touch outside close
         * the window.
         */
        private void showPopup() {
            if (popupWindow == null) {
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                //点击空白区域隐藏PopupWindow
                PaintDrawable drawable = new PaintDrawable(Color.TRANSPARENT);
                popupWindow.setBackgroundDrawable(drawable);
                popupWindow.setFocusable(true);
            }
            popupWindow.showAsDropDown(moreButton);
        }

        private void dismissPopup() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        /**
         * The popup is dismissed first, so it is closed whichever item was tapped.
         */
        @Override
        public void onClick(View v) {
            dismissPopup();
            switch (v.getId()) {
                case R.id.textView0:
                    // Shows the answer string of the current row; currentIndex always matches the
                    // loaded question, including after a wrap to row 0.
                    Toast.makeText(MainActivity.this, songData[currentIndex][1], Toast.LENGTH_LONG).show();
                    break;
                // Skips to the next stage through ResetStageTask. hintUsed keeps this change from
                // counting toward missCount in loadQuestion.
                case R.id.textView1:
                    hintUsed = true;
                    rightImage.clearAnimation();
                    leftImage.clearAnimation();
                    new ResetStageTask().execute();
                    break;
            }
        }
    }

}
