/*
 * Robolectric tests that drive the launcher activity through its stages: option taps, answer
 * slots, song playback, the popup menu, interstitial ads and the back key. setUp holds async tasks
 * and animation frames so each test moves time forward itself. It also records every media source
 * the shadow player opens, so a played song can be matched by its asset offset. Helpers read the
 * stage number, the current title and the button rows from the view tree. idle and runTasks step
 * the clock and the queued tasks, while await polls for effects that come from real Timer threads.
 */
package com.lorvoria.guessmusic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quchangli.guesssongmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds AsyncTask work until runTasks or runNext releases it, so the waits between stages
     * happen only when a test asks.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * Every DataSource the shadow player was asked about, in order; a song counts as played once
     * it appears here.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Most recently created player, set by the create listener, so it follows a new player made
     * after a release.
     */
    private MediaPlayer player;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks submitted by the activity queue in this executor instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // animation frames follow the test's clock
        ShadowChoreographer.setPaused(true);
        // a song is known by where it starts in the resource apk
        DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
        // Each source gets a 3000 ms duration, which the play-button test relies on: still playing
        // at 2912 ms, ended by 3520.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new MediaInfo(3000, 0);
        });
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity is resolved from the manifest; the cast assumes it is
        // MainActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<MainActivity> launched = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible, so the first stage
        // is on screen.
        activity = Robolectric.buildActivity(launched, intent).setup().get();
    }

    private String stage() {
        return ((TextView) activity.findViewById(R.id.text_current_stage)).getText().toString();
    }

    private String title() {
        // The stage text is 1-based and songData rows are 0-based; column 1 holds the title and
        // column 0 the asset name that song uses.
        return activity.songData[Integer.parseInt(stage()) - 1][1];
    }

    private DataSource song(int index) throws Exception {
        // Builds the same "at offset" key the transform in setUp produces, so it equals the
        // DataSource recorded when that asset played.
        return DataSource.toDataSource("at " + activity.getAssets().openFd(activity.songData[index][0]).getStartOffset());
    }

    private List<Button> buttons(int id) {
        ViewGroup group = activity.findViewById(id);
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            buttons.add((Button) group.getChildAt(i));
        }
        return buttons;
    }

    private List<Button> slots() {
        return buttons(R.id.word_select_container);
    }

    private String slotText() {
        StringBuilder text = new StringBuilder();
        for (Button slot : slots()) {
            text.append(slot.getText());
        }
        return text.toString();
    }

    private Button option(char c) {
        for (Button button : buttons(R.id.gridview)) {
            // Hidden buttons are options already moved into a slot, so a repeated character picks
            // the next unused copy.
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(c + "")) {
                return button;
            }
        }
        throw new AssertionError("no button for " + c);
    }

    private Button visibleOption() {
        for (Button button : buttons(R.id.gridview)) {
            if (button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        throw new AssertionError("no option left");
    }

    private void spell(String text) {
        for (char c : text.toCharArray()) {
            option(c).performClick();
        }
    }

    // one animation frame a step; a frame also lifts the layout's barrier on posted work
    private void idle(long ms) {
        // Steps in 16 ms frames, rounding up: idle(2900) runs 182 frames, 2912 ms in all.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
    }

    // the stage tasks, with their real waits
    private void runTasks() {
        // runAll returns how many tasks ran; the loop stops after a pass that runs none, and the
        // 32 ms idle between passes lets tasks queued by earlier ones and their frames proceed.
        while (executor.runAll() > 0) {
            idle(32);
        }
    }

    private void winStage() {
        spell(title());
        runTasks();
    }

    private PopupWindow popupEntry(int id) {
        // fl_more opens the popup menu, whose entries are found in the popup's own content view.
        activity.findViewById(R.id.fl_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        return popup;
    }

    // the flashes run on real Timer threads
    private void await(BooleanSupplier done, String failure) throws InterruptedException {
        // Up to 300 polls, each a 10 ms real sleep plus 16 ms of looper time, so about 3 s of wall
        // time pass before failing.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            idle(16);
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail(failure);
    }

    private void awaitSlotColor(int color) throws InterruptedException {
        await(() -> slots().get(0).getCurrentTextColor() == color, "the slots never turned " + Integer.toHexString(color));
    }

    // each flash's Timer thread must end with the flash
    private void awaitFlashTimersEnd() throws InterruptedException {
        // java.util.Timer names its threads Timer-N, so no thread with that prefix means every
        // flash timer has ended.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")),
                "a flash Timer thread is still running");
    }

    @Test
    public void startShowsFirstStage() {
        // The first stage shows one empty slot per title character and 24 visible options.
        assertEquals("1", stage());
        String title = title();
        assertEquals(title.length(), slots().size());
        assertEquals("", slotText());
        List<Button> options = buttons(R.id.gridview);
        assertEquals(24, options.size());
        StringBuilder all = new StringBuilder();
        for (Button option : options) {
            assertTrue(option.isShown());
            all.append(option.getText());
        }
        // Each matched character is removed from the option pool, so a character repeated in the
        // title needs as many copies among the options.
        for (char c : title.toCharArray()) {
            int at = all.indexOf(c + "");
            assertTrue(at >= 0);
            all.deleteCharAt(at);
        }
        assertTrue(activity.findViewById(R.id.ad_view).isShown());
    }

    @Test
    public void playButtonPlaysStageSongUntilItEnds() throws Exception {
        View play = activity.findViewById(R.id.btn_play_start);
        play.performClick();
        assertEquals(song(0), played.get(0));
        assertTrue(player.isPlaying());
        assertEquals(View.INVISIBLE, play.getVisibility());
        // At 2912 ms the 3000 ms song is still playing; 600 ms more (3520 ms) passes its end, and
        // the play button returns.
        idle(2900);
        assertEquals(View.INVISIBLE, play.getVisibility());
        idle(600);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void wrongFullAnswerFlashesRedAndTakesNoMore() throws Exception {
        // Reversal changes the title unless it is a palindrome, which the next assertion rules
        // out.
        String wrong = new StringBuilder(title()).reverse().toString();
        assertNotEquals(title(), wrong);
        spell(wrong);
        awaitSlotColor(Color.RED);
        assertEquals(wrong, slotText());
        // every slot is full: a further tap changes nothing and its button stays
        Button extra = visibleOption();
        extra.performClick();
        assertEquals(wrong, slotText());
        assertEquals(View.VISIBLE, extra.getVisibility());
        // Running every queued task leaves stage 1 in place after a wrong answer.
        runTasks();
        assertEquals("1", stage());
        awaitFlashTimersEnd();
        // Once the flash timers end, the slots are left red.
        assertEquals(Color.RED, slots().get(0).getCurrentTextColor());
    }

    @Test
    public void rightAnswerLoadsNextStage() throws Exception {
        activity.findViewById(R.id.btn_play_start).performClick();
        MediaPlayer first = player;
        List<Button> oldOptions = buttons(R.id.gridview);
        spell(title());
        // The winning tap releases the player at once; END is the state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        awaitSlotColor(Color.GREEN);
        // a tap while the next stage waits doesn't win again
        visibleOption().performClick();
        // runNext releases only the first queued task, which loads stage 2 without playing yet.
        assertTrue(executor.runNext());
        idle(32);
        assertEquals("2", stage());
        assertEquals(title().length(), slots().size());
        assertEquals("", slotText());
        assertEquals(24, buttons(R.id.gridview).size());
        // The new stage inflated new button objects rather than reusing the old ones.
        assertFalse(oldOptions.contains(buttons(R.id.gridview).get(0)));
        // Loading the stage alone plays nothing; its song starts only after the remaining tasks
        // run.
        assertEquals(1, played.size());
        runTasks();
        assertEquals(song(1), played.get(1));
        assertTrue(player.isPlaying());
        assertEquals("2", stage());
        awaitFlashTimersEnd();
    }

    @Test
    public void filledSlotGivesItsCharacterBack() {
        // Tapping an option hides it and fills the first slot; tapping that slot empties it and
        // shows the same button again.
        char c = title().charAt(0);
        Button button = option(c);
        button.performClick();
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals(c + "", slots().get(0).getText().toString());
        slots().get(0).performClick();
        assertEquals("", slotText());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void popupShowsAnswer() {
        // The first popup entry toasts the answer and closes the popup.
        PopupWindow popup = popupEntry(R.id.textView0);
        assertEquals(title(), ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
    }

    @Test
    public void popupSkipsStageWithoutCountingTowardAd() throws Exception {
        popupEntry(R.id.textView1);
        runTasks();
        assertEquals("2", stage());
        // Index 0 is stage 2's song, so nothing played on stage 1 before the skip.
        assertEquals(song(1), played.get(0));
        popupEntry(R.id.textView1);
        runTasks();
        assertEquals("3", stage());
        // Two skips reach stage 3 with no dialog, unlike two wins in the next test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void interstitialShowsOnThirdLoadThenOneStageLater() throws Exception {
        // Two wins load stage 3, the third load counting the launch, and an interstitial shows.
        winStage();
        winStage();
        assertEquals("3", stage());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // While the ad shows, stage 3's song hasn't played and no task is queued; dismissing it
        // lets the tasks and the song proceed.
        assertEquals(1, played.size());
        assertFalse(executor.hasQueuedTasks());
        ad.dismiss();
        idle(32);
        runTasks();
        assertEquals(song(2), played.get(1));
        assertTrue(player.isPlaying());
        winStage();
        winStage();
        assertEquals("5", stage());
        // Two more wins reach stage 5 with the same dialog still the latest; the next win shows a
        // new one.
        assertEquals(ad, ShadowDialog.getLatestDialog());
        winStage();
        assertNotEquals(ad, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passingAllSongsStartsOverAtFirst() throws Exception {
        // One skip per song wraps around: the last skip shows the pass-all toast and returns to
        // stage 1 with the first song playing.
        for (int i = 0; i < activity.songData.length; i++) {
            popupEntry(R.id.textView1);
            runTasks();
        }
        assertEquals(activity.getString(R.string.pass_all), ShadowToast.getTextOfLatestToast());
        assertEquals("1", stage());
        assertEquals(activity.songData[0][1].length(), slots().size());
        assertEquals(song(0), played.get(played.size() - 1));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        String hint = activity.getString(R.string.hint_exit_click);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // Waiting 2100 ms lets the first press lapse, so the second press only shows the hint
        // again.
        idle(2100);
        ShadowToast.reset();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        SecurityManager old = System.getSecurityManager();
        // The security manager turns System.exit into an exception carrying the status, so the
        // test survives the exit and checks that it was 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // The activity was also finished before the exit call.
        assertTrue(activity.isFinishing());
    }
}
