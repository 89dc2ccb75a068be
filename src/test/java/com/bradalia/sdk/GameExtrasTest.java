/*
 * Runs the SDK's review, share, fans-page, store-page and float-window calls the way a game would,
 * and checks what they start, show or record. Switches and share data are set on GameServer.cfg
 * and GameServer.share before startGame, so the init reply carries them. Results are then read
 * from the Robolectric activity shadows' started intents, the share fake's last content and text,
 * toasts and preferences. Float-window tests find the window among the views held by the shadow
 * window manager and feed it touch events built by drag(). They also idle the main looper, so
 * queued work runs before visibility or position is checked.
 */
package com.bradalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bradalia.user.view.activity.AccountBindActivity;
import com.bradalia.user.view.activity.AldReview;
import com.bradalia.user.view.activity.LoginActivity;
import com.bradalia.user.view.activity.SwitchAccountActivity;
import com.facebook.share.ShareApi;
import com.google.android.play.core.review.ReviewManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import app.util.PrefsHelper;
import app.util.ResourceUtil;
import gameserver.GameServer;

/** Review, share, fans page, store page and the float window, called as a game calls them. */
public class GameExtrasTest extends SdkTestBase {

    private static final BradaliaSDKManger SDK = BradaliaSDKManger.getInstance();
    /**
     * A callback that drops its result, for calls whose outcome is read some other way.
     */
    private static final BradaliaSDKManger.BoolCallback IGNORED = ok -> { };

    // ---- review ----

    @Test
    public void reviewPromptRatesAndOpensStorePage() {
        // With show_appraise on, launchReviewFlow opens the SDK's own AldReview prompt instead of
        // the in-app review card.
        GameServer.cfg.put("show_appraise", 1);
        startGame();
        // Start-up's started activities are cleared, so the next-started checks see only what this
        // flow starts.
        shadowOf(game).clearNextStartedActivities();
        SDK.launchReviewFlow(game);
        AldReview review = opened(game, AldReview.class);
        click(review, "ald_review_rate");
        // Rating stores the submit flag in preferences, and that flag later holds back further
        // prompts.
        assertTrue(PrefsHelper.getBoolean(game, "ald_review_submit"));
        assertStorePage(shadowOf(review).getNextStartedActivity());
        // The in-app card is not launched on this path.
        assertEquals(0, ReviewManager.launchCount());
    }

    @Test
    public void reviewCardWhenInitAsksForIt() {
        startGame();
        shadowOf(game).clearNextStartedActivities();
        SDK.launchReviewFlow(game);
        // Without show_appraise in the init reply, the flow launches the card once and starts no
        // activity of its own.
        assertEquals(1, ReviewManager.launchCount());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void reviewPromptOnNewVersionOrAfterSevenDays() {
        GameServer.cfg.put("show_appraise", 1);
        startGame();
        shadowOf(game).clearNextStartedActivities();
        SDK.launchReviewFlow(game);
        opened(game, AldReview.class);
        // A second call on the same day shows nothing.
        SDK.launchReviewFlow(game);
        assertNull("prompted again the same day", shadowOf(game).getNextStartedActivity());

        // A stored version unlike the running one brings the prompt back on the same day.
        PrefsHelper.putInt(game, "ald_review_version", 99);
        SDK.launchReviewFlow(game);
        opened(game, AldReview.class);

        PrefsHelper.putInt(game, "ald_review_version", 99);
        // Once the submit flag is also set, the changed version no longer brings the prompt back.
        PrefsHelper.putBoolean(game, "ald_review_submit", true);
        SDK.launchReviewFlow(game);
        assertNull("prompted again after a review", shadowOf(game).getNextStartedActivity());

        // 7 × 24 × 3600 × 1000 = 604,800,000 ms. A last-prompt time that far back reopens the
        // prompt even after a submit.
        long sevenDays = 7L * 24 * 3600 * 1000;
        PrefsHelper.putLong(game, "ald_review_TimeKey", System.currentTimeMillis() - sevenDays);
        SDK.launchReviewFlow(game);
        opened(game, AldReview.class);
    }

    // ---- share ----

    @Test
    public void shareLinkWithTitleAndInvitation() {
        startGame();
        // The share URL becomes the content. The text is the share title and the invitation code
        // joined by a newline, and the callback gets true.
        SDK.facebookShareUrl(game, shared -> game.events.add("shared " + shared));
        assertEquals(GameServer.share.get("share_url"), ShareApi.lastContent);
        assertEquals("Play with me\nINVITE1", ShareApi.lastText);
        assertEquals("shared true", lastEvent());
    }

    @Test
    public void shareImageLoadedFromInit() {
        startGame();
        SDK.facebookShareImage(game, IGNORED);
        // The image arrives after the call returns, so the test waits until a Bitmap has reached
        // the share API.
        waitFor(() -> ShareApi.lastContent instanceof Bitmap);
        assertEquals("Play with me\nINVITE1", ShareApi.lastText);
    }

    @Test
    public void imageThatDoesNotLoadIsNotShared() {
        // A value that is no image address makes the load fail; the player sees the image-error
        // toast and nothing is shared.
        GameServer.share.put("share_image", "no image here");
        startGame();
        SDK.facebookShareImage(game, IGNORED);
        waitFor(() -> string("ald_image_info_error").equals(lastToast()));
        assertNull(ShareApi.lastContent);
    }

    @Test
    public void withoutShareDataPlayerIsAskedToLogInAgain() {
        // With no share data from init, each of the three calls shows the log-in-again toast,
        // three in all, and none of them shares or starts anything.
        GameServer.share.clear();
        startGame();
        shadowOf(game).clearNextStartedActivities();
        SDK.facebookShareUrl(game, IGNORED);
        SDK.facebookShareImage(game, IGNORED);
        SDK.skipFansHome(game, IGNORED);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(string("ald_content_null_again_login"), lastToast());
        assertNull(ShareApi.lastContent);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    // ---- fans page, store page ----

    @Test
    public void fansHomeOpensInitFansUrl() {
        startGame();
        shadowOf(game).clearNextStartedActivities();
        SDK.skipFansHome(game, IGNORED);
        // The fans page opens as a VIEW intent on the fans_url from the share data.
        assertFansPage(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordCustomerServiceOpensFansUrl() {
        startGame();
        LoginActivity login = opened(game, LoginActivity.class);
        // Goes to the register panel, then the existing-account link, the forgot-password link and
        // its customer-service button; the fans page is started from the login screen.
        click(login, "ald_login_account_fast_register");
        click(login, "ald_existing_account");
        click(login, "gowan_login_account_forget_password");
        click(login, "ald_forget_fb_customer_service");
        assertFansPage(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void transferToAppStoreOpensPlayStorePage() {
        startGame();
        shadowOf(game).clearNextStartedActivities();
        // The store page is a market URI aimed at the Play Store package.
        SDK.transferToAppStore(game, IGNORED);
        assertStorePage(shadowOf(game).getNextStartedActivity());
    }

    // ---- float window ----

    @Test
    public void floatWindowComesWithFocusAndFollowsLifecycle() {
        loginNewAccount();
        // A device's order: focus at the start, a pause under the login screen, then resume and focus.
        game.onWindowFocusChanged(true);
        // Found right after focus, so the window is already attached; the same view object is then
        // checked through the pauses and resumes that follow.
        View floatView = floatView();
        new Instrumentation().callActivityOnPause(game);
        idle();
        // Pausing hides the window with GONE rather than removing it.
        assertEquals(View.GONE, floatView.getVisibility());
        new Instrumentation().callActivityOnResume(game);
        // Focus after the resume, as a device gives it, brings the window back.
        game.onWindowFocusChanged(true);
        idle();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        new Instrumentation().callActivityOnPause(game);
        idle();
        assertEquals(View.GONE, floatView.getVisibility());
    }

    @Test
    public void floatWindowStaysHiddenAfterLogout() {
        loginNewAccount();
        game.onWindowFocusChanged(true);
        // After logout, a resume does not show the window even though it stays attached.
        SDK.logout(game);
        new Instrumentation().callActivityOnResume(game);
        idle();
        assertEquals(View.GONE, floatView().getVisibility());
    }

    @Test
    public void floatWindowStaysHiddenWhenInitSaysSo() {
        // show_float_view 0 in the init reply keeps the window hidden through login and resume.
        GameServer.cfg.put("show_float_view", 0);
        loginNewAccount();
        game.onWindowFocusChanged(true);
        new Instrumentation().callActivityOnResume(game);
        idle();
        assertEquals(View.GONE, floatView().getVisibility());
    }

    @Test
    public void floatMenuItemsAndDeleteStrip() {
        loginNewAccount();
        // Cleared so that the screens started by the menu items are the next ones read.
        shadowOf(game).clearNextStartedActivities();
        game.onWindowFocusChanged(true);
        new Instrumentation().callActivityOnResume(game);
        idle();
        View floatView = floatView();
        View button = floatPart(floatView, "ald_float_bt");
        // A 300-pixel drag down and release leaves the menu open with its customer-service item.
        drag(button, 300);
        assertEquals(View.VISIBLE, floatPart(floatView, "ald_float_main").getVisibility());
        assertEquals(View.VISIBLE, floatPart(floatView, "ald_float_customer_serices").getVisibility());

        // Each item starts its own screen: switch account, the fans page for customer service, and
        // account binding.
        floatPart(floatView, "ald_float_switch_accout").performClick();
        assertStarted(SwitchAccountActivity.class, shadowOf(game).getNextStartedActivity());
        floatPart(floatView, "ald_float_customer_serices").performClick();
        assertFansPage(shadowOf(game).getNextStartedActivity());
        floatPart(floatView, "ald_float_bind_account").performClick();
        assertStarted(AccountBindActivity.class, shadowOf(game).getNextStartedActivity());

        // A 400-pixel drag upward onto the delete strip takes the float window out of the window
        // manager.
        drag(button, -400);
        assertFalse(windowViews().contains(floatView));
    }

    @Test
    public void floatMenuHasNoCustomerServiceWithoutKefu() {
        // show_kefu 0 hides the customer-service item in the float menu.
        GameServer.cfg.put("show_kefu", 0);
        loginNewAccount();
        game.onWindowFocusChanged(true);
        View floatView = floatView();
        drag(floatPart(floatView, "ald_float_bt"), 300);
        assertEquals(View.GONE, floatPart(floatView, "ald_float_customer_serices").getVisibility());
    }

    @Test
    public void floatButtonSnapsToTheSideItWasReleasedOn() {
        loginNewAccount();
        game.onWindowFocusChanged(true);
        new Instrumentation().callActivityOnResume(game);
        idle();
        View floatView = floatView();
        // Released at x 10, on the left edge.
        drag(floatPart(floatView, "ald_float_bt"), 300);
        // The next event may reuse the recycled release's object, on the other side of the screen.
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5000, 10, 0);
        // Lets 1800 ms of queued work run. A negative x means the button went to the left side,
        // not to the x 5000 that the reused event object now holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertTrue(((WindowManager.LayoutParams) floatView.getLayoutParams()).x < 0);
    }

    // ---- helpers ----

    /** A finger's drag at the left edge: down, a move dy pixels away (the window follows by half), up. */
    private static void drag(View button, float dy) {
        // One down time shared by the three events, with event times 0, 50 and 100 ms after it.
        long t = SystemClock.uptimeMillis();
        dispatch(button, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        dispatch(button, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        // Work queued by the move runs before the release, as frames would between the two events.
        idle();
        dispatch(button, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }

    /** Hands the event to the view, then recycles it, as the framework does. */
    private static void dispatch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        // A recycled event can be handed out again by MotionEvent.obtain, so code that kept it
        // past dispatch would see other values.
        event.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windowViews() {
        // Robolectric's shadow of the window manager lists the views that were added to it.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    /** The float window: the view added to the window manager that holds the float button. */
    private View floatView() {
        // Returns the first window view that holds the float button, and fails with an
        // AssertionError if none is attached.
        for (View view : windowViews()) {
            if (view.findViewById(ResourceUtil.getResourceId(game, "id", "ald_float_bt")) != null) {
                return view;
            }
        }
        throw new AssertionError("no float window");
    }

    private View floatPart(View floatView, String idName) {
        return floatView.findViewById(ResourceUtil.getResourceId(game, "id", idName));
    }

    private static void assertStarted(Class<? extends Activity> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static void assertFansPage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data must be the fans_url value from the fake server's share data.
        assertEquals(GameServer.share.get("fans_url"), intent.getDataString());
    }

    private static void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A market details URI for the package com.ald.sdk, with the intent pinned to the
        // com.android.vending package.
        assertEquals("market://details?id=com.ald.sdk", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }
}
